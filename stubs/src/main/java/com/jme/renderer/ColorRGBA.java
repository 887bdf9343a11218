/* Stand-in for jME 1.0's com.jme.renderer.ColorRGBA: written from the game's calls; not jME's code. */
package com.jme.renderer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

/**
 * Colour with float components, normally in [0, 1]; white by default.
 */
public class ColorRGBA implements Externalizable, Savable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public static final ColorRGBA black = new ColorRGBA(0, 0, 0, 1);
	public static final ColorRGBA white = new ColorRGBA(1, 1, 1, 1);
	public static final ColorRGBA darkGray = new ColorRGBA(0.2f, 0.2f, 0.2f, 1);
	public static final ColorRGBA gray = new ColorRGBA(0.5f, 0.5f, 0.5f, 1);
	public static final ColorRGBA lightGray = new ColorRGBA(0.8f, 0.8f, 0.8f, 1);
	public static final ColorRGBA red = new ColorRGBA(1, 0, 0, 1);
	public static final ColorRGBA green = new ColorRGBA(0, 1, 0, 1);
	public static final ColorRGBA blue = new ColorRGBA(0, 0, 1, 1);
	public static final ColorRGBA yellow = new ColorRGBA(1, 1, 0, 1);
	public static final ColorRGBA magenta = new ColorRGBA(1, 0, 1, 1);
	public static final ColorRGBA cyan = new ColorRGBA(0, 1, 1, 1);
	public static final ColorRGBA orange = new ColorRGBA(251f / 255f, 130f / 255f, 0, 1);

	public float r;
	public float g;
	public float b;
	public float a;

	public ColorRGBA()
	{
		r = g = b = a = 1;
	}

	public ColorRGBA(float r, float g, float b, float a)
	{
		set(r, g, b, a);
	}

	public ColorRGBA(ColorRGBA rgba)
	{
		set(rgba);
	}

	public void set(float r, float g, float b, float a)
	{
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	/** Copies rgba (all zero when rgba is null). */
	public ColorRGBA set(ColorRGBA rgba)
	{
		if (rgba == null)
		{
			set(0, 0, 0, 0);
		}
		else
		{
			set(rgba.r, rgba.g, rgba.b, rgba.a);
		}
		return this;
	}

	/** Clamps every component to [0, 1]. */
	public void clamp()
	{
		r = Math.max(0, Math.min(1, r));
		g = Math.max(0, Math.min(1, g));
		b = Math.max(0, Math.min(1, b));
		a = Math.max(0, Math.min(1, a));
	}

	/** Moves this colour towards finalColor by changeAmnt (0 = unchanged, 1 = finalColor). */
	public void interpolate(ColorRGBA finalColor, float changeAmnt)
	{
		interpolate(this, finalColor, changeAmnt);
	}

	/** Sets this to the blend of beginColor (changeAmnt 0) and finalColor (changeAmnt 1). */
	public void interpolate(ColorRGBA beginColor, ColorRGBA finalColor, float changeAmnt)
	{
		float keep = 1 - changeAmnt;
		set(keep * beginColor.r + changeAmnt * finalColor.r, keep * beginColor.g + changeAmnt * finalColor.g,
				keep * beginColor.b + changeAmnt * finalColor.b, keep * beginColor.a + changeAmnt * finalColor.a);
	}

	@Override
	public ColorRGBA clone()
	{
		return new ColorRGBA(this);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof ColorRGBA))
		{
			return false;
		}
		ColorRGBA c = (ColorRGBA) o;
		return Float.compare(r, c.r) == 0 && Float.compare(g, c.g) == 0 && Float.compare(b, c.b) == 0
				&& Float.compare(a, c.a) == 0;
	}

	@Override
	public int hashCode()
	{
		// Equal colours still get equal hashes, but the numbers differ from jME's, which adds each
		// 37 * hash + bits step onto the running hash.
		int hash = 37;
		hash = 37 * hash + Float.floatToIntBits(r);
		hash = 37 * hash + Float.floatToIntBits(g);
		hash = 37 * hash + Float.floatToIntBits(b);
		return 37 * hash + Float.floatToIntBits(a);
	}

	@Override
	public String toString()
	{
		return "com.jme.renderer.ColorRGBA: [R=" + r + ", G=" + g + ", B=" + b + ", A=" + a + "]";
	}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeFloat(r);
		out.writeFloat(g);
		out.writeFloat(b);
		out.writeFloat(a);
	}

	public void readExternal(ObjectInput in) throws IOException
	{
		set(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
	}

	public void write(JMEExporter e) throws IOException
	{
		OutputCapsule capsule = e.getCapsule(this);
		capsule.write(r, "r", 0);
		capsule.write(g, "g", 0);
		capsule.write(b, "b", 0);
		capsule.write(a, "a", 0);
	}

	public void read(JMEImporter e) throws IOException
	{
		InputCapsule capsule = e.getCapsule(this);
		set(capsule.readFloat("r", 0), capsule.readFloat("g", 0), capsule.readFloat("b", 0), capsule.readFloat("a", 0));
	}

	public Class getClassTag()
	{
		return ColorRGBA.class;
	}
}
