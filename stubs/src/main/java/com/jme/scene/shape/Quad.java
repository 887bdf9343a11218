/* Stand-in for jME 1.0's com.jme.scene.shape.Quad: written from the game's calls; not jME's code. */
package com.jme.scene.shape;

import java.nio.FloatBuffer;

import com.jme.scene.TriMesh;
import com.jme.scene.batch.TriangleBatch;
import com.jme.util.geom.BufferUtils;

/**
 * A rectangle in the xy plane centred on the origin, facing +z, as two triangles. Vertex order:
 * top left, bottom left, bottom right, top right; texture coordinates (0,1), (0,0), (1,0), (1,1).
 */
public class Quad extends TriMesh
{
	private static final long serialVersionUID = 1L;

	public Quad(String name, float width, float height)
	{
		super(name);
		TriangleBatch batch = getBatch(0);
		batch.setVertexBuffer(BufferUtils.createVector3Buffer(4));
		resize(width, height);
		FloatBuffer normals = BufferUtils.createVector3Buffer(4);
		for (int i = 0; i < 4; i++)
		{
			normals.put(0).put(0).put(1);
		}
		normals.rewind();
		batch.setNormalBuffer(normals);
		FloatBuffer texCoords = BufferUtils.createVector2Buffer(4);
		texCoords.put(0).put(1).put(0).put(0).put(1).put(0).put(1).put(1);
		texCoords.rewind();
		batch.setTextureBuffer(texCoords, 0);
		batch.setIndexBuffer(BufferUtils.createIntBuffer(6));
		batch.getIndexBuffer().put(new int[] {0, 1, 2, 0, 2, 3}).rewind();
	}

	/** Moves the vertices to a width x height rectangle centred on the origin. */
	public void resize(float width, float height)
	{
		float w = width * 0.5f, h = height * 0.5f;
		FloatBuffer vertices = getBatch(0).getVertexBuffer();
		vertices.clear();
		vertices.put(-w).put(h).put(0);
		vertices.put(-w).put(-h).put(0);
		vertices.put(w).put(-h).put(0);
		vertices.put(w).put(h).put(0);
		vertices.rewind();
	}
}
