/* Stand-in for jME 1.0's com.jme.scene.Line: written from the game's calls; not jME's code. */
package com.jme.scene;

import java.nio.FloatBuffer;

/**
 * Line geometry; keeps its buffers and drawing settings (nothing is drawn).
 */
public class Line extends Geometry
{
	private static final long serialVersionUID = 1L;

	private int mode;
	private float lineWidth = 1;
	private boolean antialiased;

	public Line(String name, FloatBuffer vertex, FloatBuffer normal, FloatBuffer color, FloatBuffer texture)
	{
		super(name, vertex, normal, color, texture);
	}

	/** 0 = segments, 1 = connected, 2 = loop. */
	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public int getMode()
	{
		return mode;
	}

	public void setLineWidth(float lineWidth)
	{
		this.lineWidth = lineWidth;
	}

	public float getLineWidth()
	{
		return lineWidth;
	}

	public void setAntialiased(boolean antialiased)
	{
		this.antialiased = antialiased;
	}

	public boolean isAntialiased()
	{
		return antialiased;
	}
}
