/* Stand-in for jME 1.0's com.jme.light.DirectionalLight: written from the game's calls; not jME's code. */
package com.jme.light;

import com.jme.math.Vector3f;

/**
 * A light from one direction, kept as data.
 */
public class DirectionalLight extends Light
{
	private static final long serialVersionUID = 1L;

	private Vector3f direction = new Vector3f();

	public void setDirection(Vector3f direction)
	{
		this.direction = direction;
	}
}
