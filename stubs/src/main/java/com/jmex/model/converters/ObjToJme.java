/* Stand-in for jME 1.0's com.jmex.model.converters.ObjToJme: written from the game's calls; not jME's code. */
package com.jmex.model.converters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.jme.scene.Node;
import com.jme.scene.TriMesh;
import com.jme.util.export.binary.BinaryExporter;
import com.jme.util.geom.BufferUtils;

/**
 * Converts a Wavefront OBJ model (v, vt, vn and f lines; other lines are
 * ignored) to a {@link Node} whose child 0 is one {@link TriMesh} holding
 * all faces, saved with {@link BinaryExporter}. Polygons become triangle
 * fans; each distinct v/vt/vn triple becomes one mesh vertex. A vertex
 * without a normal gets the mean of its faces' normals, one without a
 * texture coordinate gets (0, 0).
 */
public class ObjToJme extends FormatConverter
{
	public void convert(InputStream format, OutputStream jMEFormat) throws IOException
	{
		List<float[]> positions = new ArrayList<float[]>();
		List<float[]> texCoords = new ArrayList<float[]>();
		List<float[]> normals = new ArrayList<float[]>();
		Map<String, Integer> vertexIndices = new HashMap<String, Integer>();
		List<int[]> vertices = new ArrayList<int[]>();
		List<Integer> indices = new ArrayList<Integer>();
		String name = null;

		BufferedReader reader = new BufferedReader(new InputStreamReader(format, StandardCharsets.UTF_8));
		String line;
		int lineNumber = 0;
		while ((line = reader.readLine()) != null)
		{
			lineNumber++;
			int comment = line.indexOf('#');
			String[] parts = (comment >= 0 ? line.substring(0, comment) : line).trim().split("\\s+");
			switch (parts[0])
			{
				case "v":
					positions.add(floats(parts, 3, lineNumber));
					break;
				case "vt":
					texCoords.add(floats(parts, 2, lineNumber));
					break;
				case "vn":
					normals.add(floats(parts, 3, lineNumber));
					break;
				case "o":
				case "g":
					if (name == null && parts.length > 1)
					{
						name = parts[1];
					}
					break;
				case "f":
					if (parts.length < 4)
					{
						throw new IOException("OBJ line " + lineNumber + ": a face needs at least three vertices");
					}
					int[] corners = new int[parts.length - 1];
					for (int i = 0; i < corners.length; i++)
					{
						String[] refs = parts[i + 1].split("/", -1);
						int[] vertex = {index(refs[0], positions.size(), lineNumber),
								refs.length > 1 && !refs[1].isEmpty() ? index(refs[1], texCoords.size(), lineNumber) : -1,
								refs.length > 2 && !refs[2].isEmpty() ? index(refs[2], normals.size(), lineNumber) : -1};
						String key = vertex[0] + "/" + vertex[1] + "/" + vertex[2];
						Integer index = vertexIndices.get(key);
						if (index == null)
						{
							index = vertices.size();
							vertexIndices.put(key, index);
							vertices.add(vertex);
						}
						corners[i] = index;
					}
					for (int i = 1; i + 1 < corners.length; i++)
					{
						indices.add(corners[0]);
						indices.add(corners[i]);
						indices.add(corners[i + 1]);
					}
					break;
				// Lines such as mtllib, usemtl and s land in this default case and are ignored, so
				// the model gets no materials or textures and all faces go into the one TriMesh
				// attached below, unlike jME's ObjToJme, which reads the material library and
				// builds the meshes and render states from it.
				default:
					break;
			}
		}
		if (indices.isEmpty())
		{
			throw new IOException("The OBJ model has no faces");
		}

		// normals for the vertices that have none: the sum of their faces' normals
		float[][] faceNormalSums = new float[vertices.size()][];
		for (int t = 0; t < indices.size(); t += 3)
		{
			float[] p0 = positions.get(vertices.get(indices.get(t))[0]);
			float[] p1 = positions.get(vertices.get(indices.get(t + 1))[0]);
			float[] p2 = positions.get(vertices.get(indices.get(t + 2))[0]);
			float[] e1 = {p1[0] - p0[0], p1[1] - p0[1], p1[2] - p0[2]};
			float[] e2 = {p2[0] - p0[0], p2[1] - p0[1], p2[2] - p0[2]};
			float[] n = {e1[1] * e2[2] - e1[2] * e2[1], e1[2] * e2[0] - e1[0] * e2[2], e1[0] * e2[1] - e1[1] * e2[0]};
			for (int c = 0; c < 3; c++)
			{
				int v = indices.get(t + c);
				if (vertices.get(v)[2] < 0)
				{
					float[] sum = faceNormalSums[v] == null ? (faceNormalSums[v] = new float[3]) : faceNormalSums[v];
					sum[0] += n[0];
					sum[1] += n[1];
					sum[2] += n[2];
				}
			}
		}

		FloatBuffer vertexBuffer = BufferUtils.createVector3Buffer(vertices.size());
		FloatBuffer normalBuffer = BufferUtils.createVector3Buffer(vertices.size());
		FloatBuffer texCoordBuffer = BufferUtils.createVector2Buffer(vertices.size());
		for (int v = 0; v < vertices.size(); v++)
		{
			int[] vertex = vertices.get(v);
			vertexBuffer.put(positions.get(vertex[0]), 0, 3);
			float[] n = vertex[2] >= 0 ? normals.get(vertex[2]) : faceNormalSums[v];
			float length = (float) Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
			if (length == 0)
			{
				length = 1;
			}
			normalBuffer.put(n[0] / length).put(n[1] / length).put(n[2] / length);
			texCoordBuffer.put(vertex[1] >= 0 ? texCoords.get(vertex[1]) : new float[2], 0, 2);
		}
		IntBuffer indexBuffer = BufferUtils.createIntBuffer(indices.size());
		for (int index : indices)
		{
			indexBuffer.put(index);
		}
		vertexBuffer.rewind();
		normalBuffer.rewind();
		texCoordBuffer.rewind();
		indexBuffer.rewind();

		if (name == null)
		{
			name = "obj";
		}
		Node node = new Node(name);
		node.attachChild(new TriMesh(name + "_mesh", vertexBuffer, normalBuffer, null, texCoordBuffer, indexBuffer));
		BinaryExporter.getInstance().save(node, jMEFormat);
		jMEFormat.flush();
	}

	/** Reads the first count numbers after the keyword (a texture coordinate may give only u). */
	private static float[] floats(String[] parts, int count, int lineNumber) throws IOException
	{
		if (parts.length - 1 < (count == 2 ? 1 : count))
		{
			throw new IOException("OBJ line " + lineNumber + ": " + count + " numbers expected");
		}
		float[] values = new float[count];
		try
		{
			for (int i = 0; i < count && i + 1 < parts.length; i++)
			{
				values[i] = Float.parseFloat(parts[i + 1]);
			}
		}
		catch (NumberFormatException e)
		{
			throw new IOException("OBJ line " + lineNumber + ": " + e.getMessage());
		}
		return values;
	}

	/** Turns a 1-based (or negative, relative) OBJ index into a 0-based one. */
	private static int index(String text, int count, int lineNumber) throws IOException
	{
		try
		{
			int n = Integer.parseInt(text);
			int index = n > 0 ? n - 1 : count + n;
			if (n != 0 && index >= 0 && index < count)
			{
				return index;
			}
		}
		catch (NumberFormatException e)
		{
			// reported below
		}
		throw new IOException("OBJ line " + lineNumber + ": bad index " + text);
	}
}
