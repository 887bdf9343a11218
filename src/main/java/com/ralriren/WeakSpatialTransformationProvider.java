/*
 * Adapts a jME Spatial like SpatialTransformationProvider, but holds it only through a
 * WeakReference, so this provider does not keep the spatial from being garbage collected. Each
 * method first takes a strong reference to the spatial and falls back to defaults once it has been
 * cleared. With no spatial, vector getters return zeros, rotation getters return tempQuat
 * unchanged, the point conversions copy their input unchanged, and getName returns null.
 */
package com.ralriren;

import com.jme.math.Vector3f;
import com.jme.scene.Spatial;
import com.ralriren.utils.math.Quaternion;
import com.ralriren.utils.math.Vector3d;

import java.lang.ref.WeakReference;

/**
 * Just like SpatialTransformationProvider, except uses a weakreference to its
 * spatial. When the spatial "expires", the TransformationProvider returns
 * zero vectors, the last rotation and a null name as default values.
 */
public class WeakSpatialTransformationProvider implements TransformationProvider
{

	/**
	 * Replaced, not updated, by setSpatial, so the referent is never swapped inside an existing
	 * reference.
	 */
	private WeakReference<Spatial> spatial;

	public WeakSpatialTransformationProvider(final Spatial spatial)
	{
		this.spatial = new WeakReference<Spatial>(spatial);
	}

	/**
	 * All four vector getters share tempVec and both rotation getters share tempQuat; a returned
	 * object is overwritten by the next call of the same kind.
	 */
	private Vector3d tempVec = new Vector3d();
	private Quaternion tempQuat = new Quaternion();

	public Vector3d getLocalTranslation()
	{
		Spatial spatial = this.spatial.get();
		return spatial != null ? tempVec.set(getSpatial().getLocalTranslation()) : tempVec.set(0.0,
			0.0, 0.0);
	}

	public com.ralriren.utils.math.Quaternion getLocalRotation()
	{
		Spatial spatial = this.spatial.get();
		// After the spatial is gone this returns whatever rotation the last local or world
		// rotation call stored, or the initial quaternion if none was read.
		return spatial != null ? tempQuat.set(getSpatial().getLocalRotation()) : tempQuat;
	}

	public Vector3d getLocalScale()
	{
		Spatial spatial = this.spatial.get();
		return spatial != null ? tempVec.set(getSpatial().getLocalScale()) : tempVec.set(0.0, 0.0, 0.0);
	}

	public Vector3d getWorldTranslation()
	{
		Spatial spatial = this.spatial.get();
		return spatial != null ? tempVec.set(getSpatial().getWorldTranslation()) : tempVec.set(0.0,
			0.0, 0.0);
	}

	public com.ralriren.utils.math.Quaternion getWorldRotation()
	{
		Spatial spatial = this.spatial.get();
		return spatial != null ? tempQuat.set(getSpatial().getWorldRotation()) : tempQuat;
	}

	public Vector3d getWorldScale()
	{
		Spatial spatial = this.spatial.get();
		return spatial != null ? tempVec.set(getSpatial().getWorldScale()) : tempVec.set(0.0, 0.0, 0.0);
	}

	/**
	 * jME converts points in floats, so precision is limited to float even though inputs and
	 * results are Vector3d.
	 */
	protected Vector3f tempFloatVec = new Vector3f();

	public Vector3d localToWorld(final Vector3d local, Vector3d store)
	{
		Spatial spatial = this.spatial.get();
		// Without a spatial the conversion acts as identity, for example local (1, 2, 3) returns
		// (1, 2, 3).
		if (spatial == null)
			return store != null ? store.set(local) : new Vector3d().set(local);
		local.toVector3f(tempFloatVec);
		getSpatial().localToWorld(tempFloatVec, tempFloatVec);
		if (store == null)
			return new Vector3d(tempFloatVec);
		return store.set(tempFloatVec);
	}

	public Vector3d worldToLocal(final Vector3d worldPos, Vector3d store)
	{
		Spatial spatial = this.spatial.get();
		if (spatial == null)
			return store != null ? store.set(worldPos) : new Vector3d().set(worldPos);
		worldPos.toVector3f(tempFloatVec);
		getSpatial().worldToLocal(tempFloatVec, tempFloatVec);
		if (store == null)
			return new Vector3d(tempFloatVec);
		return store.set(tempFloatVec);
	}

	/**
	 * @return the spatial
	 */
	public Spatial getSpatial()
	{
		return spatial.get();
	}

	/**
	 * @param spatial
	 *            the spatial to set
	 */
	public void setSpatial(Spatial spatial)
	{
		// Passing null makes every method take the expired-spatial defaults, since the new
		// reference's get() returns null.
		this.spatial = new WeakReference<Spatial>(spatial);
	}

	public String getName()
	{
		Spatial spatial = this.spatial.get();
		return spatial != null ? getSpatial().getName() : null;
	}
}
