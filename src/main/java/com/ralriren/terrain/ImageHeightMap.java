/*
 * Turns one colour byte of every pixel in a TGA or PNG image into integer heights, stored
 * row-major in the inherited heightData array with width xsize and height ysize. The reshaping
 * methods (both extendHeightMap overloads, cutHeightMap and loopHoriz) index the current array
 * through xsize and ysize, build a new array, and commit it through setHeightData. So xsize and
 * ysize must match heightData before any of them is called. State is saved either by Java
 * externalization or by jME capsules, and both write the same fields.
 */
package com.ralriren.terrain;

import com.jme.image.Image;
import com.jme.image.util.TGALoader;
import com.jme.math.Vector3f;
import com.jme.util.TextureManager;
import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;
import com.jmex.terrain.util.AbstractHeightMap;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

/**
 * <code>ImageHeightMap</code> reads height information from one color
 * channel of an image and stores it in an int array. It works on top of
 * {@link com.jmex.terrain.util.AbstractHeightMap}.
 */
public class ImageHeightMap extends AbstractHeightMap implements Externalizable, Savable {

	private static final long serialVersionUID = -2796443908164985161L;
	
	private static final Logger logger = 
		Logger.getLogger(ImageHeightMap.class.getName());
	
	/**
	 * Grid width and height; heightData is read as index y * xsize + x, so its length must be
	 * xsize * ysize.
	 */
	private int xsize;
	private int ysize;

	/**
	 * Source for the no-argument load(); while it is null that load() returns false.
	 */
	private transient URL file = null;
	/**
	 * Created lazily by getStepScale, so the field itself may still be null when written out.
	 */
	private Vector3f stepScale;

	public ImageHeightMap() {

		xsize = 0;
		ysize = 0;
	}

	public ImageHeightMap(URL image) {

		file = image;
	}

	public boolean load(InputStream image, String suffix) {

		return load(image, suffix, 0);
	}

	/**
	 * color picks byte 0, 1 or 2 of each 3-byte pixel; any other value reads nothing, leaves every
	 * height 0 and still returns true.
	 */
	public boolean load(InputStream image, String suffix, int color) {

		Image img = null;
		
		try {
			
			// The suffix includes the dot and is matched case-sensitively, so ".TGA" goes to the
			// unsupported branch.
			if (".tga".equals(suffix)) {
				
				img = TGALoader.loadImage(image, false, false);
				
			} else if(!".png".equals(suffix)) {
				
				logger.severe("Unsupported image format: " + suffix);
				return false;
				
			} else {
				
				img = TextureManager.loadImage(suffix, image, false);
			}
		} catch (IOException e) {
			// img stays null here, so the check below reports the failure and returns false.
			e.printStackTrace();
			
			
		}

		if (img == null) {
			
			logger.severe("Could not load image " + suffix);
			
			return false;
		}

		xsize = img.getWidth();
		ysize = img.getHeight();
		
		ByteBuffer colorData = img.getData();
		// Each loop consumes exactly three bytes per pixel, so the buffer is assumed to hold
		// packed 3-byte pixels.
		heightData = new int[xsize * ysize];
		
		if(color == 0) {
			
	
			for(int i=0; i<xsize*ysize; i++) {
	        	
	        	// Java bytes are signed; adding 256 maps negatives back to 0..255, e.g. -56
	        	// becomes 200.
	        	heightData[i] = colorData.get();
	        	if(heightData[i] < 0)
	        		heightData[i] += 256;
	        	
	        	// Skip the two unused channel bytes so the next read starts at the next pixel.
	        	colorData.get();
	        	colorData.get();
	        }
		}
		
		if(color == 1) {
			
	
			for(int i=0; i<xsize*ysize; i++) {
	        	
	        	colorData.get();
	        	heightData[i] = colorData.get();
	        	if(heightData[i] < 0)
	        		heightData[i] += 256;
	        	
	        	colorData.get();
	        }
		}

		if(color == 2) {
			
	
			for(int i=0; i<xsize*ysize; i++) {
	        	
	        	colorData.get();
	        	colorData.get();
	        	heightData[i] = colorData.get();
	        	if(heightData[i] < 0)
	        		heightData[i] += 256;
	        }
		}
		return true;
	}

