/* Stand-in for jME 1.0's com.jme.scene.batch.GeomBatch: written from the game's calls; not jME's code. */
package com.jme.scene.batch;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import com.jme.bounding.BoundingVolume;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Geometry;
import com.jme.scene.SceneElement;
import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;

/**
 * Vertex data of a {@link Geometry}: vertex, normal, colour and per-unit texture-coordinate buffers,
 * a default colour and a model bound, whose world bound follows the owning geometry's world transform.
 */
public class GeomBatch extends SceneElement
{
	private static final long serialVersionUID = 1L;

	protected FloatBuffer vertBuf, normBuf, colorBuf;
	protected ArrayList<FloatBuffer> texBuf = new ArrayList<FloatBuffer>(1);
	protected int vertQuantity;
	protected ColorRGBA defaultColor = new ColorRGBA(1, 1, 1, 1);
	protected BoundingVolume bound;
	protected Geometry parentGeom;
	protected boolean enabled = true;

	public GeomBatch()
	{
		texBuf.add(null);
	}

	public Geometry getParentGeom()
	{
		return parentGeom;
	}

	public void setParentGeom(Geometry parentGeom)
	{
		this.parentGeom = parentGeom;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public FloatBuffer getVertexBuffer()
	{
		return vertBuf;
	}

	/** Also sets the vertex count to the buffer's limit / 3. */
	public void setVertexBuffer(FloatBuffer vertBuf)
	{
		this.vertBuf = vertBuf;
		vertQuantity = vertBuf == null ? 0 : vertBuf.limit() / 3;
	}

	public int getVertexCount()
	{
		return vertQuantity;
	}

	public void setVertexCount(int vertQuantity)
	{
		this.vertQuantity = vertQuantity;
	}

	public FloatBuffer getNormalBuffer()
	{
		return normBuf;
	}

	public void setNormalBuffer(FloatBuffer normBuf)
	{
		this.normBuf = normBuf;
	}

	public FloatBuffer getColorBuffer()
	{
		return colorBuf;
	}

	public void setColorBuffer(FloatBuffer colorBuf)
	{
		this.colorBuf = colorBuf;
	}

	public ColorRGBA getDefaultColor()
	{
		return defaultColor;
	}

	public void setDefaultColor(ColorRGBA color)
	{
		defaultColor = color;
	}

	/** The texture-coordinate buffers by unit (unit 0 always present, possibly null). */
	public ArrayList<FloatBuffer> getTextureBuffers()
	{
		return texBuf;
	}

	public void setTextureBuffer(FloatBuffer buffer, int unit)
	{
		while (texBuf.size() <= unit)
		{
			texBuf.add(null);
		}
		texBuf.set(unit, buffer);
	}

	public BoundingVolume getModelBound()
	{
		return bound;
	}

	public void setModelBound(BoundingVolume modelBound)
	{
		bound = modelBound;
	}

	/** Recomputes the model bound (if one is set) from the vertices. */
	public void updateModelBound()
	{
		if (bound != null && vertBuf != null)
		{
			bound.computeFromPoints(vertBuf);
		}
	}

	/** Transforms the model bound by the owning geometry's world transform. */
	public void updateWorldBound()
	{
		if (bound == null)
		{
			return;
		}
		if (parentGeom != null)
		{
			worldBound = bound.transform(parentGeom.getWorldRotation(), parentGeom.getWorldTranslation(),
					parentGeom.getWorldScale(), worldBound);
		}
		else
		{
			worldBound = bound.clone(worldBound);
		}
	}

	public void updateGeometricState(float time, boolean initiator)
	{
		updateWorldBound();
	}

	/** Writes the name, the buffers and the vertex count. */
	public void write(JMEExporter e) throws IOException
	{
		super.write(e);
		OutputCapsule cap = e.getCapsule(this);
		cap.write(vertBuf, "vertBuf", null);
		cap.write(normBuf, "normBuf", null);
		cap.write(colorBuf, "colorBuf", null);
		cap.write(texBuf.size(), "texUnits", 1);
		for (int unit = 0; unit < texBuf.size(); unit++)
		{
			cap.write(texBuf.get(unit), "texBuf" + unit, null);
		}
		cap.write(vertQuantity, "vertQuantity", 0);
	}

	public void read(JMEImporter e) throws IOException
	{
		super.read(e);
		InputCapsule cap = e.getCapsule(this);
		setVertexBuffer(cap.readFloatBuffer("vertBuf", null));
		normBuf = cap.readFloatBuffer("normBuf", null);
		colorBuf = cap.readFloatBuffer("colorBuf", null);
		int units = cap.readInt("texUnits", 1);
		for (int unit = 0; unit < units; unit++)
		{
			setTextureBuffer(cap.readFloatBuffer("texBuf" + unit, null), unit);
		}
		vertQuantity = cap.readInt("vertQuantity", vertQuantity);
	}
}
