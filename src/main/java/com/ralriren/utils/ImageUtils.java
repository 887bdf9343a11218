package com.ralriren.utils;

import com.jme.image.Image;
import com.jme.image.Texture;
import com.jme.util.TextureKey;
import com.jme.util.TextureManager;
import com.jme.util.geom.BufferUtils;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.Util;
import org.lwjgl.util.glu.MipMap;

/**
 * Static helpers for jME Image byte buffers (tiling, flipping, alpha merging, scaling) and texture
 * loading. Only the extract, flip and scale code reads pixels directly, and it assumes rows are
 * packed with no padding.
 */
public class ImageUtils {
	/**
	 * Splits an image into a grid of smaller tiles.
	 * 
	 * @param image
	 *            original image
	 * @param tileWidth
	 *            width of tiles
	 * @param tileHeight
	 *            height of tiles
	 * @param clipOutOfBounds Is it okay to split images such that some tiles
	 *        extend past the image? If true then the tiles keep their full size
	 *        and the part outside the image is filled by repeating the edge
	 *        pixels. If false then the tiles at the edges are cut down to the
	 *        part covered by the main image.
	 * 
	 * @return an array of tiles. They are ordered left to right, top to bottom.
	 */
	public static Image[] split(Image image, int tileWidth, int tileHeight, boolean clipOutOfBounds) {
		return split(image, tileWidth, tileHeight, clipOutOfBounds, null);
	}

	/**
	 * Splits an image into a grid of smaller tiles.
	 * 
	 * @param image
	 *            original image
	 * @param tileWidth
	 *            width of tiles
	 * @param tileHeight
	 *            height of tiles
	 * @param clipOutOfBounds Is it okay to split images such that some tiles
	 *        extend past the image? If true then the tiles keep their full size
	 *        and the part outside the image is filled by repeating the edge
	 *        pixels. If false then the tiles at the edges are cut down to the
	 *        part covered by the main image.
	 * @param pool If an array is supplied then any sub-Images that exist in it
	 * are simply reused rather than new Images being created.  If no array is
	 * supplied then a new one is created each time this method is called.
	 * 
	 * @return an array of tiles. They are ordered left to right, top to bottom.
	 */
	public static Image[] split(Image image, int tileWidth, int tileHeight, boolean clipOutOfBounds, Image[] pool) {
		
		// Rounds up, so a partial tile still gets a column. For example, width 100 with tileWidth
		// 32 gives 3 + 1 = 4 columns, and the last one covers x 96 to 127. A tile size of zero
		// throws ArithmeticException.
		int columnCount = (image.getWidth() / tileWidth);
		int rowCount = (image.getHeight() / tileHeight);
		
		if (image.getWidth() % tileWidth != 0) {
			columnCount++;
		}
		if (image.getHeight() % tileHeight != 0) {
			rowCount++;
		}
		
		Image[] tiles;
		
		// The pool is used as the result only when its length matches exactly, and then it is
		// overwritten in place. Otherwise a new array is made and its leading entries are copied
		// from the pool as reuse candidates.
		if ((pool != null) && (pool.length == columnCount * rowCount)) {
			tiles = pool;
		} else {
			tiles = new Image[columnCount * rowCount];
			if (pool != null) {
				for (int i = 0; i < Math.min(pool.length, columnCount * rowCount); i++) {
					tiles[i] = pool[i];
				}
			}
		}
		
		// Rows are visited bottom to top, but tileIndex is row-major, so the result is still
		// ordered left to right, top to bottom.
		for (int row = rowCount - 1; row >= 0; row--) {
			for (int column = 0; column < columnCount; column++) {
				int tileIndex = row * columnCount + column;

				// Right and bottom are inclusive, hence the -1. Column 1 with tileWidth 32 spans x
				// 32 to 63. An unsupported image type stores null here.
				tiles[tileIndex] = extractRectangle(image,
						column * tileWidth, row * tileHeight,
						(column + 1) * tileWidth - 1,
						(row + 1) * tileHeight - 1,
						clipOutOfBounds,
						tiles[tileIndex]);
			}
		}
		
		return tiles;
	}

