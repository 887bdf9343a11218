/* Stand-in for jME 1.0's com.jme.system.DisplaySystem: written from the game's calls; not jME's code. */
package com.jme.system;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.Renderer;

/**
 * The display: window, mode and renderer. The last display system constructed is the current one;
 * {@link #getDisplaySystem()} makes an LWJGL one (no window yet) if there is none.
 */
public abstract class DisplaySystem
{
	private static DisplaySystem current;

	protected int width;
	protected int height;
	protected int bpp;
	protected int frequency;
	protected boolean fullscreen;
	protected int minDepthBits = 8;

	protected DisplaySystem()
	{
		synchronized (DisplaySystem.class)
		{
			current = this;
		}
	}

	public static synchronized DisplaySystem getDisplaySystem()
	{
		if (current == null)
			new LWJGLDisplaySystem();
		return current;
	}

	public abstract Renderer getRenderer();

	/** True once the window exists. */
	public abstract boolean isCreated();

	/** True when the user asked to close the window. */
	public abstract boolean isClosing();

	public abstract void setTitle(String title);

	/** Creates the window in the given mode; throws JmeException if that fails. */
	public abstract void createWindow(int width, int height, int bpp, int frequency, boolean fullscreen);

	/** Changes the mode of the existing window (creates it if there is none). */
	public abstract void recreateWindow(int width, int height, int bpp, int frequency, boolean fullscreen);

	/** Destroys the window. */
	public abstract void close();

	/** Depth-buffer bits asked for when the window is created. */
	public void setMinDepthBits(int bits)
	{
		minDepthBits = bits;
	}

	protected void setMode(int width, int height, int bpp, int frequency, boolean fullscreen)
	{
		this.width = width;
		this.height = height;
		this.bpp = bpp;
		this.frequency = frequency;
		this.fullscreen = fullscreen;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getBitDepth()
	{
		return bpp;
	}

	public int getFrequency()
	{
		return frequency;
	}

	public boolean isFullScreen()
	{
		return fullscreen;
	}

	/**
	 * The world point under a screen position (pixels, origin bottom left) at depth zPos (0 = near plane,
	 * 1 = far plane) as seen by the renderer's camera.
	 */
	public Vector3f getWorldCoordinates(Vector2f screenPosition, float zPos, Vector3f store)
	{
		return getRenderer().getCamera().getWorldCoordinates(screenPosition, zPos, store);
	}
}
