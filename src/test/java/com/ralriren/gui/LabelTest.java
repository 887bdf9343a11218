/*
 * Checks label layout against a test bitmap font. Glyph advances and kerning set the width; text
 * starts at the origin, or ends there when right-aligned; and new text is laid out only once the
 * update interval has passed.
 */
package com.ralriren.gui;

import static org.junit.Assert.assertEquals;

import com.jme.bounding.BoundingBox;
import com.ralriren.utils.Font;

import org.junit.Before;
import org.junit.Test;

public class LabelTest {

	private Font font;

	@Before
	public void setUp() throws Exception {
		// A: advance 8, B: advance 6, space: advance 4, kerning A-B -1
		font = new Font(getClass().getResource("/fonts/labeltest.fnt"), null);
	}

	private static BoundingBox bound(Label label) {
		label.updateGeometricState(0, true);
		return (BoundingBox) label.getWorldBound();
	}

	@Test
	public void textIsLaidOutFromTheOriginWithKerning() {
		Label label = new Label("label", font, 2);
		label.setText("AB A");
		BoundingBox box = bound(label);
		// A(8) + B(6) - 1 for kerning + space(4) + A(8) = 25, so the box runs from x = 0 to 25 and
		// its centre is at 12.5.
		assertEquals(25f, box.xExtent * 2, 1e-4f);
		assertEquals(12.5f, box.getCenter().x, 1e-4f);
		// the glyphs stand on the base line y = 0
		assertEquals(5f, box.getCenter().y, 1e-4f);
	}

	@Test
	public void rightAlignedTextEndsAtTheOrigin() {
		Label label = new Label("label", font, 4);
		label.setRightAligned(true);
		label.setText(88);
		// No geometric update has run yet, so the number has not been laid out and the quantity is
		// still 0.
		assertEquals(0, label.getQuantity());
		label.setText("BA");
		BoundingBox box = bound(label);
		// B(6) + A(8) = 14, with no kerning for the B-A pair, so right alignment puts the text
		// from -14 to 0, centred at -7.
		assertEquals(14f, box.xExtent * 2, 1e-4f);
		assertEquals(-7f, box.getCenter().x, 1e-4f);
	}

	@Test
	public void textWaitsForTheUpdateInterval() {
		Label label = new Label("label", font, 4);
		label.setUpdateInterval(0.1f);
		label.setText("AA");
		label.updateGeometricState(0.05f, true);
		assertEquals(0, label.getQuantity());
		// 0.05 + 0.06 = 0.11 s, which passes the 0.1 s interval, so the two glyphs now appear.
		label.updateGeometricState(0.06f, true);
		assertEquals(2, label.getQuantity());
	}
}
