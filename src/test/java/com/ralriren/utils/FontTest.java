/*
 * Loads test.fnt and checks its line height, base, text widths including kerning, a glyph's
 * texture coordinates, and how char spacing scales the widths. A file with no chars in it must
 * throw IOException.
 */
package com.ralriren.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;

import org.junit.Test;

public class FontTest {

	@Test
	public void widthSumsAdvancesAndKerningsTimesCharSpacing() throws IOException {
		Font font = new Font(getClass().getResource("test.fnt"), null);
		assertEquals(20f, font.getLineHeight(), 0);
		assertEquals(16f, font.getBase(), 0);
		// A V + kerning(A,V) + space + A; the unknown 'x' adds nothing
		assertEquals(12 + 11 - 2 + 5 + 12, font.getWidth("AV Ax"), 1e-6f);
		// A multi-line string is as wide as its widest line: "AV" gives 12 + 11 - 2 = 21 and "A V"
		// gives 12 + 5 + 11 = 28, so the width is 28.
		assertEquals(28f, font.getWidth("AV\nA V"), 1e-6f);
		assertFalse(font.isValidChar('x'));
		// texture coordinates of V's rectangle (16,32)-(26,46) on the 128x64 page
		Font.Glyph v = font.getChar('V');
		// u0 = 16 / 128 = 0.125, and v1 is the bottom edge 46 over the page height 64.
		assertEquals(0.125f, v.u0, 1e-6f);
		assertEquals(46f / 64, v.v1, 1e-6f);

		font.multiplyWithCharSpacing(0.5f);
		// The spacing scales only the advances, not the kerning: (12 + 11) * 0.5 - 2 = 9.5.
		assertEquals((12 + 11) * 0.5f - 2, font.getWidth("AV"), 1e-6f);
	}

	@Test(expected = IOException.class)
	public void aFileWithoutCharsIsRejected() throws IOException {
		// An events XML file has no chars, so the constructor must refuse it.
		new Font(getClass().getResource("/com/ralriren/statemachine/TransitionEvents.xml"), null);
	}
}
