/*
 * Adapts a jME Spatial to TransformationProvider by converting its float vectors and quaternions
 * into the double-precision Vector3d and Quaternion types. Every getter writes into one of two
 * reused temp objects and returns it, so a returned value is overwritten by the next getter of the
 * same type. Point conversions go through a float scratch vector and the spatial's own
 * localToWorld and worldToLocal.
 */
package com.ralriren;

import com.jme.math.Vector3f;
import com.jme.scene.Spatial;
import com.ralriren.utils.math.Quaternion;
import com.ralriren.utils.math.Vector3d;

public class SpatialTransformationProvider implements TransformationProvider
{

	private Spatial spatial;

	public SpatialTransformationProvider(final Spatial spatial)
	{
		this.spatial = spatial;
	}

	/**
	 * Translation and scale getters share tempVec, so getLocalScale() overwrites a vector earlier
	 * returned by getLocalTranslation(); copy a result to keep it.
	 */
	private Vector3d tempVec = new Vector3d();
	private Quaternion tempQuat = new Quaternion();

	public Vector3d getLocalTranslation()
	{
		return tempVec.set(spatial.getLocalTranslation());
	}

	public com.ralriren.utils.math.Quaternion getLocalRotation()
	{
		return tempQuat.set(spatial.getLocalRotation());
	}

	public Vector3d getLocalScale()
	{
		return tempVec.set(spatial.getLocalScale());
	}

	public Vector3d getWorldTranslation()
	{
		return tempVec.set(spatial.getWorldTranslation());
	}

	public com.ralriren.utils.math.Quaternion getWorldRotation()
	{
		return tempQuat.set(spatial.getWorldRotation());
	}

	public Vector3d getWorldScale()
	{
		return tempVec.set(spatial.getWorldScale());
	}

	protected Vector3f tempFloatVec = new Vector3f();

	public Vector3d localToWorld(final Vector3d local, Vector3d store)
	{
		local.toVector3f(tempFloatVec);
		spatial.localToWorld(tempFloatVec, tempFloatVec);
		// A null store yields a freshly allocated vector, so the result never aliases the shared
		// scratch vector.
		if (store == null)
			return new Vector3d(tempFloatVec);
		return store.set(tempFloatVec);
	}

	public Vector3d worldToLocal(final Vector3d worldPos, Vector3d store)
	{
		worldPos.toVector3f(tempFloatVec);
		spatial.worldToLocal(tempFloatVec, tempFloatVec);
		if (store == null)
			return new Vector3d(tempFloatVec);
		return store.set(tempFloatVec);
	}

	public Spatial getSpatial()
	{
		return spatial;
	}

	/**
	 * @param spatial
	 *            The spatial to set.
	 */
	public void setSpatial(final Spatial spatial)
	{
		this.spatial = spatial;
	}

	public String getName()
	{
		return spatial.getName();
	}
}
