/* Stand-in for jME 1.0's com.jme.system.dummy.DummyDisplaySystem: written from the game's calls; not jME's code. */
package com.jme.system.dummy;

import com.jme.renderer.BasicRenderer;
import com.jme.renderer.Renderer;
import com.jme.system.DisplaySystem;

/**
 * A display without a window (800x600x32 @60Hz), reported as created, with a renderer that draws nothing.
 * Constructing it makes it the current display system.
 */
public class DummyDisplaySystem extends DisplaySystem
{
	private final Renderer renderer = new BasicRenderer(this, false);

	public DummyDisplaySystem()
	{
		setMode(800, 600, 32, 60, false);
	}

	public Renderer getRenderer()
	{
		return renderer;
	}

	public boolean isCreated()
	{
		return true;
	}

	public boolean isClosing()
	{
		return false;
	}

	public void setTitle(String title)
	{
	}

	public void createWindow(int width, int height, int bpp, int frequency, boolean fullscreen)
	{
		setMode(width, height, bpp, frequency, fullscreen);
	}

	public void recreateWindow(int width, int height, int bpp, int frequency, boolean fullscreen)
	{
		setMode(width, height, bpp, frequency, fullscreen);
	}

	public void close()
	{
	}
}