	/**
	 * Returns a sub section of a supplied Image.
	 * 
	 * @param image
	 *            source image
	 * @param left
	 *            the left border of the rectangle in the orig. image
	 * @param top
	 *            the top border of the rectangle in the orig. image
	 * @param right
	 *            the right border of the rectangle in the orig. image
	 * @param bottom
	 *            the bottom border of the rectangle in the original image
	 * @param clipOutOfBounds
	 *            Is it certain that the rectangle can be contained completely
	 *            within the original image? If so, this parameter should be
	 *            false for added speed. If not, then this parameter should be
	 *            true.
	 * @return new image of the requested size.
	 */
	public static Image extractRectangle(Image image, int left, int top,
			int right, int bottom, boolean clipOutOfBounds) {
		return extractRectangle(image, left, top, right, bottom, clipOutOfBounds, null);
	}

	/**
	 * Returns a sub section of a supplied Image.
	 * 
	 * @param image
	 *            source image
	 * @param left
	 *            the left border of the rectangle in the orig. image
	 * @param top
	 *            the top border of the rectangle in the orig. image
	 * @param right
	 *            the right border of the rectangle in the orig. image
	 * @param bottom
	 *            the bottom border of the rectangle in the original image
	 * @param clipOutOfBounds
	 *            Is it certain that the rectangle can be contained completely
	 *            within the original image? If so, this parameter should be
	 *            false for added speed. If not, then this parameter should be
	 *            true. Typically would be true for splitting up images into
	 *            even-sized tile particularly at the edges of the image where
	 *            the tiles extend off the image.
	 * @param subImage An old Image instance to reuse so that a new
	 * Image doesn't have to be created.
	 * @return new image of the requested size.
	 */
	public static Image extractRectangle(Image image, int left, int top,
			int right, int bottom, boolean clipOutOfBounds, Image subImage) {
		
		// Only type 3 (RGBA8888) and type 1 (RGB888) are supported
		if (image.getType() != 3 && image.getType() != 1) {
			// Callers get null rather than an exception, and split puts that null straight into
			// its tile array.
			Logger.getLogger(ImageUtils.class.getName()).severe("Not a RGBA8888 or RGB888 image");
			return null;
		}

		// Any type that passed the check and is not RGBA8888 is RGB888, which has 3 bytes per
		// pixel.
		int bytesPerPixel = image.getType() == Image.RGBA8888 ? 4 : 3;

		//Keep within bounds
		if (!clipOutOfBounds) {
			// Only right and bottom are clamped. Left and top must already lie inside the image.
			if (right >= image.getWidth()) {
				right = image.getWidth() - 1;
			}
			if (bottom >= image.getHeight()) {
				bottom = image.getHeight() - 1;
			}
		}
		// Bounds are inclusive: left 32 and right 63 give a width of 32.
		int tileWidth = right - left + 1;
		int tileHeight = bottom - top + 1;
		int imageStride = image.getWidth();
		int imageHeight = image.getHeight();
		
		Image scratchTile = null;
		byte[] scanLine = null;
		
		if (subImage != null) {
			//Reuse the old Image that was passed in
			scratchTile = subImage;
		} else {
			//Create a new Image for the sub Image
			scratchTile = new Image();
		}
		
		//Create output data buffer to completely hold the rectangle.  May be an
		//old buffer, so clear it.
		ByteBuffer tileData = BufferUtils.createByteBuffer(scratchTile.getData(), tileWidth * tileHeight * bytesPerPixel);
		tileData.clear();
		
		//Set the format and size of the output Image based on the input Image.
		//Reuse the old object if possible.
		scratchTile.setType(image.getType());
		scratchTile.setWidth(tileWidth);
		scratchTile.setHeight(tileHeight);
		
		//Get data from input Image
		ByteBuffer imageData = image.getData();
		imageData.rewind();
		// One scanline is reused for every row. Rows below the image (y >= imageHeight) are not
		// read, so they repeat the last real row. If the first row is already below the image,
		// they stay zero.
		scanLine = new byte[tileWidth * bytesPerPixel];
		
		//Read rectangle one scanline at a time
		int line = 0;
		for (int y = top; y <= bottom; y++) {
			if (imageHeight > y) {
				// Rows are packed with no padding, so the byte offset of (left, y) is (y * width +
				// left) * bytesPerPixel.
				imageData.position((y * imageStride + left) * bytesPerPixel);
				
				//Are we reading into white space
				if (imageStride > right) {
					//Copy scan line from original image
					imageData.get(scanLine, 0, tileWidth * bytesPerPixel);
				} else {
					//Copy part of the scanline and fill remainder of tile
					imageData.get(scanLine, 0, (imageStride - left) * bytesPerPixel);
					// Filling starts just after the copied bytes. The only way i < bytesPerPixel
					// holds is when the tile starts exactly at the right edge, and then the first
					// pixel is all 0xff bytes.
					int i = (imageStride - left) * bytesPerPixel;
					while (i < (tileWidth * bytesPerPixel)) {
						//If it's the first pixel on the line make the
						//blank area white, otherwise copy the final pixel
						//of the non-blank part of the line
						if (i < bytesPerPixel) {
							scanLine[i] = (byte) 0xff;
						} else {
							// Copying each byte from one pixel earlier repeats the last pixel
							// across the rest of the row. For RGB, byte 30 takes byte 27, which
							// took byte 24.
							scanLine[i] = scanLine[i - bytesPerPixel];
						}
						i++;
					}
				}
			}
			
			//Copy the scan line to the output data buffer
			tileData.put(scanLine, 0, tileWidth * bytesPerPixel);
			line++;
		}
		
		// The limit becomes tileWidth * tileHeight * bytesPerPixel, so readers see only this tile
		// even when a larger old buffer was reused.
		tileData.flip();
		scratchTile.setData(tileData);
		
		return scratchTile;
	}
	
