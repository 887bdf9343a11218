package com.ralriren;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.scene.Spatial;
import com.ralriren.utils.math.Vector3d;

/**
 * is a TransformationCoupler that also updates a linked Spatial when the local
 * values are set.
 */
public class TransformationCouplerSpatial extends TransformationCoupler
{

	protected Spatial spatial;

	// reused temp vars
	private static Vector3f tempVec = new Vector3f();
	/**
	 * Static, so one pair of temporaries is shared by every instance.
	 */
	private static Quaternion tempQuat = new Quaternion();

	public TransformationCouplerSpatial(final Spatial spatial)
	{
		super();
		this.spatial = spatial;
	}

	/**
	 * @param localRotation
	 *            The localRotation to set.
	 */
	public void setLocalRotation(final com.ralriren.utils.math.Quaternion localRotation)
	{
		// The spatial gets a float copy and the coupler keeps the double value, so both hold the
		// same rotation after this call.
		spatial.setLocalRotation(localRotation.toFloatQuaternion(tempQuat));
		super.setLocalRotation(localRotation);
	}

	/**
	 * @param localScale
	 *            The localScale to set.
	 */
	public void setLocalScale(final Vector3d localScale)
	{
		spatial.setLocalScale(localScale.toVector3f(tempVec));
		super.setLocalScale(localScale);
	}

	/**
	 * @param localTranslation
	 *            The localTranslation to set.
	 */
	public void setLocalTranslation(final Vector3d localTranslation)
	{
		spatial.setLocalTranslation(localTranslation.toVector3f(tempVec));
		super.setLocalTranslation(localTranslation);
	}

}
