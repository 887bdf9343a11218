/*
 * Builds a draggable vertical scroll bar handle from five stacked quads: a top cap, a fill, a
 * middle piece, a second fill and a bottom cap, centered on the middle piece. setSize scales the
 * three fixed pieces by width and gives the remaining height to the two fills. The handle's y
 * translation is kept within bounds set by the owning ScrollBar and rounded to whole pixels. It
 * converts between that translation and a 0-to-1 position, where 0 is the top; a drag moves it by
 * the pointer and reports the change through a Runnable.
 */
package com.ralriren.msm.gui.turbogui.scrollbar;

import com.jme.image.Texture;
import com.jme.math.Vector3f;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.utils.IResizableWidget;

import java.nio.FloatBuffer;

/**
 * A vertical scroll bar handle that the user can move by dragging
 * with the mouse.
 * 
 */
public class ScrollBarBar extends BaseWidget implements IResizableWidget {
	private Quad topQuad;
	private Quad fillQuad1;
	private Quad middleQuad;
	private Quad bottomQuad;
	private Texture texture;
	private float[] relativeHeights;
	private Quad fillQuad2;
	/**
	 * Bounds for the handle's edges in the owning ScrollBar's local space; they stay at -100 and
	 * 100 until setBounds is called.
	 */
	private float minLocalY = -100;
	private float maxLocalY = 100;
	private ScrollBar scrollBar;
	
	public ScrollBarBar(String name, ScrollBar scrollBar, Texture texture, float[] topCoords, float[] fillCoords, float[] middleCoords, float[] bottomCoords) {
		super(name);
		setFocusable(true);
		setActivatable(true);

		this.texture = texture;
		this.scrollBar = scrollBar;

		float quadHeight = 1;

		topQuad = makeQuad(texture, topCoords, quadHeight, "top");
		fillQuad1 = makeQuad(texture, fillCoords, quadHeight, "fill1");
		fillQuad2 = makeQuad(texture, fillCoords, quadHeight, "fill2");
		middleQuad = makeQuad(texture, middleCoords, quadHeight, "middle");
		bottomQuad = makeQuad(texture, bottomCoords, quadHeight, "bottom");
		
		float topSize = topCoords[1] - topCoords[3];
		float fillSize = fillCoords[1] - fillCoords[3];
		float middleSize = middleCoords[1] - middleCoords[3];
		float bottomSize = bottomCoords[1] - bottomCoords[3];
		
		// Each fixed piece's height is its v extent divided by the top piece's u extent, so
		// multiplying by the width in setSize keeps the caps and middle in proportion to the bar's
		// width.
		float totalHeight = topCoords[4] - topCoords[2];
		
		relativeHeights = new float[4];
		
		relativeHeights[0] = topSize / totalHeight;
		relativeHeights[1] = 1;
		relativeHeights[2] = middleSize / totalHeight;
		relativeHeights[3] = bottomSize / totalHeight;
		
		getFader().setColor(ScrollBar.normal);
		
		updateRenderState();
	}

	void setBounds(float minLocalY, float maxLocalY) {
		this.minLocalY = minLocalY;
		this.maxLocalY = maxLocalY;
		ensureInsideBounds();
	}
	
	private Quad makeQuad(Texture texture, float[] coords, float quadHeight, String name) {
		TextureState ts = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
		ts.setTexture(texture);
		// The quad width fits the whole image's aspect ratio at height 1; setSize later replaces
		// both dimensions.
		final float quadWidth = texture.getImage().getWidth() * (quadHeight / texture.getImage().getHeight());
		Quad quad = new Quad(getName() + ":" + name + "quad", quadWidth, quadHeight);
		quad.setRenderState(ts);

		FloatBuffer textureBuffer = quad.getTextureBuffer(0, 0);
		textureBuffer.clear();
		textureBuffer.put(coords);

		textureBuffer.flip();

		attachChild(quad);
		return quad;
	}

	public void setSize(float width, float height) {
		topHeight = relativeHeights[0] * width;
		middleHeight = relativeHeights[2] * width;
		bottomHeight = relativeHeights[3] * width;

		// Each fill gets half the height left after the fixed pieces: height 60 with top 4, middle
		// 10 and bottom 4 leaves (60 - 18) / 2 = 21 per fill.
		float fillHeight = (height - (topHeight + middleHeight + bottomHeight)) / 2;
		
		topQuad.resize(width, topHeight);
		middleQuad.resize(width, middleHeight);
		bottomQuad.resize(width, bottomHeight);

		fillQuad1.resize(width, fillHeight);
		fillQuad2.resize(width, fillHeight);

		// Stacked outward from the middle at y 0; with the numbers above, top sits at 28, fill1 at
		// 15.5, fill2 at -15.5 and bottom at -28, spanning -30 to 30.
		topQuad.getLocalTranslation().y = middleHeight/2 + fillHeight + topHeight/2;
		fillQuad1.getLocalTranslation().y = middleHeight/2 + fillHeight/2;

		middleQuad.getLocalTranslation().y = 0;

		fillQuad2.getLocalTranslation().y = -middleHeight/2 - fillHeight/2;
		bottomQuad.getLocalTranslation().y = -middleHeight/2 - fillHeight - bottomHeight/2;
		
		ensureInsideBounds();
		updateLook();
	}

