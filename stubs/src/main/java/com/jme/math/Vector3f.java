/* Stand-in for jME 1.0's com.jme.math.Vector3f: written from the game's calls; not jME's code. */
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
 * Three-float vector. Methods ending in "Local" change this vector and return it; the others
 * return a new vector (or fill the given store).
 * Java serialization writes the three floats (legacy track files depend on this layout).
 */
public class Vector3f implements Externalizable, Savable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public static final Vector3f ZERO = new Vector3f(0, 0, 0);
	public static final Vector3f UNIT_X = new Vector3f(1, 0, 0);
	public static final Vector3f UNIT_Y = new Vector3f(0, 1, 0);
	public static final Vector3f UNIT_Z = new Vector3f(0, 0, 1);
	public static final Vector3f UNIT_XYZ = new Vector3f(1, 1, 1);

	public float x;
	public float y;
	public float z;

	public Vector3f()
	{
	}

	public Vector3f(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3f(Vector3f copy)
	{
		set(copy);
	}

	public Vector3f set(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Vector3f set(Vector3f vec)
	{
		return set(vec.x, vec.y, vec.z);
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public float getZ()
	{
		return z;
	}

	public Vector3f add(Vector3f vec)
	{
		// A null vec throws a NullPointerException in this stub, whereas jME's add logs a warning
		// and returns null.
		return new Vector3f(x + vec.x, y + vec.y, z + vec.z);
	}

	public Vector3f add(Vector3f vec, Vector3f result)
	{
		return store(result).set(x + vec.x, y + vec.y, z + vec.z);
	}

	public Vector3f add(float addX, float addY, float addZ)
	{
		return new Vector3f(x + addX, y + addY, z + addZ);
	}

	public Vector3f addLocal(Vector3f vec)
	{
		// As in add, a null vec throws here, while jME's addLocal logs a warning and returns null.
		return set(x + vec.x, y + vec.y, z + vec.z);
	}

	public Vector3f addLocal(float addX, float addY, float addZ)
	{
		return set(x + addX, y + addY, z + addZ);
	}

	public Vector3f subtract(Vector3f vec)
	{
		return new Vector3f(x - vec.x, y - vec.y, z - vec.z);
	}

	public Vector3f subtract(Vector3f vec, Vector3f result)
	{
		return store(result).set(x - vec.x, y - vec.y, z - vec.z);
	}

	public Vector3f subtract(float subX, float subY, float subZ)
	{
		return new Vector3f(x - subX, y - subY, z - subZ);
	}

	public Vector3f subtractLocal(Vector3f vec)
	{
		return set(x - vec.x, y - vec.y, z - vec.z);
	}

	public Vector3f subtractLocal(float subX, float subY, float subZ)
	{
		return set(x - subX, y - subY, z - subZ);
	}

	public Vector3f mult(float scalar)
	{
		return new Vector3f(x * scalar, y * scalar, z * scalar);
	}

	public Vector3f mult(float scalar, Vector3f product)
	{
		return store(product).set(x * scalar, y * scalar, z * scalar);
	}

	public Vector3f mult(Vector3f vec)
	{
		return new Vector3f(x * vec.x, y * vec.y, z * vec.z);
	}

	public Vector3f mult(Vector3f vec, Vector3f store)
	{
		return store(store).set(x * vec.x, y * vec.y, z * vec.z);
	}

	public Vector3f multLocal(float scalar)
	{
		return set(x * scalar, y * scalar, z * scalar);
	}

	public Vector3f multLocal(Vector3f vec)
	{
		return set(x * vec.x, y * vec.y, z * vec.z);
	}

	public Vector3f divide(float scalar)
	{
		return mult(1f / scalar);
	}

	public Vector3f divideLocal(float scalar)
	{
		return multLocal(1f / scalar);
	}

	public Vector3f divideLocal(Vector3f vec)
	{
		return set(x / vec.x, y / vec.y, z / vec.z);
	}

	public Vector3f negate()
	{
		return new Vector3f(-x, -y, -z);
	}

	public Vector3f negateLocal()
	{
		return set(-x, -y, -z);
	}

	public float dot(Vector3f vec)
	{
		return x * vec.x + y * vec.y + z * vec.z;
	}

	public Vector3f cross(Vector3f v)
	{
		return cross(v, null);
	}

	public Vector3f cross(Vector3f v, Vector3f result)
	{
		return store(result).set(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	public Vector3f crossLocal(Vector3f v)
	{
		return cross(v, this);
	}

	public float lengthSquared()
	{
		return x * x + y * y + z * z;
	}

	public float length()
	{
		return FastMath.sqrt(lengthSquared());
	}

	public float distanceSquared(Vector3f v)
	{
		float dx = x - v.x, dy = y - v.y, dz = z - v.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public float distance(Vector3f v)
	{
		return FastMath.sqrt(distanceSquared(v));
	}

	/** Returns a unit-length copy (a plain copy when this is the zero vector). */
	public Vector3f normalize()
	{
		return clone().normalizeLocal();
	}

	public Vector3f normalizeLocal()
	{
		float length = length();
		return length != 0 ? divideLocal(length) : this;
	}

	public void zero()
	{
		set(0, 0, 0);
	}

	private static Vector3f store(Vector3f store)
	{
		return store != null ? store : new Vector3f();
	}

	@Override
	public Vector3f clone()
	{
		return new Vector3f(x, y, z);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof Vector3f))
		{
			return false;
		}
		Vector3f v = (Vector3f) o;
		return Float.compare(x, v.x) == 0 && Float.compare(y, v.y) == 0 && Float.compare(z, v.z) == 0;
	}

	@Override
	public int hashCode()
	{
		// Equal vectors still get equal hashes, but the numbers differ from jME's, which adds each
		// 37 * hash + bits step onto the running hash.
		int hash = 37;
		hash = 37 * hash + Float.floatToIntBits(x);
		hash = 37 * hash + Float.floatToIntBits(y);
		return 37 * hash + Float.floatToIntBits(z);
	}

	@Override
	public String toString()
	{
		return "com.jme.math.Vector3f [X=" + x + ", Y=" + y + ", Z=" + z + "]";
	}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeFloat(x);
		out.writeFloat(y);
		out.writeFloat(z);
	}

	public void readExternal(ObjectInput in) throws IOException
	{
		x = in.readFloat();
		y = in.readFloat();
		z = in.readFloat();
	}

	public void write(JMEExporter e) throws IOException
	{
		OutputCapsule capsule = e.getCapsule(this);
		capsule.write(x, "x", 0);
		capsule.write(y, "y", 0);
		capsule.write(z, "z", 0);
	}

	public void read(JMEImporter e) throws IOException
	{
		InputCapsule capsule = e.getCapsule(this);
		x = capsule.readFloat("x", 0);
		y = capsule.readFloat("y", 0);
		z = capsule.readFloat("z", 0);
	}

	public Class getClassTag()
	{
		return Vector3f.class;
	}
}
