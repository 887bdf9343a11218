/* Stand-in for jME 1.0's com.jme.scene.state.CullState: written from the game's calls; not jME's code. */
package com.jme.scene.state;

/**
 * Face culling: CS_NONE = 0, CS_FRONT = 1, CS_BACK = 2.
 */
public abstract class CullState extends RenderState
{
	private static final long serialVersionUID = 1L;

	private int cullMode;

	public int getType()
	{
		return RS_CULL;
	}

	public int getCullMode()
	{
		return cullMode;
	}

	public void setCullMode(int mode)
	{
		cullMode = mode;
		setNeedsRefresh(true);
	}
}