	/**
	 * The bottom edge is pushed up to minLocalY first and the top edge then pulled down to
	 * maxLocalY, so when the handle is taller than the range its top edge ends up on maxLocalY.
	 */
	private void ensureInsideBounds() {
		float bottomDifference = (minLocalY)
			-(getLocalTranslation().y + bottomQuad.getLocalTranslation().y - bottomHeight/2);
	
		if (bottomDifference > 0) {
			getLocalTranslation().y += bottomDifference;
		}

		float topDifference = (maxLocalY)
			-(getLocalTranslation().y + topQuad.getLocalTranslation().y + topHeight/2);

		if (topDifference < 0) {
			getLocalTranslation().y += topDifference;
		}

		snapToWholePixels();
	}
	
	private void snapToWholePixels() {
		getLocalTranslation().y = Math.round(getLocalTranslation().y);
	}

	/**
	 * Same priority as the arrows: disabled, then pressed, then hover, then normal, each fade
	 * taking 0.2 seconds.
	 */
	void updateLook() {
		if (isEnabled()) {
			if (isActive()) {
				fader.fadeTo(ScrollBar.active, .2f);
			} else {
				if (isMouseOver()) {
					fader.fadeTo(ScrollBar.over, .2f);
				} else {
					fader.fadeTo(ScrollBar.normal, .2f);
				}
			}
		} else {
			fader.fadeTo(noAlpha, .2f);
		}
	}
	
	private Vector3f grabPoint = new Vector3f();
	private Vector3f movePoint = new Vector3f();
	private float topHeight;
	private float bottomHeight;
	private float middleHeight;
	
	/**
	 * Stores where the handle was clicked, in its own space, so a drag keeps that point under the
	 * pointer instead of jumping the handle's center to it.
	 */
	private void grab(Vector3f point) {
		worldToLocal(point, grabPoint);
	}
	
	private void setBarPosition(Vector3f point) {
		// The pointer's y in the parent's space minus the grab offset, then clamped into bounds.
		getLocalTranslation().y = point.y - grabPoint.y;
		ensureInsideBounds();
	}
	
	/**
	 * 0 puts the handle at its top limit and 1 at its bottom limit; grabPoint.y is added because
	 * the private overload subtracts it. With bounds -50 to 50 and edges at plus and minus 30, the
	 * limits are 20 and -20, so 0.25 gives y 10.
	 */
	public void setBarPosition(float relativePosition) {
		float bottomPosition = (minLocalY) - (bottomQuad.getLocalTranslation().y - bottomHeight/2);
		float topPosition = (maxLocalY) - (topQuad.getLocalTranslation().y + topHeight/2);
		
		setBarPosition(movePoint.set(getLocalTranslation().x,
				topPosition - (topPosition - bottomPosition)*relativePosition + grabPoint.y,
				getLocalTranslation().z));
	}
	
	public float getBarPosition() {
		return getLocalTranslation().y;
	}

	/**
	 * Inverse of setBarPosition(float): with the limits 20 and -20 above, y 10 gives (20 - 10) /
	 * 40 = 0.25.
	 */
	public float getRelativeBarPosition() {
		float bottomPosition = (minLocalY) - (bottomQuad.getLocalTranslation().y - bottomHeight/2);
		float topPosition = (maxLocalY) - (topQuad.getLocalTranslation().y + topHeight/2);
		
		return (topPosition - getBarPosition()) / (topPosition - bottomPosition);
	}
	
	@Override
	public void onMouseMove(Vector3f point, boolean dragging) {
		// Moves follow the pointer only while the handle is pressed; movePoint is reused to hold
		// the point in the ScrollBar's space.
		if (isActive()) {
			setBarPosition(scrollBar.worldToLocal(point, movePoint));
			notifyPositionChangedListener();
		}
	}
	
	@Override
	public void onLeftMouseDown(Vector3f point) {
		super.onLeftMouseDown(point);
		grab(point);
	}

	@Override
	public void onActivate() {
		super.onActivate();
		updateLook();
	}

	@Override
	public void onDeactivate() {
		super.onDeactivate();
		updateLook();
	}

	@Override
	public void onMouseOut() {
		super.onMouseOut();
		updateLook();
	}

	@Override
	public void onMouseOver(boolean isOver) {
		super.onMouseOver(isOver);
		updateLook();
	}

	private Runnable positionChangedListener;
	
	public Runnable getPositionChangedListener() {
		return positionChangedListener;
	}

	public void setPositionChangedListener(Runnable positionChangedListener) {
		this.positionChangedListener = positionChangedListener;
	}

	private void notifyPositionChangedListener() {
		if (getPositionChangedListener() != null) {
			getPositionChangedListener().run();
		}
	}

	@Override
	public void onDisable() {
		super.onDisable();
		updateLook();
	}
    	
    @Override
	public void onEnable() {
		super.onEnable();
		updateLook();
	}

}
