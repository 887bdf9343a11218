/* Stand-in for jME 1.0's com.jme.bounding.BoundingVolume: written from the game's calls; not jME's code. */
package com.jme.bounding;

import java.io.IOException;
import java.io.Serializable;
import java.nio.FloatBuffer;

import com.jme.math.Quaternion;
import com.jme.math.Ray;
import com.jme.math.Vector3f;
import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

/**
 * A bounding volume around a center. Model bounds are computed from vertices, world bounds
 * by {@link #transform} and, for nodes, {@link #mergeLocal}.
 */
public abstract class BoundingVolume implements Serializable, Savable
{
	private static final long serialVersionUID = 1L;

	protected Vector3f center = new Vector3f();

	public BoundingVolume()
	{
	}

	public BoundingVolume(Vector3f center)
	{
		this.center.set(center);
	}

	public final Vector3f getCenter()
	{
		return center;
	}

	public final Vector3f getCenter(Vector3f store)
	{
		if (store == null)
		{
			store = new Vector3f();
		}
		return store.set(center);
	}

	public final void setCenter(Vector3f newCenter)
	{
		center.set(newCenter);
	}

	/** Fits this volume around the vertices (x, y, z triples up to the limit) in points. */
	public abstract void computeFromPoints(FloatBuffer points);

	/** This volume scaled, rotated and translated (in that order), written to store if it fits or to a new volume. */
	public abstract BoundingVolume transform(Quaternion rotate, Vector3f translate, Vector3f scale, BoundingVolume store);

	public BoundingVolume transform(Quaternion rotate, Vector3f translate, Vector3f scale)
	{
		return transform(rotate, translate, scale, null);
	}

	/** A new volume enclosing this one and volume (a copy of this when volume is null). */
	public abstract BoundingVolume merge(BoundingVolume volume);

	/** Grows this volume to enclose volume too; returns this. */
	public abstract BoundingVolume mergeLocal(BoundingVolume volume);

	/** Copies this volume into store if it fits, otherwise into a new volume. */
	public abstract BoundingVolume clone(BoundingVolume store);

	public abstract boolean intersects(Ray ray);

	public void write(JMEExporter e) throws IOException
	{
		OutputCapsule capsule = e.getCapsule(this);
		capsule.write(center, "center", null);
	}

	public void read(JMEImporter e) throws IOException
	{
		InputCapsule capsule = e.getCapsule(this);
		Vector3f c = (Vector3f) capsule.readSavable("center", null);
		center = c != null ? c : new Vector3f();
	}

	public Class getClassTag()
	{
		return getClass();
	}
}
