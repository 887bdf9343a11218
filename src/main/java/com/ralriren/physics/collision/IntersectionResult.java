package com.ralriren.physics.collision;

import com.ralriren.utils.math.Vector3d;

/**
 * The output structure for where the collision detection method found a collision.
 * The output gives you the collision primitive collided with, the location of
 * the collision point, and other useful collision information like the barycentric
 * coordinates of triangles or segment points.
 */
public class IntersectionResult
{
    /**
     * The collision primitive collided with.
     */
    public CollisionPrimitive collisionPrimitive;

    /**
     * The normal of the collision.
     */
    public Vector3d normal;

    /**
     * The barycentric coordinates of the intersection point when the primitive is a triangle.
     */
    public double u, v, w;

    /**
     * The parametric location of the point along the segment.
     */
    public double t;

    /**
     * The point of intersection.
     */
    public Vector3d s;

    /**
     * Constructs a new IntersectionResult.
     */
    public IntersectionResult()
    {
        // Allocated once and overwritten in place by each test, so a vector returned by getPoint
        // changes when this result is reused.
        s = new Vector3d();
        normal = new Vector3d();
    }

    /**
     * Gets the barycentric coordinates of the intersection point; only meaningful
     * when the primitive is a triangle.
     *
     * @return Return the barycentric coordinates
     */
    public Vector3d getBarycentricCoordinates()
    {
        // Returns a fresh vector on each call. For a Triangle, u, v and w weight its vertices A, B
        // and C and sum to 1.
        return new Vector3d(u, v, w);
    }

    /**
     * Gets the parametric intersection point along the segment.
     *
     * @return Return the parametric point
     */
    public double getSegmentPoint()
    {
        // Only meaningful after a test returned true. A rejected Triangle test may already have
        // written t, s and u.
        return t;
    }

    /**
     * Gets the point of intersection in space.
     *
     * @return Return the point of intersection
     */
    public Vector3d getPoint()
    {
        return s;
    }
}
