/* Stand-in for jME 1.0's com.jme.math.Vector2f: written from the game's calls; not jME's code. */
package com.jme.math;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

/**
 * Two-float vector. Methods ending in "Local" change this vector and return it; the others
 * return a new vector. Java serialization writes the two floats (legacy track files).
 */
public class Vector2f implements Externalizable, Savable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public float x;
	public float y;

	public Vector2f()
	{
	}

	public Vector2f(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public Vector2f(Vector2f copy)
	{
		set(copy);
	}

	public Vector2f set(float x, float y)
	{
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2f set(Vector2f vec)
	{
		return set(vec.x, vec.y);
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public void setX(float x)
	{
		this.x = x;
	}

	public void setY(float y)
	{
		this.y = y;
	}

	public Vector2f add(Vector2f vec)
	{
		return new Vector2f(x + vec.x, y + vec.y);
	}

	public Vector2f addLocal(Vector2f vec)
	{
		return set(x + vec.x, y + vec.y);
	}

	public Vector2f addLocal(float addX, float addY)
	{
		return set(x + addX, y + addY);
	}

	public Vector2f subtract(Vector2f vec)
	{
		return new Vector2f(x - vec.x, y - vec.y);
	}

	public Vector2f subtractLocal(Vector2f vec)
	{
		return set(x - vec.x, y - vec.y);
	}

	public Vector2f mult(float scalar)
	{
		return new Vector2f(x * scalar, y * scalar);
	}

	public Vector2f multLocal(float scalar)
	{
		return set(x * scalar, y * scalar);
	}

	public Vector2f multLocal(Vector2f vec)
	{
		return set(x * vec.x, y * vec.y);
	}

	public float dot(Vector2f vec)
	{
		return x * vec.x + y * vec.y;
	}

	public float lengthSquared()
	{
		return x * x + y * y;
	}

	public float length()
	{
		return FastMath.sqrt(lengthSquared());
	}

	public Vector2f normalizeLocal()
	{
		float length = length();
		return length != 0 ? multLocal(1f / length) : this;
	}

	public void zero()
	{
		set(0, 0);
	}

	@Override
	public Vector2f clone()
	{
		return new Vector2f(x, y);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof Vector2f))
		{
			return false;
		}
		Vector2f v = (Vector2f) o;
		return Float.compare(x, v.x) == 0 && Float.compare(y, v.y) == 0;
	}

	@Override
	public int hashCode()
	{
		// Equal vectors still get equal hashes, but the number differs from jME's, which adds each
		// 37 * hash + bits step onto the running hash.
		return 37 * (37 * 37 + Float.floatToIntBits(x)) + Float.floatToIntBits(y);
	}

	@Override
	public String toString()
	{
		return "com.jme.math.Vector2f [X=" + x + ", Y=" + y + "]";
	}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeFloat(x);
		out.writeFloat(y);
	}

	public void readExternal(ObjectInput in) throws IOException
	{
		x = in.readFloat();
		y = in.readFloat();
	}

	public void write(JMEExporter e) throws IOException
	{
		OutputCapsule capsule = e.getCapsule(this);
		capsule.write(x, "x", 0);
		capsule.write(y, "y", 0);
	}

	public void read(JMEImporter e) throws IOException
	{
		InputCapsule capsule = e.getCapsule(this);
		x = capsule.readFloat("x", 0);
		y = capsule.readFloat("y", 0);
	}

	public Class getClassTag()
	{
		return Vector2f.class;
	}
}
