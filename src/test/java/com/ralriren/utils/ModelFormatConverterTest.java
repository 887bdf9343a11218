/*
 * Converts seamquad.obj into a .jme file in a temporary folder and loads it back with
 * BinaryImporter. The first child mesh must have 4 vertices and 2 triangles, so the vertices split
 * by the seam are merged. A conversion given the type "dxf" must throw IOException.
 */
package com.ralriren.utils;

import static org.junit.Assert.assertEquals;

import com.jme.scene.Node;
import com.jme.scene.TriMesh;
import com.jme.util.export.binary.BinaryImporter;

import java.io.File;
import java.io.IOException;
import java.nio.IntBuffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The model converter on a square whose shared edge is a texture seam.
 */
public class ModelFormatConverterTest
{
	/**
	 * Each test writes into a new folder that JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void convertsAnObjAndMergesTheSeamVertices() throws IOException
	{
		File out = new File(folder.getRoot(), "seamquad.jme");
		ModelFormatConverter.convert(getClass().getResource("seamquad.obj"), out.getPath());

		TriMesh mesh = (TriMesh) ((Node) BinaryImporter.getInstance().load(out)).getChild(0);
		assertEquals(4, mesh.getBatch(0).getVertexCount());
		assertEquals(2, mesh.getBatch(0).getTriangleCount());
		IntBuffer indices = mesh.getIndexBuffer(0);
		// Two triangles that share the diagonal 0–2 make up the square.
		int[] expected = { 0, 1, 2, 0, 2, 3 };
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], indices.get(i));
	}

	@Test(expected = IOException.class)
	public void refusesAnUnknownType() throws IOException
	{
		// The overload with an explicit type name is used, and "dxf" is not a type it converts.
		ModelFormatConverter.convert(getClass().getResource("seamquad.obj"), "dxf", new File(folder.getRoot(), "x.jme").getPath());
	}
}
