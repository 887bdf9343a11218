/* Stand-in for jME 1.0's com.jme.util.export.binary.BinaryInputCapsule: written from the game's calls; not jME's code. */
package com.jme.util.export.binary;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.Savable;
import com.jme.util.geom.BufferUtils;

/**
 * The parsed fields of one object. Values are kept as boxed numbers, arrays, buffers or
 * {@link BinaryImporter.Ref}s; a read of a missing field, or of a field of another type, gives the default.
 */
class BinaryInputCapsule implements InputCapsule
{
	/** A parsed Savable[] field: the written component type and the element references. */
	private static final class SavableArray
	{
		final String componentType;
		final BinaryImporter.Ref[] refs;

		SavableArray(String componentType, BinaryImporter.Ref[] refs)
		{
			this.componentType = componentType;
			this.refs = refs;
		}
	}

	/** A parsed ArrayList field. */
	private static final class SavableList
	{
		final BinaryImporter.Ref[] refs;

		SavableList(BinaryImporter.Ref[] refs)
		{
			this.refs = refs;
		}
	}

	private final BinaryImporter importer;
	private final Map<String, Object> fields;

	BinaryInputCapsule(BinaryImporter importer, Map<String, Object> fields)
	{
		this.importer = importer;
		this.fields = fields;
	}

	static String readString(DataInputStream in) throws IOException
	{
		int length = in.readInt();
		if (length < 0)
		{
			return null;
		}
		byte[] utf8 = new byte[length];
		in.readFully(utf8);
		return new String(utf8, StandardCharsets.UTF_8);
	}

	/** Parses a field block written by BinaryOutputCapsule into fields. */
	static void readFields(BinaryImporter importer, DataInputStream in, Map<String, Object> fields) throws IOException
	{
		// Each field is parsed as a length-prefixed UTF-8 name, a type byte and the value, after a
		// field count. This layout is the stub's own, so files saved by jME's BinaryExporter
		// cannot be read here, unlike with jME's BinaryImporter.
		int count = in.readInt();
		for (int i = 0; i < count; i++)
		{
			String name = readString(in);
			byte type = in.readByte();
			fields.put(name, readValue(importer, in, type));
		}
	}

	private static Object readValue(BinaryImporter importer, DataInputStream in, byte type) throws IOException
	{
		switch (type)
		{
			case BinaryOutputCapsule.INT:
				return in.readInt();
			case BinaryOutputCapsule.LONG:
				return in.readLong();
			case BinaryOutputCapsule.FLOAT:
				return in.readFloat();
			case BinaryOutputCapsule.DOUBLE:
				return in.readDouble();
			case BinaryOutputCapsule.BOOLEAN:
				return in.readBoolean();
			case BinaryOutputCapsule.STRING:
				return readString(in);
			case BinaryOutputCapsule.SAVABLE:
				return importer.readSavable(in);
			default:
				break;
		}
		int length = in.readInt();
		if (length < 0)
		{
			return null;
		}
		switch (type)
		{
			case BinaryOutputCapsule.STRING_ARRAY:
			{
				String[] value = new String[length];
				for (int i = 0; i < length; i++)
				{
					value[i] = readString(in);
				}
				return value;
			}
			case BinaryOutputCapsule.STRING_ARRAY_2D:
			{
				String[][] value = new String[length][];
				for (int i = 0; i < length; i++)
				{
					value[i] = (String[]) readValue(importer, in, BinaryOutputCapsule.STRING_ARRAY);
				}
				return value;
			}
			case BinaryOutputCapsule.INT_ARRAY:
			case BinaryOutputCapsule.INT_BUFFER:
			{
				int[] value = new int[length];
				for (int i = 0; i < length; i++)
				{
					value[i] = in.readInt();
				}
				return type == BinaryOutputCapsule.INT_ARRAY ? value : BufferUtils.createIntBuffer(value);
			}
			case BinaryOutputCapsule.FLOAT_ARRAY:
			case BinaryOutputCapsule.FLOAT_BUFFER:
			{
				float[] value = new float[length];
				for (int i = 0; i < length; i++)
				{
					value[i] = in.readFloat();
				}
				return type == BinaryOutputCapsule.FLOAT_ARRAY ? value : BufferUtils.createFloatBuffer(value);
			}
			case BinaryOutputCapsule.BYTE_ARRAY:
			{
				byte[] value = new byte[length];
				in.readFully(value);
				return value;
			}
			case BinaryOutputCapsule.SAVABLE_ARRAY:
			{
				String componentType = readString(in);
				return new SavableArray(componentType, readRefs(importer, in, length));
			}
			case BinaryOutputCapsule.SAVABLE_LIST:
				return new SavableList(readRefs(importer, in, length));
			default:
				throw new IOException("Corrupt data: field type " + type);
		}
	}

