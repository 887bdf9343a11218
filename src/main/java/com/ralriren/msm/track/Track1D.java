/*
 * Builds a one-dimensional track. A single row of collision heights is padded before and after,
 * copied into a two-row strip with added wall rows, and turned into batched triangle meshes, plus
 * boost-arrow meshes wherever the feature row holds runs of 255. reconstruct drives the build: it
 * keeps clones of the source maps, pads the live maps, fills the wall map and calls buildVertices,
 * then derives the lengths that the finish and lap-line positions use. Height lookups,
 * findGoodResetSpot and the collision structure all read the padded collision map. Challenge
 * descriptions become runtime challenges through reconstructChallenges, which initChallenges calls
 * before updateChallenges has anything to update. Both persistence forms store the cloned source
 * maps and rebuild through reconstruct.
 */
package com.ralriren.msm.track;

import com.jme.bounding.BoundingBox;
import com.jme.image.Texture;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.TriMesh;
import com.jme.scene.batch.TriangleBatch;
import com.jme.scene.state.AlphaState;
import com.jme.scene.state.LightState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;
import com.jme.util.geom.BufferUtils;
import com.ralriren.msm.gameobjects.BikeGameObject;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.physics.collision.Collision1DHeightMap;
import com.ralriren.msm.physics.collision.CollisionGrid;
import com.ralriren.msm.states.editor.challenge.IChallenge;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.physics.collision.CollisionStructure;
import com.ralriren.terrain.ImageHeightMap;
import com.ralriren.utils.math.Vector3d;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.logging.Logger;

public class Track1D extends Track implements Externalizable, Savable
{
    private static final long serialVersionUID = 2L;
	private static final Logger logger = Logger.getLogger(Track1D.class
			.getName());

	/** Height profile along the track, used for collision. */
	private ImageHeightMap collisionHeightMap;

	/** Marks features on the track such as boost arrows (value 255). */
	private ImageHeightMap featureMap;

	/**
	 * Clone of the height map passed to reconstruct, taken before any looping or padding;
	 * persistence writes it and getHash digests it.
	 */
	private ImageHeightMap originalHeightMap;
	/**
	 * Clone of the feature map, cut or padded in reconstruct to the height clone's width.
	 */
	private ImageHeightMap originalFeatureMap;
	/**
	 * Column of the padded collision map where the source data begins; -1 until reconstruct has
	 * run.
	 */
	private int originalHeightMapStartsAt = -1;

	/**
	 * Extra Z offset for rows past driveAreaBeginYIndex, recomputed by every buildVertices call;
	 * stays 0 when forceWidth is not positive.
	 */
	private float forceWidthAdder = 0;

	/**
	 * Added only to the last row's Z, on top of forceWidthAdder.
	 */
	private float lastRowAdder = 160f;

	private Collision1DHeightMap collisionStructure;

	/**
	 * Editor-side descriptions; these are what write persists and what reconstructChallenges turns
	 * into the runtime list below.
	 */
	private ArrayList<IChallenge> challengeDescriptions;
	private ArrayList<com.ralriren.msm.track.challenges.IChallenge> challenges;

	/**
	 * Row index of the mesh after which the rows lie beyond the actual driving
	 * part of the track and are pushed out by the forced width.
	 */
	private int driveAreaBeginYIndex = 0;

	/**
	 * Padding unit in columns: 7.5 world units over stepScale.x, so stepScale.x 0.5 gives 15, i.e.
	 * 90 columns before the track and 900 after.
	 */
	private int extendX;

	private float originalLength;

	/**
	 * Leaves all state empty; readExternal or read must fill it before the track is usable.
	 */
	public Track1D()
	{
		super("");
	}

	public Track1D(String name, ImageHeightMap collisionHeightMap,
			ImageHeightMap featureMap, Vector3f stepScale, Vector2f offset,
			int offsetAmount, Vector2f textureScale)
	{
		super(name);
		this.stepScale = stepScale;
		// This writes through to the caller's vector, since the field refers to the same object.
		stepScale.z = 0.7f;
		this.offset = offset;
		this.offsetAmount = offsetAmount;
		this.textureScale = textureScale;

		reconstruct(collisionHeightMap, featureMap);
	}

	public void reconstruct(ImageHeightMap collisionHeightMap,
			ImageHeightMap featureMap)
	{
		// A loop count of 1 skips looping.
		reconstruct(collisionHeightMap, featureMap, 1);
	}

