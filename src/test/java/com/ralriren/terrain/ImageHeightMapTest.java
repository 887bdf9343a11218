/*
 * Writes a 3x1 PNG in memory whose pixels differ only in red, loads it as a height map, and checks
 * that each height equals that pixel's red value.
 */
package com.ralriren.terrain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageHeightMapTest {

	@Test
	public void aPngHeightMapIsReadFromItsRedChannel() throws IOException {
		BufferedImage picture = new BufferedImage(3, 1, BufferedImage.TYPE_INT_RGB);
		// The red bytes 0x0a, 0x80 and 0xff are 10, 128 and 255. Green and blue are the same in
		// all three pixels, so only red can set the heights.
		picture.setRGB(0, 0, 0x0a2030);
		picture.setRGB(1, 0, 0x802030);
		picture.setRGB(2, 0, 0xff2030);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);

		ImageHeightMap map = new ImageHeightMap();
		assertTrue(map.load(new ByteArrayInputStream(png.toByteArray()), ".png"));

		assertArrayEquals(new int[] { 10, 128, 255 }, map.getHeightMap());
	}
}
