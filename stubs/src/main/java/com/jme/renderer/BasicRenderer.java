/* Stand-in for jME 1.0's LWJGL renderer: written from the game's calls; not jME's code. */
package com.jme.renderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

import com.jme.scene.Spatial;
import com.jme.scene.state.AlphaState;
import com.jme.scene.state.CullState;
import com.jme.scene.state.LightState;
import com.jme.scene.state.MaterialState;
import com.jme.scene.state.TextureState;
import com.jme.scene.state.ZBufferState;
import com.jme.system.DisplaySystem;

/**
 * Renderer that keeps states, camera and background colour but draws no geometry. With a GL window
 * (useGL) it clears the frame, swaps it with Display.update() and reads it back for screenshots.
 */
public class BasicRenderer extends Renderer
{
	private static final Logger logger = Logger.getLogger(BasicRenderer.class.getName());

	private final DisplaySystem display;
	private final boolean useGL;
	private Camera camera;
	private ColorRGBA background = new ColorRGBA(0, 0, 0, 1);

	public BasicRenderer(DisplaySystem display, boolean useGL)
	{
		this.display = display;
		this.useGL = useGL;
	}

	/**
	 * These states and the ones below carry settings only, while jME's renderer returns LWJGL
	 * states that apply themselves to OpenGL.
	 */
	public AlphaState createAlphaState()
	{
		return new AlphaState() {};
	}

	public CullState createCullState()
	{
		return new CullState() {};
	}

	public LightState createLightState()
	{
		return new LightState() {};
	}

	public MaterialState createMaterialState()
	{
		return new MaterialState() {};
	}

	public TextureState createTextureState()
	{
		return new TextureState() {};
	}

	public ZBufferState createZBufferState()
	{
		return new ZBufferState() {};
	}

	public Camera createCamera(int width, int height)
	{
		return new BasicCamera(width, height);
	}

	public void setCamera(Camera camera)
	{
		this.camera = camera;
	}

	/** The camera last set, or a default one the size of the display. */
	public Camera getCamera()
	{
		if (camera == null)
			camera = createCamera(display.getWidth(), display.getHeight());
		return camera;
	}

	public void setBackgroundColor(ColorRGBA color)
	{
		background = new ColorRGBA(color);
	}

	public ColorRGBA getBackgroundColor()
	{
		return background;
	}

	/** True if this thread has the window's GL context. */
	private boolean glCurrent()
	{
		try
		{
			return useGL && display.isCreated() && Display.isCurrent();
		}
		catch (LWJGLException e)
		{
			return false;
		}
	}

	public void clearBuffers()
	{
		if (glCurrent())
		{
			GL11.glClearColor(background.r, background.g, background.b, background.a);
			GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
		}
	}

	/**
	 * This is empty here, while jME's renderer clears the depth buffer in clearZBuffer.
	 */
	public void clearZBuffer()
	{
	}

	public void displayBackBuffer()
	{
		if (glCurrent())
			Display.update();
	}

	/**
	 * This stub draws nothing, while jME's renderer draws the spatial's geometry here.
	 */
	public void draw(Spatial spatial)
	{
	}

	public boolean takeScreenShot(String name)
	{
		if (!glCurrent())
			return false;
		int w = Display.getWidth(), h = Display.getHeight();
		ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
		GL11.glReadBuffer(GL11.GL_FRONT);
		GL11.glReadPixels(0, 0, w, h, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				int i = ((h - 1 - y) * w + x) * 4;
				image.setRGB(x, y, (pixels.get(i) & 0xff) << 16 | (pixels.get(i + 1) & 0xff) << 8 | (pixels.get(i + 2) & 0xff));
			}
		try
		{
			return ImageIO.write(image, "png", new File(name + ".png"));
		}
		catch (IOException e)
		{
			logger.warning("Could not write screenshot " + name + ".png: " + e);
			return false;
		}
	}
}
