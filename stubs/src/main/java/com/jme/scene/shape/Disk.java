/* Stand-in for jME 1.0's com.jme.scene.shape.Disk: written from the game's calls; not jME's code. */
package com.jme.scene.shape;

import com.jme.scene.TriMesh;

/**
 * A disk in the xy plane. Only used in a branch the game never reaches, so no vertices are built.
 */
public class Disk extends TriMesh
{
	private static final long serialVersionUID = 1L;

	public Disk(String name, int shellSamples, int radialSamples, float radius)
	{
		super(name);
	}
}
