/* Stand-in for jME 1.0's com.jme.scene.Geometry: written from the game's calls; not jME's code. */
package com.jme.scene;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import com.jme.bounding.BoundingVolume;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.batch.GeomBatch;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;

/**
 * A leaf spatial holding batches of vertex data. Its world bound merges the batches' world bounds.
 */
public abstract class Geometry extends Spatial
{
	private static final long serialVersionUID = 1L;

	protected ArrayList<GeomBatch> batchList = new ArrayList<GeomBatch>(1);

	public Geometry()
	{
	}

	public Geometry(String name)
	{
		super(name);
	}

	/** Creates the geometry with one {@link GeomBatch} holding the given buffers (any may be null). */
	public Geometry(String name, FloatBuffer vertex, FloatBuffer normal, FloatBuffer color, FloatBuffer texture)
	{
		super(name);
		GeomBatch batch = new GeomBatch();
		batch.setVertexBuffer(vertex);
		batch.setNormalBuffer(normal);
		batch.setColorBuffer(color);
		batch.setTextureBuffer(texture, 0);
		addBatch(batch);
	}

	public void addBatch(GeomBatch batch)
	{
		batchList.add(batch);
		batch.setParentGeom(this);
	}

	public boolean removeBatch(GeomBatch batch)
	{
		if (!batchList.remove(batch))
		{
			return false;
		}
		batch.setParentGeom(null);
		return true;
	}

	public void clearBatches()
	{
		for (GeomBatch batch : batchList)
		{
			batch.setParentGeom(null);
		}
		batchList.clear();
	}

	public GeomBatch getBatch(int index)
	{
		return batchList.get(index);
	}

	public int getBatchCount()
	{
		return batchList.size();
	}

	public FloatBuffer getVertexBuffer(int batchIndex)
	{
		return getBatch(batchIndex).getVertexBuffer();
	}

	public FloatBuffer getNormalBuffer(int batchIndex)
	{
		return getBatch(batchIndex).getNormalBuffer();
	}

	public FloatBuffer getColorBuffer(int batchIndex)
	{
		return getBatch(batchIndex).getColorBuffer();
	}

	public void setColorBuffer(int batchIndex, FloatBuffer colors)
	{
		getBatch(batchIndex).setColorBuffer(colors);
	}

	/** The texture coordinates of that batch and unit, or null if none. */
	public FloatBuffer getTextureBuffer(int batchIndex, int unit)
	{
		ArrayList<FloatBuffer> buffers = getBatch(batchIndex).getTextureBuffers();
		return unit < buffers.size() ? buffers.get(unit) : null;
	}

	public void setDefaultColor(ColorRGBA color)
	{
		for (GeomBatch batch : batchList)
		{
			batch.setDefaultColor(color);
		}
	}

	/** Also sets the z-order of every batch. */
	public void setZOrder(int zOrder)
	{
		super.setZOrder(zOrder);
		for (GeomBatch batch : batchList)
		{
			batch.setZOrder(zOrder);
		}
	}

	/** Gives the bound to the first batch and a copy to each other batch. */
	public void setModelBound(BoundingVolume modelBound)
	{
		for (int i = 0; i < batchList.size(); i++)
		{
			batchList.get(i).setModelBound(i == 0 || modelBound == null ? modelBound : modelBound.clone(null));
		}
	}

	public void updateModelBound()
	{
		for (GeomBatch batch : batchList)
		{
			batch.updateModelBound();
		}
	}

	public void updateWorldBound()
	{
		BoundingVolume merged = null;
		for (GeomBatch batch : batchList)
		{
			batch.updateWorldBound();
			BoundingVolume bound = batch.getWorldBound();
			if (bound == null)
			{
				continue;
			}
			if (merged == null)
			{
				merged = bound.clone(worldBound);
			}
			else
			{
				merged.mergeLocal(bound);
			}
		}
		if (merged != null)
		{
			worldBound = merged;
		}
	}

	public void write(JMEExporter e) throws IOException
	{
		super.write(e);
		e.getCapsule(this).writeSavableArrayList(batchList, "batches", null);
	}

	public void read(JMEImporter e) throws IOException
	{
		super.read(e);
		ArrayList list = e.getCapsule(this).readSavableArrayList("batches", null);
		if (list != null)
		{
			clearBatches();
			for (Object batch : list)
			{
				addBatch((GeomBatch) batch);
			}
		}
	}
}
