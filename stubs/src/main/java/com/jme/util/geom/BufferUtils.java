/* Stand-in for jME 1.0's com.jme.util.geom.BufferUtils: written from the game's calls; not jME's code. */
package com.jme.util.geom;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;

/**
 * Allocation of direct, native-order NIO buffers and Vector2f/Vector3f access by vertex index
 * (element index * 2 or * 3, absolute: buffer positions are not changed).
 */
public final class BufferUtils
{
	private BufferUtils()
	{
	}

	public static ByteBuffer createByteBuffer(int size)
	{
		ByteBuffer buf = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
		buf.clear();
		return buf;
	}

	/** Returns buf rewound if its limit is already size, otherwise a new buffer of that size. */
	public static ByteBuffer createByteBuffer(ByteBuffer buf, int size)
	{
		if (buf != null && buf.limit() == size)
		{
			buf.rewind();
			return buf;
		}
		return createByteBuffer(size);
	}

	public static FloatBuffer createFloatBuffer(int size)
	{
		return createByteBuffer(4 * size).asFloatBuffer();
	}

	/** A buffer holding data (null for null). */
	public static FloatBuffer createFloatBuffer(float... data)
	{
		if (data == null)
		{
			return null;
		}
		FloatBuffer buf = createFloatBuffer(data.length);
		buf.put(data).flip();
		return buf;
	}

	/** A buffer holding the x, y, z of each vector (0s for null entries); null for null. */
	public static FloatBuffer createFloatBuffer(Vector3f... data)
	{
		if (data == null)
		{
			return null;
		}
		FloatBuffer buf = createVector3Buffer(data.length);
		for (int i = 0; i < data.length; i++)
		{
			setInBuffer(data[i], buf, i);
		}
		return buf;
	}

	/** A buffer holding the x, y of each vector (0s for null entries); null for null. */
	public static FloatBuffer createFloatBuffer(Vector2f... data)
	{
		if (data == null)
		{
			return null;
		}
		FloatBuffer buf = createVector2Buffer(data.length);
		for (int i = 0; i < data.length; i++)
		{
			setInBuffer(data[i], buf, i);
		}
		return buf;
	}

	public static FloatBuffer createVector3Buffer(int vertices)
	{
		return createFloatBuffer(3 * vertices);
	}

	/** Returns buf rewound if it already holds exactly that many vertices, otherwise a new buffer. */
	public static FloatBuffer createVector3Buffer(FloatBuffer buf, int vertices)
	{
		return reuse(buf, 3 * vertices);
	}

	public static FloatBuffer createVector2Buffer(int vertices)
	{
		return createFloatBuffer(2 * vertices);
	}

	/** Returns buf rewound if it already holds exactly that many vertices, otherwise a new buffer. */
	public static FloatBuffer createVector2Buffer(FloatBuffer buf, int vertices)
	{
		return reuse(buf, 2 * vertices);
	}

	/** Four floats (r, g, b, a) per colour. */
	public static FloatBuffer createColorBuffer(int colors)
	{
		return createFloatBuffer(4 * colors);
	}

	private static FloatBuffer reuse(FloatBuffer buf, int size)
	{
		if (buf != null && buf.limit() == size)
		{
			buf.rewind();
			return buf;
		}
		return createFloatBuffer(size);
	}

	public static IntBuffer createIntBuffer(int size)
	{
		return createByteBuffer(4 * size).asIntBuffer();
	}

	/** A buffer holding data (null for null). */
	public static IntBuffer createIntBuffer(int... data)
	{
		if (data == null)
		{
			return null;
		}
		IntBuffer buf = createIntBuffer(data.length);
		buf.put(data).flip();
		return buf;
	}

	/** Returns buf rewound if its limit is already size, otherwise a new buffer of that size. */
	public static IntBuffer createIntBuffer(IntBuffer buf, int size)
	{
		if (buf != null && buf.limit() == size)
		{
			buf.rewind();
			return buf;
		}
		return createIntBuffer(size);
	}

	/** Reads vertex index of buf into vector. */
	public static void populateFromBuffer(Vector3f vector, FloatBuffer buf, int index)
	{
		vector.x = buf.get(index * 3);
		vector.y = buf.get(index * 3 + 1);
		vector.z = buf.get(index * 3 + 2);
	}

	public static void populateFromBuffer(Vector2f vector, FloatBuffer buf, int index)
	{
		vector.x = buf.get(index * 2);
		vector.y = buf.get(index * 2 + 1);
	}

	/** Writes vector (0s for null) at vertex index of buf; does nothing when buf is null. */
	public static void setInBuffer(Vector3f vector, FloatBuffer buf, int index)
	{
		if (buf == null)
		{
			return;
		}
		buf.put(index * 3, vector == null ? 0 : vector.x);
		buf.put(index * 3 + 1, vector == null ? 0 : vector.y);
		buf.put(index * 3 + 2, vector == null ? 0 : vector.z);
	}

	public static void setInBuffer(Vector2f vector, FloatBuffer buf, int index)
	{
		if (buf == null)
		{
			return;
		}
		buf.put(index * 2, vector == null ? 0 : vector.x);
		buf.put(index * 2 + 1, vector == null ? 0 : vector.y);
	}

	/** The vertices of buf (limit / 3 of them) as vectors; null for null. */
	public static Vector3f[] getVector3Array(FloatBuffer buf)
	{
		if (buf == null)
		{
			return null;
		}
		Vector3f[] verts = new Vector3f[buf.limit() / 3];
		for (int i = 0; i < verts.length; i++)
		{
			verts[i] = new Vector3f();
			populateFromBuffer(verts[i], buf, i);
		}
		return verts;
	}

	/** Copies vertex fromPos to vertex toPos inside buf. */
	public static void copyInternalVector3(FloatBuffer buf, int fromPos, int toPos)
	{
		for (int i = 0; i < 3; i++)
		{
			buf.put(toPos * 3 + i, buf.get(fromPos * 3 + i));
		}
	}

	public static void copyInternalVector2(FloatBuffer buf, int fromPos, int toPos)
	{
		for (int i = 0; i < 2; i++)
		{
			buf.put(toPos * 2 + i, buf.get(fromPos * 2 + i));
		}
	}

	/** A new direct buffer with the contents 0 .. limit-1 of buf (position 0); null for null. */
	public static FloatBuffer clone(FloatBuffer buf)
	{
		if (buf == null)
		{
			return null;
		}
		FloatBuffer copy = createFloatBuffer(buf.limit());
		for (int i = 0; i < buf.limit(); i++)
		{
			copy.put(i, buf.get(i));
		}
		return copy;
	}

	public static IntBuffer clone(IntBuffer buf)
	{
		if (buf == null)
		{
			return null;
		}
		IntBuffer copy = createIntBuffer(buf.limit());
		for (int i = 0; i < buf.limit(); i++)
		{
			copy.put(i, buf.get(i));
		}
		return copy;
	}
}
