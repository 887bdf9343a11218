/*
 * Draws one textured arrow quad whose color tracks its enabled, pressed and hover state, and runs
 * a Runnable when pressed and again at a steady rate while held. onActivate fires the first call
 * at once; updateGeometricState then adds frame time while the arrow stays active and, past an
 * initial delay, fires again at each repeat interval. The state callbacks each call updateLook,
 * which picks the fade target from the current state.
 */
package com.ralriren.msm.gui.turbogui.scrollbar;

import com.jme.image.Texture;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.utils.IResizableWidget;

import java.nio.FloatBuffer;

/**
 * A clickable arrow for a scroll bar that changes color depending
 * on state.
 * 
 */
public class ScrollArrow extends BaseWidget implements IResizableWidget {
	private static float fadeTime = 0.1f;
	private Quad quad;
	private Texture texture;
	private float texWidth = 1.0f;
	private float texHeight = 1.0f;
	
	public ScrollArrow(String name, Texture texture, float[] texCoords) {
		super(name);
		setFocusable(true);
		setActivatable(true);

		quad = null;

		this.texture = texture;

		float quadHeight = 1;

		TextureState ts = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
		ts.setTexture(texture);

		// The texture region's size in pixels, taking indices 2 and 4 as the u values of two
		// corners on one edge and 1 and 3 as the v values of two corners on one side; setSize uses
		// the ratio to keep the arrow's proportions.
		texWidth = texture.getImage().getWidth() * (texCoords[4] - texCoords[2]);
		texHeight = texture.getImage().getHeight() * (texCoords[1] - texCoords[3]);
		
		quad = new Quad(getName() + ":quad", 1, quadHeight);
		quad.setRenderState(ts);

		FloatBuffer textureBuffer = quad.getTextureBuffer(0, 0);
		textureBuffer.clear();
		textureBuffer.put(texCoords);

		textureBuffer.flip();

		attachChild(quad);
	}

	public void setSize(float width, float height) {
		// The height argument is ignored and the height follows the width at the texture's aspect
		// ratio: a region 13 pixels wide and 14 tall resized to width 26 becomes 28 tall.
		float textureHeight = texHeight * (width / texWidth);
		quad.resize(width, textureHeight);
		updateLook();
	}
	
	/**
	 * Update the color of the arrow depending on state.
	 */
	void updateLook() {
		if (isEnabled()) {
			if (isActive()) {
				fader.fadeTo(ScrollBar.active, fadeTime);
			} else {
				if (isMouseOver()) {
					fader.fadeTo(ScrollBar.over, fadeTime);
				} else {
					fader.fadeTo(ScrollBar.normal, fadeTime);
				}
			}
		} else {
			fader.fadeTo(noAlpha, fadeTime);
		}
	}

	/**
	 * Seconds held so far, used only while active; reset to 0 on release and whenever the arrow is
	 * not active.
	 */
	private float activatedForTime = 0;
	private float repeatTime = 0.1f;
	private float initialRepeatTime = 0.4f;
	
	@Override
	public void updateGeometricState(float time, boolean initiator) {
		super.updateGeometricState(time, initiator);
		if (isActive()) {
			activatedForTime += time;
			// Subtracting repeatTime instead of resetting keeps the rhythm: at 0.41 s a call fires
			// and the count drops to 0.31, so the next fires about 0.1 s later, and so on.
			if (activatedForTime > initialRepeatTime) {
				notifyClickListener();
				activatedForTime -= repeatTime;
			}
		} else {
			activatedForTime = 0;
		}
	}
	
	@Override
	public void onActivate() {
		super.onActivate();
		updateLook();
		notifyClickListener();
	}

	@Override
	public void onDeactivate() {
		super.onDeactivate();
		updateLook();
		activatedForTime = 0;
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

	private Runnable clickListener;
	
	public Runnable getClickListener() {
		return clickListener;
	}

	public void setClickListener(Runnable clickListener) {
		this.clickListener = clickListener;
	}
	
	public void notifyClickListener() {
		if (getClickListener() != null) {
			getClickListener().run();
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
