package com.obrato.xbike.track;

import com.jme.bounding.BoundingBox;
import com.jme.image.Texture;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.TriMesh;
import com.jme.scene.batch.TriangleBatch;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.util.geom.BufferUtils;
import com.obrato.terrain.ImageHeightMap;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.physics.collision.Collision1DHeightMap;
import com.ralriren.physics.collision.CollisionStructure;
import com.ralriren.utils.math.Vector3d;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

/**
 * <p>
 * A track whose heights only vary along its length (the x axis). It knows its
 * length and its width, and it owns a mesh that is built from the height map
 * every time the track is reconstructed.
 * </p>
 * <p>
 * In the height map the y direction is the width of the track; in the mesh the
 * width runs along the z axis. The height scale is in <tt>stepScale.y</tt>.
 * </p>
 */
@Deprecated
public class Track1D extends Track implements Externalizable {

	private static final long serialVersionUID = -7708713603039456277L;

	// a height map is used to extract the heights of the track
	protected ImageHeightMap collisionHeightMap;
	protected ImageHeightMap featureMap; // special features drawn on the track, e.g. boosts

	protected ImageHeightMap originalHeightMap;
	protected ImageHeightMap originalFeatureMap;
	protected int originalHeightMapStartsAt = -1;

	// added to the z coordinate of the rows beyond the drive area
	protected float forceWidthAdder = 0;
	
	protected float lastRowAdder = 60;

	protected Collision1DHeightMap collisionStructure;
	
	protected int driveAreaBeginYIndex = 0;
	
	private int extendX;
	
	/**
	 * Built from the unpadded copies, so reconstruct must have run first.
	 */
	public com.ralriren.msm.track.Track1D convert() {
		return new com.ralriren.msm.track.Track1D(this.name,
			originalHeightMap.convert(),
			originalFeatureMap.convert(),
			stepScale,
			offset,
			offsetAmount,
			textureScale
		);
	}
	
	/**
	 * Externalizable needs a public no-argument constructor. readExternal then fills the track.
	 */
	public Track1D() {
		super("");
	}
	
	public Track1D(String name, ImageHeightMap heightMap, ImageHeightMap featureMap,
			Vector3f stepScale, Vector2f offset, int offsetAmount,
			Vector2f textureScale) {
		super(name);
		this.stepScale = stepScale;
		// The width step is always 0.7 whatever the caller passed. The caller's vector itself is
		// changed, because it is stored, not copied.
		this.stepScale.z = 0.7f;
		this.offset = offset;
		this.offsetAmount = offsetAmount;
		this.textureScale = textureScale;
		reconstruct(heightMap, featureMap);
	}
	
