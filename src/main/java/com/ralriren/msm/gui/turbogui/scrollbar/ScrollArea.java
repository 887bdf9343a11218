/*
 * Draws one textured quad as the scroll bar background and reports each left click to one
 * IMouseDownListener as a y coordinate in this widget's local space. The quad starts at unit size
 * and is stretched by setSize, and enabling or disabling fades its color in or out.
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
 * A clickable scroll bar background.
 * 
 */
public class ScrollArea extends BaseWidget implements IResizableWidget {
	private Quad quad;
	private Texture texture;
	private float texWidth = 1.0f;
	private float texHeight = 1.0f;
	
	public ScrollArea(String name, Texture texture, float[] texCoords) {
		super(name);
		setFocusable(false);
		setActivatable(true);

		quad = null;

		this.texture = texture;

		float quadHeight = 1;

		TextureState ts = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
		ts.setTexture(texture);

		texWidth = texture.getImage().getWidth() * (texCoords[1] - texCoords[3]);
		texHeight = texture.getImage().getHeight() * (texCoords[4] - texCoords[2]);
		
		quad = new Quad(getName() + ":quad", 1, quadHeight);
		quad.setRenderState(ts);

		// The caller's eight floats replace texture unit 0's coordinates, and flip limits the
		// buffer to exactly what was written.
		FloatBuffer textureBuffer = quad.getTextureBuffer(0, 0);
		textureBuffer.clear();
		textureBuffer.put(texCoords);

		textureBuffer.flip();

		attachChild(quad);
	}

	/**
	 * Width and height are applied as given, so the background stretches its texture region rather
	 * than keeping its aspect ratio.
	 */
	public void setSize(float width, float height) {
		quad.resize(width, height);
	}

	/**
	 * Scratch vector that onLeftMouseDown reuses, so a click converts coordinates without
	 * allocating.
	 */
	private Vector3f tempVec = new Vector3f();
	
	public static interface IMouseDownListener {
		void onMouseDown(float y);
	}
	
	private IMouseDownListener clickListener;
	
	public IMouseDownListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(IMouseDownListener clickListener) {
		this.clickListener = clickListener;
	}
	
	private void notifyClickListener(Vector3f point) {
		if (getClickListener() != null) {
			getClickListener().onMouseDown(point.y);
		}
	}

	@Override
	public void onLeftMouseDown(Vector3f point) {
		super.onLeftMouseDown(point);
		// worldToLocal writes into tempVec, so the listener gets y relative to this widget's
		// origin; x and z are dropped.
		notifyClickListener(worldToLocal(point, tempVec));
	}
	
	@Override
	public void onDisable() {
		super.onDisable();
		// Fades to noAlpha over 0.2 seconds; onEnable fades back to defaultColor over the same
		// time.
		getFader().fadeTo(noAlpha, .2f);
	}
	
    @Override
	public void onEnable() {
		super.onEnable();
		getFader().fadeTo(defaultColor, .2f);
	}
}
