/* Stand-in for jME 1.0's com.jme.scene.shape.Box: written from the game's calls; not jME's code. */
package com.jme.scene.shape;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import com.jme.math.Vector3f;
import com.jme.scene.TriMesh;
import com.jme.scene.batch.TriangleBatch;
import com.jme.util.geom.BufferUtils;

/**
 * An axis-aligned box between two corners: 6 faces of 4 vertices each (own normals and texture
 * coordinates), 12 triangles wound counter-clockwise seen from outside.
 */
public class Box extends TriMesh
{
	private static final long serialVersionUID = 1L;

	/** Corner signs (x, y, z) of the four vertices of each face: -z, +x, +z, -x, +y, -y. */
	private static final int[][] FACES = {
		{1, -1, -1, -1, -1, -1, -1, 1, -1, 1, 1, -1},
		{1, -1, 1, 1, -1, -1, 1, 1, -1, 1, 1, 1},
		{-1, -1, 1, 1, -1, 1, 1, 1, 1, -1, 1, 1},
		{-1, -1, -1, -1, -1, 1, -1, 1, 1, -1, 1, -1},
		{-1, 1, 1, 1, 1, 1, 1, 1, -1, -1, 1, -1},
		{-1, -1, -1, 1, -1, -1, 1, -1, 1, -1, -1, 1}};
	private static final int[][] NORMALS = {{0, 0, -1}, {1, 0, 0}, {0, 0, 1}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}};

	public Box(String name, Vector3f min, Vector3f max)
	{
		super(name);
		float cx = (min.x + max.x) * 0.5f, cy = (min.y + max.y) * 0.5f, cz = (min.z + max.z) * 0.5f;
		float ex = max.x - cx, ey = max.y - cy, ez = max.z - cz;
		FloatBuffer vertices = BufferUtils.createVector3Buffer(24);
		FloatBuffer normals = BufferUtils.createVector3Buffer(24);
		FloatBuffer texCoords = BufferUtils.createVector2Buffer(24);
		IntBuffer indices = BufferUtils.createIntBuffer(36);
		for (int f = 0; f < 6; f++)
		{
			int[] s = FACES[f];
			for (int v = 0; v < 4; v++)
			{
				vertices.put(cx + s[v * 3] * ex).put(cy + s[v * 3 + 1] * ey).put(cz + s[v * 3 + 2] * ez);
				normals.put(NORMALS[f][0]).put(NORMALS[f][1]).put(NORMALS[f][2]);
			}
			texCoords.put(0).put(0).put(1).put(0).put(1).put(1).put(0).put(1);
			int b = f * 4;
			indices.put(b).put(b + 1).put(b + 2).put(b).put(b + 2).put(b + 3);
		}
		vertices.rewind();
		normals.rewind();
		texCoords.rewind();
		indices.rewind();
		TriangleBatch batch = getBatch(0);
		batch.setVertexBuffer(vertices);
		batch.setNormalBuffer(normals);
		batch.setTextureBuffer(texCoords, 0);
		batch.setIndexBuffer(indices);
	}
}
