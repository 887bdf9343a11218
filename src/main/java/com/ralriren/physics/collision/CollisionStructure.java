package com.ralriren.physics.collision;

import com.ralriren.TransformationProvider;
import com.ralriren.utils.math.Vector3d;

/**
 * A structure of collision structures. Can be used to build spatial partitioning like
 * BSP trees, BVH or other hierarchical data structures. Should be optimized to test
 * the segment against collision primitives to optimize testing and thus speed up
 * collision detection mechanism.
 */
public interface CollisionStructure
{
    /**
     * Intersect the segment against this collision structure in a global coordinate system, as well as any
     * children this structure may have, and return the first primitive that
     * intersects with it.
     *
     * @param p is the starting point of the segment
     * @param q is the end point of the segment
     * @param output is the output of the algorithm
     * @return return true if intersection occurred
     */
    public boolean intersectSegment(Vector3d p, Vector3d q, IntersectionResult output);

    /**
     * Intersect the segment against this collision structure in a local
     * coordinate system, as well as any children this structure may have, and return the first primitive that
     * intersects with it.
     *
     * @param p is the starting point of the segment
     * @param q is the end point of the segment
     * @param output is the output of the algorithm
     * @return return true if intersection occurred
     */
    public boolean intersectSegmentLocal(Vector3d p, Vector3d q, IntersectionResult output);

    /**
     * Adds a child collision structure to this structure.
     *
     * @param grid the child structure to add
     * @return <code>true</code> if the child was added, <code>false</code> otherwise
     */
    public boolean addChild(CollisionStructure grid);

    /**
     * Clears all children of this collision structure.
     *
     */
    public void clearChildren();

    /**
     * Removes a child collision structure from this structure.
     *
     * @param grid the child structure to remove
     * @return <code>true</code> if the child was removed, <code>false</code> otherwise
     */
    public boolean removeChild(CollisionStructure grid);

    /**
     * Gets the transform of this collision structure to transform local to global coordinate system.
     *
     * @return Return the transform
     */
    public TransformationProvider getTransformationProvider();

    /**
     * Sets the transform of this collision structure.
     *
     * @param transformationProvider the new transform of this collision structure
     */
    public void setTransformationProvider(TransformationProvider transformationProvider);
}
