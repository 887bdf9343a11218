package com.ralriren.msm.track;

import com.jme.scene.Node;

/**
 * Base of the decorations (fences, banners) that line a track. The track attaches it to its
 * node of geometry that receives no shadows.
 */
public class Fence extends Node
{
	public Fence(String name)
	{
		super(name);
	}
}
