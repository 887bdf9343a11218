package com.ralriren.utils.math;

/**
 * A 4x4 matrix in double precision; the physics keeps a particle object's
 * frame in it (its axes in rows 0-2). Starts as the identity.
 */
public class Matrix4d {

	public double m00 = 1, m01, m02, m03;
	public double m10, m11 = 1, m12, m13;
	public double m20, m21, m22 = 1, m23;
	public double m30, m31, m32, m33 = 1;

	public void copy(Matrix4d m) {
		m00 = m.m00; m01 = m.m01; m02 = m.m02; m03 = m.m03;
		m10 = m.m10; m11 = m.m11; m12 = m.m12; m13 = m.m13;
		m20 = m.m20; m21 = m.m21; m22 = m.m22; m23 = m.m23;
		m30 = m.m30; m31 = m.m31; m32 = m.m32; m33 = m.m33;
	}
}
