/* Stand-in for jME 1.0's com.jme.scene.state.ZBufferState: written from the game's calls; not jME's code. */
package com.jme.scene.state;

/**
 * Depth test settings. Functions: CF_NEVER = 0, CF_LESS = 1, CF_EQUAL = 2, CF_LEQUAL = 3, CF_GREATER = 4,
 * CF_NOTEQUAL = 5, CF_GEQUAL = 6, CF_ALWAYS = 7.
 */
public abstract class ZBufferState extends RenderState
{
	private static final long serialVersionUID = 1L;

	/** CF_LESS */
	private int function = 1;
	private boolean writable = true;

	public int getType()
	{
		return RS_ZBUFFER;
	}

	public int getFunction()
	{
		return function;
	}

	public void setFunction(int function)
	{
		this.function = function;
		setNeedsRefresh(true);
	}

	public boolean isWritable()
	{
		return writable;
	}

	public void setWritable(boolean writable)
	{
		this.writable = writable;
		setNeedsRefresh(true);
	}
}
