/* Stand-in for jME 1.0's com.jme.light.Light: written from the game's calls; not jME's code. */
package com.jme.light;

import java.io.IOException;
import java.io.Serializable;

import com.jme.renderer.ColorRGBA;
import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

/**
 * Light colours and switches, kept as data (nothing is lit).
 */
public abstract class Light implements Serializable, Savable
{
	private static final long serialVersionUID = 1L;

	private ColorRGBA ambient = new ColorRGBA(0.4f, 0.4f, 0.4f, 1);
	private ColorRGBA diffuse = new ColorRGBA(1, 1, 1, 1);
	private boolean enabled;
	private boolean shadowCaster;

	public void setAmbient(ColorRGBA ambient)
	{
		this.ambient = ambient;
	}

	public void setDiffuse(ColorRGBA diffuse)
	{
		this.diffuse = diffuse;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setShadowCaster(boolean shadowCaster)
	{
		this.shadowCaster = shadowCaster;
	}

	public void write(JMEExporter ex) throws IOException
	{
		OutputCapsule c = ex.getCapsule(this);
		c.write(ambient, "ambient", null);
		c.write(diffuse, "diffuse", null);
		c.write(enabled, "enabled", false);
		c.write(shadowCaster, "shadowCaster", false);
	}

	public void read(JMEImporter im) throws IOException
	{
		InputCapsule c = im.getCapsule(this);
		ambient = (ColorRGBA) c.readSavable("ambient", new ColorRGBA(0.4f, 0.4f, 0.4f, 1));
		diffuse = (ColorRGBA) c.readSavable("diffuse", new ColorRGBA(1, 1, 1, 1));
		enabled = c.readBoolean("enabled", false);
		shadowCaster = c.readBoolean("shadowCaster", false);
	}

	public Class getClassTag()
	{
		return getClass();
	}
}