	/**
	 * Swap an image vertically.
	 * @param image The image to modify.
	 */
	public static void flipVertically(Image image) {
		ByteBuffer originalData = image.getData();
		ByteBuffer newData = BufferUtils.createByteBuffer(originalData.capacity());
		// Assumes the buffer capacity is exactly height rows. Any leftover bytes are not copied.
		int rowSize = originalData.capacity() / image.getHeight();

		byte[] row = new byte[rowSize];
		
		originalData.rewind();
		
		newData.clear();
		
		//for each row of pixels, flip
		for (int y = 0; y < image.getHeight(); y++) {
			
			//if there is enough data for a full row, copy it
			if (originalData.remaining() >= row.length) {
				
				originalData.get(row);
				// Mirrors the row index: with height 4, source row 0 lands in row 3.
				newData.position((image.getHeight() - 1 - y) *  row.length);
				newData.put(row);
			}
		}

		image.setData(newData);
		
		originalData = null;
	}
	
	/**
	 * Choose OpenGL texture filtering mode and anisotropic filtering level.
	 * @param image Image to load.
	 * @param minFilter Texture.{@linkplain Texture#MM_LINEAR}, etc.
	 * @param maxFilter Texture.{@linkplain Texture#MM_LINEAR}, etc.
	 * @param anisotropicFilterLevel The desired strength of anisotropic filtering
	 * for improved texturing of surfaces at angles from the viewer, between 1 and
	 * MAX_ANISOTROPY. This is somewhat problematic on low-end hardware as some
	 * cards only support anisotropic filtering on uncompressed textures and this
	 * may tank performance.  Good value is around 4, but 1 turns off anisotropic
	 * filtering.
	 * 
	 * @return The desired texture.
	 */
	public static Texture loadTexture(Image image, int minFilter, int maxFilter, float anisotropicFilterLevel, int compressionMode, boolean flipped) {
		TextureKey key = new TextureKey(null, flipped, compressionMode);
		
		//Give each Image its own key so that unnamed Textures are not
		//matched up with one another by the TextureManager.
		if (image != null) {
			// The hash code stands in as the file type so that unnamed images get different keys.
			// Images whose hash codes are equal would still share a key.
			key.setFileType("" + image.hashCode());
		}

		return TextureManager.loadTexture(null, key, image, minFilter, maxFilter, anisotropicFilterLevel);
	}

