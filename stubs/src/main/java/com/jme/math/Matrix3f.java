/* Stand-in for jME 1.0's com.jme.math.Matrix3f: written for the other stand-ins' needs (rotation matrices); not jME's code. */
package com.jme.math;

import java.io.Serializable;

/**
 * 3x3 matrix, identity by default; mRC is row R, column C.
 */
public class Matrix3f implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public float m00 = 1, m01, m02;
	public float m10, m11 = 1, m12;
	public float m20, m21, m22 = 1;

	public Matrix3f()
	{
	}

	public Matrix3f(float m00, float m01, float m02, float m10, float m11, float m12, float m20, float m21, float m22)
	{
		this.m00 = m00;
		this.m01 = m01;
		this.m02 = m02;
		this.m10 = m10;
		this.m11 = m11;
		this.m12 = m12;
		this.m20 = m20;
		this.m21 = m21;
		this.m22 = m22;
	}

	public void loadIdentity()
	{
		m01 = m02 = m10 = m12 = m20 = m21 = 0;
		m00 = m11 = m22 = 1;
	}

	/** Sets this to the rotation matrix of q. */
	public Matrix3f set(Quaternion q)
	{
		return q.toRotationMatrix(this);
	}

	/** Replaces every element by its absolute value. */
	public Matrix3f absoluteLocal()
	{
		m00 = Math.abs(m00);
		m01 = Math.abs(m01);
		m02 = Math.abs(m02);
		m10 = Math.abs(m10);
		m11 = Math.abs(m11);
		m12 = Math.abs(m12);
		m20 = Math.abs(m20);
		m21 = Math.abs(m21);
		m22 = Math.abs(m22);
		return this;
	}

	public Vector3f mult(Vector3f vec)
	{
		return mult(vec, null);
	}

	/** store = this * vec (store may be vec). */
	public Vector3f mult(Vector3f vec, Vector3f store)
	{
		if (store == null)
		{
			store = new Vector3f();
		}
		return store.set(m00 * vec.x + m01 * vec.y + m02 * vec.z,
				m10 * vec.x + m11 * vec.y + m12 * vec.z,
				m20 * vec.x + m21 * vec.y + m22 * vec.z);
	}

	@Override
	public Matrix3f clone()
	{
		return new Matrix3f(m00, m01, m02, m10, m11, m12, m20, m21, m22);
	}

	@Override
	public String toString()
	{
		return "com.jme.math.Matrix3f\n[\n " + m00 + " " + m01 + " " + m02 + "\n " + m10 + " " + m11 + " " + m12
				+ "\n " + m20 + " " + m21 + " " + m22 + "\n]";
	}
}
