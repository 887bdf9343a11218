package com.ralriren.utils.math;

import com.jme.math.Vector3f;
import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

import java.io.IOException;

/**
 * A 3-vector in double precision for the physics, with the operations of
 * jME's Vector3f: the *Local methods change and return this, the methods
 * with a store fill and return the store (a new vector if it is null), the
 * others return a new vector.
 */
public class Vector3d implements Savable, Cloneable {

	public static final Vector3d UNIT_Y = new Vector3d(0, 1, 0);
	public static final Vector3d UNIT_Z = new Vector3d(0, 0, 1);

	public double x;
	public double y;
	public double z;

	public Vector3d() {
	}

	public Vector3d(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3d(Vector3d copy) {
		set(copy);
	}

	public Vector3d(Vector3f copy) {
		set(copy);
	}

	public Vector3d set(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Vector3d set(Vector3d v) {
		return set(v.x, v.y, v.z);
	}

	public Vector3d set(Vector3f v) {
		return set(v.x, v.y, v.z);
	}

	/** This vector in single precision, in store (a new Vector3f if store is null). */
	public Vector3f toVector3f(Vector3f store) {
		if (store == null) {
			store = new Vector3f();
		}
		return store.set((float) x, (float) y, (float) z);
	}

	public Vector3d add(Vector3d v) {
		return new Vector3d(x + v.x, y + v.y, z + v.z);
	}

	public Vector3d add(Vector3d v, Vector3d store) {
		if (store == null) {
			store = new Vector3d();
		}
		return store.set(x + v.x, y + v.y, z + v.z);
	}

	public Vector3d add(double addX, double addY, double addZ) {
		return new Vector3d(x + addX, y + addY, z + addZ);
	}

	public Vector3d addLocal(Vector3d v) {
		return set(x + v.x, y + v.y, z + v.z);
	}

	public Vector3d addLocal(double addX, double addY, double addZ) {
		return set(x + addX, y + addY, z + addZ);
	}

	public Vector3d subtract(Vector3d v) {
		return new Vector3d(x - v.x, y - v.y, z - v.z);
	}

	public Vector3d subtract(Vector3d v, Vector3d store) {
		if (store == null) {
			store = new Vector3d();
		}
		return store.set(x - v.x, y - v.y, z - v.z);
	}

	public Vector3d subtractLocal(Vector3d v) {
		return set(x - v.x, y - v.y, z - v.z);
	}

	public Vector3d subtractLocal(double subX, double subY, double subZ) {
		return set(x - subX, y - subY, z - subZ);
	}

	public Vector3d mult(double scalar) {
		return new Vector3d(x * scalar, y * scalar, z * scalar);
	}

	public Vector3d multLocal(double scalar) {
		return set(x * scalar, y * scalar, z * scalar);
	}

	/** Component-wise product. */
	public Vector3d multLocal(Vector3d v) {
		return set(x * v.x, y * v.y, z * v.z);
	}

	public Vector3d divideLocal(double scalar) {
		return set(x / scalar, y / scalar, z / scalar);
	}

	/** Component-wise quotient. */
	public Vector3d divideLocal(Vector3d v) {
		return set(x / v.x, y / v.y, z / v.z);
	}

	public double dot(Vector3d v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public Vector3d cross(Vector3d v) {
		return cross(v, null);
	}

	public Vector3d cross(Vector3d v, Vector3d store) {
		if (store == null) {
			store = new Vector3d();
		}
		return store.set(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	public Vector3d crossLocal(Vector3d v) {
		return cross(v, this);
	}

	public double lengthSquared() {
		return x * x + y * y + z * z;
	}

	public double length() {
		return Math.sqrt(lengthSquared());
	}

	public double distanceSquared(Vector3d v) {
		double dx = x - v.x, dy = y - v.y, dz = z - v.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double distance(Vector3d v) {
		return Math.sqrt(distanceSquared(v));
	}

	/** A unit vector in this direction (a copy of this if its length is 0). */
	public Vector3d normalize() {
		return new Vector3d(this).normalizeLocal();
	}

	/** Scales this to length 1; a zero vector stays as it is. */
	public Vector3d normalizeLocal() {
		double length = length();
		return length != 0 ? divideLocal(length) : this;
	}

	@Override
	public Vector3d clone() {
		return new Vector3d(this);
	}

	@Override
	public String toString() {
		return "Vector3d [X=" + x + ", Y=" + y + ", Z=" + z + "]";
	}

	public void write(JMEExporter e) throws IOException {
		OutputCapsule capsule = e.getCapsule(this);
		capsule.write(x, "x", 0);
		capsule.write(y, "y", 0);
		capsule.write(z, "z", 0);
	}

	public void read(JMEImporter e) throws IOException {
		InputCapsule capsule = e.getCapsule(this);
		x = capsule.readDouble("x", 0);
		y = capsule.readDouble("y", 0);
		z = capsule.readDouble("z", 0);
	}

	public Class getClassTag() {
		return Vector3d.class;
	}
}
