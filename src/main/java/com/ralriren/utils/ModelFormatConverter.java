package com.ralriren.utils;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.TriMesh;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.util.export.binary.BinaryExporter;
import com.jme.util.export.binary.BinaryImporter;
import com.jme.util.geom.BufferUtils;
import com.jmex.model.converters.AseToJme;
import com.jmex.model.converters.FormatConverter;
import com.jmex.model.converters.MilkToJme;
import com.jmex.model.converters.ObjToJme;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Quick command-line (ish) interface for converting a JME
 * model format (ms3d, ase, obj) to a binary .jme format
 * after adjusting the vertices so that texture coordinates,
 * vertices and normals match up (removing texture seams).<br><br>
 * 
 * It removes the tex coord seams, but the texture coordinates
 * may need adjusting afterwards to remove stretching of textures.<br><br>
 * 
 * It requires a (dummy) JME display system rather than being
 * purely command-line.
 */

public class ModelFormatConverter {

	/**
	 * Convert an input file to another
	 * @param url The model file to convert.
	 * @param type The type of the model file (ase, ms3d, obj)
	 * @param outFile The name of the file to write the converted
	 * model to.
	 * @throws IOException
	 */
	public static void convert(URL url, String type, String outFile)
	 throws IOException {
	
		Logger global = Logger.getLogger(ModelFormatConverter.class.getName());
		
		InputStream input;
		try {
			// Failure is logged and then rethrown unchanged.
			input = url.openStream();
		} catch (IOException e) {
			global.log(Level.SEVERE, "Could not load model file: "
					+ url.toString());
			throw e;
		}

		if (type != null) {
			FormatConverter converter;

			// Type names are compared case-sensitively.
			if (type.equals("ms3d")) {
				converter = new MilkToJme();
			} else if (type.equals("obj")) {
				converter = new ObjToJme();
			} else if (type.equals("ase")) {
				converter = new AseToJme();
			} else {
				global.log(Level.SEVERE, "Not a recognized model type: "
						+ type);
				throw new IOException("Not a recognized model type: "
						+ type);
			}

			try {
				converter.convert(input, new FileOutputStream(outFile));
			} catch (FileNotFoundException e) {
				global.log(Level.SEVERE, "FileNotFoundException thrown");
				throw e;
			} catch (IOException e) {
				global.log(Level.SEVERE, "IOException thrown");
				throw e;
			}

			global.log(Level.INFO, "Saved converted model to: " + outFile);
			
			
			//Readjust the vertices a bit and remove the seam by deleting
			//any identical vertices but moving all the references to the
			//vertex to other identical vertices elsewhere.
			Node input_n = (Node) BinaryImporter.getInstance().load(
					new File(outFile));
			// Assumes the first child is a TriMesh. Only batch 0 and texture unit 0 are processed.
			TriMesh input_tm = (TriMesh) input_n.getChild(0);
			
			System.out.println("vertcount: " + input_tm.getBatch(0).getVertexCount());
			System.out.println("facecount: " + input_tm.getBatch(0).getTriangleCount());
			
			FloatBuffer verticesBuffer_tc = input_tm.getVertexBuffer(0);
			FloatBuffer normalsBuffer_tc = input_tm.getNormalBuffer(0);
			FloatBuffer coordsBuffer_tc = input_tm.getTextureBuffer(0, 0);
			IntBuffer indexBuffer_tc = input_tm.getIndexBuffer(0);
			verticesBuffer_tc.rewind();
			normalsBuffer_tc.rewind();
			indexBuffer_tc.rewind();
			coordsBuffer_tc.rewind();
			
			ArrayList<Vector3f> vertices_tc = new ArrayList<Vector3f>();
			ArrayList<Vector3f> normals_tc = new ArrayList<Vector3f>();
			ArrayList<Vector2f> coords_tc = new ArrayList<Vector2f>();
			
			Vector3f tmpVert = new Vector3f();
			Vector3f tmpRel = new Vector3f();
			Vector2f tmpTc = new Vector2f();
			
			//Degree of closeness to be considered identical
			Vector3f threshold = new Vector3f(0.01f, 0.01f, 0.01f);
			
			//Remove identical vertices
			for (int i = 0; i < input_tm.getBatch(0).getVertexCount(); i++) {
				BufferUtils.populateFromBuffer(tmpVert, verticesBuffer_tc, i);
				
				boolean tmpDup = false;
				int dupIndex = -1;
				
				for (int j = 0; j < vertices_tc.size(); j++) {
					//Are all components within an acceptable distance
					//of another vertex already recorded.
					tmpRel.set(vertices_tc.get(j)).subtractLocal(tmpVert);
					
					// Only positions are compared. A merged vertex keeps the normal and texture
					// coordinate of the first one kept.
					if (Math.abs(tmpRel.x) < threshold.x &&
							Math.abs(tmpRel.y) < threshold.y &&
							Math.abs(tmpRel.z) < threshold.z) {
						//duplicate found
						tmpDup = true;
						dupIndex = j;
						break;
					}
				}
				
				if (tmpDup == false) {
					//Add vertex
					Vector3f dat = new Vector3f(tmpVert);
					vertices_tc.add(dat);
					// This is always the last index, since an equal vector would already have
					// matched as a duplicate.
					dupIndex = vertices_tc.indexOf(dat);

					//Add normal
					Vector3f tmpNormal = new Vector3f();
					BufferUtils.populateFromBuffer(tmpNormal, normalsBuffer_tc, i);
					normals_tc.add(tmpNormal);
					
					//Add texture coordinate
					Vector2f tmpTexCoord = new Vector2f();
					BufferUtils.populateFromBuffer(tmpTexCoord, coordsBuffer_tc, i);
					coords_tc.add(tmpTexCoord);
				}
				
				//Replace all references to current vertex with the identical unique one
				for (int z = 0; z < indexBuffer_tc.limit(); z++) {
					if (indexBuffer_tc.get(z) == i) {
						indexBuffer_tc.put(z, dupIndex);
					}
				}
				indexBuffer_tc.rewind();
			}
			
			//Create output buffers
			FloatBuffer vertices_tc_buff = BufferUtils.createVector3Buffer(vertices_tc.size());
			FloatBuffer normals_tc_buff = BufferUtils.createVector3Buffer(vertices_tc.size());
			FloatBuffer coords_tc_buff = BufferUtils.createVector2Buffer(vertices_tc.size());
			
			//Fill output buffers
			for (int i = 0; i < vertices_tc.size(); i++) {
				BufferUtils.setInBuffer(vertices_tc.get(i), vertices_tc_buff, i);
				BufferUtils.setInBuffer(normals_tc.get(i), normals_tc_buff, i);
				BufferUtils.setInBuffer(coords_tc.get(i), coords_tc_buff, i);
			}

			vertices_tc_buff.flip();
			normals_tc_buff.flip();
			coords_tc_buff.flip();
			
			//Update model
			input_tm.reconstruct(
				vertices_tc_buff,
				normals_tc_buff,
				null,
				coords_tc_buff,
				indexBuffer_tc);
			
			//Reduce vertex count
			input_tm.getBatch(0).setVertexCount(vertices_tc.size());

			System.out.println("vertcount: " + input_tm.getBatch(0).getVertexCount());
			System.out.println("facecount: " + input_tm.getBatch(0).getTriangleCount());
			for (int i = 0; i < indexBuffer_tc.limit(); i++) {
				System.out.println(indexBuffer_tc.get(i));
			}
			
			//Resave converted model
			BinaryExporter.getInstance().save(input_n, new File(outFile));
			
		} else {
			global.log(Level.SEVERE,
					"Must supply type to model converter, e.g. \"ms3d\"");
		}
	}
	