	@Override
	public boolean load() {

		if (file == null) {

			return false;
		}

		try {
			
			// The suffix runs from the last '.' in the URL path, e.g. "/maps/h.png" gives ".png";
			// a path with no dot makes substring(-1) throw.
			return load(file.openStream(), file.getFile().substring(file.getFile().lastIndexOf('.')));
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		return false;
	}

	public int getXsize() {

		return xsize;
	}

	public void setXsize(int xsize) {

		this.xsize = xsize;
	}

	public int getYsize() {

		return ysize;
	}

	public void setYsize(int ysize) {

		this.ysize = ysize;
	}

	/**
	 * Replaces the height data with the given row-major int array.
	 * 
	 * @param newData
	 *            The new data.
	 * @param width
	 *            The new width of the data.
	 * @param height
	 *            The new height of the data.
	 */
	public void setHeightData(int[] newData, int width, int height) {

		// The caller's array is stored as is, so later writes to it change this map.
		super.heightData = newData;
		xsize = width;
		ysize = height;
	}

	/**
	 * Pads dx1 columns on the left, dx2 on the right, dy1 rows on top and dy2 below. The outer two
	 * columns or rows of each pad get fillValue, and the cells between blend toward the edge of
	 * the old data. Columns are padded first, on the original rows only; the row passes then run
	 * over the full new width, so corners blend from the already padded sides.
	 */
	public void extendHeightMap(int dx1, int dx2, int dy1, int dy2, int fillValue) {

		int newXsize = xsize + dx1 + dx2;
		int newYsize = ysize + dy1 + dy2;

		int[] newData = new int[newXsize * newYsize];

		for (int y = 0; y < ysize; y++) {

			for (int x = 0; x < xsize; x++) {

				newData[(y + dy1) * newXsize + (x + dx1)] = heightData[y
						* xsize + x];
			}
		}

		if (dx1 > 0) {

			setCol(newData, 0, newXsize, newYsize, fillValue);
			setCol(newData, 1, newXsize, newYsize, fillValue);

			// E.g. dx1 = 6: columns 0 and 1 hold fillValue, and columns 2..5 use mu = 0, 0.25,
			// 0.5, 0.75 between column 1 and column 6, the first copied data column.
			for (int x = 2; x < dx1; x++) {

				for (int y = 0; y < ysize; y++) {

					newData[(y + dy1) * newXsize + x] = hermiteInterpolate(
							newData[(y + dy1) * newXsize + 0], // 0 0
							newData[(y + dy1) * newXsize + 1], // 1 0
							newData[(y + dy1) * newXsize + dx1], // 2 1
							newData[(y + dy1) * newXsize + dx1 + 1], // 3 1
							(x - 2d) / (dx1 - 2)
					);
				}
			}
		}

		if (dx2 > 0) {

			setCol(newData, newXsize - 1, newXsize, newYsize, fillValue);
			setCol(newData, newXsize - 2, newXsize, newYsize, fillValue);

			// Column newXsize - dx2 + x uses mu = x / (dx2 - 2), starting at the last data column
			// (mu 0) and heading toward the fill column newXsize - 2.
			for (int x = 0; x < dx2 - 2; x++) {

				for (int y = 0; y < ysize; y++) {

					newData[(y + dy1) * newXsize + x + newXsize - dx2] = hermiteInterpolate(
							newData[(y + dy1) * newXsize + newXsize - dx2 - 2], // 0 0
							newData[(y + dy1) * newXsize + newXsize - dx2 - 1], // 1 0
							newData[(y + dy1) * newXsize + newXsize - 2], // 2 1
							newData[(y + dy1) * newXsize + newXsize - 1], // 3 1
							(double) x / (dx2 - 2)
					);
				}
			}
		}

		if (dy1 > 0) {

			setRow(newData, 0, newXsize, fillValue);
			setRow(newData, 1, newXsize, fillValue);

			for (int x = 0; x < newXsize; x++) {

				for (int y = 2; y < dy1; y++) {

					// Rows 0 and 1 are fill rows, and rows dy1 and dy1 + 1 are the first two
					// copied rows.
					newData[y * newXsize + x] = hermiteInterpolate(
							newData[0 * newXsize + x], // 0 0
							newData[1 * newXsize + x], // 1 0
							newData[dy1 * newXsize + x], // 2 1
							newData[(dy1 + 1) * newXsize + x], // 3 1
							(y - 2d) / (dy1 - 2)
					);
				}
			}
		}

		if (dy2 > 0) {

			setRow(newData, newYsize - 1, newXsize, fillValue);
			setRow(newData, newYsize - 2, newXsize, fillValue);

			for (int x = 0; x < newXsize; x++) {

				for (int y = 0; y < dy2 - 2; y++) {

					int d = newData[(newYsize - dy2 - 2) * newXsize + x];

					// When the second-to-last data row is negative in this column, both bottom
					// fill rows become 0.8 times it instead of fillValue; the int cast truncates
					// toward zero, e.g. -55 gives -44.
					if(d < 0) {
						
						newData[(newYsize - 2) * newXsize + x] = (int) (d * 0.8f);
						newData[(newYsize - 1) * newXsize + x] = (int) (d * 0.8f);
					}
					
					newData[(y + newYsize - dy2) * newXsize + x] = hermiteInterpolate(
							newData[(newYsize - dy2 - 2) * newXsize + x], // 0 0
							newData[(newYsize - dy2 - 1) * newXsize + x], // 1 0
							newData[(newYsize - 2) * newXsize + x], // 2 1
							newData[(newYsize - 1) * newXsize + x], // 3 1
							(double) y / (dy2 - 2)
					);
				}
			}
		}

		setHeightData(newData, newXsize, newYsize);
	}

	/**
	 * Keeps the left xsize - dx2 columns of each row, e.g. xsize 10 and dx2 3 leave columns 0..6.
	 */
	public void cutHeightMap(int dx2) {

		int newXsize = xsize - dx2;
		int newYsize = ysize;

		int[] newData = new int[newXsize * newYsize];

		for (int y = 0; y < newYsize; y++) {

			for (int x = 0; x < newXsize; x++) {

				newData[y * newXsize + x] = heightData[y * xsize + x];
			}
		}

		setHeightData(newData, newXsize, newYsize);
	}

	/**
	 * Pads like the other overload, but each padded cell repeats the nearest edge value of the old
	 * data. Columns run before rows, so the corner pads take the corner values of the old grid.
	 */
	public void extendHeightMap(int dx1, int dx2, int dy1, int dy2) {

		int newXsize = xsize + dx1 + dx2;
		int newYsize = ysize + dy1 + dy2;

		int[] newData = new int[newXsize * newYsize];

		// copy in old values
		for (int y = 0; y < ysize; y++) {

			for (int x = 0; x < xsize; x++) {

				newData[(y + dy1) * newXsize + (x + dx1)] = heightData[y
						* xsize + x];
			}
		}

		if (dx1 > 0) {

			for (int x = 0; x < dx1; x++) {

				for (int y = 0; y < ysize; y++) {

					newData[(y + dy1) * newXsize + x] = newData[(y + dy1) * newXsize
							+ dx1];
				}
			}
		}

		if (dx2 > 0) {

			for (int x = 0; x < dx2; x++) {

				for (int y = 0; y < ysize; y++) {

					newData[(y + dy1) * newXsize + newXsize - dx2 + x] = newData[(y + dy1)
							* newXsize + newXsize - dx2 - 1]
					;
				}
			}
		}

		if (dy1 > 0) {

			for (int x = 0; x < newXsize; x++) {

				for (int y = 0; y < dy1; y++) {

					newData[y * newXsize + x] = newData[dy1 * newXsize + x];
				}
			}
		}

		if (dy2 > 0) {

			for (int x = 0; x < newXsize; x++) {

				for (int y = 0; y < dy2; y++) {

					newData[(y + newYsize - dy2) * newXsize + x] = newData[(newYsize - dy2 - 1)
							* newXsize
							+ x];
				}
			}
		}

		setHeightData(newData, newXsize, newYsize);
	}

	/**
	 * Tiles the map times times side by side, e.g. xsize 3 and times 2 make each row read old
	 * columns 0,1,2,0,1,2.
	 */
	public void loopHoriz(int times) {

		int newXsize = xsize * times;
		int newYsize = ysize;
		

		int[] newData = new int[newXsize * newYsize];

		int[] oldData = getHeightMap();

		int pos = 0, oldpos = 0;

		for (int y = 0; y < newYsize; y++) {

			int end = y * newXsize + newXsize;
				for (int x = y * newXsize; x < end; x++) {

					newData[x] = oldData[y * xsize + oldpos];
					oldpos++;
					
					// newXsize is a multiple of xsize, so oldpos is back at 0 when each new row
					// starts.
					if(oldpos >= xsize) {
						
						oldpos = 0;
					}
				}
		}

		setHeightData(newData, newXsize, newYsize);
	}
	
	/**
	 * The xsize parameter is the row width of data and shadows the field.
	 */
	private void setRow(int[] data, int row, int xsize, int fillValue) {

		for (int x = 0; x < xsize; x++) {

			data[row * xsize + x] = fillValue;
		}
	}

	private void setCol(int[] data, int col, int xsize, int ysize, int fillValue) {

		for (int y = 0; y < ysize; y++) {

			data[y * xsize + col] = fillValue;
		}
	}

	/**
	 * The cubic equals v1 at mu 0 and v2 at mu 1, with v0 and v3 shaping the curve between; the
	 * result is truncated to int.
	 */
	private int cubicInterpolate(double v0, double v1, double v2, double v3,
			double mu) {

		double mu2 = mu * mu;
		double a0 = v3 - v2 - v0 + v1;
		double a1 = v0 - v1 - a0;
		double a2 = v2 - v0;
		double a3 = v1;

		return (int) (a0 * mu * mu2 + a1 * mu2 + a2 * mu + a3);
	}

	/**
	 * With TENSION 1 both tangents m0 and m1 are zero, so y0 and y3 have no effect. The result
	 * reduces to y1 + (y2 - y1) * (3mu² - 2mu³), truncated; e.g. y1 0, y2 100 and mu 0.25 give 15.
	 */
	private int hermiteInterpolate(double y0, double y1, double y2, double y3,
			double mu) {

		double m0, m1, mu2, mu3;
		double a0, a1, a2, a3;
		double TENSION = 1;
		double BIAS = 0;

		mu2 = mu * mu;
		mu3 = mu2 * mu;
		m0 = (y1 - y0) * (1 + BIAS) * (1 - TENSION) / 2;
		m0 += (y2 - y1) * (1 - BIAS) * (1 - TENSION) / 2;
		m1 = (y2 - y1) * (1 + BIAS) * (1 - TENSION) / 2;
		m1 += (y3 - y2) * (1 - BIAS) * (1 - TENSION) / 2;
		a0 = 2 * mu3 - 3 * mu2 + 1;
		a1 = mu3 - 2 * mu2 + mu;
		a2 = mu3 - mu2;
		a3 = -2 * mu3 + 3 * mu2;

		return (int) (a0 * y1 + a1 * m0 + a2 * m1 + a3 * y2);
	}

	public Vector3f getStepScale() {

		// The getter never returns null, since the first call stores a zero vector.
		if (stepScale == null) {

			stepScale = new Vector3f();
		}

		return stepScale;
	}

	public void setStepScale(Vector3f stepScale) {

		this.stepScale = stepScale;
	}

	/**
	 * Builds a fresh instance; heights go into a new array and stepScale into a new vector, so
	 * edits to the clone do not reach this map. The file URL is shared.
	 */
	@Override
	public ImageHeightMap clone() throws CloneNotSupportedException {
		
		ImageHeightMap clone = new ImageHeightMap();
		
		int[] newData = new int[getHeightMap().length];
		System.arraycopy(getHeightMap(), 0, newData, 0, getHeightMap().length);
		clone.setHeightData(newData, getXsize(), getYsize());
		
		clone.setStepScale(new Vector3f(getStepScale()));
		
		clone.file = this.file;
		clone.size = this.size;
		clone.heightScale = this.heightScale;
		
		return clone;
	}
	
	/**
	 * The field order must match readExternal exactly. file is not written, so a deserialized map
	 * returns false from load().
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
	      out.writeInt(xsize);
	      out.writeInt(ysize);
	      out.writeObject(stepScale);
	      out.writeObject(heightData);
	      out.writeInt(size);
	      out.writeFloat(heightScale);
	      out.writeFloat(filter);
	 }
	
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		
		xsize = in.readInt();
		ysize = in.readInt();
		stepScale = (Vector3f)in.readObject();
		heightData = (int[])in.readObject();
		size = in.readInt();
		heightScale = in.readFloat();
		filter = in.readFloat();
	 }
	
	public Class getClassTag() {
		return this.getClass();
	}

	/**
	 * Written first by write() and checked by read() before any other field.
	 */
	private static final int version = 1;
	
	public void read(JMEImporter e) throws IOException {
		InputCapsule capsule = e.getCapsule(this);
		// A capsule with no version reads as 0. That logs the warning, and then read(int,
		// InputCapsule) throws.
		int v = capsule.readInt("version", 0);
		if (v != version) {
            logger.warning("Loading a different version of "
                    + getClassTag() + ". Version on file: " + v
                    + " current version: " + version);
		}
		read(v, capsule);
	}

	/**
	 * Only the version 1 layout is known; any other value throws IOException.
	 */
	private void read(int v, InputCapsule cap) throws IOException {
		switch (v) {
			case version:
				xsize = cap.readInt("xsize", 0);
				ysize = cap.readInt("ysize", 0);
				stepScale = (Vector3f)cap.readSavable("stepScale", null);
				heightData = cap.readIntArray("heightData", null);
				size = cap.readInt("size", 0);
				heightScale = cap.readFloat("heightScale", 0f);
				filter = cap.readFloat("filter", 0f);
				break;
			default:
				throw new IOException("Do not know how to load version " + v
						+ " of " + getClassTag());
		}
	}

	public void write(JMEExporter e) throws IOException {
		OutputCapsule capsule = e.getCapsule(this);
			// Writes the same field set as writeExternal, each keyed by name so read() can find
			// it.
			capsule.write(version, "version", 0);
			capsule.write(xsize, "xsize", 0);
			capsule.write(ysize, "ysize", 0);
			capsule.write(stepScale, "stepScale", null);
			capsule.write(heightData, "heightData", null);
			capsule.write(size, "size", 0);
			capsule.write(heightScale, "heightScale", 0);
			capsule.write(filter, "filter", 0);
	}
}
