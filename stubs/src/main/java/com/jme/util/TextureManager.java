/* Stand-in for jME 1.0's com.jme.util.TextureManager: written from the game's calls; not jME's code. */
package com.jme.util;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import com.jme.image.Image;
import com.jme.image.Texture;
import com.jme.image.util.TGALoader;
import com.jme.util.geom.BufferUtils;

/**
 * Loads images (TGA through {@link TGALoader}, PNG, JPG and the rest through
 * ImageIO; DDS is not supported) and makes textures of them, keeping one
 * texture per {@link TextureKey}.
 */
public final class TextureManager
{
	private static final Logger logger = Logger.getLogger(TextureManager.class.getName());

	/** Whether new keys ask for compressed textures (-1) or not (-2); kept only, as nothing is drawn. */
	public static boolean COMPRESS_BY_DEFAULT = true;

	private static final Map<TextureKey, Texture> cache = new HashMap<TextureKey, Texture>();

	private TextureManager()
	{
	}

	/** Loads a texture with anisotropic level 1, rows bottom-up. */
	public static Texture loadTexture(URL file, int minFilter, int magFilter)
	{
		return loadTexture(file, minFilter, magFilter, 1.0f, true);
	}

	/**
	 * Loads a texture from a file, or returns a texture on the image already
	 * loaded from it with the same flipping.
	 * 
	 * @param minFilter
	 *            Texture.MM_*
	 * @param magFilter
	 *            Texture.FM_*
	 * @return the texture; if the file is null or can't be read, a texture on
	 *         a blank 1x1 image (jME would give its "not loaded" texture)
	 */
	public static Texture loadTexture(URL file, int minFilter, int magFilter, float anisoLevel, boolean flipped)
	{
		if (file == null)
		{
			logger.warning("loadTexture: file is null");
			return loadTexture(null, null, null, minFilter, magFilter, anisoLevel);
		}
		TextureKey key = new TextureKey(file, flipped, COMPRESS_BY_DEFAULT ? -1 : -2);
		return loadTexture(null, key, null, minFilter, magFilter, anisoLevel);
	}

	/**
	 * Sets up a texture for a key. If the cache holds a texture for the key,
	 * its image is used; otherwise the given image, or else the image read from
	 * the key's location, and the result is cached.
	 * 
	 * @param texture
	 *            the texture to set up, or null for a new one
	 */
	public static Texture loadTexture(Texture texture, TextureKey key, Image image, int minFilter, int magFilter,
			float anisoLevel)
	{
		Texture cached;
		synchronized (cache)
		{
			cached = key == null ? null : cache.get(key);
		}
		if (cached != null)
		{
			image = cached.getImage();
		}
		else if (image == null && key != null)
		{
			image = loadImage(key.location, key.flipped);
		}
		boolean blank = image == null;
		if (blank)
		{
			logger.warning("Could not load texture " + (key == null ? null : key.location));
			ByteBuffer data = BufferUtils.createByteBuffer(4);
			image = new Image(Image.RGBA8888, 1, 1, data);
		}
		if (texture == null)
		{
			texture = new Texture();
		}
		texture.setImage(image);
		texture.setMipmapState(minFilter);
		texture.setFilter(magFilter);
		texture.setAnisoLevel(anisoLevel);
		if (cached == null && !blank && key != null)
		{
			synchronized (cache)
			{
				cache.put(key, texture);
			}
		}
		return texture;
	}

	/**
	 * Reads an image: TGA by the ".tga" ending, DDS is not supported, anything
	 * else through ImageIO.
	 * 
	 * @param flipped
	 *            false: rows from the top of the picture down; true: bottom up
	 * @return the image (RGBA8888 if the file has alpha, otherwise RGB888), or
	 *         null if the file is null or can't be read
	 */
	public static Image loadImage(URL file, boolean flipped)
	{
		if (file == null)
		{
			logger.warning("loadImage: file is null");
			return null;
		}
		try (InputStream in = file.openStream())
		{
			return loadImage(file.getFile(), in, flipped);
		}
		catch (IOException e)
		{
			logger.warning("Could not load image " + file + ": " + e);
			return null;
		}
	}

	/**
	 * Reads an image from a stream, as {@link #loadImage(URL, boolean)} does;
	 * the format is told by the ending of fileExt (".tga", or a whole file name).
	 * 
	 * @return the image, or null if the stream can't be read
	 */
	public static Image loadImage(String fileExt, InputStream stream, boolean flipped)
	{
		String ext = fileExt.toLowerCase(Locale.ROOT);
		if (ext.endsWith("dds"))
		{
			logger.warning("DDS images are not supported by the jME stand-in");
			return null;
		}
		try
		{
			if (ext.endsWith("tga"))
			{
				return TGALoader.loadImage(stream, flipped, false);
			}
			BufferedImage picture = ImageIO.read(stream);
			if (picture == null)
			{
				logger.warning("No image decoder for " + fileExt);
				return null;
			}
			return toImage(picture, flipped);
		}
		catch (IOException e)
		{
			logger.warning("Could not load " + fileExt + " image: " + e);
			return null;
		}
	}

	/** Copies an AWT picture into an RGB888 or RGBA8888 image. */
	private static Image toImage(BufferedImage picture, boolean flipped)
	{
		int width = picture.getWidth();
		int height = picture.getHeight();
		boolean alpha = picture.getColorModel().hasAlpha();
		// grey samples are taken as they are: getRGB would convert linear grey to sRGB
		boolean grey = picture.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY;
		Raster raster = picture.getRaster();
		int greyMax = (1 << raster.getSampleModel().getSampleSize(0)) - 1;
		int channels = alpha ? 4 : 3;
		int[] argb = grey ? null : picture.getRGB(0, 0, width, height, null, 0, width);
		ByteBuffer data = BufferUtils.createByteBuffer(width * height * channels);
		for (int y = 0; y < height; y++)
		{
			int row = flipped ? height - 1 - y : y;
			for (int x = 0; x < width; x++)
			{
				int pixel;
				if (grey)
				{
					int v = raster.getSample(x, row, 0) * 255 / greyMax;
					int a = alpha ? raster.getSample(x, row, 1) * 255 / greyMax : 0xff;
					pixel = a << 24 | v << 16 | v << 8 | v;
				}
				else
				{
					pixel = argb[row * width + x];
				}
				data.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel);
				if (alpha)
				{
					data.put((byte) (pixel >>> 24));
				}
			}
		}
		data.rewind();
		return new Image(alpha ? Image.RGBA8888 : Image.RGB888, width, height, data);
	}

	/**
	 * Drops a texture (or any texture on the same image) from the cache.
	 * 
	 * @return true if it was cached
	 */
	public static boolean releaseTexture(Texture texture)
	{
		if (texture == null)
		{
			return false;
		}
		boolean removed = false;
		synchronized (cache)
		{
			for (Iterator<Texture> it = cache.values().iterator(); it.hasNext();)
			{
				Texture cached = it.next();
				if (cached == texture || cached.getImage() != null && cached.getImage() == texture.getImage())
				{
					it.remove();
					removed = true;
				}
			}
		}
		return removed;
	}
}
