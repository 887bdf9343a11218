/* Stand-in for jME 1.0's com.jme.math.Ray: written from the game's calls; not jME's code. */
package com.jme.math;

import java.io.IOException;
import java.io.Serializable;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

/**
 * Half line from origin along direction (points origin + t * direction, t >= 0).
 */
public class Ray implements Serializable, Savable
{
	private static final long serialVersionUID = 1L;

	public Vector3f origin = new Vector3f();
	public Vector3f direction = new Vector3f(0, 0, 1);

	public Ray()
	{
	}

	public Ray(Vector3f origin, Vector3f direction)
	{
		setOrigin(origin);
		setDirection(direction);
	}

	public Vector3f getOrigin()
	{
		return origin;
	}

	public void setOrigin(Vector3f origin)
	{
		this.origin.set(origin);
	}

	public Vector3f getDirection()
	{
		return direction;
	}

	public void setDirection(Vector3f direction)
	{
		this.direction.set(direction);
	}

	/** True if the ray hits the triangle (either side). */
	public boolean intersect(Vector3f v0, Vector3f v1, Vector3f v2)
	{
		return intersects(v0, v1, v2, null, false);
	}

	/** Like {@link #intersect}, storing the hit point in loc. */
	public boolean intersectWhere(Vector3f v0, Vector3f v1, Vector3f v2, Vector3f loc)
	{
		return intersects(v0, v1, v2, loc, false);
	}

	/**
	 * Like {@link #intersect}, storing (t, w1, w2) in loc: the distance along the ray and the
	 * barycentric weights of v1 and v2.
	 */
	public boolean intersectWherePlanar(Vector3f v0, Vector3f v1, Vector3f v2, Vector3f loc)
	{
		return intersects(v0, v1, v2, loc, true);
	}

	private boolean intersects(Vector3f v0, Vector3f v1, Vector3f v2, Vector3f store, boolean planar)
	{
		Vector3f edge1 = v1.subtract(v0);
		Vector3f edge2 = v2.subtract(v0);
		Vector3f p = direction.cross(edge2);
		float det = edge1.dot(p);
		if (Math.abs(det) < FastMath.FLT_EPSILON)
		{
			return false;
		}
		float inv = 1f / det;
		Vector3f s = origin.subtract(v0);
		float u = s.dot(p) * inv;
		if (u < 0 || u > 1)
		{
			return false;
		}
		Vector3f q = s.crossLocal(edge1);
		float v = direction.dot(q) * inv;
		if (v < 0 || u + v > 1)
		{
			return false;
		}
		float t = edge2.dot(q) * inv;
		if (t < 0)
		{
			return false;
		}
		if (store != null)
		{
			if (planar)
			{
				store.set(t, u, v);
			}
			else
			{
				store.set(direction).multLocal(t).addLocal(origin);
			}
		}
		return true;
	}

	public void write(JMEExporter e) throws IOException
	{
		OutputCapsule capsule = e.getCapsule(this);
		capsule.write(origin, "origin", null);
		capsule.write(direction, "direction", null);
	}

	public void read(JMEImporter e) throws IOException
	{
		InputCapsule capsule = e.getCapsule(this);
		origin = (Vector3f) capsule.readSavable("origin", new Vector3f());
		direction = (Vector3f) capsule.readSavable("direction", new Vector3f(0, 0, 1));
	}

	public Class getClassTag()
	{
		return Ray.class;
	}
}