	/**
	 * Choose OpenGL texture filtering mode, with anisotropic filtering turned off.
	 * @param image Image to load.
	 * @param minFilter Texture.{@linkplain Texture#MM_LINEAR}, etc.
	 * @param maxFilter Texture.{@linkplain Texture#MM_LINEAR}, etc.
	 * @param flipped If true the image is flipped vertically before loading.
	 * 
	 * @return The desired texture.
	 */
	public static Texture loadTexture(Image image, int minFilter, int maxFilter, boolean flipped) {
		
		// Only this overload flips the pixels, and it does so in the caller's Image. The other
		// overloads only pass flipped on in the key.
		if (flipped == true) {
			flipVertically(image);
		}
		
		// -1 and -2 select default and no compression respectively
		return loadTexture(image, minFilter, maxFilter, 1.0f, TextureManager.COMPRESS_BY_DEFAULT ? -1 : -2, flipped);
	}

	/**
	 * Choose OpenGL texture filtering mode and anisotropic filtering level.
	 * @param image Image to load.
	 * @param minFilter Texture.{@linkplain Texture#MM_LINEAR}, etc.
	 * @param maxFilter Texture.{@linkplain Texture#MM_LINEAR}, etc.
	 * @param anisotropicFilterLevel The desired strength of anisotropic filtering
	 * for improved texturing of surfaces at angles from the viewer, between 1 and
	 * MAX_ANISOTROPY. This is somewhat problematic on low-end hardware as some
	 * cards only support anisotropic filtering on uncompressed textures and this
	 * may tank performance.  Good value is around 4, but 1 turns off anisotropic
	 * filtering.
	 * 
	 * @return The desired texture.
	 */
	public static Texture loadTexture(Image image, int minFilter, int maxFilter, float anisotropicFilterLevel, boolean flipped) {
		// -1 and -2 are chosen the same way as in the overload above.
		return loadTexture(image, minFilter, maxFilter, anisotropicFilterLevel, TextureManager.COMPRESS_BY_DEFAULT ? -1 : -2, flipped);
	}
	
	/**
	 * Combines the colour data of an Image with an alpha channel taken from
	 * an AWT image.
	 * @param image The source Image; the first three bytes of each pixel are
	 * used as the colour.
	 * @param img The AWT image whose raster bytes are used as the alpha channel.
	 * If it is not a BufferedImage a blank one of the Image's size is used.
	 * @param force If true the alpha rows are read bottom to top.
	 * @return The combined RGBA Image.
	 */
	public static Image composeImage(Image image, java.awt.Image img, boolean force) {
		
		java.awt.image.BufferedImage bufferedImage = null;
		
		// A non-BufferedImage is replaced by a new grey image, whose bytes start at zero, so every
		// alpha value becomes 0.
		if (img instanceof java.awt.image.BufferedImage) {
			bufferedImage = (java.awt.image.BufferedImage) img;
		} else {
			try {
				bufferedImage = new java.awt.image.BufferedImage(
						image.getWidth(), 
						image.getHeight(), 
						java.awt.image.BufferedImage.TYPE_BYTE_GRAY);
			} catch (IllegalArgumentException iae) {
				// Thrown for a width or height of zero or less. The input Image is then returned
				// unchanged.
				Logger.getLogger(ImageUtils.class.getName()).warning("Problem creating buffered Image: " + iae.getMessage());
				return image;
			}
		}
		
		// Alpha is looked up by pixel number, so img must have one byte per pixel and the same
		// size as image.
		byte[] imageData = (byte[]) bufferedImage.getRaster().getDataElements(
				0, 
				0, 
				bufferedImage.getWidth(), 
				bufferedImage.getHeight(), 
				null);

		//Copy the colour of each pixel and append the alpha byte.
		ByteBuffer origBytes = image.getData();
		ByteBuffer colors = BufferUtils.createByteBuffer(image.getWidth() * image.getHeight() * 4);

		origBytes.rewind();
		colors.clear();
		
		// The source is read as 3 bytes per pixel unless it is RGBA8888, whose fourth byte is
		// skipped.
		for (int pixel = 0; pixel < image.getWidth() * image.getHeight(); pixel++) {
			byte r = origBytes.get();
			byte g = origBytes.get();
			byte b = origBytes.get();
			if (image.getType() == Image.RGBA8888) {
				origBytes.get();
			}
			
			colors.put(r);
			colors.put(g);
			colors.put(b);
			
			// With force, the source row is mirrored. In a 4x3 image, pixel 1 (row 0, column 1)
			// takes alpha from index (3 - 0 - 1) * 4 + 1 = 9.
			int i = (image.getHeight() - (pixel / image.getWidth()) - 1) * image.getWidth() + pixel % image.getWidth();
			
			if (!force) {
				i = pixel;
			}
			
			colors.put(imageData[i]);
		}
		
		Image i = new Image();
		i.setType(Image.RGBA8888);
		i.setWidth(image.getWidth());
		i.setHeight(image.getHeight());
		i.setData(colors);
		
		return i;
	}