	private static BinaryImporter.Ref[] readRefs(BinaryImporter importer, DataInputStream in, int length) throws IOException
	{
		BinaryImporter.Ref[] refs = new BinaryImporter.Ref[length];
		for (int i = 0; i < length; i++)
		{
			refs[i] = importer.readSavable(in);
		}
		return refs;
	}

	/** True if the field exists and holds null or a value of the given type. */
	private boolean has(String name, Class<?> type)
	{
		if (!fields.containsKey(name))
		{
			return false;
		}
		Object value = fields.get(name);
		return value == null || type.isInstance(value);
	}

	private Number number(String name)
	{
		Object value = fields.get(name);
		return value instanceof Number ? (Number) value : null;
	}

	public int readInt(String name, int defVal) throws IOException
	{
		Number n = number(name);
		return n != null ? n.intValue() : defVal;
	}

	public long readLong(String name, long defVal) throws IOException
	{
		Number n = number(name);
		return n != null ? n.longValue() : defVal;
	}

	public float readFloat(String name, float defVal) throws IOException
	{
		Number n = number(name);
		return n != null ? n.floatValue() : defVal;
	}

	public double readDouble(String name, double defVal) throws IOException
	{
		Number n = number(name);
		return n != null ? n.doubleValue() : defVal;
	}

	public boolean readBoolean(String name, boolean defVal) throws IOException
	{
		Object value = fields.get(name);
		return value instanceof Boolean ? (Boolean) value : defVal;
	}

	public String readString(String name, String defVal) throws IOException
	{
		return has(name, String.class) ? (String) fields.get(name) : defVal;
	}

	public String[] readStringArray(String name, String[] defVal) throws IOException
	{
		return has(name, String[].class) ? (String[]) fields.get(name) : defVal;
	}

	public String[][] readStringArray2D(String name, String[][] defVal) throws IOException
	{
		return has(name, String[][].class) ? (String[][]) fields.get(name) : defVal;
	}

	public int[] readIntArray(String name, int[] defVal) throws IOException
	{
		return has(name, int[].class) ? (int[]) fields.get(name) : defVal;
	}

	public float[] readFloatArray(String name, float[] defVal) throws IOException
	{
		return has(name, float[].class) ? (float[]) fields.get(name) : defVal;
	}

	public byte[] readByteArray(String name, byte[] defVal) throws IOException
	{
		return has(name, byte[].class) ? (byte[]) fields.get(name) : defVal;
	}

	public FloatBuffer readFloatBuffer(String name, FloatBuffer defVal) throws IOException
	{
		return has(name, FloatBuffer.class) ? (FloatBuffer) fields.get(name) : defVal;
	}

	public IntBuffer readIntBuffer(String name, IntBuffer defVal) throws IOException
	{
		return has(name, IntBuffer.class) ? (IntBuffer) fields.get(name) : defVal;
	}

	public Savable readSavable(String name, Savable defVal) throws IOException
	{
		return has(name, BinaryImporter.Ref.class) ? importer.resolve((BinaryImporter.Ref) fields.get(name)) : defVal;
	}

	public Savable[] readSavableArray(String name, Savable[] defVal) throws IOException
	{
		if (!has(name, SavableArray.class))
		{
			return defVal;
		}
		SavableArray array = (SavableArray) fields.get(name);
		if (array == null)
		{
			return null;
		}
		Class<?> componentType = Savable.class;
		try
		{
			Class<?> written = BinaryImporter.loadClass(array.componentType);
			if (Savable.class.isAssignableFrom(written))
			{
				componentType = written;
			}
		}
		catch (ClassNotFoundException e)
		{
			// keep Savable[]
		}
		Savable[] result = (Savable[]) Array.newInstance(componentType, array.refs.length);
		for (int i = 0; i < result.length; i++)
		{
			result[i] = importer.resolve(array.refs[i]);
		}
		return result;
	}

	public ArrayList readSavableArrayList(String name, ArrayList defVal) throws IOException
	{
		if (!has(name, SavableList.class))
		{
			return defVal;
		}
		SavableList list = (SavableList) fields.get(name);
		if (list == null)
		{
			return null;
		}
		ArrayList<Savable> result = new ArrayList<Savable>(list.refs.length);
		for (BinaryImporter.Ref ref : list.refs)
		{
			result.add(importer.resolve(ref));
		}
		return result;
	}
}
