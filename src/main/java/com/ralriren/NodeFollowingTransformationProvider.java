package com.ralriren;

import com.jme.scene.Node;

/**
 * A node that copies the provider's world transform on every world update. It never composes with
 * a parent, and any local value set directly is overwritten.
 */
public class NodeFollowingTransformationProvider extends Node
{

	private TransformationProvider provider;

	public NodeFollowingTransformationProvider(final TransformationProvider provider)
	{
		this.provider = provider;
	}

	public NodeFollowingTransformationProvider(final String name,
		final TransformationProvider provider)
	{
		super(name);
		this.provider = provider;
	}

	/**
	 * Copies the provider's world translation into this node.
	 *
	 * @see com.jme.scene.Node#updateWorldTranslation()
	 */
	protected void updateWorldTranslation()
	{
		// The provider's world value becomes both the local and the world value. The provider must
		// be non-null whenever the node updates.
		provider.getWorldTranslation().toVector3f(localTranslation);
		worldTranslation.set(localTranslation);
	}

	/**
	 * Copies the provider's world rotation into this node.
	 *
	 * @see com.jme.scene.Node#updateWorldRotation()
	 */
	protected void updateWorldRotation()
	{
		provider.getWorldRotation().toFloatQuaternion(localRotation);
		worldRotation.set(localRotation);
	}

	/**
	 * Copies the provider's world scale into this node.
	 *
	 * @see com.jme.scene.Node#updateWorldScale()
	 */
	protected void updateWorldScale()
	{
		provider.getWorldScale().toVector3f(localScale);
		worldScale.set(localScale);
	}

	public TransformationProvider getProvider()
	{
		return provider;
	}

	public void setProvider(TransformationProvider provider)
	{
		this.provider = provider;
	}

}