	/** This is a dodgy method which perhaps does some dodgy
	 * rounding such that the odd scanline might have a row
	 * of transparent pixels at the right. */
	public static void gluScaleImage(Image texture, float scale, int components) {
		// The table has nine entries, so a type above 8 throws ArrayIndexOutOfBoundsException.
		int format = imageFormats[texture.getType()];
		int type = GL11.GL_UNSIGNED_BYTE;
		// Sizes are truncated: 100 * 0.33 gives 33.
		int width = (int) (texture.getWidth() * scale);
		int height = (int) (texture.getHeight() * scale);

		// 4 bytes alignment might be better for some formats
		ByteBuffer data = BufferUtils.createByteBuffer( (width + 4) * height * components );

		if (MipMap.gluScaleImage(format, texture.getWidth(), texture.getHeight(), type, texture.getData(), width, height, type, data) != 0) {
			Util.checkGLError();
		}

		Logger.getLogger(ImageUtils.class.getName()).info("Resized image from " + texture.getWidth() + "x" + texture.getHeight() + " to " + width + "x" + height);

		texture.setWidth(width);
		texture.setHeight(height);
		// components must match the byte count of the chosen format, or the buffer size will not
		// fit the data.
		texture.setData(data);
	}

	/** Rough scaling method of images which doesn't perform
	 * ideal interpolation (e.g. just rounding pixel weighting). */
	public static void scaleImage(Image image, float scale) {
		// Each destination pixel samples the source at x / scale. With scale 0.5, destination x 3
		// reads source x 6.0.
		final float inverseScale = 1f / scale;
		// Every type other than RGB888 is treated as 4 bytes per pixel.
		final int bpp = (image.getType() == Image.RGB888 ? 3 : 4);
		final byte[] pixel = new byte[bpp];

		// Truncation: a width of 101 at scale 0.5 becomes 50.
		int newWidth = (int) (image.getWidth() * scale);
		int newHeight = (int) (image.getHeight() * scale);

		ByteBuffer newData = BufferUtils.createByteBuffer(newWidth * newHeight * bpp);
		int rowOffset;
		float srcY;
		for (int y = 0; y < newHeight; y++) {
			rowOffset = y * newWidth;
			srcY = y * inverseScale;
			
			for (int x = 0; x < newWidth; x++) {
				getPixelBilinear(image, x * inverseScale, srcY, pixel);
				newData.position(bpp * (rowOffset + x));
				newData.put(pixel);
			}
		}
		// The source buffer's position was moved while sampling. It is replaced here anyway.
		image.setData(newData);
		image.setHeight(newHeight);
		image.setWidth(newWidth);
	}
	
	/**
	 * Shared scratch for getPixelBilinear. Concurrent calls overwrite each other's samples, and
	 * pixels can be at most 4 bytes.
	 */
	private static byte[][] interPixels = new byte[4][4];
	
