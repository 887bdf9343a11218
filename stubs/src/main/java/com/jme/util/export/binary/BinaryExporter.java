/* Stand-in for jME 1.0's com.jme.util.export.binary.BinaryExporter: written from the game's calls; not jME's code. */
package com.jme.util.export.binary;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.IdentityHashMap;
import java.util.Map;

import com.jme.util.export.JMEExporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

/**
 * Writes a Savable tree in this stand-in's own binary format (read back by {@link BinaryImporter}):
 * a header, then the root object. Each object is written once, as its id, its getClassTag() name
 * and its named, typed fields; a later occurrence of the same object is written as its id only,
 * so shared references and cycles survive the round trip.
 */
public class BinaryExporter implements JMEExporter
{
	static final int MAGIC = 0x4d534a42;
	static final int VERSION = 1;

	private final Map<Savable, Integer> ids = new IdentityHashMap<Savable, Integer>();
	private final Map<Savable, BinaryOutputCapsule> capsules = new IdentityHashMap<Savable, BinaryOutputCapsule>();

	/** A new exporter per call, so concurrent saves do not share state. */
	public static BinaryExporter getInstance()
	{
		return new BinaryExporter();
	}

	public boolean save(Savable object, OutputStream os) throws IOException
	{
		ids.clear();
		capsules.clear();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(MAGIC);
		out.writeInt(VERSION);
		writeSavable(object, out);
		out.flush();
		bytes.writeTo(os);
		os.flush();
		return true;
	}

	/** Saves to f (creating its folder if needed); nothing is written if a Savable fails to write. */
	public boolean save(Savable object, File f) throws IOException
	{
		File parent = f.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists())
		{
			parent.mkdirs();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		save(object, bytes);
		try (FileOutputStream fos = new FileOutputStream(f))
		{
			bytes.writeTo(fos);
		}
		return true;
	}

	public OutputCapsule getCapsule(Savable object)
	{
		BinaryOutputCapsule capsule = capsules.get(object);
		if (capsule == null)
		{
			capsule = new BinaryOutputCapsule(this);
			capsules.put(object, capsule);
		}
		return capsule;
	}

	/** Writes a reference: null, an already written object's id, or a new object in full. */
	void writeSavable(Savable object, DataOutputStream out) throws IOException
	{
		if (object == null)
		{
			out.writeByte(BinaryOutputCapsule.REF_NULL);
			return;
		}
		Integer id = ids.get(object);
		if (id != null)
		{
			out.writeByte(BinaryOutputCapsule.REF_OLD);
			out.writeInt(id);
			return;
		}
		id = ids.size();
		ids.put(object, id);
		BinaryOutputCapsule capsule = new BinaryOutputCapsule(this);
		capsules.put(object, capsule);
		try
		{
			object.write(this);
		}
		finally
		{
			capsules.remove(object);
		}
		out.writeByte(BinaryOutputCapsule.REF_NEW);
		out.writeInt(id);
		BinaryOutputCapsule.writeString(out, object.getClassTag().getName());
		capsule.writeTo(out);
	}
}
