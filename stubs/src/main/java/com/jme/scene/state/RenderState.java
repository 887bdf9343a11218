/* Stand-in for jME 1.0's com.jme.scene.state.RenderState: written from the game's calls; not jME's code. */
package com.jme.scene.state;

import java.io.IOException;
import java.io.Serializable;

import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.Savable;

/**
 * A render setting attached to a scene element in the slot given by {@link #getType()} (RS_*).
 * Nothing is drawn, so states only keep what is set.
 */
public abstract class RenderState implements Serializable, Savable
{
	private static final long serialVersionUID = 1L;

	public static final int RS_ALPHA = 0, RS_LIGHT = 3, RS_MATERIAL = 4, RS_TEXTURE = 6, RS_ZBUFFER = 8,
			RS_CULL = 9, RS_MAX_STATE = 17;

	private boolean enabled = true;
	private boolean needsRefresh = true;

	/** The RS_* slot of this kind of state. */
	public abstract int getType();

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean value)
	{
		enabled = value;
		setNeedsRefresh(true);
	}

	/** True once a setting changed (never cleared, since nothing applies the state). */
	public boolean needsRefresh()
	{
		return needsRefresh;
	}

	public void setNeedsRefresh(boolean refresh)
	{
		needsRefresh = refresh;
	}

	public Class getClassTag()
	{
		return getClass();
	}

	public void write(JMEExporter e) throws IOException
	{
		e.getCapsule(this).write(enabled, "enabled", true);
	}

	public void read(JMEImporter e) throws IOException
	{
		enabled = e.getCapsule(this).readBoolean("enabled", true);
	}
}