	/**
	 * Builds and buffers the mesh...
	 *
	 * @param collisionHeightMap
	 * @param featureMap
	 * @param loopCount
	 *            The number of times to loop the track horizontally.
	 */
	public void reconstruct(ImageHeightMap collisionHeightMap,
			ImageHeightMap featureMap, int loopCount)
	{
		unlock();

		try
		{
			// The clones are taken first, so they keep the source width even though the passed
			// maps are looped and padded below.
			originalHeightMap = collisionHeightMap.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		try
		{
			originalFeatureMap = featureMap.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}

		// Aligns the feature clone to the height clone: heights 100 wide and features 90 wide
		// gives a difference of 10 and the feature clone is padded by 10; a negative difference
		// cuts it instead.
		int widthDifference = originalHeightMap.getXsize()
				- originalFeatureMap.getXsize();
		if (widthDifference > 0)
		{
			originalFeatureMap.extendHeightMap(0, widthDifference, 0, 0);
		}
		else if (widthDifference < 0)
		{
			originalFeatureMap.cutHeightMap(-widthDifference);
		}

		// Extend the map before and after the actual track.
		extendX = (int) (7.5f / stepScale.x);

		// The passed map objects themselves are looped and padded here and then kept as the live
		// maps, not the clones.
		if (loopCount > 1)
		{
			collisionHeightMap.loopHoriz(loopCount);
			featureMap.loopHoriz(loopCount);
		}

		// 6 * extendX columns go before the track and 60 * extendX after it; getFinishPosition and
		// getLapLinePosition rely on these exact multiples.
		collisionHeightMap.extendHeightMap(extendX * 6, extendX * 60, 0, 0, 0);
		featureMap.extendHeightMap(extendX * 6, extendX * 60, 0, 0);
		originalHeightMapStartsAt = extendX * 6;

		this.collisionHeightMap = collisionHeightMap;
		this.collisionHeightMap.setStepScale(stepScale);
		this.featureMap = featureMap;

		// Build the mesh map from two rows of the collision heights...
		ImageHeightMap wallMap = new ImageHeightMap();
		// Both rows sample the same column: i and i - xsize map to one index, so row 0 and row 1
		// hold identical heights.
		final int[] heights = new int[collisionHeightMap.getXsize() * 2];
		int counter = 0;
		for (int i = 0; i < heights.length; i++)
		{
			int sampleIndex = (i < collisionHeightMap.getXsize() ? i
					: i - collisionHeightMap.getXsize());
			heights[i] = collisionHeightMap.getHeightMap()[sampleIndex];
		}
		wallMap.setHeightData(heights, collisionHeightMap.getXsize(),
				2);
		int extendYPlusMinus = 10;
		// track ends out back
		wallMap.extendHeightMap(0, 0, 1, 1);
		// edge walls
		wallMap.extendHeightMap(0, 0, extendYPlusMinus,
				(int) (20 * 0.5f), 0);
		// With extendYPlusMinus at 10 this is 11; buildVertices pushes rows with index 12 and up
		// out by forceWidthAdder.
		driveAreaBeginYIndex = extendYPlusMinus + 1;

		forceWidth = 58;

		// Runs after the wall rows are added and overwrites the first row of the wall map.
		makeJaggedWallEdge(wallMap, 500);

		// buildVertices reads these fields, so they must be set before it is called.
		xsize = wallMap.getXsize();
		ysize = wallMap.getYsize();

		// The old mesh is detached before buildVertices reuses it and is reattached afterwards.
		if (mesh != null)
		{
			detachChild(mesh);
		}
		buildVertices(wallMap);

		attachChild(mesh);

		// actualLength spans the whole padded width. originalLength uses the clone's width, so
		// looping is not reflected in it: extendX 15, 200 source columns and stepScale.x 0.5 give
		// (90 + 200) * 0.5 = 145.
		actualWidth = forceWidth;
		actualLength = xsize * stepScale.x;
		// Only the leading extension is counted, not the trailing one.
		originalLength = (extendX * 6 + originalHeightMap.getXsize())
				* stepScale.x;


		// Bounds are recomputed only after the new mesh is attached.
		setModelBound(new BoundingBox());
		updateModelBound();

		updateWorldBound();
		updateWorldData(0);

		lock();
	}


	/**
	 * Rebuilds the runtime list from the descriptions on every call, dropping earlier objects;
	 * with no descriptions the existing list is left as it is.
	 */
	public void reconstructChallenges()
	{
		if (challengeDescriptions != null)
		{
			if (challenges == null)
			{
				challenges = new ArrayList<com.ralriren.msm.track.challenges.IChallenge>();
			}
			challenges.clear();
			for (int i = 0; i < challengeDescriptions.size(); i++)
			{
				challenges.add(challengeDescriptions.get(i).getChallenge());
			}
		}
	}

	public void initChallenges(GameState gameState, BikeGameObject playerBike)
	{
		// Rebuilding first means each init call receives new challenge objects.
		reconstructChallenges();

		if (challenges != null)
		{
			for (int i = 0; i < challenges.size(); i++)
			{
				challenges.get(i).init(gameState, this, playerBike);
			}
		}
	}

	/**
	 * One-shot callback: updateChallenges clears it after running it once.
	 */
	private Runnable allChallengesAchievedListener = null;

	public Runnable getAllChallengesAchievedListener()
	{
		return allChallengesAchievedListener;
	}

	public void setAllChallengesAchievedListener(
			Runnable allChallengesAchievedListener)
	{
		this.allChallengesAchievedListener = allChallengesAchievedListener;
	}

	/**
	 * Every challenge is updated on each call, including ones already achieved; an empty or null
	 * list skips the whole check, so the listener never fires.
	 */
	public void updateChallenges(float tpf)
	{
		if (challenges != null && challenges.size() > 0)
		{
			boolean allAchieved = true;
			for (int i = 0; i < challenges.size(); i++)
			{
				com.ralriren.msm.track.challenges.IChallenge challenge = challenges
						.get(i);
				challenge.update(tpf);
				if (!challenge.isAchieved())
				{
					allAchieved = false;
				}
			}
			if (allAchieved && getAllChallengesAchievedListener() != null)
			{
				getAllChallengesAchievedListener().run();
				// Clearing the listener stops it firing again on later frames where everything is
				// still achieved.
				setAllChallengesAchievedListener(null);
			}
		}
	}

	public Iterator<com.ralriren.msm.track.challenges.IChallenge> getChallengeIterator()
	{
		// Null until reconstructChallenges has built a list, so callers must check for it.
		if (challenges == null)
		{
			return (null);
		}
		else
		{
			return (challenges.iterator());
		}
	}

	public void setChallenges(IChallenge[] srcChallenges)
	{
		// A null array leaves the current descriptions untouched; otherwise they are replaced. The
		// runtime list is not rebuilt here.
		if (srcChallenges == null)
		{
			return;
		}
		if (challengeDescriptions == null)
		{
			challengeDescriptions = new ArrayList<IChallenge>();
		}
		challengeDescriptions.clear();
		for (IChallenge challenge : srcChallenges)
		{
			challengeDescriptions.add(challenge);
		}
	}

	public IChallenge[] getChallenges()
	{
		if (challengeDescriptions == null)
		{
			// Returns an empty array rather than null.
			return new IChallenge[0];
		}
		return (challengeDescriptions.toArray(new IChallenge[0]));
	}

	public IChallenge findChallenge(Class<? extends IChallenge> challengeClass)
	{
		if (challengeDescriptions == null)
		{
			return null;
		}
		for (int i = 0; i < challengeDescriptions.size(); i++)
		{
			// Returns the first match; isInstance also matches subclasses.
			if (challengeClass.isInstance(challengeDescriptions.get(i)))
			{
				return challengeDescriptions.get(i);
			}
		}
		return null;
	}


	public float getFinishPosition() {
		// Full length minus the trailing padding, plus 1: actualLength 600, extendX 15 and
		// stepScale.x 0.5 give 600 - 450 + 1 = 151.
		return actualLength - extendX * 60 * stepScale.x + 1f;
	}

	public float getLapLinePosition(int lap, int totalLaps)
	{
		// Splits the span from the end of the leading padding to the finish into totalLaps equal
		// parts. With a start of 45, a finish of 151 and 2 laps, lap 1 gives 53 + 45 = 98 and lap
		// 2 gives 151. A totalLaps of zero gives a non-finite float.
		return lap
				* ((getFinishPosition() - extendX * 6
						* stepScale.x) / totalLaps)
				+ extendX * 6 * stepScale.x;
	}

	protected void makeJaggedWallEdge(ImageHeightMap imageHeightMap, int magnitude)
	{
		int[] h = imageHeightMap.getHeightMap();
		int xsize = imageHeightMap.getXsize();
		// Seeding with the width gives the same row for the same width on every rebuild; each
		// entry lands in [0, magnitude * stepScale.y) and is truncated to int.
		Random rand = new Random(xsize);
		for (int x = 0; x < xsize; x++)
		{
			h[x] = (int) (rand.nextDouble() * magnitude * stepScale.y);
		}

	}

	@Override
	protected void buildVertices(ImageHeightMap imageHeightMap)
	{
		// The mesh is created once and its batches are cleared on every build; the arrow node is
		// reused the same way.
		if (mesh == null)
		{
			mesh = new TriMesh("Track1D:mesh");
		}
		mesh.clearBatches();

		if (boostArrowNode == null) {
			boostArrowNode = new Node(getName() + ":boostArrowNode");
		} else {
			boostArrowNode.detachAllChildren();
		}

		// Columns per batch, rounded up to even: batchLength 20 at stepScale.x 0.3 gives 66, and
		// at 0.5 gives 40.
		int batchLengthS = (int) (batchLength / stepScale.x);
		if (batchLengthS % 2 != 0)
		{
			batchLengthS++;
		}

		int[] h = imageHeightMap.getHeightMap();

		Vector3f vert = new Vector3f();

		int row = 0;

		forceWidthAdder = 0;
		if (forceWidth > 0)
		{
			// With ysize 24 and stepScale.z 0.7 this is 58 - 16.8 = 41.2.
			forceWidthAdder = forceWidth - ysize * stepScale.z;
		}

		// The offset is added to rather than set, so each build shifts it further;
		// buildTextureCoordinates adds to it as well.
		offset.x += (int) (offsetAmount * stepScale.x);
		offset.y += (int) (offsetAmount * stepScale.z);

		float scaleX = textureScale.x;
		float scaleZ = textureScale.y;
		if (forceTextureRepeatAlongWidth > 0)
		{
			scaleZ = ysize / forceTextureRepeatAlongWidth;
		}

		// Takes xsize / batchLengthS + 1 batches: xsize 1000 and 40 columns give 26. The last one
		// reaches only column 999 and is removed further down.
		for (int batchNum = 0; batchNum < xsize / batchLengthS + 1; batchNum++)
		{
			TriangleBatch batch = null;
			if (batchNum >= mesh.getBatchCount())
			{
				batch = new TriangleBatch();
				mesh.addBatch(batch);
			}
			else
			{
				batch = mesh.getBatch(batchNum);
			}
			// These are upper bounds that the vertex-count reset below corrects. Batch 0 starts at
			// column 0, while later batches also take one column before and two after their range,
			// so their edges overlap their neighbours.
			if (batchNum == 0)
			{
				batch.setVertexCount((batchLengthS + 2) * ysize);
			}
			else if (batchNum + 1 < xsize / batchLengthS + 1)
			{
				batch.setVertexCount((batchLengthS + 3) * ysize);
			}
			else
			{
				batch.setVertexCount(((xsize % batchLengthS) + 1) * ysize);
			}

			batch.setVertexBuffer(BufferUtils.createVector3Buffer(
					batch.getVertexBuffer(), batch.getVertexCount()));

			FloatBuffer vertBuff = batch.getVertexBuffer();

			vertBuff.clear();

			FloatBuffer textBuff = BufferUtils.createVector2Buffer(
					(FloatBuffer) batch
					.getTextureBuffers().get(0), batch.getVertexCount());
			batch.getTextureBuffers().set(0, textBuff);

			textBuff.clear();

			int vertIndex = 0;

			// Set vertices for tri-strips...
			for (int x = batchNum * batchLengthS - 1; x < (batchNum + 1)
					* batchLengthS + 2; x++)
			{
				// Columns outside the map are skipped, so the first and last batches hold fewer
				// columns than the loop range.
				if (x < 0)
				{
					continue;
				}
				if (x >= xsize)
				{
					break;
				}
				for (int z = 0; z < ysize; z++)
				{
					int indexXStartZ = z * xsize;
					// Rows up to driveAreaBeginYIndex keep their plain Z; rows beyond it are
					// pushed out to give the forced width.
					if (z > driveAreaBeginYIndex)
					{
						if (z == ysize - 1)
						{
							vert.set(x * stepScale.x, h[x + indexXStartZ]
									* stepScale.y, z * stepScale.z
									+ forceWidthAdder + lastRowAdder);
						}
						else
						{
							vert.set(x * stepScale.x, h[x + indexXStartZ]
									* stepScale.y, z * stepScale.z
									+ forceWidthAdder);
						}
					}
					else
					{
						vert.set(x * stepScale.x, h[x + indexXStartZ]
								* stepScale.y, z * stepScale.z);
					}
					vertBuff.put(vert.x).put(vert.y).put(vert.z);
					// U is scaled by scaleX * 20 and V by scaleZ, both after adding the
					// accumulated offset.
					textBuff.put((vert.x + offset.x) / (scaleX * 20f)).put(
							(vert.z + offset.y) / scaleZ);
					vertIndex++;
				}
			}

			vertBuff.flip();
			textBuff.flip();

			// Resets the count to what was actually written, since the last batch can stop at
			// xsize.
			batch.setVertexCount(vertBuff.limit() / 3);

			// Despite its name, this is the number of columns written, with ysize vertices per
			// column stored column by column.
			int zSize = vertBuff.limit() / (3 * ysize);
			int firstVert = -1;
			// Quads run from global column batchNum * batchLengthS to the one before the next
			// batch's start, so neighbouring batches join with no gap or double strip. Skipping
			// the first column in later batches and the trailing two columns in every batch is
			// what achieves this.
			if (batchNum == 0)
			{
				firstVert = 0;
				batch.setTriangleQuantity(((ysize) - 1) * (zSize - 2) * 2);
			}
			else
			{
				firstVert = ysize;
				batch.setTriangleQuantity(((ysize) - 1) * (zSize - 3) * 2);
			}
			// A negative count means fewer than three columns were written (fewer than two in
			// batch 0). The 1000-column example ends with a single column and a count of -2 *
			// (ysize - 1), so that batch is dropped and the loop ends.
			if ((batch.getTriangleCount()) * 3 < 0)
			{
				mesh.removeBatch(batch);
				break;
			}
			else
			{
				batch.setIndexBuffer(BufferUtils.createIntBuffer(batch
						.getIndexBuffer(), (batch.getTriangleCount()) * 3));

				// Build tri-strips...
				IntBuffer indexBuff = batch.getIndexBuffer();

				for (int index = firstVert; index < ysize * (zSize - 2); index++)
				{
					// The last row of each column has no row above it to form a quad. Otherwise
					// index + ysize is the same row in the next column, and the two triangles are
					// (index, index+1+ysize, index+ysize) and (index, index+1, index+1+ysize).
					if ((index + 1) % ysize != 0)
					{
						indexBuff.put(index);
						indexBuff.put(index + 1 + ysize);
						indexBuff.put(index + ysize);
						indexBuff.put(index);
						indexBuff.put(index + 1);
						indexBuff.put(index + 1 + ysize);
					}
				}
				indexBuff.flip();
			}
			FloatBuffer normBuff = BufferUtils.createVector3Buffer(batch
					.getNormalBuffer(), batch.getVertexCount());

			// Normals use only this batch's vertices; the overlap columns supply the neighbours
			// for the edge columns.
			buildNormals(batch.getVertexBuffer(), normBuff, zSize);
			batch.setNormalBuffer(normBuff);

			batch.setModelBound(new BoundingBox());
			batch.updateModelBound();
		}

        int count = 0;
        ArrayList <CollisionGrid> grids = new ArrayList<CollisionGrid>();
		for (int i = 0; i < xsize; i++) {
			// The feature row here is the padded live map, so column i lines up with the padded
			// collision map passed to makeBoostArrow.
			final int value = (i < featureMap.getXsize() ? featureMap.getTrueHeightAtPoint(i, 0) : 0);
			if (value == 255) {
				// how many more boost cells are there in a row?
				// next x pos, peek to see if it is also a boost cell
				int x = i;
				int countLength = 1;
				while (x + countLength < featureMap.getXsize()) {
					if (featureMap.getTrueHeightAtPoint(x + countLength, 0) != 255) {
						break;
					} else {
						countLength++;
					}
				}
				// A single 255 cell makes no arrow. For 255 in columns 100 to 104, countLength is
				// 5 and one arrow spans those columns; the jump plus the loop's increment then
				// skips column 105, which cannot be 255.
				if (countLength > 1) {
                    final TriMesh boostArrow = makeBoostArrow(collisionHeightMap, i, stepScale, actualWidth * 0.9f, countLength);
					boostArrowNode.attachChild(boostArrow);
                    grids.add(new CollisionGrid(boostArrow, 2, countLength));
                    i += countLength;
				}
			}
		}
        otherMeshes.attachChild(boostArrowNode);
        // Uses alpha testing against reference 0.9 with blending off, and lighting is turned off
        // for the arrows.
        AlphaState as = DisplaySystem.getDisplaySystem().getRenderer().createAlphaState();
        as.setBlendEnabled(false);
        as.setTestEnabled(true);
        as.setTestFunction(6);
        as.setReference(0.9f);
		boostArrowNode.setRenderState(as);
		boostArrowNode.setLightCombineMode(LightState.OFF);
		// Replaced on every build, with one grid per arrow in the same order the arrows were
		// attached.
		collisionGrids = grids.toArray(new CollisionGrid[0]);
	}

	protected TriMesh makeBoostArrow(ImageHeightMap heightMap, int xPos, Vector3f stepScale, float width, int length) {
		// Width 52.2 (0.9 of 58) gives an inset of 2.61; the left edge sits at Z 6.61 and the
		// right edge at 6.61 + 44.2 = 50.81. Each edge is 0.08 above the column's track height.
		float offset = width * 0.05f;
		float uStep = 8f;
		float vLength = width - uStep;
		float extraHeight = .08f;
		if (vLength <= 0.001f) {
			vLength = 0.5f;
		}
		// Two vertices per column and two triangles per pair of neighbouring columns, so length 5
		// gives 10 vertices and 8 triangles.
		int vertCount = 2 * length;
		int trisCount = vertCount - 2;
		FloatBuffer vertBuff = BufferUtils.createVector3Buffer(vertCount);
		FloatBuffer textBuff = BufferUtils.createVector2Buffer(vertCount);
		IntBuffer triBuff = BufferUtils.createIntBuffer(trisCount * 3);
		Vector3f left = new Vector3f();
		Vector3f right = new Vector3f();

		int index = 0;
		float texCoordU = 0;
		// U advances 0.5 per column; starting at 0.5 for even lengths shifts where the texture
		// repeat falls. V is 1 on the left edge and 0 on the right.
		if (length % 2 == 0) {
			texCoordU = 0.5f;
		}
		for (int x = xPos; x < xPos + length; x++) {
			float u = offset;
			// This body runs once, with strip 0 only.
			for (float strip = 0; strip < 1; strip += 1) {
				u += uStep / 2f;
				// X is local to xPos; the mesh translation below places it at xPos * stepScale.x,
				// while heights use absolute columns.
				left.set((x - xPos)
						* stepScale.x, heightMap
						.getTrueHeightAtPoint(x, 0)
						* stepScale.y + extraHeight, u);
				u += vLength;
				right
						.set((x - xPos)
								* stepScale.x, heightMap
								.getTrueHeightAtPoint(x, 0)
								* stepScale.y + extraHeight,
								u);
				u += uStep / 2f;
				BufferUtils.setInBuffer(left, vertBuff, index);
				BufferUtils.setInBuffer(right, vertBuff, index + 1);
				// Triangles start from the second column and link the current pair to the previous
				// pair at index - 2.
				if (x > xPos) {
					int i = index - 2;
					triBuff.put(index + 1).put(index).put(i + 1);
					triBuff.put(i).put(i + 1).put(index);
				}
				textBuff.put(texCoordU).put(1);
				textBuff.put(texCoordU).put(0);
				texCoordU += 0.5f;
				index += 2;
			}
		}
		TriMesh mesh = new TriMesh("boostArrowMesh");
		mesh.setLocalTranslation(xPos * stepScale.x, 0, 0);
		TriangleBatch triangleBatch = mesh.getBatch(0);
		triangleBatch.setVertexBuffer(vertBuff);
		triangleBatch.setIndexBuffer(triBuff);
		triangleBatch.setTextureBuffer(textBuff, 0);
		computeNormals(triangleBatch);
		triangleBatch.setModelBound(new BoundingBox());
		triangleBatch.updateModelBound();
		try {
			// If loading throws an IOException, the arrow is still returned but has no texture
			// state.
			Texture texture = (Texture) ResourceManager.getInstance().load("texture", "boost", null);
			texture.setWrap(Texture.WM_WRAP_S_WRAP_T);
			TextureState state = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
			state.setTexture(texture);
			triangleBatch.setRenderState(state);
			triangleBatch.updateRenderState();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mesh.updateRenderState();
		return mesh;
	}

	@Override
	protected void buildTextureCoordinates(TriangleBatch batch)
	{
		// Rebuilds UVs from the vertex buffer, reading X for U, skipping Y and reading Z for V;
		// the offset shift accumulates here too.
		offset.x += (int) (offsetAmount * stepScale.x);
		offset.y += (int) (offsetAmount * stepScale.z);
		FloatBuffer texBuff = BufferUtils.createVector2Buffer(
				(FloatBuffer) batch
				.getTextureBuffers().get(0), batch.getVertexCount());
		batch.getTextureBuffers().set(0, texBuff);

		texBuff.clear();

		float scaleX = textureScale.x;
		float scaleZ = textureScale.y;
		if (forceTextureRepeatAlongWidth > 0)
		{
			scaleZ = ysize / forceTextureRepeatAlongWidth;
		}

		batch.getVertexBuffer().rewind();
		for (int i = 0; i < batch.getVertexCount(); i++)
		{
			texBuff.put((batch.getVertexBuffer().get() + offset.x)
					/ (stepScale.x * scaleX));
			batch.getVertexBuffer().get();
			texBuff.put((batch.getVertexBuffer().get() + offset.y)
					/ ((stepScale.z + forceWidthAdder) * scaleZ));
		}
	}

	@Override
	protected void buildNormals(FloatBuffer vertBuff, FloatBuffer normBuff,
			int zSize)
	{
		// Each vertex takes two neighbours: normally the next column (index + ysize) and the next
		// row (index + 1). Cases without those neighbours use the previous ones instead.
		vertBuff.rewind();
		normBuff.rewind();

		Vector3f adj = new Vector3f();
		Vector3f adj2 = new Vector3f();
		Vector3f center = new Vector3f();
		Vector3f norm = new Vector3f();
		int adjIndex = 0;
		int adjIndex2 = 0;
		int index = 0;
		for (int x = 0; x < zSize; x++)
		{
			for (int y = 0; y < ysize; y++)
			{
				if (y == ysize / 2 || y == ysize / 2 + 1)
				{
				}

				// Swapping operand order, or using both previous neighbours, keeps the cross
				// product's sign the same, so every normal faces the same side.
				if (y == ysize - 1)
				{
					if (x == zSize - 1)
					{
						adjIndex = index - ysize;
						adjIndex2 = index - 1;
					}
					else
					{
						adjIndex = index - 1;
						adjIndex2 = index + ysize;
					}
				}
				else if (x == zSize - 1)
				{
					adjIndex = index - ysize;
					adjIndex2 = index - 1;
				}
				else
				{
					adjIndex = index + ysize;
					adjIndex2 = index + 1;
				}

				BufferUtils.populateFromBuffer(center, vertBuff, index);
				BufferUtils.populateFromBuffer(adj, vertBuff, adjIndex);
				BufferUtils.populateFromBuffer(adj2, vertBuff, adjIndex2);
				// The cross product is negated and then normalised; degenerate neighbours would
				// make this zero-length.
				norm
						.set(adj)
						.subtractLocal(center).crossLocal(
								adj2.subtractLocal(center)).multLocal(-1f)
								.normalizeLocal();

				BufferUtils.setInBuffer(norm, normBuff, index);

				index++;
			}
		}
		// Setting the position to the written count before flip makes the limit exactly index * 3.
		normBuff.position(index * 3);
		normBuff.flip();
	}

	public Track1D(String id, ImageHeightMap imageHeightMap)
	{
		// This path does not run reconstruct, so no mesh or padded maps are built.
		super(id, imageHeightMap);
	}

	@Override
	public CollisionStructure constructCollisionStructure()
	{
		// Wraps the padded collision map and keeps the result so the no-argument reconstruct call
		// can reuse it.
		collisionStructure = new Collision1DHeightMap(collisionHeightMap);
		collisionStructure.init();
		return (collisionStructure);
	}

	public CollisionStructure reconstructCollisionStructure()
	{
		return (reconstructCollisionStructure(collisionStructure));
	}

	public CollisionStructure reconstructCollisionStructure(
			CollisionStructure tempCollisionStructure)
	{
		// Any structure that is not a Collision1DHeightMap is replaced by a new one. A matching
		// one is pointed at the current map and stepScale and initialised again.
		if (tempCollisionStructure == null
				|| !(tempCollisionStructure instanceof Collision1DHeightMap))
		{
			constructCollisionStructure();
			return (collisionStructure);
		}
		else
		{
			Collision1DHeightMap heightMapStructure = (Collision1DHeightMap) tempCollisionStructure;
			heightMapStructure.setHmap(collisionHeightMap);
			heightMapStructure.setStepScale(stepScale);
			heightMapStructure.init();
		}
		return (tempCollisionStructure);
	}

	/**
	 * Height of a single heightmap column.
	 *
	 * @param xPos
	 *            column index in the collision heightmap.
	 * @return The height in world units, or 0 outside the track.
	 */
	public double getHeightAt(int xPos)
	{
		// The bound is the inherited getXsize(), not the collision map's own width.
		if (xPos < getXsize() && xPos >= 0)
		{
			return collisionHeightMap.getTrueHeightAtPoint(xPos, 0) * stepScale.y;
		}
		else
		{
			// otherwise... default to zero...
			return 0;
		}
	}


	/**
	 * For these purposes, a Track1D only has values in X. We also return the Y
	 * between heightmap points. This yields a more useful result.
	 *
	 * @param xPos
	 *            position along the track in world units, along X.
	 * @return The height in world instead of heightmap units.
	 */
	public double getInterpolatedHeightAt(double xPos)
	{
		double retValue = 0;
		// Returns 0 within one step of the end, which keeps xIndex2 inside the map.
		if (xPos + stepScale.x >= actualLength)
		{
			return 0;
		}
		int xIndex1 = getColumn(xPos);
		int xIndex2 = xIndex1 + 1;
		if (xIndex1 >= 0 && xIndex2 <= xsize)
		{
			// With stepScale.x 0.5 and xPos 10.2, column 20 has a fraction of 0.4, so the result
			// is h20 + 0.4 * (h21 - h20). A small negative xPos truncates to column 0 and gives a
			// negative fraction.
			double xFraction = (xPos - (xIndex1 * stepScale.x))
					/ stepScale.x;
			double height1 = collisionHeightMap.getTrueHeightAtPoint(xIndex1, 0) * stepScale.y;
			double height2 = collisionHeightMap.getTrueHeightAtPoint(xIndex2, 0) * stepScale.y;
			retValue = height1
					+ ((height2 - height1) * xFraction);
		}
		else
		{
			// otherwise... default to zero...
			retValue = 0;
		}
		return retValue;
	}

	public int getColumn(double worldX) {
		// Truncates toward zero; getXPosition maps a column back to its left edge.
		return (int) (worldX / stepScale.x);
	}

	public double getXPosition(int column) {
		return stepScale.x * column;
	}

	public ImageHeightMap getOriginalHeightMap()
	{
		return originalHeightMap;
	}

	public int getOriginalHeightMapStartsAt() {
		return originalHeightMapStartsAt;
	}

	public ImageHeightMap getOriginalFeatureMap()
	{
		return originalFeatureMap;
	}

	public int getHeightMapNumberOfColumns()
	{
		// This is the padded width, including looping and both paddings.
		return collisionHeightMap.getXsize();
	}

	/**
	 * @param xPos
	 *            Starting point to look ahead from.
	 * @param windowSize
	 *            Size of surface to look for corresponding to the size of your
	 *            character making contact.
	 * @param slopeLimit
	 *            The maximum difference in elevation within the "flat" area
	 * @param resultVector
	 * @return result of search.
	 */
	public Vector3d findGoodResetSpot(double xPos,
			double windowSize, double slopeLimit, Vector3d resultVector)
	{
		// Negative positions are clamped to column 0; the scan then starts one column past this
		// one.
		int actualXPos = (int) (xPos / stepScale.x);
		if (actualXPos < 0)
		{
			actualXPos = 0;
		}
		if (resultVector == null)
		{
			resultVector = new Vector3d();
		}
		int outputXPos = -1;
		// Needs answerCount consecutive steps that each change height by at most slopeLimit /
		// answerCount. For windowSize 2, stepScale.x 0.5 and slopeLimit 0.5, that is 5 steps of no
		// more than 0.1 each.
		int answerCount = (int) (windowSize / stepScale.x) + 1;
		int currentXPos = actualXPos + 1;
		int currentAnswerCount = 0;
		double maxHeight = -1000000;

		double y = 0;
		double lastYPos = actualXPos < collisionHeightMap.getXsize() ? collisionHeightMap
				.getTrueHeightAtPoint(actualXPos, 0) * stepScale.y
				: 0;
		double requiredSlopeLimitPerCount = slopeLimit / answerCount;
		while (currentXPos < collisionHeightMap.getXsize())
		{
			int indexToLookAt = (currentXPos);
			y = collisionHeightMap.getTrueHeightAtPoint(indexToLookAt, 0) * stepScale.y;
			// A steep step restarts the run and its maximum; lastYPos still moves to this column,
			// so the next run is measured from here.
			if (Math.abs(y - lastYPos) > requiredSlopeLimitPerCount)
			{
				currentAnswerCount = 0;
				maxHeight = -1000000;
			}
			else
			{
				currentAnswerCount++;
				if (getHeightAt(indexToLookAt) > maxHeight)
				{
					maxHeight = getHeightAt(indexToLookAt);
				}
				// The result is the column that completes the run (its far end) together with the
				// run's highest height.
				if (currentAnswerCount >= answerCount)
				{
					outputXPos = currentXPos;
					break;
				}
			}
			currentXPos++;
			lastYPos = y;
		}
		// When no run is found before the map ends, the result falls back to the start column and
		// its height.
		if (outputXPos == -1)
		{
			outputXPos = actualXPos;
			maxHeight = getHeightAt(actualXPos);
		}

		resultVector.x = outputXPos * stepScale.x;
		resultVector.y = maxHeight;
		return (resultVector);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Field order must match readExternal exactly; this form does not include challenges.
		out.writeObject(this.getName());
		out.writeObject(stepScale);
		out.writeObject(offset);
		out.writeInt(offsetAmount);
		out.writeObject(textureScale);
		out.writeObject(originalHeightMap);
		out.writeObject(originalFeatureMap);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
	ClassNotFoundException {
		// Reading finishes by rebuilding through reconstruct from the stored cloned maps, with a
		// loop count of 1.
		this.setName((String) in.readObject());
		stepScale = (Vector3f) in.readObject();
		offset = (Vector2f) in.readObject();
		offsetAmount = in.readInt();
		textureScale = (Vector2f) in.readObject();
		reconstruct((ImageHeightMap) in.readObject(),
				(ImageHeightMap) in.readObject());
	}

	public ImageHeightMap getCollisionHeightMap() {
		return collisionHeightMap;
	}

	public float getOriginalLength() {
		return originalLength;
	}

    @Override
    public Class getClassTag() {
		return (this.getClass());
	}

	/**
	 * Written by write; on read, a mismatch only logs a warning, and the stored version picks the
	 * branch.
	 */
	private int version = 1;

	@Override
	public void read(JMEImporter e) throws IOException {
		InputCapsule cap = e.getCapsule(this);
		int packedVersion = cap.readInt("version", 0);
		if (packedVersion != version) {
			logger.warning("Loading a different version of " + getClassTag()
					+ ". Version on file: " + packedVersion
					+ " current version: " + version);
		}
		read(packedVersion, cap);
	}

	private void read(int version, InputCapsule cap) throws IOException {
		switch (version) {
		case 1:
			setName(cap.readString("name", "noname"));
			stepScale = (Vector3f)cap.readSavable("stepScale", null);
			offset = (Vector2f)cap.readSavable("offset", null);
			offsetAmount = cap.readInt("offsetAmount", 0);
			textureScale = (Vector2f)cap.readSavable("textureScale", null);
			challengeDescriptions = cap.readSavableArrayList(
					"challengeDescriptions", null);
			// The maps are read and the geometry rebuilt only when the display system exists,
			// since building needs its renderer. Otherwise the track is left without a mesh.
			if (DisplaySystem.getDisplaySystem().isCreated()) {
				reconstruct((ImageHeightMap) cap.readSavable(
						"originalHeightMap", null),
						(ImageHeightMap) cap.readSavable(
								"originalFeatureMap", null));
			}
			break;
		default:
			// Any stored version other than 1 fails the load.
			throw new IOException("Do not know how to load version " + version
					+ " of " + getClassTag());
		}
	}

	@Override
	public void write(JMEExporter e) throws IOException {
		OutputCapsule cap = e.getCapsule(this);
		cap.write(version, "version", 0);
		cap.write(getName(), "name", "noname");
		cap.write(stepScale, "stepScale", null);
		cap.write(offset, "offset", null);
		cap.write(offsetAmount, "offsetAmount", 0);
		cap.write(textureScale, "textureScale", null);
		cap.write(originalHeightMap, "originalHeightMap", null);
		cap.write(originalFeatureMap, "originalFeatureMap", null);
		// Unlike writeExternal, this form also keeps the challenge descriptions.
		cap.writeSavableArrayList(challengeDescriptions, "challengeDescriptions",
				null);
	}

    private CollisionGrid[] collisionGrids;

    public CollisionGrid[] getBoostArrowCollisionGrids() {
        return collisionGrids;
    }

    public String getHash() {
        // Each value takes two bytes, its lowest byte and its highest byte (from reverseBytes), so
        // 300 is stored as 0x2C, 0x00. Height values come first, then feature values.
        byte[] b = new byte[getOriginalHeightMap().getHeightMap().length * 2 +
                getOriginalFeatureMap().getHeightMap().length * 2];
        for (int i=0; i<getOriginalHeightMap().getHeightMap().length; i++) {
            b[i * 2 + 0] = (byte)getOriginalHeightMap().getHeightMap()[i];
            b[i * 2 + 1] = (byte)Integer.reverseBytes(getOriginalHeightMap().getHeightMap()[i]);
        }
        for (int i=getOriginalHeightMap().getHeightMap().length; i<getOriginalHeightMap().getHeightMap().length + getOriginalFeatureMap().getHeightMap().length; i++) {
            b[i * 2 + 0] = (byte)getOriginalFeatureMap().getHeightMap()[i - getOriginalHeightMap().getHeightMap().length];
            b[i * 2 + 1] = (byte)Integer.reverseBytes(getOriginalFeatureMap().getHeightMap()[i - getOriginalHeightMap().getHeightMap().length]);
        }
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(b);
            b = m.digest();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is missing, the raw packed bytes stay in b, and their first 32 form the
            // string instead.
            logger.severe("Could not compute hash due to " + e);
        }
        String s = "";
        for (int i=0; i<Math.min(32, b.length); i++) {
            // Bytes are sign-extended before hex conversion, so a negative byte gives eight
            // characters and one under 16 gives a single character. Hashes are only comparable
            // with others made here.
            s += Integer.toHexString(b[i]);
        }
        return s;
    }
}
