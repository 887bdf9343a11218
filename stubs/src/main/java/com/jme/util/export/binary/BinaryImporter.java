/* Stand-in for jME 1.0's com.jme.util.export.binary.BinaryImporter: written from the game's calls; not jME's code. */
package com.jme.util.export.binary;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.Savable;

/**
 * Reads what {@link BinaryExporter} wrote. The whole stream is parsed first; objects are then
 * created through their no-arg constructors and read when first asked for, so fields may be
 * read in any order and shared references come back as the same object.
 */
public class BinaryImporter implements JMEImporter
{
	/** A parsed object: class name and field values (see {@link BinaryInputCapsule}). */
	static final class Record
	{
		final String className;
		final Map<String, Object> fields = new HashMap<String, Object>();

		Record(String className)
		{
			this.className = className;
		}
	}

	/** A parsed reference to the object with the given id. */
	static final class Ref
	{
		final int id;

		Ref(int id)
		{
			this.id = id;
		}
	}

	private final Map<Integer, Record> records = new HashMap<Integer, Record>();
	private final Map<Integer, Savable> objects = new HashMap<Integer, Savable>();
	private final Map<Savable, BinaryInputCapsule> capsules = new IdentityHashMap<Savable, BinaryInputCapsule>();

	/** A new importer per call, so concurrent loads do not share state. */
	public static BinaryImporter getInstance()
	{
		return new BinaryImporter();
	}

	/** Reads one saved tree from is (the stream is not closed). */
	public Savable load(InputStream is) throws IOException
	{
		records.clear();
		objects.clear();
		capsules.clear();
		DataInputStream in = new DataInputStream(new BufferedInputStream(is));
		if (in.readInt() != BinaryExporter.MAGIC)
		{
			throw new IOException("Not a file written by BinaryExporter");
		}
		int version = in.readInt();
		if (version != BinaryExporter.VERSION)
		{
			throw new IOException("Unknown BinaryExporter format version " + version);
		}
		return resolve(readSavable(in));
	}

	public Savable load(URL url) throws IOException
	{
		try (InputStream is = url.openStream())
		{
			return load(is);
		}
	}

	public Savable load(File file) throws IOException
	{
		try (InputStream is = new FileInputStream(file))
		{
			return load(is);
		}
	}

	public InputCapsule getCapsule(Savable id)
	{
		BinaryInputCapsule capsule = capsules.get(id);
		// An object this importer did not create gets an empty capsule, so every read gives its
		// default, unlike jME, which returns null here.
		return capsule != null ? capsule : new BinaryInputCapsule(this, new HashMap<String, Object>());
	}

	/** Parses a reference (see BinaryExporter.writeSavable): null, a {@link Ref}, with new records stored. */
	Ref readSavable(DataInputStream in) throws IOException
	{
		byte kind = in.readByte();
		if (kind == BinaryOutputCapsule.REF_NULL)
		{
			return null;
		}
		int id = in.readInt();
		if (kind == BinaryOutputCapsule.REF_NEW)
		{
			Record record = new Record(BinaryInputCapsule.readString(in));
			records.put(id, record);
			BinaryInputCapsule.readFields(this, in, record.fields);
		}
		else if (kind != BinaryOutputCapsule.REF_OLD)
		{
			throw new IOException("Corrupt data: reference kind " + kind);
		}
		return new Ref(id);
	}

	/** The object for ref, created and read on first use; null for null. */
	Savable resolve(Ref ref) throws IOException
	{
		if (ref == null)
		{
			return null;
		}
		Savable object = objects.get(ref.id);
		if (object != null)
		{
			return object;
		}
		Record record = records.get(ref.id);
		if (record == null)
		{
			throw new IOException("Corrupt data: no object " + ref.id);
		}
		object = newInstance(record.className);
		objects.put(ref.id, object);
		capsules.put(object, new BinaryInputCapsule(this, record.fields));
		object.read(this);
		return object;
	}

	private static Savable newInstance(String className) throws IOException
	{
		try
		{
			Constructor<?> constructor = loadClass(className).getDeclaredConstructor();
			constructor.setAccessible(true);
			return (Savable) constructor.newInstance();
		}
		catch (ReflectiveOperationException | ClassCastException | SecurityException e)
		{
			throw new IOException("Cannot create " + className + " through a no-arg constructor: " + e, e);
		}
	}

	static Class<?> loadClass(String className) throws ClassNotFoundException
	{
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try
		{
			return Class.forName(className, true, loader != null ? loader : BinaryImporter.class.getClassLoader());
		}
		catch (ClassNotFoundException e)
		{
			return Class.forName(className);
		}
	}
}
