package com.ralriren.utils;

import com.jme.image.Image;
import com.jme.image.Texture;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A bitmap font: an AngelCode BMFont descriptor in its text format
 * ({@code info}, {@code common}, {@code page}, {@code chars}, {@code char},
 * {@code kernings}, {@code kerning} lines) plus its page image.
 * <p>
 * Metrics are in font pixels. {@link #getWidth(String)} and
 * {@link #getAdvance(char)} include the character spacing factor; the glyph
 * rectangles themselves are left as in the file. The magnitude is a size
 * factor for whoever draws the text, it does not change the metrics.
 */
public class Font {

	/**
	 * One character of the font: its rectangle on the page image, where to
	 * draw it relative to the pen position (offsets measured down from the
	 * top of the line) and how far to move the pen after it. The texture
	 * coordinates (u0,v0) top left and (u1,v1) bottom right take the first
	 * row of the page image as the top of the picture.
	 */
	public static class Glyph {
		public final char id;
		public final int x, y, width, height, xoffset, yoffset, xadvance, page;
		public final float u0, v0, u1, v1;

		Glyph(char id, int x, int y, int width, int height, int xoffset, int yoffset, int xadvance, int page, float scaleW, float scaleH) {
			this.id = id;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.xoffset = xoffset;
			this.yoffset = yoffset;
			this.xadvance = xadvance;
			this.page = page;
			u0 = x / scaleW;
			v0 = y / scaleH;
			u1 = (x + width) / scaleW;
			v1 = (y + height) / scaleH;
		}
	}

	private final Map<Character, Glyph> glyphs = new HashMap<Character, Glyph>();
	private final Map<Integer, Integer> kernings = new HashMap<Integer, Integer>();
	private int lineHeight;
	private int base;
	private int scaleW;
	private int scaleH;
	private float charSpacing = 1;
	private float magnitude = 1;
	private final Image image;
	private Texture texture;

	/**
	 * Reads the descriptor at fntFile; page is its (first) page image and may
	 * be null when no texture is needed.
	 */
	public Font(URL fntFile, Image page) throws IOException {
		this.image = page;
		BufferedReader in = new BufferedReader(new InputStreamReader(fntFile.openStream(), StandardCharsets.UTF_8));
		boolean common = false;
		try {
			String line;
			while ((line = in.readLine()) != null) {
				ArrayList<String> tokens = tokenize(line);
				if (tokens.isEmpty()) {
					continue;
				}
				Map<String, String> v = new HashMap<String, String>();
				for (int i = 1; i < tokens.size(); i++) {
					String t = tokens.get(i);
					int eq = t.indexOf('=');
					if (eq > 0) {
						v.put(t.substring(0, eq), t.substring(eq + 1));
					}
				}
				String tag = tokens.get(0);
				if (tag.equals("common")) {
					lineHeight = number(v, "lineHeight", -1, line);
					base = number(v, "base", -1, line);
					scaleW = number(v, "scaleW", page != null ? page.getWidth() : 1, line);
					scaleH = number(v, "scaleH", page != null ? page.getHeight() : 1, line);
					if (lineHeight < 0 || base < 0 || scaleW <= 0 || scaleH <= 0) {
						throw new IOException("Bad common line in font " + fntFile + ": " + line);
					}
					common = true;
				} else if (tag.equals("char")) {
					if (!common) {
						throw new IOException("char before common line in font " + fntFile);
					}
					char id = (char) number(v, "id", -1, line);
					glyphs.put(id, new Glyph(id, number(v, "x", 0, line), number(v, "y", 0, line), number(v, "width", 0, line),
							number(v, "height", 0, line), number(v, "xoffset", 0, line), number(v, "yoffset", 0, line),
							number(v, "xadvance", 0, line), number(v, "page", 0, line), scaleW, scaleH));
				} else if (tag.equals("kerning")) {
					kernings.put(pair((char) number(v, "first", 0, line), (char) number(v, "second", 0, line)), number(v, "amount", 0, line));
				}
			}
		} finally {
			in.close();
		}
		if (!common || glyphs.isEmpty()) {
			throw new IOException("Not a BMFont text file (no common line or no chars): " + fntFile);
		}
	}

	/** Splits a line at blanks, keeping quoted values (quotes removed) whole. */
	private static ArrayList<String> tokenize(String line) {
		ArrayList<String> tokens = new ArrayList<String>();
		StringBuilder token = new StringBuilder();
		boolean quoted = false;
		boolean any = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				any = true;
			} else if (!quoted && Character.isWhitespace(c)) {
				if (any) {
					tokens.add(token.toString());
					token.setLength(0);
					any = false;
				}
			} else {
				token.append(c);
				any = true;
			}
		}
		if (any) {
			tokens.add(token.toString());
		}
		return tokens;
	}

	private static int number(Map<String, String> values, String key, int missing, String line) throws IOException {
		String s = values.get(key);
		if (s == null) {
			return missing;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new IOException("Bad value of " + key + " in font line: " + line);
		}
	}

	private static Integer pair(char first, char second) {
		return (first << 16) | second;
	}

	/** The glyph of a character, or null if the font has none. */
	public Glyph getChar(char c) {
		return glyphs.get(c);
	}

	public boolean isValidChar(char c) {
		return glyphs.containsKey(c);
	}

	/** Kerning (font pixels) to add between first and second. */
	public int getKerning(char first, char second) {
		Integer amount = kernings.get(pair(first, second));
		return amount == null ? 0 : amount;
	}

	/** How far the pen moves after c, with the character spacing applied; 0 for unknown characters. */
	public float getAdvance(char c) {
		Glyph g = glyphs.get(c);
		return g == null ? 0 : g.xadvance * charSpacing;
	}

	/**
	 * Width of the text: the sum of the advances and kernings; for text of
	 * several lines ('\n') the width of the widest line.
	 */
	public float getWidth(String text) {
		float widest = 0;
		float width = 0;
		char previous = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				widest = Math.max(widest, width);
				width = 0;
				previous = 0;
				continue;
			}
			if (previous != 0) {
				width += getKerning(previous, c);
			}
			width += getAdvance(c);
			previous = c;
		}
		return Math.max(widest, width);
	}

	/** Distance from one line to the next. */
	public float getLineHeight() {
		return lineHeight;
	}

	/** Distance from the top of a line to the base line. */
	public float getBase() {
		return base;
	}

	/** Multiplies the character spacing (the advance of each character) by factor. */
	public void multiplyWithCharSpacing(float factor) {
		charSpacing *= factor;
	}

	public float getMagnitude() {
		return magnitude;
	}

	public void setMagnitude(float magnitude) {
		this.magnitude = magnitude;
	}

	/**
	 * The page texture, made from the page image on first use (linear
	 * filtering, no mipmaps); null if the font has no image.
	 */
	public Texture getTexture() {
		if (texture == null && image != null) {
			texture = ImageUtils.loadTexture(image, Texture.MM_LINEAR, Texture.FM_LINEAR, false);
		}
		return texture;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}
}
