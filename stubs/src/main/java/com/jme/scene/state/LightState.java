/* Stand-in for jME 1.0's com.jme.scene.state.LightState: written from the game's calls; not jME's code. */
package com.jme.scene.state;

import java.util.ArrayList;

import com.jme.light.Light;
import com.jme.renderer.ColorRGBA;

/**
 * The lights of a branch and a global ambient colour. Also holds the light/texture combine modes used
 * with setLightCombineMode (jME 1.0 numbering).
 */
public abstract class LightState extends RenderState
{
	private static final long serialVersionUID = 1L;

	public static final int OFF = 0, COMBINE_FIRST = 1, COMBINE_CLOSEST = 2, COMBINE_RECENT_ENABLED = 3,
			INHERIT = 4, REPLACE = 5;

	private final ArrayList<Light> lightList = new ArrayList<Light>();
	private ColorRGBA globalAmbient = new ColorRGBA(0, 0, 0, 1);

	public int getType()
	{
		return RS_LIGHT;
	}

	/** Adds the light unless it is already there; returns whether it was added. */
	public boolean attach(Light light)
	{
		if (light == null || lightList.contains(light))
		{
			return false;
		}
		lightList.add(light);
		setNeedsRefresh(true);
		return true;
	}

	public void detachAll()
	{
		lightList.clear();
		setNeedsRefresh(true);
	}

	public int getQuantity()
	{
		return lightList.size();
	}

	public Light get(int i)
	{
		return lightList.get(i);
	}

	public ColorRGBA getGlobalAmbient()
	{
		return globalAmbient;
	}

	public void setGlobalAmbient(ColorRGBA color)
	{
		globalAmbient = color;
		setNeedsRefresh(true);
	}
}
