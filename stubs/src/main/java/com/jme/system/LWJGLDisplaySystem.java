/* Stand-in for jME 1.0's LWJGL display system: written from the game's calls; not jME's code. */
package com.jme.system;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.PixelFormat;

import com.jme.renderer.BasicRenderer;
import com.jme.renderer.Renderer;

/**
 * Display system over LWJGL's {@link Display}. LWJGL's Display class is only touched once a window is
 * asked for, so the class also works where there is no screen (until then it reports not created).
 */
class LWJGLDisplaySystem extends DisplaySystem
{
	private final Renderer renderer = new BasicRenderer(this, true);
	private volatile boolean created;

	public Renderer getRenderer()
	{
		return renderer;
	}

	public boolean isCreated()
	{
		return created;
	}

	public boolean isClosing()
	{
		return created && Display.isCloseRequested();
	}

	public void setTitle(String title)
	{
		try
		{
			Display.setTitle(title);
		}
		catch (Throwable e)
		{
			// no screen: nothing to title
		}
	}

	public void createWindow(int width, int height, int bpp, int frequency, boolean fullscreen)
	{
		try
		{
			applyMode(width, height, bpp, frequency, fullscreen);
			Display.create(new PixelFormat(0, minDepthBits, 0));
		}
		catch (LWJGLException | RuntimeException | LinkageError e)
		{
			throw new JmeException("Cannot create window: " + e.getMessage(), e);
		}
		setMode(width, height, bpp, frequency, fullscreen);
		created = true;
	}

	public void recreateWindow(int width, int height, int bpp, int frequency, boolean fullscreen)
	{
		if (!created)
		{
			createWindow(width, height, bpp, frequency, fullscreen);
			return;
		}
		try
		{
			applyMode(width, height, bpp, frequency, fullscreen);
		}
		catch (LWJGLException | RuntimeException e)
		{
			throw new JmeException("Cannot change display mode: " + e.getMessage(), e);
		}
		setMode(width, height, bpp, frequency, fullscreen);
	}

	public void close()
	{
		if (created)
		{
			created = false;
			Display.destroy();
		}
	}

	/** Fullscreen needs one of the screen's modes; a window takes any size. */
	private static void applyMode(int width, int height, int bpp, int frequency, boolean fullscreen) throws LWJGLException
	{
		DisplayMode mode = null;
		if (fullscreen)
		{
			for (DisplayMode m : Display.getAvailableDisplayModes())
				if (m.getWidth() == width && m.getHeight() == height && (bpp <= 0 || m.getBitsPerPixel() == bpp)
						&& (frequency <= 0 || m.getFrequency() == frequency))
					mode = m;
			if (mode == null)
				throw new JmeException("No fullscreen display mode " + width + "x" + height + "x" + bpp + " @" + frequency + "Hz");
		}
		else
			mode = new DisplayMode(width, height);
		if (Display.isFullscreen() && !fullscreen)
			Display.setFullscreen(false);
		Display.setDisplayMode(mode);
		Display.setFullscreen(fullscreen);
	}
}
