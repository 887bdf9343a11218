/* Stand-in for jME 1.0's com.jme.bounding.BoundingBox: written from the game's calls; not jME's code. */
package com.jme.bounding;

import java.io.IOException;
import java.nio.FloatBuffer;

import com.jme.math.Matrix3f;
import com.jme.math.Quaternion;
import com.jme.math.Ray;
import com.jme.math.Vector3f;
import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;

/**
 * Axis-aligned box: center plus half sizes along x, y and z.
 */
public class BoundingBox extends BoundingVolume
{
	private static final long serialVersionUID = 1L;

	public float xExtent;
	public float yExtent;
	public float zExtent;

	public BoundingBox()
	{
	}

	public BoundingBox(Vector3f center, float xExtent, float yExtent, float zExtent)
	{
		super(center);
		this.xExtent = xExtent;
		this.yExtent = yExtent;
		this.zExtent = zExtent;
	}

	/** Fits the box around the vertices; an empty or null buffer leaves it unchanged. */
	public void computeFromPoints(FloatBuffer points)
	{
		if (points == null || points.limit() < 3)
		{
			return;
		}
		float minX = Float.POSITIVE_INFINITY, minY = minX, minZ = minX;
		float maxX = Float.NEGATIVE_INFINITY, maxY = maxX, maxZ = maxX;
		for (int i = 0; i + 2 < points.limit(); i += 3)
		{
			float x = points.get(i), y = points.get(i + 1), z = points.get(i + 2);
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
			minZ = Math.min(minZ, z);
			maxZ = Math.max(maxZ, z);
		}
		setMinMax(minX, minY, minZ, maxX, maxY, maxZ);
	}

	private BoundingBox setMinMax(float minX, float minY, float minZ, float maxX, float maxY, float maxZ)
	{
		center.set((minX + maxX) * 0.5f, (minY + maxY) * 0.5f, (minZ + maxZ) * 0.5f);
		xExtent = maxX - center.x;
		yExtent = maxY - center.y;
		zExtent = maxZ - center.z;
		return this;
	}

	/**
	 * The box around this box after scaling, rotating and translating it: the center is
	 * transformed, the extents become |R| * (extents * |scale|).
	 */
	public BoundingVolume transform(Quaternion rotate, Vector3f translate, Vector3f scale, BoundingVolume store)
	{
		BoundingBox box = store instanceof BoundingBox ? (BoundingBox) store : new BoundingBox();
		Vector3f c = center.mult(scale);
		rotate.mult(c, c).addLocal(translate);
		Matrix3f abs = rotate.toRotationMatrix(new Matrix3f()).absoluteLocal();
		Vector3f e = abs.mult(new Vector3f(xExtent * Math.abs(scale.x), yExtent * Math.abs(scale.y),
				zExtent * Math.abs(scale.z)));
		box.center.set(c);
		box.xExtent = Math.abs(e.x);
		box.yExtent = Math.abs(e.y);
		box.zExtent = Math.abs(e.z);
		return box;
	}

	public BoundingVolume merge(BoundingVolume volume)
	{
		return clone(null).mergeLocal(volume);
	}

	/** Grows this box to enclose volume too (only boxes are merged; other volumes are ignored). */
	public BoundingVolume mergeLocal(BoundingVolume volume)
	{
		if (!(volume instanceof BoundingBox))
		{
			return this;
		}
		BoundingBox b = (BoundingBox) volume;
		return setMinMax(Math.min(center.x - xExtent, b.center.x - b.xExtent),
				Math.min(center.y - yExtent, b.center.y - b.yExtent),
				Math.min(center.z - zExtent, b.center.z - b.zExtent),
				Math.max(center.x + xExtent, b.center.x + b.xExtent),
				Math.max(center.y + yExtent, b.center.y + b.yExtent),
				Math.max(center.z + zExtent, b.center.z + b.zExtent));
	}

	public BoundingVolume clone(BoundingVolume store)
	{
		BoundingBox box = store instanceof BoundingBox ? (BoundingBox) store : new BoundingBox();
		box.center.set(center);
		box.xExtent = xExtent;
		box.yExtent = yExtent;
		box.zExtent = zExtent;
		return box;
	}

	/**
	 * Slab test of the ray (t >= 0) against the box, in double precision so that far-away
	 * origins (GUI picking uses z = Float.MAX_VALUE) do not overflow. An axis the ray does not
	 * move along is a plain containment test of the origin on that axis.
	 */
	public boolean intersects(Ray ray)
	{
		double tMin = 0;
		double tMax = Double.POSITIVE_INFINITY;
		float[] o = { ray.origin.x, ray.origin.y, ray.origin.z };
		float[] d = { ray.direction.x, ray.direction.y, ray.direction.z };
		float[] c = { center.x, center.y, center.z };
		float[] e = { xExtent, yExtent, zExtent };
		for (int i = 0; i < 3; i++)
		{
			double min = (double) c[i] - e[i];
			double max = (double) c[i] + e[i];
			if (d[i] == 0)
			{
				if (o[i] < min || o[i] > max)
				{
					return false;
				}
				continue;
			}
			double t1 = (min - o[i]) / d[i];
			double t2 = (max - o[i]) / d[i];
			tMin = Math.max(tMin, Math.min(t1, t2));
			tMax = Math.min(tMax, Math.max(t1, t2));
			if (tMin > tMax)
			{
				return false;
			}
		}
		return true;
	}

	public void write(JMEExporter e) throws IOException
	{
		super.write(e);
		OutputCapsule capsule = e.getCapsule(this);
		capsule.write(xExtent, "xExtent", 0);
		capsule.write(yExtent, "yExtent", 0);
		capsule.write(zExtent, "zExtent", 0);
	}

	public void read(JMEImporter e) throws IOException
	{
		super.read(e);
		InputCapsule capsule = e.getCapsule(this);
		xExtent = capsule.readFloat("xExtent", 0);
		yExtent = capsule.readFloat("yExtent", 0);
		zExtent = capsule.readFloat("zExtent", 0);
	}

	@Override
	public String toString()
	{
		return "com.jme.bounding.BoundingBox [Center: " + center + "  xExtent: " + xExtent + "  yExtent: " + yExtent
				+ "  zExtent: " + zExtent + "]";
	}
}
