/* Stand-in for jME 1.0's com.jme.scene.state.MaterialState: written from the game's calls; not jME's code. */
package com.jme.scene.state;

import com.jme.renderer.ColorRGBA;

/**
 * Material colours; the given colour objects are kept (not copied).
 */
public abstract class MaterialState extends RenderState
{
	private static final long serialVersionUID = 1L;

	private ColorRGBA ambient = new ColorRGBA(0.2f, 0.2f, 0.2f, 1);
	private ColorRGBA diffuse = new ColorRGBA(0.8f, 0.8f, 0.8f, 1);
	private ColorRGBA emissive = new ColorRGBA(0, 0, 0, 1);

	public int getType()
	{
		return RS_MATERIAL;
	}

	public ColorRGBA getAmbient()
	{
		return ambient;
	}

	public void setAmbient(ColorRGBA ambient)
	{
		this.ambient = ambient;
		setNeedsRefresh(true);
	}

	public ColorRGBA getDiffuse()
	{
		return diffuse;
	}

	public void setDiffuse(ColorRGBA diffuse)
	{
		this.diffuse = diffuse;
		setNeedsRefresh(true);
	}

	public ColorRGBA getEmissive()
	{
		return emissive;
	}

	public void setEmissive(ColorRGBA emissive)
	{
		this.emissive = emissive;
		setNeedsRefresh(true);
	}
}
