/*
 * Models a triangle as its supporting plane plus two edge planes, scaled so that evaluating a
 * point against them gives its barycentric weights for A and B directly. intersectSegment first
 * runs the one-sided plane test, then computes the hit point, and accepts it only when all three
 * weights lie within the ZERO tolerance.
 */
package com.ralriren.physics.collision;

import com.jme.math.Vector3f;
import com.ralriren.utils.math.Vector3d;

public class Triangle implements CollisionPrimitive
{
    Plane plane;
    Plane edgePlaneBC;
    Plane edgePlaneCA;

    public Triangle(Vector3d A, Vector3d B,
		    Vector3d C) {
        init(A, B, C);
    }

    public Triangle(Vector3f A, Vector3f B,
		    Vector3f C) {
        init(new Vector3d(A), new Vector3d(B), new Vector3d(C));
    }

    /**
     * Edge plane BC is scaled so it reads 1 at A and 0 along BC, and edge plane CA so it reads 1
     * at B and 0 along CA; e.g. the midpoint of A and B gives u = 0.5, v = 0.5 and w = 0.
     */
    private void init(Vector3d A, Vector3d B, Vector3d C) {
	Vector3d normal = B.subtract(A).crossLocal(C.subtract(A)).
	    normalizeLocal();
	plane = new Plane(normal, A);
	edgePlaneBC = new Plane(normal.cross(C.subtract(B)), B);
	edgePlaneCA = new Plane(normal.cross(A.subtract(C)), C);
	edgePlaneBC.multLocal(1.0 / (A.dot(edgePlaneBC.normal) - edgePlaneBC.d));
	edgePlaneCA.multLocal(1.0 / (B.dot(edgePlaneCA.normal) - edgePlaneCA.d));

    }

    /**
     * Scratch vector for q - p, shared by all Triangle instances.
     */
    private static Vector3d tempVec = new Vector3d();

    private static final double ZERO = 0.001;

    @Override
    public boolean intersectSegment(Vector3d p, Vector3d q, IntersectionResult output)
    {
        double s1;
        double s2 = q.dot(plane.normal) - plane.d;

        // q must lie behind the plane or within ZERO of it, and p in front of it or within ZERO,
        // so only front-to-back segments hit; e.g. s1 = 2 and s2 = -1 give t = 2/3.
        if (s2 >= ZERO)
        {
            return false;
        }

        s1 = p.dot(plane.normal) - plane.d;

        if (s1 < -ZERO)
	{
	    return false;
	}

        output.t = (s1 != s2) ? s1 / (s1 - s2) : 0;

        // intersection point
        output.s.set(p).addLocal(tempVec.set(q).subtractLocal(p).multLocal(output.t));

        // t and s are written before the weight checks, so a false result can still leave them
        // changed in output.
        output.u = output.s.dot(edgePlaneBC.normal) - edgePlaneBC.d;

        if (output.u < -ZERO || output.u > (1.0 + ZERO))
        {
            return false;
        }

        output.v = output.s.dot(edgePlaneCA.normal) - edgePlaneCA.d;

        if (output.v < -ZERO)
        {
            return false;
        }

        output.w = 1.0 - output.u - output.v;

        if (output.w < -ZERO)
        {
            return false;
        }

        output.normal.set(plane.normal);

        return true;
    }

}