	private static final void getPixelNearest(Image image, float srcX, float srcY, byte[] pixel) {
		int pixelLength = pixel.length;
		int srcX0 = (int) srcX;
		int srcY0 = (int) srcY;
		int yRow0 = srcY0 * image.getWidth();

		image.getData().position(((yRow0 + srcX0) * pixelLength));
		image.getData().get(pixel);
	}
	
	/**
	 * Blends the four neighbouring source pixels by the fractional parts of srcX and srcY.
	 */
	private static final void getPixelBilinear(Image image, float srcX, float srcY, byte[] pixel) {
		int pixelLength = pixel.length;
		int srcX0 = (int) srcX;
		int srcX1 = srcX0 + 1;
		int srcY0 = (int) srcY;
		int srcY1 = srcY0 + 1;
		
		//Simply clamp to within image at extents
		srcX1 = Math.min(srcX1, image.getWidth() - 1);
		srcY1 = Math.min(srcY1, image.getHeight() - 1);
		int yRow0 = srcY0 * image.getWidth();
		int yRow1 = srcY1 * image.getWidth();

		image.getData().position((yRow0 + srcX0) * pixelLength);
		image.getData().get(interPixels[0], 0, pixelLength);
		image.getData().position((yRow0 + srcX1) * pixelLength);
		image.getData().get(interPixels[1], 0, pixelLength);
		image.getData().position((yRow1 + srcX0) * pixelLength);
		image.getData().get(interPixels[2], 0, pixelLength);
		image.getData().position((yRow1 + srcX1) * pixelLength);
		image.getData().get(interPixels[3], 0, pixelLength);
		
		// srcX 6.25 gives xBias 0.25, which means 75% of column 6 and 25% of column 7.
		final float xBias = srcX - srcX0;
		final float yBias = srcY - srcY0;
		final float notXBias = 1.0f - xBias;
		final float notYBias = 1.0f - yBias;
		
		for (int i = 0; i < pixelLength; i++) {
			// Bytes are read as unsigned before blending, so 0xff counts as 255 rather than -1.
			// Blends stay within 0 to 255.
			pixel[i] = floatToUnsignedByte(
					notYBias * (notXBias * unsignedByteToInt(interPixels[0][i]) +
					xBias * unsignedByteToInt(interPixels[1][i])) +
					yBias * (notXBias * unsignedByteToInt(interPixels[2][i]) +
					xBias * unsignedByteToInt(interPixels[3][i])));
		}
	}
	
	// OpenGL pixel format for each Image type, indexed by Image.getType()
	private static int[] imageFormats = {
			GL11.GL_RGBA,
			GL11.GL_RGB,
			GL11.GL_RGBA,
			GL11.GL_RGBA,
			GL11.GL_LUMINANCE_ALPHA,
			GL11.GL_RGB,
			GL11.GL_RGBA,
			GL11.GL_RGBA,
			GL11.GL_RGBA
	};
	
