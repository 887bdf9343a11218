/* Stand-in for jME 1.0's com.jme.scene.TriMesh: written from the game's calls; not jME's code. */
package com.jme.scene;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import com.jme.math.Ray;
import com.jme.math.Vector3f;
import com.jme.scene.batch.TriangleBatch;

/**
 * A geometry made of {@link TriangleBatch}es; a new mesh has one empty batch.
 */
public class TriMesh extends Geometry
{
	private static final long serialVersionUID = 1L;

	/** For loading (see {@link #read}). */
	public TriMesh()
	{
		this(null);
	}

	public TriMesh(String name)
	{
		super(name);
		addBatch(new TriangleBatch());
	}

	public TriMesh(String name, FloatBuffer vertices, FloatBuffer normals, FloatBuffer colors,
			FloatBuffer textureCoords, IntBuffer indices)
	{
		this(name);
		reconstruct(vertices, normals, colors, textureCoords, indices);
	}

	/** Replaces the buffers of the first batch (adding one if there is none). */
	public void reconstruct(FloatBuffer vertices, FloatBuffer normals, FloatBuffer colors,
			FloatBuffer textureCoords, IntBuffer indices)
	{
		if (getBatchCount() == 0)
		{
			addBatch(new TriangleBatch());
		}
		TriangleBatch batch = getBatch(0);
		batch.setVertexBuffer(vertices);
		batch.setNormalBuffer(normals);
		batch.setColorBuffer(colors);
		batch.setTextureBuffer(textureCoords, 0);
		batch.setIndexBuffer(indices);
	}

	public TriangleBatch getBatch(int index)
	{
		return (TriangleBatch) super.getBatch(index);
	}

	public IntBuffer getIndexBuffer(int batchIndex)
	{
		return getBatch(batchIndex).getIndexBuffer();
	}

	/** Adds to results the index of every triangle of the batch that the ray hits (in world space). */
	public void findTrianglePick(Ray toTest, ArrayList<Integer> results, int batchIndex)
	{
		TriangleBatch batch = getBatch(batchIndex);
		Vector3f[] v = new Vector3f[3];
		Vector3f hit = new Vector3f();
		for (int i = 0; i < batch.getTriangleCount(); i++)
		{
			batch.getTriangle(i, v);
			for (int k = 0; k < 3; k++)
			{
				localToWorld(v[k], v[k]);
			}
			if (toTest.intersectWherePlanar(v[0], v[1], v[2], hit))
			{
				results.add(i);
			}
		}
	}
}
