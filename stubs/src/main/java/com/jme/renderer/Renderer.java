/* Stand-in for jME 1.0's com.jme.renderer.Renderer: written from the game's calls; not jME's code. */
package com.jme.renderer;

import com.jme.scene.Spatial;
import com.jme.scene.state.AlphaState;
import com.jme.scene.state.CullState;
import com.jme.scene.state.LightState;
import com.jme.scene.state.MaterialState;
import com.jme.scene.state.TextureState;
import com.jme.scene.state.ZBufferState;

/**
 * Factory for render states and cameras, and the frame's clear and swap. The game's scene is not drawn.
 */
public abstract class Renderer
{
	public static final int QUEUE_INHERIT = 0;
	public static final int QUEUE_SKIP = 1;
	public static final int QUEUE_OPAQUE = 2;
	public static final int QUEUE_TRANSPARENT = 3;
	public static final int QUEUE_ORTHO = 4;

	public abstract AlphaState createAlphaState();

	public abstract CullState createCullState();

	public abstract LightState createLightState();

	public abstract MaterialState createMaterialState();

	public abstract TextureState createTextureState();

	public abstract ZBufferState createZBufferState();

	public abstract Camera createCamera(int width, int height);

	public abstract void setCamera(Camera camera);

	public abstract Camera getCamera();

	public abstract void setBackgroundColor(ColorRGBA color);

	public abstract ColorRGBA getBackgroundColor();

	/** Clears colour and depth buffers to the background colour. */
	public abstract void clearBuffers();

	public abstract void clearZBuffer();

	/** Shows the finished frame. */
	public abstract void displayBackBuffer();

	public abstract void draw(Spatial spatial);

	/** Saves the window's pixels to name + ".png"; false if that fails. */
	public abstract boolean takeScreenShot(String name);
}
