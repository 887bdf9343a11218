package com.ralriren.gui;

import com.jme.bounding.BoundingBox;
import com.jme.image.Texture;
import com.jme.scene.Node;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.AlphaState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.ralriren.utils.Font;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * A line of text drawn with a bitmap {@link Font}: one textured quad per
 * character. The base line of the text lies on y = 0 of the node, and by
 * default the text starts at x = 0.
 * <p>
 * Every update interval (see {@link #setUpdateInterval(float)}) the node
 * calls {@link #update(float)} while its world data is updated; that is
 * when text set in the meantime becomes visible. With an interval of zero
 * or less the text is laid out at once.
 */
public class Label extends Node {

	private enum Alignment {
		LEFT, RIGHT, CENTER, LEFT_IN_WIDTH, RIGHT_IN_WIDTH
	}

	/** The font the text is drawn with */
	protected Font font;

	/** The quads of the characters, reused from one text to the next */
	private ArrayList<Quad> quads;

	/** The number of quads attached for the current text */
	private int quadsInUse = 0;

	/** The text as set, and a buffer for the text being set */
	private StringBuilder text = new StringBuilder();
	private StringBuilder newText = new StringBuilder();

	/** Whether the text changed since it was last laid out */
	private boolean dirty = false;

	private Alignment alignment = Alignment.LEFT;

	/** The width (in parent units) for leftAlign and rightAlign */
	private float alignWidth;

	/** Seconds between updates; zero updates every frame, negative never */
	private float updateInterval = 0;

	/** Seconds left until the next update; negative for none */
	private float timeToUpdate = 0;

	/** Seconds since the last update */
	private float timeSinceUpdate = 0;

	public Label(Font font, int maxNumChars) {
		this("Label", font, maxNumChars);
	}

	public Label(String name, Font font, int maxNumChars) {
		super(name);
		this.font = font;
		quads = new ArrayList<Quad>(Math.max(maxNumChars, 0));
		for (int i = 0; i < maxNumChars; i++) {
			quads.add(createQuad(i));
		}

		DisplaySystem display = DisplaySystem.getDisplaySystem();
		Texture texture = font.getTexture();
		if (display != null && texture != null) {
			TextureState textureState = display.getRenderer().createTextureState();
			textureState.setEnabled(true);
			textureState.setTexture(texture);
			setRenderState(textureState);
			AlphaState alphaState = display.getRenderer().createAlphaState();
			alphaState.setEnabled(true);
			alphaState.setBlendEnabled(true);
			alphaState.setSrcFunction(AlphaState.SB_SRC_ALPHA);
			alphaState.setDstFunction(AlphaState.DB_ONE_MINUS_SRC_ALPHA);
			setRenderState(alphaState);
			updateRenderState();
		}
	}

	private Quad createQuad(int index) {
		Quad quad = new Quad(getName() + ":char" + index, 1, 1);
		quad.setModelBound(new BoundingBox());
		quad.setZOrder(getZOrder());
		return quad;
	}

	public void setText(String text) {
		newText.setLength(0);
		newText.append(text == null ? "" : text);
		applyText();
	}

	public void setText(char text) {
		newText.setLength(0);
		newText.append(text);
		applyText();
	}

	public void setText(short text) {
		newText.setLength(0);
		newText.append(text);
		applyText();
	}

	public void setText(int text) {
		newText.setLength(0);
		newText.append(text);
		applyText();
	}

	public void setText(long text) {
		newText.setLength(0);
		newText.append(text);
		applyText();
	}

	public void setText(float text) {
		newText.setLength(0);
		newText.append(text);
		applyText();
	}

	public void setText(double text) {
		newText.setLength(0);
		newText.append(text);
		applyText();
	}

	private void applyText() {
		if (sameText()) {
			return;
		}
		text.setLength(0);
		text.append(newText);
		dirty = true;
		if (updateInterval <= 0) {
			layout();
		}
	}

	private boolean sameText() {
		if (text.length() != newText.length()) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != newText.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	/** The text starts at x = 0, or ends there if rightAligned. */
	public void setRightAligned(boolean rightAligned) {
		setAlignment(rightAligned ? Alignment.RIGHT : Alignment.LEFT, 0);
	}

	/** Centres the text on x = 0. */
	public void center() {
		setAlignment(Alignment.CENTER, 0);
	}

	/** Starts the text at the left edge of a box of the given width (in parent units) centred on x = 0. */
	public void leftAlign(float width) {
		setAlignment(Alignment.LEFT_IN_WIDTH, width);
	}

	/** Ends the text at the right edge of a box of the given width (in parent units) centred on x = 0. */
	public void rightAlign(float width) {
		setAlignment(Alignment.RIGHT_IN_WIDTH, width);
	}

	private void setAlignment(Alignment alignment, float width) {
		this.alignment = alignment;
		this.alignWidth = width;
		if (!dirty) {
			layout();
		}
	}

	/**
	 * Sets the seconds between two calls of {@link #update(float)}; zero
	 * means every frame, a negative value never.
	 */
	public void setUpdateInterval(float seconds) {
		updateInterval = seconds;
		timeToUpdate = seconds;
		if (seconds <= 0 && dirty) {
			layout();
		}
	}

	/** Makes the next call of {@link #update(float)} happen after the given seconds. */
	public void updateAtInterval(float seconds) {
		timeToUpdate = seconds;
	}

	/**
	 * Called every update interval with the seconds since the previous call;
	 * shows the text set in the meantime.
	 */
	protected void update(float elapsed) {
		if (dirty) {
			layout();
		}
	}

	@Override
	public void updateWorldData(float time) {
		timeSinceUpdate += time;
		if (timeToUpdate >= 0) {
			timeToUpdate -= time;
			if (timeToUpdate <= 0) {
				float elapsed = timeSinceUpdate;
				timeSinceUpdate = 0;
				timeToUpdate = updateInterval;
				update(elapsed);
			}
		}
		super.updateWorldData(time);
	}

	/** Width of the text in font units: the widest line. */
	private float textWidth() {
		float widest = 0;
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == '\n') {
				widest = Math.max(widest, lineWidth(start, i));
				start = i + 1;
			}
		}
		return widest;
	}

	private float lineWidth(int start, int end) {
		float width = 0;
		for (int i = start; i < end; i++) {
			if (i > start) {
				width += font.getKerning(text.charAt(i - 1), text.charAt(i));
			}
			width += font.getAdvance(text.charAt(i));
		}
		return width;
	}

	/** Where the text starts, in font units, for the current alignment. */
	private float startX() {
		float scale = getLocalScale().x != 0 ? getLocalScale().x : 1;
		switch (alignment) {
		case RIGHT:
			return -textWidth();
		case CENTER:
			return -textWidth() * 0.5f;
		case LEFT_IN_WIDTH:
			return -alignWidth * 0.5f / scale;
		case RIGHT_IN_WIDTH:
			return alignWidth * 0.5f / scale - textWidth();
		default:
			return 0;
		}
	}

	/** Places one quad per visible character and detaches the unused ones. */
	private void layout() {
		dirty = false;
		float startX = startX();
		float x = startX;
		float y = 0;
		int used = 0;
		char previous = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				x = startX;
				y -= font.getLineHeight();
				previous = 0;
				continue;
			}
			if (previous != 0) {
				x += font.getKerning(previous, c);
			}
			previous = c;
			Font.Glyph glyph = font.getChar(c);
			if (glyph != null && glyph.width > 0 && glyph.height > 0) {
				if (used == quads.size()) {
					quads.add(createQuad(used));
				}
				Quad quad = quads.get(used++);
				quad.resize(glyph.width, glyph.height);
				FloatBuffer texCoords = quad.getTextureBuffer(0, 0);
				texCoords.clear();
				texCoords.put(glyph.u0).put(glyph.v0).put(glyph.u0).put(glyph.v1);
				texCoords.put(glyph.u1).put(glyph.v1).put(glyph.u1).put(glyph.v0);
				texCoords.rewind();
				quad.setLocalTranslation(x + glyph.xoffset + glyph.width * 0.5f,
						y + font.getBase() - glyph.yoffset - glyph.height * 0.5f, 0);
				quad.updateModelBound();
				if (quad.getParent() != this) {
					quad.setZOrder(getZOrder());
					attachChild(quad);
				}
			}
			x += font.getAdvance(c);
		}
		for (int i = used; i < quadsInUse; i++) {
			detachChild(quads.get(i));
		}
		quadsInUse = used;
	}
}
