package com.ralriren;

import com.ralriren.utils.math.Quaternion;
import com.ralriren.utils.math.Vector3d;

/**
 * A transform with no parent, so the world values are the local values themselves. Getters return
 * the live fields, so mutating a returned object changes this coupler.
 */
public class TransformationCoupler implements TransformationProvider
{
	protected Vector3d localTranslation;
	protected Quaternion localRotation;
	protected Vector3d localScale;

	protected String name;

	public TransformationCoupler()
	{
		this(null);
	}

	public TransformationCoupler(final String name)
	{
		localTranslation = new Vector3d();
		localRotation = new Quaternion();
		localScale = new Vector3d();

		this.name = name;
	}

	/**
	 * @return Returns the localTranslation.
	 */
	public Vector3d getLocalTranslation()
	{
		return localTranslation;
	}

	/**
	 * @return Returns the localRotation.
	 */
	public Quaternion getLocalRotation()
	{
		return localRotation;
	}

	/**
	 * @return Returns the localScale.
	 */
	public Vector3d getLocalScale()
	{
		return localScale;
	}

	/**
	 * @return Returns the worldTranslation.
	 */
	public Vector3d getWorldTranslation()
	{
		return localTranslation;
	}

	/**
	 * @return Returns the worldRotation.
	 */
	public Quaternion getWorldRotation()
	{
		return localRotation;
	}

	/**
	 * @return Returns the worldScale.
	 */
	public Vector3d getWorldScale()
	{
		return localScale;
	}

	/**
	 * @param localTranslation
	 *            The localTranslation to set.
	 */
	public void setLocalTranslation(final Vector3d localTranslation)
	{
		// Setters copy into the existing objects, so references handed out earlier see the new
		// value.
		this.localTranslation.set(localTranslation);
	}

	/**
	 * @param localRotation
	 *            The localRotation to set.
	 */
	public void setLocalRotation(final Quaternion localRotation)
	{
		this.localRotation.set(localRotation);
	}

	/**
	 * @param localScale
	 *            The localScale to set.
	 */
	public void setLocalScale(final Vector3d localScale)
	{
		this.localScale.set(localScale);
	}

	public Vector3d localToWorld(final Vector3d local, Vector3d store)
	{
		// Scale, then rotation, then translation. With scale (2,2,2), no rotation and translation
		// (0,5,0), local (1,0,0) gives (2,5,0). store must be non-null because it is also the
		// scratch value.
		store = getWorldRotation().mult(store.set(local).multLocal(getWorldScale()),
			store).addLocal(getWorldTranslation());
		return store;
	}

	public Vector3d worldToLocal(final Vector3d world, final Vector3d store)
	{
		// Undoes localToWorld in reverse order, so (2,5,0) maps back to (1,0,0). A zero scale
		// component cannot be undone.
		final Vector3d result = world.subtract(getWorldTranslation(), store).divideLocal(
			getWorldScale());
		getWorldRotation().inverse().mult(result, result);
		return result;
	}

	public String getName()
	{
		return name;
	}
}