	public static void convert(URL url, String outFile)
		throws IOException {
		// Uses the text after the last dot, so "models/ship.ms3d" gives "ms3d". With no dot, the
		// whole path is used.
		String extension = url.getFile().substring(url.getFile().lastIndexOf(".") + 1, url.getFile().length());
		
		//for debugging
		System.out.println("#" + extension + "#");
		convert(url, extension, outFile);
	}

	/**
	 * The classpath is tried first, then a file path relative to the working directory.
	 */
	private static URL locate(String path) throws IOException {
		URL url = ModelFormatConverter.class.getClassLoader().getResource(path);
		if (url == null) {
			url = new File(path).toURI().toURL();
		}
		return url;
	}

	/**
	 * @param args
	 * @throws IOException If an input or output file can't be found or opened.
	 */
	public static void main(String[] args) throws IOException {

		//A dummy display system lets the JME classes work without a real display
		new DummyDisplaySystem();
		
		// With two arguments the type comes from the extension. With three, args[1] is the type
		// and args[2] is the output.
		if (args.length < 2) {
			System.out.println("Usage: ModelFormatConverter <infile> [type] <outfile>");
			System.out.println("Example: ModelFormatConverter model.ms3d model.jme");
	} else if (args.length == 2) {
		convert(locate(args[0]), args[1]);
	} else if (args.length > 2) {
		convert(locate(args[0]), args[1], args[2]);
	}

	}
}
