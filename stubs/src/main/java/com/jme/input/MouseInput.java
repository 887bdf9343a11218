/* Stand-in for jME 1.0's com.jme.input.MouseInput: written from the game's calls; not jME's code. */
package com.jme.input;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.input.Cursor;
import org.lwjgl.input.Mouse;

/**
 * The mouse, over LWJGL's {@link Mouse}: window coordinates (origin bottom left), buttons, wheel, cursor.
 * {@link #update()} (once a frame, through {@link InputSystem}) collects the frame's button events and
 * movement; without a window everything reads 0 / not pressed.
 */
public abstract class MouseInput extends Input
{
	private static final Logger logger = Logger.getLogger(MouseInput.class.getName());

	private static MouseInput instance;

	/** Button events of the current frame: button index and new state. */
	final ArrayList<int[]> buttonEvents = new ArrayList<int[]>();
	/** Movement of the current frame. */
	int dx, dy, dWheel;
	/** Wheel position, summed over all frames. */
	int wheel;
	/** Counts updates, so a handler sees each frame's events once. */
	int frame;

	public static synchronized MouseInput get()
	{
		if (instance == null)
			instance = new MouseInput() {};
		return instance;
	}

	public void update()
	{
		buttonEvents.clear();
		dx = dy = dWheel = 0;
		frame++;
		if (!Mouse.isCreated())
			return;
		while (Mouse.next())
		{
			if (Mouse.getEventButton() >= 0)
				buttonEvents.add(new int[] { Mouse.getEventButton(), Mouse.getEventButtonState() ? 1 : 0 });
			dx += Mouse.getEventDX();
			dy += Mouse.getEventDY();
			dWheel += Mouse.getEventDWheel();
		}
		wheel += dWheel;
	}

	public int getXAbsolute()
	{
		return Mouse.isCreated() ? Mouse.getX() : 0;
	}

	public int getYAbsolute()
	{
		return Mouse.isCreated() ? Mouse.getY() : 0;
	}

	public int getButtonCount()
	{
		return Mouse.isCreated() ? Mouse.getButtonCount() : 0;
	}

	public boolean isButtonDown(int buttonCode)
	{
		return Mouse.isCreated() && Mouse.isButtonDown(buttonCode);
	}

	public void setCursorPosition(int x, int y)
	{
		if (Mouse.isCreated())
			Mouse.setCursorPosition(x, y);
	}

	/** A hidden cursor is grabbed by the window (jME's behaviour). */
	public void setCursorVisible(boolean visible)
	{
		if (Mouse.isCreated())
			Mouse.setGrabbed(!visible);
	}

	/** Uses the image at file as the window's cursor; the hotspot counts from the bottom left. */
	public void setHardwareCursor(URL file, int xHotspot, int yHotspot)
	{
		if (!Mouse.isCreated() || file == null)
			return;
		try
		{
			BufferedImage image = ImageIO.read(file);
			int w = Math.max(image.getWidth(), Cursor.getMinCursorSize());
			int h = Math.max(image.getHeight(), Cursor.getMinCursorSize());
			IntBuffer argb = BufferUtils.createIntBuffer(w * h);
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
				{
					// LWJGL's rows run bottom-up; the image is placed at the top left
					int iy = h - 1 - y;
					argb.put(x < image.getWidth() && iy < image.getHeight() ? image.getRGB(x, iy) : 0);
				}
			argb.flip();
			Mouse.setNativeCursor(new Cursor(w, h, xHotspot, yHotspot, 1, argb, null));
		}
		catch (Exception e)
		{
			logger.warning("Could not set hardware cursor " + file + ": " + e);
		}
	}
}
