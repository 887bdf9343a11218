/* Stand-in for jME 1.0's com.jme.image.Texture: written from the game's calls; not jME's code. */
package com.jme.image;

import java.io.IOException;

import com.jme.math.Vector3f;
import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

/**
 * An {@link Image} with the settings it is drawn with. Nothing is drawn by
 * the stand-in, so the settings are only kept.
 */
public class Texture implements Savable
{
	/** Minification filters (mipmap states). */
	public static final int MM_NONE = 0;
	public static final int MM_NEAREST = 1;
	public static final int MM_LINEAR = 2;
	public static final int MM_NEAREST_NEAREST = 3;
	public static final int MM_NEAREST_LINEAR = 4;
	public static final int MM_LINEAR_NEAREST = 5;
	public static final int MM_LINEAR_LINEAR = 6;

	/** Magnification filters. */
	public static final int FM_NEAREST = 0;
	public static final int FM_LINEAR = 1;

	/** Wrap modes. */
	public static final int WM_WRAP_S_WRAP_T = 3;
	public static final int WM_ECLAMP_S_ECLAMP_T = 4;
	public static final int WM_BCLAMP_S_BCLAMP_T = 5;

	private Image image;
	private int filter = FM_NEAREST;
	private int mipmapState = MM_NONE;
	private int wrap = WM_ECLAMP_S_ECLAMP_T;
	private float anisoLevel = 1.0f;
	private Vector3f scale;

	public Texture()
	{
	}

	public Image getImage()
	{
		return image;
	}

	public void setImage(Image image)
	{
		this.image = image;
	}

	public void setFilter(int filter)
	{
		this.filter = filter;
	}

	public void setMipmapState(int mipmapState)
	{
		this.mipmapState = mipmapState;
	}

	public void setWrap(int wrap)
	{
		this.wrap = wrap;
	}

	public void setAnisoLevel(float anisoLevel)
	{
		this.anisoLevel = anisoLevel;
	}

	public void setScale(Vector3f scale)
	{
		this.scale = scale;
	}

	public void write(JMEExporter e) throws IOException
	{
		OutputCapsule capsule = e.getCapsule(this);
		capsule.write(image, "image", null);
		capsule.write(filter, "filter", FM_NEAREST);
		capsule.write(mipmapState, "mipmapState", MM_NONE);
		capsule.write(wrap, "wrap", WM_ECLAMP_S_ECLAMP_T);
		capsule.write(anisoLevel, "anisoLevel", 1.0f);
		capsule.write(scale, "scale", null);
	}

	public void read(JMEImporter e) throws IOException
	{
		InputCapsule capsule = e.getCapsule(this);
		image = (Image) capsule.readSavable("image", null);
		filter = capsule.readInt("filter", FM_NEAREST);
		mipmapState = capsule.readInt("mipmapState", MM_NONE);
		wrap = capsule.readInt("wrap", WM_ECLAMP_S_ECLAMP_T);
		anisoLevel = capsule.readFloat("anisoLevel", 1.0f);
		scale = (Vector3f) capsule.readSavable("scale", null);
	}

	public Class getClassTag()
	{
		return Texture.class;
	}
}
