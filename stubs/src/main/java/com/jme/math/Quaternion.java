/* Stand-in for jME 1.0's com.jme.math.Quaternion: written from the game's calls; not jME's code. */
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
 * Rotation quaternion (x, y, z, w), identity by default. Euler angles follow jME's order:
 * angles[0] about X, angles[1] about Y, angles[2] about Z.
 */
public class Quaternion implements Externalizable, Savable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public float x;
	public float y;
	public float z;
	public float w = 1;

	public Quaternion()
	{
	}

	public Quaternion(float x, float y, float z, float w)
	{
		set(x, y, z, w);
	}

	public Quaternion(float[] angles)
	{
		fromAngles(angles);
	}

	public Quaternion(Quaternion q)
	{
		set(q);
	}

	public Quaternion set(float x, float y, float z, float w)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
		return this;
	}

	public Quaternion set(Quaternion q)
	{
		return set(q.x, q.y, q.z, q.w);
	}

	public void loadIdentity()
	{
		set(0, 0, 0, 1);
	}

	public void fromAngles(float[] angles)
	{
		// There is no length check here, so a longer array is read for its first three values and
		// a shorter one fails with ArrayIndexOutOfBoundsException; jME's fromAngles(float[])
		// throws IllegalArgumentException unless the array has exactly three elements.
		fromAngles(angles[0], angles[1], angles[2]);
	}

	/** Rotation by angleX about X, angleY about Y and angleZ about Z (radians). */
	public void fromAngles(float angleX, float angleY, float angleZ)
	{
		float sx = FastMath.sin(angleX * 0.5f), cx = FastMath.cos(angleX * 0.5f);
		float sy = FastMath.sin(angleY * 0.5f), cy = FastMath.cos(angleY * 0.5f);
		float sz = FastMath.sin(angleZ * 0.5f), cz = FastMath.cos(angleZ * 0.5f);
		float cycz = cy * cz, sysz = sy * sz, cysz = cy * sz, sycz = sy * cz;
		w = cycz * cx - sysz * sx;
		x = cycz * sx + sysz * cx;
		y = sycz * cx + cysz * sx;
		z = cysz * cx - sycz * sx;
		normalize();
	}

	/** Inverse of {@link #fromAngles(float, float, float)}; fills (or allocates) a float[3]. */
	public float[] toAngles(float[] angles)
	{
		if (angles == null)
		{
			angles = new float[3];
		}
		float sqw = w * w, sqx = x * x, sqy = y * y, sqz = z * z;
		float unit = sqx + sqy + sqz + sqw;
		float test = x * y + z * w;
		if (test > 0.499f * unit)
		{
			angles[0] = 0;
			angles[1] = 2 * FastMath.atan2(x, w);
			angles[2] = FastMath.HALF_PI;
		}
		else if (test < -0.499f * unit)
		{
			angles[0] = 0;
			angles[1] = -2 * FastMath.atan2(x, w);
			angles[2] = -FastMath.HALF_PI;
		}
		else
		{
			angles[0] = FastMath.atan2(2 * x * w - 2 * y * z, -sqx + sqy - sqz + sqw);
			angles[1] = FastMath.atan2(2 * y * w - 2 * x * z, sqx - sqy - sqz + sqw);
			angles[2] = FastMath.asin(2 * test / unit);
		}
		return angles;
	}

	public Quaternion fromAngleAxis(float angle, Vector3f axis)
	{
		return fromAngleNormalAxis(angle, axis.normalize());
	}

	public Quaternion fromAngleNormalAxis(float angle, Vector3f axis)
	{
		if (axis.x == 0 && axis.y == 0 && axis.z == 0)
		{
			loadIdentity();
			return this;
		}
		float s = FastMath.sin(angle * 0.5f);
		return set(s * axis.x, s * axis.y, s * axis.z, FastMath.cos(angle * 0.5f));
	}

	/** Rotation whose matrix has the three given axes as its columns. */
	public void fromAxes(Vector3f xAxis, Vector3f yAxis, Vector3f zAxis)
	{
		fromRotationMatrix(xAxis.x, yAxis.x, zAxis.x, xAxis.y, yAxis.y, zAxis.y, xAxis.z, yAxis.z, zAxis.z);
	}

	public Quaternion fromRotationMatrix(Matrix3f m)
	{
		return fromRotationMatrix(m.m00, m.m01, m.m02, m.m10, m.m11, m.m12, m.m20, m.m21, m.m22);
	}

	public Quaternion fromRotationMatrix(float m00, float m01, float m02, float m10, float m11, float m12,
			float m20, float m21, float m22)
	{
		float t = m00 + m11 + m22;
		if (t >= 0)
		{
			float s = FastMath.sqrt(t + 1);
			w = 0.5f * s;
			s = 0.5f / s;
			return set((m21 - m12) * s, (m02 - m20) * s, (m10 - m01) * s, w);
		}
		if (m00 > m11 && m00 > m22)
		{
			float s = FastMath.sqrt(1 + m00 - m11 - m22);
			x = 0.5f * s;
			s = 0.5f / s;
			return set(x, (m10 + m01) * s, (m02 + m20) * s, (m21 - m12) * s);
		}
		if (m11 > m22)
		{
			float s = FastMath.sqrt(1 + m11 - m00 - m22);
			y = 0.5f * s;
			s = 0.5f / s;
			return set((m10 + m01) * s, y, (m21 + m12) * s, (m02 - m20) * s);
		}
		float s = FastMath.sqrt(1 + m22 - m00 - m11);
		z = 0.5f * s;
		s = 0.5f / s;
		return set((m02 + m20) * s, (m21 + m12) * s, z, (m10 - m01) * s);
	}

	public Matrix3f toRotationMatrix()
	{
		return toRotationMatrix(new Matrix3f());
	}

	public Matrix3f toRotationMatrix(Matrix3f result)
	{
		float n = norm();
		float s = n > 0 ? 2f / n : 0;
		float xs = x * s, ys = y * s, zs = z * s;
		float xx = x * xs, xy = x * ys, xz = x * zs, xw = w * xs;
		float yy = y * ys, yz = y * zs, yw = w * ys;
		float zz = z * zs, zw = w * zs;
		result.m00 = 1 - (yy + zz);
		result.m01 = xy - zw;
		result.m02 = xz + yw;
		result.m10 = xy + zw;
		result.m11 = 1 - (xx + zz);
		result.m12 = yz - xw;
		result.m20 = xz - yw;
		result.m21 = yz + xw;
		result.m22 = 1 - (xx + yy);
		return result;
	}

	/** Returns this * q as a new quaternion. */
	public Quaternion mult(Quaternion q)
	{
		return mult(q, null);
	}

	public Quaternion mult(Quaternion q, Quaternion res)
	{
		if (res == null)
		{
			res = new Quaternion();
		}
		return res.set(w * q.x + x * q.w + y * q.z - z * q.y,
				w * q.y - x * q.z + y * q.w + z * q.x,
				w * q.z + x * q.y - y * q.x + z * q.w,
				w * q.w - x * q.x - y * q.y - z * q.z);
	}

	/** this = this * q */
	public Quaternion multLocal(Quaternion q)
	{
		return mult(q, this);
	}

	/** Rotates v (q v q*), returning a new vector. */
	public Vector3f mult(Vector3f v)
	{
		return mult(v, null);
	}

	public Vector3f mult(Vector3f v, Vector3f store)
	{
		if (store == null)
		{
			store = new Vector3f();
		}
		float uv = x * v.x + y * v.y + z * v.z;
		float k = w * w - (x * x + y * y + z * z);
		float cx = y * v.z - z * v.y, cy = z * v.x - x * v.z, cz = x * v.y - y * v.x;
		return store.set(k * v.x + 2 * uv * x + 2 * w * cx,
				k * v.y + 2 * uv * y + 2 * w * cy,
				k * v.z + 2 * uv * z + 2 * w * cz);
	}

	/** Rotates v in place and returns it. */
	public Vector3f multLocal(Vector3f v)
	{
		return mult(v, v);
	}

	public float dot(Quaternion q)
	{
		return x * q.x + y * q.y + z * q.z + w * q.w;
	}

	public float norm()
	{
		return dot(this);
	}

	public void normalize()
	{
		float n = norm();
		// This stub leaves a zero quaternion as it is, while jME scales by FastMath.invSqrt of the
		// norm with no such check, so there all four components become NaN.
		if (n > 0)
		{
			float inv = 1f / FastMath.sqrt(n);
			set(x * inv, y * inv, z * inv, w * inv);
		}
	}

	public Quaternion inverse()
	{
		// For a zero quaternion this returns an unchanged copy, whereas jME's inverse() returns
		// null to flag that no inverse exists.
		return new Quaternion(this).inverseLocal();
	}

	public Quaternion inverseLocal()
	{
		float n = norm();
		if (n > 0)
		{
			float inv = 1f / n;
			set(-x * inv, -y * inv, -z * inv, w * inv);
		}
		return this;
	}

	/** Sets this to the spherical interpolation between q1 (t = 0) and q2 (t = 1). */
	public Quaternion slerp(Quaternion q1, Quaternion q2, float t)
	{
		float cos = q1.dot(q2);
		float sign = 1;
		if (cos < 0)
		{
			cos = -cos;
			sign = -1;
		}
		float s1 = 1 - t, s2 = t;
		if (1 - cos > 0.1f)
		{
			float theta = FastMath.acos(cos);
			float invSin = 1f / FastMath.sin(theta);
			s1 = FastMath.sin(s1 * theta) * invSin;
			s2 = FastMath.sin(s2 * theta) * invSin;
		}
		s2 *= sign;
		return set(s1 * q1.x + s2 * q2.x, s1 * q1.y + s2 * q2.y, s1 * q1.z + s2 * q2.z, s1 * q1.w + s2 * q2.w);
	}

	@Override
	public Quaternion clone()
	{
		return new Quaternion(this);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof Quaternion))
		{
			return false;
		}
		Quaternion q = (Quaternion) o;
		return Float.compare(x, q.x) == 0 && Float.compare(y, q.y) == 0 && Float.compare(z, q.z) == 0
				&& Float.compare(w, q.w) == 0;
	}

	@Override
	public int hashCode()
	{
		int hash = 37;
		hash = 37 * hash + Float.floatToIntBits(x);
		hash = 37 * hash + Float.floatToIntBits(y);
		hash = 37 * hash + Float.floatToIntBits(z);
		return 37 * hash + Float.floatToIntBits(w);
	}

	@Override
	public String toString()
	{
		return "com.jme.math.Quaternion: [x=" + x + " y=" + y + " z=" + z + " w=" + w + "]";
	}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeFloat(x);
		out.writeFloat(y);
		out.writeFloat(z);
		out.writeFloat(w);
	}

	public void readExternal(ObjectInput in) throws IOException
	{
		set(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
	}

	public void write(JMEExporter e) throws IOException
	{
		OutputCapsule capsule = e.getCapsule(this);
		capsule.write(x, "x", 0);
		capsule.write(y, "y", 0);
		capsule.write(z, "z", 0);
		capsule.write(w, "w", 1);
	}

	public void read(JMEImporter e) throws IOException
	{
		InputCapsule capsule = e.getCapsule(this);
		set(capsule.readFloat("x", 0), capsule.readFloat("y", 0), capsule.readFloat("z", 0), capsule.readFloat("w", 1));
	}

	public Class getClassTag()
	{
		return Quaternion.class;
	}
}
