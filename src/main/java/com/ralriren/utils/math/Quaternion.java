package com.ralriren.utils.math;

/**
 * A rotation quaternion in double precision for the physics, with the
 * conventions of jME's com.jme.math.Quaternion (identity (0,0,0,1); axes as
 * matrix columns; toAngles gives the angles about x, y and z).
 */
public class Quaternion {

	public double x;
	public double y;
	public double z;
	public double w = 1;

	public Quaternion() {
	}

	public Quaternion set(double x, double y, double z, double w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
		return this;
	}

	public Quaternion set(Quaternion q) {
		return set(q.x, q.y, q.z, q.w);
	}

	public Quaternion set(com.jme.math.Quaternion q) {
		return set(q.x, q.y, q.z, q.w);
	}

	/** This rotation in single precision, in store (a new one if store is null). */
	public com.jme.math.Quaternion toFloatQuaternion(com.jme.math.Quaternion store) {
		if (store == null) {
			store = new com.jme.math.Quaternion();
		}
		return store.set((float) x, (float) y, (float) z, (float) w);
	}

	/** The rotation whose matrix has the three given (orthonormal) axes as its columns. */
	public void fromAxes(Vector3d xAxis, Vector3d yAxis, Vector3d zAxis) {
		double m00 = xAxis.x, m01 = yAxis.x, m02 = zAxis.x;
		double m10 = xAxis.y, m11 = yAxis.y, m12 = zAxis.y;
		double m20 = xAxis.z, m21 = yAxis.z, m22 = zAxis.z;
		double t = m00 + m11 + m22;
		if (t >= 0) {
			double s = Math.sqrt(t + 1);
			double f = 0.5 / s;
			set((m21 - m12) * f, (m02 - m20) * f, (m10 - m01) * f, 0.5 * s);
		} else if (m00 > m11 && m00 > m22) {
			double s = Math.sqrt(1 + m00 - m11 - m22);
			double f = 0.5 / s;
			set(0.5 * s, (m10 + m01) * f, (m02 + m20) * f, (m21 - m12) * f);
		} else if (m11 > m22) {
			double s = Math.sqrt(1 + m11 - m00 - m22);
			double f = 0.5 / s;
			set((m10 + m01) * f, 0.5 * s, (m21 + m12) * f, (m02 - m20) * f);
		} else {
			double s = Math.sqrt(1 + m22 - m00 - m11);
			double f = 0.5 / s;
			set((m02 + m20) * f, (m21 + m12) * f, 0.5 * s, (m10 - m01) * f);
		}
	}

	public Quaternion inverse() {
		return new Quaternion().set(this).inverseLocal();
	}

	public Quaternion inverseLocal() {
		double norm = x * x + y * y + z * z + w * w;
		if (norm > 0) {
			double inv = 1 / norm;
			set(-x * inv, -y * inv, -z * inv, w * inv);
		}
		return this;
	}

	/** v rotated by this, in store (a new vector if store is null; store may be v). */
	public Vector3d mult(Vector3d v, Vector3d store) {
		if (store == null) {
			store = new Vector3d();
		}
		double uv = x * v.x + y * v.y + z * v.z;
		double k = w * w - (x * x + y * y + z * z);
		double cx = y * v.z - z * v.y, cy = z * v.x - x * v.z, cz = x * v.y - y * v.x;
		return store.set(k * v.x + 2 * uv * x + 2 * w * cx, k * v.y + 2 * uv * y + 2 * w * cy, k * v.z + 2 * uv * z + 2 * w * cz);
	}

	/**
	 * The angles (radians) about x, y and z, in store (a new array if null).
	 * The angle about z lies in [-pi/2, pi/2].
	 */
	public double[] toAngles(double[] store) {
		if (store == null) {
			store = new double[3];
		}
		double sqw = w * w, sqx = x * x, sqy = y * y, sqz = z * z;
		double unit = sqx + sqy + sqz + sqw;
		double test = x * y + z * w;
		if (test > 0.499 * unit) {
			store[0] = 0;
			store[1] = 2 * Math.atan2(x, w);
			store[2] = Math.PI / 2;
		} else if (test < -0.499 * unit) {
			store[0] = 0;
			store[1] = -2 * Math.atan2(x, w);
			store[2] = -Math.PI / 2;
		} else {
			store[0] = Math.atan2(2 * x * w - 2 * y * z, -sqx + sqy - sqz + sqw);
			store[1] = Math.atan2(2 * y * w - 2 * x * z, sqx - sqy - sqz + sqw);
			store[2] = Math.asin(2 * test / unit);
		}
		return store;
	}

	@Override
	public String toString() {
		return "Quaternion [X=" + x + ", Y=" + y + ", Z=" + z + ", W=" + w + "]";
	}
}