	public void reconstruct(ImageHeightMap heightMap, ImageHeightMap featureMap) {
		// this is required
		unlock();

		// The unpadded copies are taken before extendHeightMap below changes the passed maps.
		// convert, writeExternal and the getters rely on these copies. If a clone fails, the
		// previous copy stays in place.
		try {
			originalHeightMap = heightMap.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		try {
			originalFeatureMap = featureMap.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		// Example: stepScale.x 0.5 gives 15. That pads 90 columns before the track and 900 after
		// it, and the original data then starts at column 90.
		extendX = (int) (7.5f / stepScale.x);

		// pad the maps before the start and after the end of the track
		heightMap.extendHeightMap(extendX * 6, extendX * 60, 0, 0, 0);
		featureMap.extendHeightMap(extendX * 6, extendX * 60, 0, 0);
		originalHeightMapStartsAt = extendX * 6;

		// the collision height map holds the heights of the track
		this.collisionHeightMap = heightMap;
		this.collisionHeightMap.setStepScale(stepScale);

		this.featureMap = featureMap;

		ImageHeightMap heightMap2 = new ImageHeightMap();
		// Both rows of the two-row map are copies of row 0 of the padded height map.
		int[] tapedHeightMap = new int[2 * heightMap.getXsize()];
		int startsAt = 0;
		for (int i = 0; i < tapedHeightMap.length; i++) {
			int j = (i < heightMap.getXsize()) ? i : (i-heightMap.getXsize());
			tapedHeightMap[i] = heightMap.getHeightMap()[j];
		}
		heightMap2.setHeightData(tapedHeightMap, heightMap.getXsize(), 2);
		int ff = 1;
		heightMap2.extendHeightMap(0, 0, ff, ff);
		int extendWidth = 10;
		heightMap2.extendHeightMap(0, 0, extendWidth, (int) (20 * 0.5f), 0);
		this.driveAreaBeginYIndex = ff + extendWidth;
		this.forceWidth = 58;
		// Overwrites the first xsize entries of heightMap2 with random heights in [0,
		// 500*stepScale.y). This runs after the width padding.
		makeJaggedWallEdge(heightMap2, 500);
		
		// buildVertices reads these sizes, so they must be set first.
		this.xsize = heightMap2.getXsize();
		this.ysize = heightMap2.getYsize();
		
		// build it
		if (mesh != null) {
			detachChild(mesh);
		}
		buildVertices(heightMap2);
		attachChild(mesh);

		// finally
		actualWidth = forceWidth;
		actualLength = xsize * stepScale.x;
		this.setModelBound(new BoundingBox());
		this.updateModelBound();
		this.updateWorldBound();
		this.updateWorldData(0);
		
		lock();
	}
	
	public float getFinishPosition() {
		// The full padded length minus the 60*extendX trailing padding columns, plus 1. Example:
		// extendX 15 and stepScale.x 0.5 subtract 450.
		return actualLength - extendX*60*stepScale.x + 1;
	}
	
	protected void makeJaggedWallEdge(ImageHeightMap heightMap, int ampl) {
		int[] chartLine = heightMap.getHeightMap();
		final int xsize = heightMap.getXsize();

		// seeded with the length so the edge looks the same every time
		Random random = new Random(xsize);
		for (int x = 0; x < xsize; x++) {
			chartLine[x] = (int) (random.nextDouble() * ampl*stepScale.y);
		}
	}

	/**
	 * Builds the track mesh in batches. The y direction of the height map
	 * is the width of the track.
	 */
	@Override
	protected void buildVertices(ImageHeightMap heightMap) {

		if (mesh == null) {
			mesh = new TriMesh(getName() + ":mesh");
		}
		
		if (boostArrowNode == null) {
			boostArrowNode = new Node(getName() + ":boostArrowNode");
		} else {
			// Clears old arrows so a rebuild does not duplicate them.
			boostArrowNode.detachAllChildren();
		}

		// Rounded up to an even number of columns per batch. Example: batchLength 25 with
		// stepScale.x 0.5 gives 50.
		int maxBatchLength = (int) (batchLength / stepScale.x);
		if (maxBatchLength % 2 != 0) {
			maxBatchLength += 1;
		}

		int[] chartLine = heightMap.getHeightMap();

		// tempVert to calculate positions
		Vector3f tempVert = new Vector3f();
		int vertCount = 0;
		
		// Walls part
		forceWidthAdder = 0;
		if (forceWidth > 0) {
			// Rows past driveAreaBeginYIndex are pushed out in z so the track spans forceWidth.
			// Example: ysize 24 and stepScale.z 0.7 give 58 - 16.8 = 41.2.
			forceWidthAdder = forceWidth - (ysize * stepScale.z);
		}
		
		// add texture coordinates offsets
		offset.x += (int) (offsetAmount * stepScale.x);
		offset.y += (int) (offsetAmount * stepScale.z);
		
		float xTexScale = textureScale.x;
		float yTexScale = textureScale.y;
		if (forceTextureRepeatAlongWidth > 0) {
			yTexScale = ysize / forceTextureRepeatAlongWidth;
		}
		
		// drop batches left over from a longer previous build
		while (mesh.getBatchCount() > xsize / maxBatchLength + 1) {
			mesh.removeBatch(mesh.getBatch(mesh.getBatchCount() - 1));
		}

		for (int i = 0; i < xsize / maxBatchLength + 1; i++) {
			TriangleBatch batch;
			if (i >= mesh.getBatchCount()) {
				batch = new TriangleBatch();

				// add the batch to the mesh
				mesh.addBatch(batch);
			} else {
				batch = mesh.getBatch(i);
			}

			// The batch layout must stay in step with the column loop below. Batch 0 holds columns
			// 0..max+1 (max+2 columns). Each middle batch also takes one column before its range
			// and two after (max+3 columns). The last batch runs from i*max-1 to xsize-1, which is
			// xsize%max+1 columns. This count is only a sizing hint; it is reset from the filled
			// buffer after the loop.
			if (i == 0) {
				batch.setVertexCount((maxBatchLength + 2) * ysize);
			} else if (i + 1 < xsize / maxBatchLength + 1) {
				batch.setVertexCount((maxBatchLength + 3) * ysize);
			} else {
				batch.setVertexCount(((xsize % maxBatchLength) + 1) * ysize);
			}

			// recreate vertex buffer but reuse if possible
			batch.setVertexBuffer(BufferUtils.createVector3Buffer(batch.getVertexBuffer(), batch.getVertexCount()));

			FloatBuffer vBuff = batch.getVertexBuffer();
			vBuff.clear();
			
			// recreate texture coords buffer but reuse if possible
			FloatBuffer normb = BufferUtils.createVector2Buffer((FloatBuffer) batch.getTextureBuffers().get(0),
					batch.getVertexCount());
			batch.getTextureBuffers().set(0, normb);
			normb.clear();
			// build vertices
			
			for (int x = i * maxBatchLength - 1; x < (i + 1) * maxBatchLength + 2; x++) {
				if (x < 0) {
					continue;
				}
				if (x >= xsize) {
					break;
				}
				
				for (int y = 0; y < ysize; y++) {
					int temp = y * xsize;
					// Rows up to driveAreaBeginYIndex keep their plain spacing. Later rows get
					// forceWidthAdder, and the final row also gets lastRowAdder.
					if (y > driveAreaBeginYIndex) {
						if (y == ysize - 1) { // if at last row
							tempVert.set(x * stepScale.x, chartLine[x + temp] * stepScale.y, y * stepScale.z + this.forceWidthAdder + this.lastRowAdder);
						} else { // otherwise
							tempVert.set(x * stepScale.x, chartLine[x + temp] * stepScale.y, y * stepScale.z + this.forceWidthAdder);
						}
					} else {
						tempVert.set(x * stepScale.x, chartLine[x + temp] * stepScale.y, y * stepScale.z);
					}
					vBuff.put(tempVert.x);
					vBuff.put(tempVert.y);
					vBuff.put(tempVert.z);
					
					normb.put((tempVert.x + offset.x) / (xTexScale * 20));
					normb.put((tempVert.z + offset.y) / yTexScale);
					
					vertCount++;
				}

				// find any boost features on the map, read from the first row of the feature map
				if (x >= i*maxBatchLength + 2) {
					int feature = 0;
					if ( x < featureMap.getXsize()) {
						feature = featureMap.getTrueHeightAtPoint(x, 0);
					}
					if (feature == 255) { // a boost
						boostArrowNode.attachChild(makeBoostArrow(
							collisionHeightMap, x, stepScale, forceWidthAdder));
					}
				}
			}

			vBuff.flip();
			normb.flip();
			// The real count comes from what the loop wrote, since columns past xsize were cut
			// off.
			batch.setVertexCount(vBuff.limit() / 3);

			int offsetV = 0;
			int dx = vBuff.limit() / (3 * ysize);

			// Triangles only span from batch column offsetV/ysize up to column dx-2. Batch 0
			// starts at column 0; later batches skip their leading shared column, which the
			// previous batch already covers. Example: dx = 10 in a later batch gives 7 strips of
			// (ysize-1) quads each.
			if (i == 0) {
				offsetV = 0;
				batch.setTriangleQuantity((ysize - 1) * (dx - 2) * 2);
			} else {
				offsetV = ysize;
				batch.setTriangleQuantity((ysize - 1) * (dx - 3) * 2);
			}

			// no triangles, just remove from parent and return
			if (batch.getTriangleCount() * 3 < 0) {
				// remove batch from parent.
				mesh.removeBatch(batch);
				// Only the last batch can have too few columns. When xsize%max is 0 or 1, dx-3 is
				// negative. Returning here ends the whole build, which is harmless only because
				// this is the last batch.
				return;
			}

			// recreate index buffer but reuse if possible
			batch.setIndexBuffer(BufferUtils.createIntBuffer(batch.getIndexBuffer(), batch.getTriangleCount() * 3));

			// create indices
			IntBuffer indText = batch.getIndexBuffer();
			// Vertices are stored column by column with ysize rows per column. Skipping a at the
			// last row of a column keeps quads from wrapping into the next column. Each quad gives
			// two triangles with the same winding.
			for (int a = offsetV; a < ysize * (dx - 2); a++) {
				if ((a + 1) % (ysize) != 0) {
					indText.put(a);
					indText.put(a + 1 + ysize);
					indText.put(a + ysize);

					indText.put(a);
					indText.put(a + 1);
					indText.put(a + 1 + ysize);
				}
			}
			indText.flip();

			FloatBuffer normBuf = BufferUtils.createVector3Buffer(batch.getNormalBuffer(), batch.getVertexCount());
			buildNormals(batch.getVertexBuffer(), normBuf, dx);
			batch.setNormalBuffer(normBuf);

			batch.setModelBound(new BoundingBox());
			batch.updateModelBound();
		}
	}

	/**
	 * Builds a arrow-like mesh that tells the user that the specified 
	 * column is a boost feature.
	 * @param heightMap the map with height information
	 * @param xIndex the column in the map in which to put the arrow
	 * @param totalStepScale the distance between neighboring columns
	 * @param width the width to put the arrow at
	 * @return then constructed mesh.
	 */
	protected TriMesh makeBoostArrow(ImageHeightMap heightMap, int xIndex, Vector3f totalStepScale, float width) {
	    System.out.println("Making boost arrow");
	    float startRowAt = totalStepScale.z * 11;
	    float rowLength = 4; // the height of one arrow feature
	    float xLength = 10;
	    // Each stripe is rowSpacing wide, and stripes are rowLength apart. The 0.5 floor below
	    // keeps stripes from collapsing when width is small.
	    float rowSpacing = width / 4f - rowLength;
	    float verticalOffset = .01f; // to make sure the objects are drawn above the track (prevent clipping)
		if (rowSpacing <= 0.001f) {
			rowSpacing = 0.5f;
		}
		int length = (int)(xLength / totalStepScale.x + 1);
		// Each column has 4 stripes with 2 vertices each, so there are 8 vertices per column. Each
		// column after the first adds 8 triangles. Example: stepScale.x 0.5 gives 21 columns, 168
		// vertices and 480 indices.
		int vCount = length * 2 * 4;
	    FloatBuffer vBuffer = BufferUtils.createVector3Buffer(vCount);
		FloatBuffer tBuffer = BufferUtils.createVector2Buffer(vCount);
		IntBuffer iBuffer = BufferUtils.createIntBuffer((vCount - 4*2) * 3);
		Vector3f temp1 = new Vector3f();
		Vector3f temp2 = new Vector3f();
		int i = 0;
		for (int x = xIndex; x < xIndex + length; x++) {
			float yPos = startRowAt;
			for (float y = 0; y < 4; y++) {
				yPos += rowLength/2;
				temp1.set((x - xIndex) * totalStepScale.x, 
					heightMap.getTrueHeightAtPoint(x, 0) * totalStepScale.y + verticalOffset, yPos);
				yPos += rowSpacing;
				temp2.set((x - xIndex) * totalStepScale.x,
					heightMap.getTrueHeightAtPoint(x, 0) * totalStepScale.y + verticalOffset, yPos);
				yPos += rowLength/2;
				BufferUtils.setInBuffer(temp1, vBuffer, i);
				BufferUtils.setInBuffer(temp2, vBuffer, i + 1);
				// The first column has no earlier column to connect to.
				if (x > xIndex) {
					// connect to the same row of the previous column, 8 vertices back
					iBuffer.put(i + 1).put(i).put(i - 8 + 1);
					iBuffer.put(i - 8).put(i - 8 + 1).put(i);
				}
				float s = (float)(x - xIndex) / length;
				tBuffer.put(s).put(0);
				tBuffer.put(s).put(1);
				i += 2;
			}
		}
		TriMesh mesh = new TriMesh("boostArrowMesh");
		mesh.setLocalTranslation(xIndex * totalStepScale.x, 0, 0);
		TriangleBatch batch = mesh.getBatch(0);
		batch.setVertexBuffer(vBuffer);
		batch.setIndexBuffer(iBuffer);
		batch.setTextureBuffer(tBuffer, 0);
		computeNormals(batch);
		batch.setModelBound(new BoundingBox());
		batch.updateModelBound();

		// If loading fails, the arrow is still returned, only without a texture state.
		try {
			Texture texture = (Texture) ResourceManager.getInstance().load("texture", "frontwheel", null);
			TextureState ts2 = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
			ts2.setTexture(texture);
			batch.setRenderState(ts2);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mesh;
	}
	
	@Override
	protected void buildTextureCoordinates(TriangleBatch batch) {
		// add texture coordinates offsets
		offset.x += (int) (offsetAmount * stepScale.x);
		offset.y += (int) (offsetAmount * stepScale.z);
		
		FloatBuffer normb = BufferUtils.createVector2Buffer((FloatBuffer) batch.getTextureBuffers().get(0),
				batch.getVertexCount());
		batch.getTextureBuffers().set(0, normb);
		normb.clear();

		float xTexScale = textureScale.x;
		float yTexScale = textureScale.y;
		if (forceTextureRepeatAlongWidth > 0) {
			yTexScale = ysize / forceTextureRepeatAlongWidth;
		}
		
		batch.getVertexBuffer().rewind();
		for (int i = 0; i < batch.getVertexCount(); i++) {
			// uses x and z of each vertex, the y coordinate is skipped
			normb.put((batch.getVertexBuffer().get() + offset.x) / (stepScale.x * xTexScale));
			batch
					.getVertexBuffer()
					// skip y here
					.get();
			// TODO: why the internal scale here, that is, stepScale.z inside the parenthesis?
			normb.put((batch.getVertexBuffer().get() + offset.y) / ((stepScale.z + forceWidthAdder) * yTexScale));
		}
	}

	/**
	 * Builds one normal per vertex from the neighbouring vertices along the
	 * length and the width of the track.
	 * 
	 * @param vertBuf
	 * @param normBuf
	 * @param lengthVert
	 */
	@Override
	protected void buildNormals(FloatBuffer vertBuf, FloatBuffer normBuf, int lengthVert) {
		final Vector3f p1 = new Vector3f(); // center pos
		final Vector3f p2 = new Vector3f();
		final Vector3f p3 = new Vector3f();
		final Vector3f result = new Vector3f();

		int point1 = 0;
		int point2 = 0;
		int point3 = 0;

		vertBuf.rewind();
		normBuf.rewind();

		for (int x = 0; x < lengthVert; x++) {
			for (int y = 0; y < ysize; y++) {
				if (y == ysize/2 || y == ysize/2 + 1) {
				}
				int p2p = 0;
				int p3p = 0;
				// Normals use the next column and the next row. The last row uses the next column
				// and previous row instead, and the last column looks backwards, so the cross
				// product keeps facing the same way.
				if (y == ysize - 1) {
					if (x == lengthVert - 1) {
						p3p = point1 - 1;
						p2p = point1 - ysize;
					} else {
						p3p = point1 + ysize;
						p2p = point1 - 1;
					}
				} else {
					if (x == lengthVert - 1) {
						p3p = point1 - 1;
						p2p = point1 - ysize;
					} else {
						p2p = point1 + ysize;
						p3p = point1 + 1;
					}
				}

				point2 = p2p;
				point3 = p3p;

				BufferUtils.populateFromBuffer(p1, vertBuf, point1);
				BufferUtils.populateFromBuffer(p2, vertBuf, point2);
				BufferUtils.populateFromBuffer(p3, vertBuf, point3);

				// a = p1 - p2
				// b = p1 - p3
				// V = b * a
				// N = V / ||V||
				p2.subtractLocal(p1);
				p3.subtractLocal(p1);
				result.set(p2).crossLocal(p3);
				result.multLocal(-1).normalizeLocal();
				BufferUtils.setInBuffer(result, normBuf, point1);
				point1++;
			}
		}

		// Sets the limit to three floats per visited vertex.
		normBuf.position(point1 * 3);
		normBuf.flip();
	}

	public Track1D(String name, ImageHeightMap heightMap) {
		super(name, heightMap);
	}
	
	@Override
	public CollisionStructure constructCollisionStructure() {
		return null;
	}
	
	public CollisionStructure reconstructCollisionStructure() {
		return reconstructCollisionStructure(collisionStructure);
	}
	
	public CollisionStructure reconstructCollisionStructure(CollisionStructure structureToConstruct) {
		return null;
	}
	
	/**
	 * Retrieves regarding how high it is to the track at the specified
	 * column.
	 * 
	 * @param distance
	 *            the column along the track
	 * @return how high over the bottom of the track it is.
	 */
	public double getHeightAt(int distance) {
		// Columns at or past the end have height 0.
		if (distance >= getXsize()) {
			return 0;
		}
		return collisionHeightMap.getTrueHeightAtPoint(distance, 0) * stepScale.y;
	}
	
	/**
	 * Retrieves regarding how high it is to the track at the distance. Always
	 * the column of the x is retrieved.
	 * 
	 * @param distance
	 *            the distance along the track
	 * @return how high over the bottom of the track it is (interpolates
	 *         height values)
	 */
	public double getInterpolatedHeightAt(double distance) {
		// Stops one step before the end so x2 stays inside the map.
		if ((distance + stepScale.x) >= actualLength) {
			return 0;
		}
		int x = getColumn(distance);
		int x2 = x + 1;
		if (x < 0 || x2 > xsize) {
			return 0;
		}
		// Linear interpolation. Example: stepScale.x 0.5 and distance 3.2 give x = 6 and d = 0.4,
		// so the result is h6 + 0.4*(h7-h6).
		double d = (distance - x * stepScale.x) / stepScale.x;
		double val = collisionHeightMap.getTrueHeightAtPoint(x, 0) * stepScale.y;
		return val + (collisionHeightMap.getTrueHeightAtPoint(x2, 0) * stepScale.y - val) * d;
	}
	
	/**
	 * Gets the column belonging to the specified x position.
	 * 
	 * @param xPos
	 *            the x position to get the column for.
	 * @return the column.
	 */
	public int getColumn(double xPos) {
		// Truncates toward zero.
		return (int) (xPos / (double) stepScale.x);
	}
	
	/**
	 * Gets the x position belonging to the specified column.
	 * 
	 * @param column
	 *            the column to get the x position for.
	 * @return the x position in world coordinates.
	 */
	public double getXPosition(int column) {
		return stepScale.x * column;
	}
	
	public ImageHeightMap getOriginalHeightMap() {
		return originalHeightMap;
	}
	
	public int getOriginalHeightMapStartsAt() {
		return originalHeightMapStartsAt;
	}
	
	public ImageHeightMap getOriginalFeatureMap() {
		return originalFeatureMap;
	}
	
	/**
	 * Returns the number of columns the height map contains in the
	 * x direction.
	 */
	public int getHeightMapNumberOfColumns() {
		return collisionHeightMap.getXsize();
	}
	
	/**
	 * Find a spot good to be used as a reset spot when the bike is to be reset for some reason.
	 * <p>
	 * Only looks forward along the track for a suitable position
	 * 
	 * @param xpos the minimum position allowed
	 * @param iteratorXPos the safety amount (in meters) to extend search to
	 * @param maxYDiff the allowed height difference over the safety amount
	 * @param goodPos the vector to be filled with a good position to reset the bike to 
	 */
	public Vector3d findGoodResetSpot(double xpos, double iteratorXPos, double maxYDiff, Vector3d goodPos) {
		// do a bit of paranoia checking
		int x = (int) (xpos / stepScale.x);
		if (x < 0) x = 0;
		if (goodPos == null) {
			goodPos = new Vector3d();
		}
		
		// Example: iteratorXPos 3 with stepScale.x 0.5 needs 7 calm columns in a row. With
		// maxYDiff 1.4, each step may change by at most 0.2.
		final int safeX = (int) (iteratorXPos / stepScale.x) + 1;
		
		double maxYVal = -1000000;
		int foundXIndex = -1;
		int countXSteps = 0;
		int xi = x + 1;
		double yDiffIteration = maxYDiff / safeX;
		double yValPrev = 0;
		if (x < collisionHeightMap.getXsize()) {
			yValPrev = collisionHeightMap.getTrueHeightAtPoint(x, 0) * stepScale.y;
		}
		while (xi < collisionHeightMap.getXsize()) {
			double yVal = collisionHeightMap.getTrueHeightAtPoint(xi, 0) * stepScale.y;
			if (Math.abs(yVal - yValPrev) > yDiffIteration) {
				// the height changes too much here, restart the count
				countXSteps = 0;
				maxYVal = -1000000;
			} else {
				countXSteps ++;
				if (getHeightAt(xi) > maxYVal) {
					maxYVal = getHeightAt(xi);
				}
				if (countXSteps >= safeX) {
					foundXIndex = xi;
					break;
				}
			}
			xi ++;
			yValPrev = yVal;
		}
		// No calm stretch was found ahead, so fall back to the start column. Its height is 0 if
		// that column lies past the map.
		if (foundXIndex == -1) {
			foundXIndex = x;
			maxYVal = getHeightAt(x);
		}
		goodPos.x = foundXIndex * stepScale.x;
		goodPos.y = maxYVal; 
		return goodPos;
	}
	
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(getName());
		out.writeObject(stepScale);
		out.writeObject(offset);
		out.writeInt(offsetAmount);
		out.writeObject(textureScale);
		// Only the unpadded maps are written, because readExternal pads them again through
		// reconstruct.
		out.writeObject(originalHeightMap);
		out.writeObject(originalFeatureMap);
	}
	
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		setName((String) in.readObject());
		stepScale = (Vector3f) in.readObject();
		offset = (Vector2f) in.readObject();
		offsetAmount = in.readInt();
		textureScale = (Vector2f) in.readObject();
		// Reads must follow the write order. The z in stepScale is not forced here; it keeps
		// whatever value was written.
		reconstruct((ImageHeightMap) in.readObject(), (ImageHeightMap) in.readObject());
	}

	public ImageHeightMap getCollisionHeightMap() {
		return collisionHeightMap;
	}
	
}
