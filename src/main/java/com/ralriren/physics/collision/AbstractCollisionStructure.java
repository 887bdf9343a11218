package com.ralriren.physics.collision;

import com.ralriren.TransformationProvider;
import com.ralriren.utils.math.Quaternion;
import com.ralriren.utils.math.Vector3d;

import java.util.ArrayList;

/**
 * Base class for collision structures.
 */
public abstract class AbstractCollisionStructure implements
	CollisionStructure {
    /**
     * Provides actual transformation of this collision structure.
     */
    private TransformationProvider transformationProvider = null;

    // Children grids
    private ArrayList<CollisionStructure> childGrids;

    /**
     * Constructs a new AbstractCollisionStructure.
     */
    protected AbstractCollisionStructure() {
	// Never reassigned to null in this class, so children are always tested when this structure
	// misses.
	childGrids = new ArrayList<CollisionStructure>();
    }

    /**
     * Scratch vectors shared by every instance, so intersectSegment calls on different structures
     * must not run concurrently.
     */
    private static Vector3d tempP = new Vector3d(), tempQ = new Vector3d();

    private static Quaternion invRot = new Quaternion();

    private static Vector3d invScale = new Vector3d();

    /**
     * Intersect the segment against this collision structure, as well as any
     * children this structure may have, and return the first primitive that
     * intersects with it.
     * 
     * @param p
     *                the starting point of the segment.
     * @param q
     *                the end point of the segment.
     * @param output
     *                output of the algorithm
     * @return return true if intersection occurred
     */
    public boolean intersectSegment(Vector3d p, Vector3d q, 
	    IntersectionResult output) {

	// check if we have transformation
	if (transformationProvider != null) {

	    // transform the ray
	    invRot.set(transformationProvider.getWorldRotation())
		    .inverseLocal();
	    // Every world scale component must be non-zero, or its inverse becomes infinite.
	    invScale.set(transformationProvider.getWorldScale());
	    invScale.x = 1.0 / invScale.x;
	    invScale.y = 1.0 / invScale.y;
	    invScale.z = 1.0 / invScale.z;

	    // World to local is the inverse rotation of (point minus translation), then division by
	    // scale. For example, translation (10,0,0), scale 2 and no rotation map (14,0,0) to
	    // (2,0,0).
	    p.subtract(transformationProvider.getWorldTranslation(), tempP);
	    invRot.mult(tempP, tempP).multLocal(invScale);

	    q.subtract(transformationProvider.getWorldTranslation(), tempQ);
	    invRot.mult(tempQ, tempQ).multLocal(invScale);

	    // intersect local space
	    if (intersectSegmentLocal(tempP, tempQ, output)) {

		// transform normal back
		Vector3d normal = output.normal;
		// The normal and point are overwritten in place, so output leaves here in world space. The
		// local point (2,0,0) from the example returns to 2*2+10 = 14.
		transformationProvider.getWorldRotation().mult(normal,
			normal);

		// transform s back
		transformationProvider.getWorldRotation().mult(
			output.s.multLocal(transformationProvider
				.getWorldScale()), output.s).addLocal(
			transformationProvider.getWorldTranslation());
		return true;
	    }
	    // check local intersection
	} else if (intersectSegmentLocal(p, q, output)) {
	    return true;
	}

	// Check Children
	if (childGrids != null) {
	    // Children are tried in insertion order with the original world-space p and q, and only
	    // when this structure itself missed. The first hit wins, which need not be the nearest.
	    for (int x = 0; x < childGrids.size(); x++) {
		if (childGrids.get(x).intersectSegment(p, q, output)) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * Adds a child collision structure to this structure.
     * 
     * @param grid
     *                the child structure to add
     * @return <code>true</code> if the child was added, <code>false</code>
     *         otherwise
     */
    public boolean addChild(CollisionStructure grid) {
	return childGrids.add(grid);
    }

    /**
     * Clears all children of this collision structure.
     * 
     */
    public void clearChildren() {
	childGrids.clear();
    }

    /**
     * Removes a child collision structure from this structure.
     * 
     * @param grid
     *                the child structure to remove
     * @return <code>true</code> if the child was removed, <code>false</code>
     *         otherwise
     */
    public boolean removeChild(CollisionStructure grid) {
	return childGrids.remove(grid);
    }

    public abstract boolean intersectSegmentLocal(Vector3d p,
	    Vector3d q, IntersectionResult output);

    /**
     * Gets the transform of this collision structure.
     * 
     * @return Return the transform
     */
    public TransformationProvider getTransformationProvider() {
	return transformationProvider;
    }

    /**
     * Sets the transform of this collision structure.
     * 
     * @param transformationProvider
     *                the new transform of this collision structure
     */
    public void setTransformationProvider(
	    TransformationProvider transformationProvider) {
	this.transformationProvider = transformationProvider;
    }

}
