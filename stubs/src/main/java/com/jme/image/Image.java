/* Stand-in for jME 1.0's com.jme.image.Image: written from the game's calls; not jME's code. */
package com.jme.image;

import java.io.IOException;
import java.nio.ByteBuffer;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;
import com.jme.util.geom.BufferUtils;

/**
 * Pixels in memory: a format (type), a size and the pixel bytes, row after
 * row, channels in R, G, B(, A) order.
 */
public class Image implements Savable
{
	public static final int RGBA4444 = 0;
	/** Three bytes per pixel: red, green, blue. */
	public static final int RGB888 = 1;
	public static final int RGBA5551 = 2;
	/** Four bytes per pixel: red, green, blue, alpha. */
	public static final int RGBA8888 = 3;

	protected int type;
	protected int width;
	protected int height;
	protected ByteBuffer data;

	public Image()
	{
	}

	public Image(int type, int width, int height, ByteBuffer data)
	{
		this.type = type;
		this.width = width;
		this.height = height;
		this.data = data;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public ByteBuffer getData()
	{
		return data;
	}

	public void setData(ByteBuffer data)
	{
		this.data = data;
	}

	public void write(JMEExporter e) throws IOException
	{
		OutputCapsule capsule = e.getCapsule(this);
		capsule.write(type, "type", 0);
		capsule.write(width, "width", 0);
		capsule.write(height, "height", 0);
		byte[] bytes = null;
		if (data != null)
		{
			ByteBuffer copy = data.duplicate();
			copy.rewind();
			bytes = new byte[copy.limit()];
			copy.get(bytes);
		}
		capsule.write(bytes, "data", null);
	}

	public void read(JMEImporter e) throws IOException
	{
		InputCapsule capsule = e.getCapsule(this);
		type = capsule.readInt("type", 0);
		width = capsule.readInt("width", 0);
		height = capsule.readInt("height", 0);
		byte[] bytes = capsule.readByteArray("data", null);
		data = null;
		if (bytes != null)
		{
			data = BufferUtils.createByteBuffer(bytes.length);
			data.put(bytes).rewind();
		}
	}

	public Class getClassTag()
	{
		return Image.class;
	}
}