	/**
	 * 
	 * Convenience method that returns a scaled instance of the
	 * provided {@code BufferedImage}.
	 * 
	 * @param img the original image to be scaled
	 * @param targetWidth the desired width of the scaled instance,
	 *    in pixels
	 * @param targetHeight the desired height of the scaled instance,
	 *    in pixels
	 * @param hint one of the rendering hints that corresponds to
	 *    {@code RenderingHints.KEY_INTERPOLATION} (e.g.
	 *    {@code RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR},
	 *    {@code RenderingHints.VALUE_INTERPOLATION_BILINEAR},
	 *    {@code RenderingHints.VALUE_INTERPOLATION_BICUBIC})
	 * @param higherQuality if true, this method will use a multi-step
	 *    scaling technique that provides higher quality than the usual
	 *    one-step technique (only useful in downscaling cases, where
	 *    {@code targetWidth} or {@code targetHeight} is
	 *    smaller than the original dimensions, and generally only when
	 *    the {@code BILINEAR} hint is specified)
	 * @return a scaled version of the original {@code BufferedImage}
	 */
	public BufferedImage getScaledInstance(BufferedImage img, 
			int targetWidth, 
			int targetHeight, 
			Object hint, 
			boolean higherQuality) {
		// Opaque sources get an RGB buffer, and all others keep alpha as ARGB.
		int type = (img.getTransparency() == Transparency.OPAQUE) ?
				BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
				BufferedImage ret = img;
				int w, h;
				if (higherQuality) {
					// Use multi-step technique: start with original size, then
					// scale down in multiple passes with drawImage()
					// until the target size is reached
					w = img.getWidth();
					h = img.getHeight();
				}
				else {
					// Use one-step technique: scale directly from original
					// size to target size with a single drawImage() call
					w = targetWidth;
					h = targetHeight;
				}

				// Runs at least once, so the result is always a new TYPE_INT image even when
				// already at the target size. Going from 1000 to 300 wide draws at 500, then 300.
				// Upscaling reaches the target in one pass.
				do {
					if (higherQuality && w > targetWidth) {
						w /= 2;
						if (w < targetWidth) {
							w = targetWidth;
						}
					} else if (w < targetWidth) {
						w = targetWidth;
					}

					if (higherQuality && h > targetHeight) {
						h /= 2;
						if (h < targetHeight) {
							h = targetHeight;
						}
					} else if (h < targetHeight) {
						h = targetHeight;
					}

					BufferedImage tmp = new BufferedImage(w, h, type);
					Graphics2D g2 = tmp.createGraphics();
					g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
					g2.drawImage(ret, 0, 0, w, h, null);
					g2.dispose();

					ret = tmp;
				} while (w != targetWidth || h != targetHeight);

				return ret;
	}

	/** 
	 * Returns an int containing the unsigned byte value of the supplied byte.
	 * For example 0x7f returns 127, 0x80 returns 128 and 0xff returns 255.
	 */
	public static int unsignedByteToInt(byte b) {
		return (int) b & 0xFF;
	}

	/** 
	 * Returns a byte containing the unsigned byte equivalent value of the supplied
	 * integer.  For example 127 gives 0x7f, 128 gives 0x80 and 255 gives 0xff.
	 */
	public static byte intToUnsignedByte(int i) {
		// 200 gives 200 - 256 = -56, which is 0xC8. Values outside 0 to 255 wrap.
		if (i < 128) {
			return (byte) i; 
		}
		return (byte) (i - 256); 
	}
	
	/**
	 * Returns a byte containing the unsigned byte equivalent of the fractional
	 * number supplied.  The fraction is truncated, for example 127.99 returns
	 * 0x7f, and the result is wrapped where out of bounds, for example 256 returns
	 * 0x00.
	 */
	public static byte floatToUnsignedByte(float i) {
		// Casting a float truncates toward zero, so 127.99 gives 127.
		if (i < 128) {
			return (byte) i; 
		}
		return (byte) (i - 256); 
	}
	
	/**
	 * Returns the next power of two relative to an integer.
	 * @param i Integer to find the smallest power of two not less than this.
	 * Returns 0 for values up to 0 and above 65536.
	 */
	public static int getNextPowerOfTwo(int i) {
		// Exact powers return themselves: 64 gives 64 and 65 gives 128.
		if (i <= 0) {
			return  0;
		} else if (i <= 1) {
			return  1;
		} else if (i <= 2) {
			return  2;
		} else if (i <= 4) {
			return  4;
		} else if (i <= 8) {
			return  8;
		} else if (i <= 16) {
			return  16;
		} else if (i <= 32) {
			return  32;
		} else if (i <= 64) {
			return  64;
		} else if (i <= 128) {
			return  128;
		} else if (i <= 256) {
			return  256;
		} else if (i <= 512) {
			return  512;
		} else if (i <= 1024) {
			return  1024;
		} else if (i <= 2048) {
			return  2048;
		} else if (i <= 4096) {
			return  4096;
		} else if (i <= 8192) {
			return  8192;
		} else if (i <= 16384) {
			return  16384;
		} else if (i <= 32768) {
			return  32768;
		} else if (i <= 65536) {
			return  65536;
		}
		return 0;
	}
}
