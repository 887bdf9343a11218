package com.ralriren.physics.collision;

import com.ralriren.utils.math.BoundingBox;
import com.ralriren.utils.math.Vector3d;

/**
 * One-sided primitive: intersectSegment reports only segments that cross from the side the normal
 * points to onto the other side.
 */
public class Plane implements CollisionPrimitive
{
    // Plane's unit normal
    public Vector3d normal;

    // d = dot(n,p) for a given point p on the plane
    public double d;

    /**
     * Constructor
     *
     * @param a point A
     * @param b point B
     * @param c point C
     */
    public Plane(Vector3d a, Vector3d b, Vector3d c)
    {
        // The normal follows the counterclockwise winding of A, B, C, so the three points must not
        // be collinear.
        normal = b.subtract(a).crossLocal(c.subtract(a)).normalizeLocal();
        d = normal.dot(a);
    }

    /**
     * Constructor
     *
     * @param n normal
     * @param p point
     */
    public Plane(Vector3d n, Vector3d p)
    {
        // Keeps n itself rather than a copy. set() writes into that same vector, so every holder
        // of n sees the change.
        this.normal = n;
        d = n.dot(p);
    }

    /**
     * Constructor
     *
     * @param n normal
     * @param d constant
     */
    public Plane(Vector3d n, double d)
    {
        this.normal = n;
        this.d = d;
    }
    
    public void set(Vector3d newNormal, Vector3d pt)
    {
    	normal.x = newNormal.x;
    	normal.y = newNormal.y;
    	normal.z = newNormal.z;
    	d = newNormal.dot(pt);
    }

    /**
     * r is the box half-extent projected on the normal. For example, extents (1,2,3) with normal
     * (0,1,0) give r = 2.
     */
    public boolean intersectAABB(BoundingBox aabb)
    {
        // Compute the projection interval radius of b onto L(t) = b.c + t * p.n
        double r = aabb.xExtent * Math.abs(normal.x) + aabb.yExtent * Math.abs(normal.y) + aabb.zExtent * Math.abs(normal.z);

        // Compute distance of box center from plane
        double s = normal.dot(aabb.getCenter()) - d;
        // Intersection occurs when distance s falls within [-r,+r] interval
        return (s <= r) && (s >= -r);
    }

    /**
     * Shared by all planes, so intersectSegment must not run on two threads at once.
     */
    private static Vector3d tempVec = new Vector3d();

    private static final double ZERO = 0.001;

    @Override
    public boolean intersectSegment(Vector3d p, Vector3d q, IntersectionResult output)
    {
        // Compute the t value for the directed line ab intersecting the plane
        double s1;
        double s2 = q.dot(normal) - d;

        // Together with the check on p, a hit is reported only when q lies behind and p lies in
        // front, each within a 0.001 band.
        if (s2 >= ZERO)
        {
            return false;
        }

        s1 = p.dot(normal) - d;

        if (s1 < -ZERO)
        {
            return false;
        }

        // For example, s1 = 2 and s2 = -2 give t = 0.5. Equal distances mean the segment runs
        // parallel inside the band, and t falls back to 0, which is point p.
        output.t = (s1 != s2) ? s1 / (s1 - s2) : 0;

        // intersection point
        output.s.set(p).addLocal(tempVec.set(q).subtractLocal(p).multLocal(output.t));

        // output normal
        output.normal.set(normal);

        return true;
    }

    public void normalizeLocal()
    {
        // Dividing both normal and d by the length keeps the same points on the plane.
        double currentLength = 1.0 / normal.length();
        normal.multLocal(currentLength);
        d *= currentLength;
    }

    public void multLocal(double factor)
    {
        normal.multLocal(factor);
        d *= factor;
    }

    public Plane()
    {
        normal = new Vector3d();
        d = 0;
    }

    public double getD()
    {
        return d;
    }

    public void setD(double d)
    {
        this.d = d;
    }

    public Vector3d getNormal()
    {
        return normal;
    }

    public void setNormal(Vector3d normal)
    {
        this.normal = normal;
    }
}
