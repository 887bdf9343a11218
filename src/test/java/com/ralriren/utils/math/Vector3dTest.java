/*
 * Checks Vector3d cross products, normalizing, and a Quaternion built from three axes, with the
 * expected values worked out by hand.
 */
package com.ralriren.utils.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Vector3dTest {

	private static void assertVector(double x, double y, double z, Vector3d v) {
		assertEquals(x, v.x, 1e-12);
		assertEquals(y, v.y, 1e-12);
		assertEquals(z, v.z, 1e-12);
	}

	@Test
	public void crossAndNormalizeBuildAFrame() {
		// as ParticleObject.updateCoordinateFrame: z = y x x, x = y x z
		Vector3d y = new Vector3d(0, 2, 0);
		Vector3d x = new Vector3d(3, 1, 0);
		Vector3d z = new Vector3d();
		// (0,2,0) × (3,1,0) = (2·0 − 0·1, 0·3 − 0·0, 0·1 − 2·3) = (0,0,−6).
		y.cross(x, z);
		// (0,2,0) × (0,0,−6) = (2·(−6) − 0, 0, 0) = (−12,0,0), written over x.
		y.cross(z, x);
		assertVector(0, 0, -6, z);
		assertVector(-12, 0, 0, x);
		x.normalizeLocal();
		assertVector(-1, 0, 0, x);
		// (1,2,2) has length 3, so its normalized copy has length 1.
		assertEquals(1, new Vector3d(1, 2, 2).normalize().length(), 1e-12);
		// A zero vector normalizes to zero.
		assertVector(0, 0, 0, new Vector3d().normalizeLocal());
	}

	@Test
	public void quaternionFromAxesRotatesOntoThem() {
		// a frame turned 90 degrees about z
		Quaternion q = new Quaternion();
		// The new x axis is (0,1,0), so the rotation takes (1,0,0) onto it, and its z angle is
		// π/2.
		q.fromAxes(new Vector3d(0, 1, 0), new Vector3d(-1, 0, 0), new Vector3d(0, 0, 1));
		assertVector(0, 1, 0, q.mult(new Vector3d(1, 0, 0), null));
		assertEquals(Math.PI / 2, q.toAngles(null)[2], 1e-9);
		Vector3d v = new Vector3d(0.3, -2, 5);
		// Rotating and then applying the inverse must give back the original vector.
		assertVector(0.3, -2, 5, q.inverse().mult(q.mult(v, null), null));
	}
}
