/* Stand-in for jME 1.0's com.jme.image.util.TGALoader: written from the game's calls; not jME's code. */
package com.jme.image.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import com.jme.image.Image;
import com.jme.util.geom.BufferUtils;

/**
 * Reads Truevision TGA files: true colour (15/16, 24 or 32 bits) and
 * greyscale (8 bits), uncompressed or run-length encoded.
 */
public final class TGALoader
{
	private TGALoader()
	{
	}

	/**
	 * Reads a TGA image.
	 * 
	 * @param in
	 *            the TGA file
	 * @param flip
	 *            false: the rows of the result run from the top of the picture
	 *            down; true: from the bottom up (OpenGL's order)
	 * @param exp32
	 *            if true, pictures without alpha also become RGBA8888 (alpha
	 *            255); otherwise they become RGB888
	 * @return the image
	 * @throws IOException
	 *             if the stream ends early or the TGA kind is not supported
	 */
	public static Image loadImage(InputStream in, boolean flip, boolean exp32) throws IOException
	{
		DataInputStream dis = new DataInputStream(new BufferedInputStream(in));
		int idLength = dis.readUnsignedByte();
		int colorMapType = dis.readUnsignedByte();
		int imageType = dis.readUnsignedByte();
		readShort(dis);
		int colorMapLength = readShort(dis);
		int colorMapDepth = dis.readUnsignedByte();
		readShort(dis);
		readShort(dis);
		int width = readShort(dis);
		int height = readShort(dis);
		int depth = dis.readUnsignedByte();
		int descriptor = dis.readUnsignedByte();
		dis.skipNBytes(idLength + (colorMapType != 0 ? colorMapLength * ((colorMapDepth + 7) / 8) : 0));

		boolean grey = imageType == 3 || imageType == 11;
		if (imageType != 2 && imageType != 10 && !grey)
		{
			throw new IOException("Unsupported TGA image type " + imageType);
		}
		if (grey ? depth != 8 : depth != 15 && depth != 16 && depth != 24 && depth != 32)
		{
			throw new IOException("Unsupported TGA pixel depth " + depth);
		}
		boolean alphaBit = depth == 16 && (descriptor & 0x0f) > 0;
		boolean alpha = depth == 32 || alphaBit;

		// pixels as ARGB in file order
		int[] pixels = new int[width * height];
		int i = 0;
		while (i < pixels.length)
		{
			if (imageType >= 9)
			{
				int header = dis.readUnsignedByte();
				int count = Math.min((header & 0x7f) + 1, pixels.length - i);
				if ((header & 0x80) != 0)
				{
					int pixel = readPixel(dis, depth, alphaBit);
					for (int n = 0; n < count; n++)
					{
						pixels[i++] = pixel;
					}
				}
				else
				{
					for (int n = 0; n < count; n++)
					{
						pixels[i++] = readPixel(dis, depth, alphaBit);
					}
				}
			}
			else
			{
				pixels[i++] = readPixel(dis, depth, alphaBit);
			}
		}

		boolean topOrigin = (descriptor & 0x20) != 0;
		boolean rightOrigin = (descriptor & 0x10) != 0;
		int channels = alpha || exp32 ? 4 : 3;
		ByteBuffer data = BufferUtils.createByteBuffer(width * height * channels);
		for (int row = 0; row < height; row++)
		{
			int pictureRow = topOrigin ? row : height - 1 - row;
			int outRow = flip ? height - 1 - pictureRow : pictureRow;
			for (int col = 0; col < width; col++)
			{
				int pixel = pixels[row * width + col];
				data.position((outRow * width + (rightOrigin ? width - 1 - col : col)) * channels);
				data.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel);
				if (channels == 4)
				{
					data.put((byte) (pixel >>> 24));
				}
			}
		}
		data.rewind();
		return new Image(channels == 4 ? Image.RGBA8888 : Image.RGB888, width, height, data);
	}

	/** Reads one pixel in the file's layout (B, G, R, A) and returns it as ARGB. */
	private static int readPixel(DataInputStream in, int depth, boolean alphaBit) throws IOException
	{
		switch (depth)
		{
			case 8:
				int v = in.readUnsignedByte();
				return 0xff000000 | v << 16 | v << 8 | v;
			case 15:
			case 16:
				int s = readShort(in);
				int a = !alphaBit || (s & 0x8000) != 0 ? 0xff : 0;
				return a << 24 | expand5(s >> 10) << 16 | expand5(s >> 5) << 8 | expand5(s);
			default:
				int b = in.readUnsignedByte();
				int g = in.readUnsignedByte();
				int r = in.readUnsignedByte();
				int alpha = depth == 32 ? in.readUnsignedByte() : 0xff;
				return alpha << 24 | r << 16 | g << 8 | b;
		}
	}

	private static int expand5(int value)
	{
		value &= 0x1f;
		return value << 3 | value >> 2;
	}

	private static int readShort(DataInputStream in) throws IOException
	{
		int low = in.readUnsignedByte();
		return low | in.readUnsignedByte() << 8;
	}
}
