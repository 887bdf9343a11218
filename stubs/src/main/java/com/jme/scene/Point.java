/* Stand-in for jME 1.0's com.jme.scene.Point: written from the game's calls; not jME's code. */
package com.jme.scene;

import java.nio.FloatBuffer;

/**
 * Point geometry; keeps its buffers and point size (nothing is drawn).
 */
public class Point extends Geometry
{
	private static final long serialVersionUID = 1L;

	private float pointSize = 1;

	public Point(String name, FloatBuffer vertex, FloatBuffer normal, FloatBuffer color, FloatBuffer texture)
	{
		super(name, vertex, normal, color, texture);
	}

	public void setPointSize(float size)
	{
		pointSize = size;
	}

	public float getPointSize()
	{
		return pointSize;
	}
}
