/* Stand-in for jME 1.0's com.jme.util.export.binary.BinaryOutputCapsule: written from the game's calls; not jME's code. */
package com.jme.util.export.binary;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

/**
 * Collects the fields of one object: per field its name, a type byte and the value.
 * Arrays, strings and buffers are written as a length (-1 for null) and their elements.
 */
class BinaryOutputCapsule implements OutputCapsule
{
	static final byte REF_NULL = 0, REF_OLD = 1, REF_NEW = 2;
	static final byte INT = 1, LONG = 2, FLOAT = 3, DOUBLE = 4, BOOLEAN = 5, STRING = 6, STRING_ARRAY = 7,
			STRING_ARRAY_2D = 8, INT_ARRAY = 9, FLOAT_ARRAY = 10, BYTE_ARRAY = 11, FLOAT_BUFFER = 12,
			INT_BUFFER = 13, SAVABLE = 14, SAVABLE_ARRAY = 15, SAVABLE_LIST = 16;

	private final BinaryExporter exporter;
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);
	private int fieldCount;

	BinaryOutputCapsule(BinaryExporter exporter)
	{
		this.exporter = exporter;
	}

	void writeTo(DataOutputStream target) throws IOException
	{
		target.writeInt(fieldCount);
		out.flush();
		bytes.writeTo(target);
	}

	static void writeString(DataOutputStream out, String value) throws IOException
	{
		if (value == null)
		{
			out.writeInt(-1);
			return;
		}
		byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
		out.writeInt(utf8.length);
		out.write(utf8);
	}

	private void field(String name, byte type) throws IOException
	{
		writeString(out, name);
		out.writeByte(type);
		fieldCount++;
	}

	/** Writes the field header and the length; returns false for null (nothing more to write). */
	private boolean field(String name, byte type, Object value, int length) throws IOException
	{
		field(name, type);
		out.writeInt(value == null ? -1 : length);
		return value != null;
	}

	/**
	 * Every write method here ignores defVal and always writes the field, unlike jME's
	 * BinaryOutputCapsule, which leaves out a field whose value equals its default.
	 */
	public void write(int value, String name, int defVal) throws IOException
	{
		field(name, INT);
		out.writeInt(value);
	}

	public void write(long value, String name, long defVal) throws IOException
	{
		field(name, LONG);
		out.writeLong(value);
	}

	public void write(float value, String name, float defVal) throws IOException
	{
		field(name, FLOAT);
		out.writeFloat(value);
	}

	public void write(double value, String name, double defVal) throws IOException
	{
		field(name, DOUBLE);
		out.writeDouble(value);
	}

	public void write(boolean value, String name, boolean defVal) throws IOException
	{
		field(name, BOOLEAN);
		out.writeBoolean(value);
	}

	public void write(String value, String name, String defVal) throws IOException
	{
		field(name, STRING);
		writeString(out, value);
	}

	public void write(String[] value, String name, String[] defVal) throws IOException
	{
		if (field(name, STRING_ARRAY, value, value == null ? 0 : value.length))
		{
			for (String s : value)
			{
				writeString(out, s);
			}
		}
	}

	public void write(String[][] value, String name, String[][] defVal) throws IOException
	{
		if (field(name, STRING_ARRAY_2D, value, value == null ? 0 : value.length))
		{
			for (String[] row : value)
			{
				out.writeInt(row == null ? -1 : row.length);
				if (row != null)
				{
					for (String s : row)
					{
						writeString(out, s);
					}
				}
			}
		}
	}

	public void write(int[] value, String name, int[] defVal) throws IOException
	{
		if (field(name, INT_ARRAY, value, value == null ? 0 : value.length))
		{
			for (int i : value)
			{
				out.writeInt(i);
			}
		}
	}

	public void write(float[] value, String name, float[] defVal) throws IOException
	{
		if (field(name, FLOAT_ARRAY, value, value == null ? 0 : value.length))
		{
			for (float f : value)
			{
				out.writeFloat(f);
			}
		}
	}

	public void write(byte[] value, String name, byte[] defVal) throws IOException
	{
		if (field(name, BYTE_ARRAY, value, value == null ? 0 : value.length))
		{
			out.write(value);
		}
	}

	/** Writes the elements 0 .. limit-1; the buffer's position is left alone. */
	public void write(FloatBuffer value, String name, FloatBuffer defVal) throws IOException
	{
		if (field(name, FLOAT_BUFFER, value, value == null ? 0 : value.limit()))
		{
			for (int i = 0; i < value.limit(); i++)
			{
				out.writeFloat(value.get(i));
			}
		}
	}

	public void write(IntBuffer value, String name, IntBuffer defVal) throws IOException
	{
		if (field(name, INT_BUFFER, value, value == null ? 0 : value.limit()))
		{
			for (int i = 0; i < value.limit(); i++)
			{
				out.writeInt(value.get(i));
			}
		}
	}

	public void write(Savable object, String name, Savable defVal) throws IOException
	{
		field(name, SAVABLE);
		exporter.writeSavable(object, out);
	}

	public void write(Savable[] objects, String name, Savable[] defVal) throws IOException
	{
		if (field(name, SAVABLE_ARRAY, objects, objects == null ? 0 : objects.length))
		{
			writeString(out, objects.getClass().getComponentType().getName());
			for (Savable s : objects)
			{
				exporter.writeSavable(s, out);
			}
		}
	}

	public void writeSavableArrayList(ArrayList array, String name, ArrayList defVal) throws IOException
	{
		if (field(name, SAVABLE_LIST, array, array == null ? 0 : array.size()))
		{
			for (Object o : array)
			{
				if (o != null && !(o instanceof Savable))
				{
					throw new IOException("List \"" + name + "\" holds a " + o.getClass().getName() + ", which is not Savable");
				}
				exporter.writeSavable((Savable) o, out);
			}
		}
	}
}
