package com.ralriren.physics.collision;

import com.ralriren.utils.math.Vector3d;

/**
 * Any collision primitive in the Ralriren collision detection framework.
 * Could be a plane, triangle, sphere or whatever else. Collision primitives on their own do not support the concept
 * of transformation or a moving coordinate system, so local coordinates of the segment being intersected are
 * expected.
 */
public interface CollisionPrimitive
{
    /**
     * Intersect the primitive against the segment PQ, and return the
     * intersection information.
     *
     * @param p is the starting point of the segment
     * @param q is the end point of the segment
     * @param output information about intersection
     * @return true if they intersect
     */
    public boolean intersectSegment(Vector3d p, Vector3d q, IntersectionResult output);
}
