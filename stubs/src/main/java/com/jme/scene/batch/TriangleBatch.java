/* Stand-in for jME 1.0's com.jme.scene.batch.TriangleBatch: written from the game's calls; not jME's code. */
package com.jme.scene.batch;

import java.io.IOException;
import java.nio.IntBuffer;

import com.jme.math.Vector3f;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;

/**
 * A batch of indexed triangles (three indices per triangle).
 */
public class TriangleBatch extends GeomBatch
{
	private static final long serialVersionUID = 1L;

	protected IntBuffer indexBuffer;
	protected int triangleQuantity;

	public TriangleBatch()
	{
	}

	public IntBuffer getIndexBuffer()
	{
		return indexBuffer;
	}

	/** Also sets the triangle count to the buffer's limit / 3. */
	public void setIndexBuffer(IntBuffer indices)
	{
		indexBuffer = indices;
		triangleQuantity = indices == null ? 0 : indices.limit() / 3;
	}

	public int getTriangleCount()
	{
		return triangleQuantity;
	}

	public void setTriangleQuantity(int triangleQuantity)
	{
		this.triangleQuantity = triangleQuantity;
	}

	/** Stores the three vertex indices of triangle i. */
	public void getTriangle(int i, int[] storage)
	{
		if (i < triangleQuantity && storage.length >= 3)
		{
			for (int k = 0; k < 3; k++)
			{
				storage[k] = indexBuffer.get(i * 3 + k);
			}
		}
	}

	/** Stores the three (model-space) vertices of triangle i, creating missing vectors. */
	public void getTriangle(int i, Vector3f[] vertices)
	{
		if (i < triangleQuantity && vertices.length >= 3)
		{
			for (int k = 0; k < 3; k++)
			{
				int v = indexBuffer.get(i * 3 + k) * 3;
				if (vertices[k] == null)
				{
					vertices[k] = new Vector3f();
				}
				vertices[k].set(vertBuf.get(v), vertBuf.get(v + 1), vertBuf.get(v + 2));
			}
		}
	}

	public void write(JMEExporter e) throws IOException
	{
		super.write(e);
		OutputCapsule cap = e.getCapsule(this);
		cap.write(indexBuffer, "indexBuffer", null);
		cap.write(triangleQuantity, "triangleQuantity", 0);
	}

	public void read(JMEImporter e) throws IOException
	{
		super.read(e);
		setIndexBuffer(e.getCapsule(this).readIntBuffer("indexBuffer", null));
		triangleQuantity = e.getCapsule(this).readInt("triangleQuantity", triangleQuantity);
	}
}
