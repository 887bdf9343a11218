/*
 * Builds a height-map-driven track surface as a jME scene node. The public constructor pads the
 * height map, then buildVertices cuts it along X into TriangleBatch strips of about batchLength
 * units, each with its own vertex, index, texture-coordinate and normal buffers, all added to one
 * TriMesh. Z coordinates are stretched so the surface spans forceWidth. Texture coordinates and
 * normals are read back from each finished vertex buffer, so they must be built after it.
 * selfShadow then turns the normals of occluded vertices downward by testing segments against a
 * CollisionGrid, which constructCollisionStructure builds from the same mesh.
 */
package com.ralriren.msm.track;

import com.jme.bounding.BoundingBox;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.TriMesh;
import com.jme.scene.batch.TriangleBatch;
import com.jme.util.geom.BufferUtils;
import com.ralriren.msm.physics.collision.CollisionGrid;
import com.ralriren.physics.collision.CollisionStructure;
import com.ralriren.physics.collision.IntersectionResult;
import com.ralriren.terrain.ImageHeightMap;
import com.ralriren.utils.math.Vector3d;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Track extends Node
{
	/** Scale factor of heightmap. x and z are the size of one cell, y scales the height values.*/
	protected Vector3f stepScale;
	/** Number of heightmap (track mesh) vertices in x and y directions */
	protected int xsize, ysize;
	/** Texture offset of mesh (only for texture coordinate computation)*/
	protected Vector2f offset;
	/** Texture scale of mesh (only for texture coordinate computation)*/	
	protected Vector2f textureScale;
	/** Number of texture coordinates shift (only for texture coordinate computation)*/
	protected int offsetAmount;
	/** if >0, width of the mesh is set to the given value (only for mesh vertex buffer computation) */
	protected float forceWidth = 58;
	/** scales the z coordinates of the mesh so that it gets the forced width (only for mesh vertex buffer computation)*/
	protected float forceWidthScaler = 1.2f;
	/** number of texture repetitions along Z mesh axis (only for texture coordinate computation)*/
	protected float forceTextureRepeatAlongWidth  = 1;	
	/** length in model distance units along X direction covered by one mesh batch */
	protected float batchLength = 60; 

	/**
	 * Stays null when the banner fence cannot be created, so readers must allow for a missing
	 * fence.
	 */
	protected Fence fence;
	protected FinishLine finishLine;
	protected TriMesh mesh;
	protected Node otherMeshes;
	
	protected Node boostArrowNode;
	
	/** real width of track constructed */
    protected float actualWidth = 0;
    /** real length of track constructed */
    protected float actualLength = 0;
    
    /** Node of non-receivers of shadow */
	protected Node notShadowedNode;
    
    /**
     * Only creates the two helper nodes; stepScale, offset, textureScale and the mesh stay null
     * until the public constructor sets them.
     */
    protected Track(String name)
    {
        super( name );
        otherMeshes = new Node( getName() + ":otherMeshes" );
        notShadowedNode = new Node( getName() + ":notShadowed" );
    }

    public Track( String name, ImageHeightMap map, Vector3f stepScale, Vector2f offset, int offsetAmount, Vector2f textureScale )
    {
        this( name );
        this.stepScale = stepScale;
        this.offset = offset;
        this.offsetAmount = offsetAmount;
        this.textureScale = textureScale;

        // The padding is a 2.5-unit margin turned into whole cells; with the default step scale
        // (1.3, 0.02, 1.0) pad1 = 2 and pad2 = (int)1.92 = 1.
        int pad1 = (int)(2.5f/stepScale.z);
        int pad2 = (int)(2.5f/stepScale.x);

        // The map is grown before xsize and ysize are read, so both sizes and every mesh
        // coordinate include the padding.
        map.extendHeightMap(pad2, pad2, pad1, pad1, 0);
        map.extendHeightMap(pad2 * 6, pad2 * 60, 0, 0, 0);
        xsize = map.getXsize();
        ysize = map.getYsize();
        buildVertices(map);

        // Reported width is forceWidth because buildVertices rescales Z toward it; length counts
        // every padded column at stepScale.x each.
        actualWidth = forceWidth;
        actualLength = xsize * stepScale.x;

        // create the fence along the track
        try {
            fence = new RandomBannerFence( new Vector3f(), xsize * stepScale.x, 3 );
            notShadowedNode.attachChild( fence );
        }
        catch (IOException e) {
            fence = null;
        }

        attachChild( mesh );
    }

    public Track( String name, ImageHeightMap map )
    {
        // Defaults are 1.3 units per cell along X, 0.02 per height unit, 1.0 along Z, no texture
        // offset, and a texture scale of 10.
        this( name, map, new Vector3f( 1.3f, 0.02f, 1.0f ), new Vector2f( ), 0, new Vector2f( 10, 10 ) );
    }

    protected void buildVertices( ImageHeightMap map )
    {
        mesh = new TriMesh( getName() + ":mesh" );
        mesh.clearBatches();
        //number of grid steps along X per batch:
        int nr_batch_elems = (int)(batchLength / stepScale.x);
        if (nr_batch_elems%2 != 0) nr_batch_elems += 1;
        TriangleBatch batch;
        Vector3f v3f=new Vector3f();

        int[] heightMap=map.getHeightMap();

        int vertex1_id, vertex2_id, vertex3_id, vertex4_id;
        int ix, iy;

        // The scaler maps ysize rows onto forceWidth; for ysize 30 and stepScale.z 1 it is 58/30 ≈
        // 1.933, so the last row (iy 29) sits at z ≈ 56.07.
        forceWidthScaler = 1;
        if (forceWidth > 0)
        {
            forceWidthScaler = forceWidth/(ysize * stepScale.z);
        }

        // Batch i triangulates the cells starting at columns i*n .. i*n+n-1, where n is
        // nr_batch_elems. It stores one extra column before and two after that range, clipped to
        // the map.
        for (int i = 0; i < xsize/nr_batch_elems+1; i++)
        {
            batch = new TriangleBatch();
            //vertices:
            if (i == 0)
                batch.setVertexCount((nr_batch_elems+2) * ysize);
            else
            if (i+1 < xsize/nr_batch_elems+1)
                batch.setVertexCount((nr_batch_elems+3) * ysize);
            else
                batch.setVertexCount(((xsize%nr_batch_elems)+1) * ysize);
            // Vertex counts are first estimates: n+2 columns for the first batch, n+3 for middle
            // ones, and the remaining columns plus one for the last. The real count is taken from
            // the buffer after filling.
            batch.setVertexBuffer(BufferUtils.createVector3Buffer(batch.getVertexBuffer(),batch.getVertexCount()));

            FloatBuffer vBuff=batch.getVertexBuffer();
            vBuff.rewind();
            int v_counter=0;
            // Vertices are stored column by column, ysize per column, so the vertex at batch
            // column c and row iy has index c*ysize+iy, while the height map is indexed
            // ix+iy*xsize.
            for (ix = i * nr_batch_elems - 1; ix < (i+1) * nr_batch_elems+2; ix++)
            {
                if (ix < 0) continue;
                if (ix >= xsize) break;
                for (iy = 0; iy < ysize; iy++)
                {
                    vertex1_id = ix+iy*xsize;
                    v3f.set((float)ix * stepScale.x, ((float)heightMap[vertex1_id]) * stepScale.y, (float)iy * stepScale.z * forceWidthScaler);//width of the road
                   vBuff.put(v3f.x).put(v3f.y).put(v3f.z);
                   v_counter++;
                }
            }
            vBuff.flip();
            System.out.println(batch.getVertexCount());
            System.out.println(vBuff.limit()/3);
            batch.setVertexCount(vBuff.limit()/3);
            //track triangle indices
            int x_counter = vBuff.limit()/(3 * ysize);
            // A later batch with fewer than three columns has no quad to triangulate and is
            // skipped, so it never reaches the mesh.
            if (i > 0 && x_counter < 3) continue;
            int indices_start;
            // The first batch starts at its column 0. Later ones skip column 0, the leading
            // overlap column, so the strips join without duplicate triangles: batch 0 ends with
            // the quad on columns n-1..n and batch 1 starts at column n.
            if (i == 0)
            {
                indices_start = 0;
                batch.setTriangleQuantity((ysize - 1) * (x_counter-2) * 2);
            }
            else
            {
                indices_start = ysize;
                batch.setTriangleQuantity((ysize - 1) * (x_counter-3) * 2);
            }

            batch.setIndexBuffer(BufferUtils.createIntBuffer(batch.getTriangleCount()*3));
            IntBuffer iBuff=batch.getIndexBuffer();

            // Each idx is the lower-left vertex of a quad joining column c and c+1; the final
            // column is left out of the triangles but still feeds buildNormals.
            for (int idx = indices_start; idx < ysize * (x_counter-2); idx++)
            {
                // The last row of a column has no idx+1 in the same column, so no quad starts
                // there.
                if ((idx + 1)%ysize == 0) continue;
                vertex1_id = idx;
                // Each quad becomes the triangles (idx, idx+1+ysize, idx+ysize) and (idx, idx+1,
                // idx+1+ysize), with the same winding for both.
                vertex2_id = idx + 1 + ysize;
                vertex3_id = idx + ysize;
                vertex4_id = idx + 1;

                iBuff.put(vertex1_id);
                iBuff.put(vertex2_id);
                iBuff.put(vertex3_id);
                iBuff.put(vertex1_id).put(vertex4_id).put(vertex2_id);
            }
            iBuff.flip();
            System.out.println(batch.getTriangleCount());
            System.out.println(iBuff.limit()/3);
            // Runs after the index buffer is done and reads the vertex buffer again from its
            // start, so the vertex data must be final here.
            buildTextureCoordinates(batch);
            FloatBuffer normals=BufferUtils.createVector3Buffer(batch.getVertexCount());
            // x_counter columns times ysize rows must equal the batch vertex count, because
            // buildNormals walks that grid.
            buildNormals(batch.getVertexBuffer(), normals, x_counter);
            System.out.println(batch.getVertexCount());
            System.out.println(normals.limit()/3);
            batch.setNormalBuffer(normals);

            mesh.addBatch(batch);
            batch.setModelBound(new BoundingBox());
            batch.updateModelBound();
        }

        setModelBound(new BoundingBox());
        updateModelBound();
        updateWorldBound();
        setLocks(0);
    }

    protected void buildTextureCoordinates( TriangleBatch batch )
    {
        //real texture offset = offset + texture offset (on the map)
        offset.x += (int)(offsetAmount * stepScale.x);
        offset.y += (int)(offsetAmount * stepScale.z);
        FloatBuffer texBuff = BufferUtils.createVector2Buffer( batch.getTextureBuffers().get( 0 ), batch.getVertexCount() );
        batch.getTextureBuffers().set( 0, texBuff );
        texBuff.clear();

        float totalWidth = textureScale.x;
        float totalLength = textureScale.y;

        // With one repeat across the width, totalLength = ysize, so v =
        // z/(stepScale.z*forceWidthScaler*ysize), which runs from 0 to (ysize-1)/ysize across the
        // road.
        if (forceTextureRepeatAlongWidth > 0)
        {
            totalLength = ysize / forceTextureRepeatAlongWidth;
        }
        batch.getVertexBuffer().rewind();

        for (int i = 0; i < batch.getVertexCount(); i++)
        {
            // u comes from X and v from Z; the Y value between them is read and dropped. With
            // textureScale.x 10 and stepScale.x 1.3, u grows by 1 every 13 units.
            texBuff.put((batch.getVertexBuffer().get() + offset.x)/(stepScale.x * totalWidth));
            batch.getVertexBuffer().get();
            texBuff.put((batch.getVertexBuffer().get() + offset.y)/(stepScale.z * forceWidthScaler * totalLength));
        }
    }

    /**
     * Averages face normals over every triangle that uses each vertex, which costs vertex count
     * times triangle count. Dividing by -count flips the sum before normalizing.
     */
    protected void computeNormals( TriangleBatch batch )
    {
        Vector3f vert1=new Vector3f(), vert2=new Vector3f(),vert3=new Vector3f();
        // Get all relevant buffers
        final FloatBuffer vertBuf = batch.getVertexBuffer();
        final IntBuffer indexBuf = batch.getIndexBuffer();

        // Create temporary normal store
        final int triangleQty = batch.getTriangleCount();
        final int vertQty = batch.getVertexCount();
        final Vector3f[] storedNorms = new Vector3f[ triangleQty ];
        final Vector3f[] normalStore = new Vector3f[ vertQty ];

        // Calculate triangle normals
        for (int i = 0; i < triangleQty; i++)
        {
            BufferUtils.populateFromBuffer(vert1, vertBuf, indexBuf.get(i*3));
            BufferUtils.populateFromBuffer(vert2, vertBuf, indexBuf.get(i*3+1));
            BufferUtils.populateFromBuffer(vert3, vertBuf, indexBuf.get(i*3+2));
            vert1.subtractLocal(vert3);
            // vert1 becomes v1-v3 in place, so the face normal is (v1-v3)×(v3-v2).
            storedNorms[i] = vert1.cross(vert3.subtract(vert2)).normalizeLocal();
        }

        // Now go through and average
        Vector3f avgNormal=new Vector3f();
        int count=0;
        for ( int t = 0; t < vertQty; t++ )
        {
            for ( int i = 0; i < triangleQty; i++ )
            {
                if (indexBuf.get(i*3) == t ||
                        indexBuf.get(i*3+1) == t ||
                        indexBuf.get(i*3+2) == t)
                {
                    avgNormal.addLocal( storedNorms[i] );
                    count++;
                }
            }

            normalStore[t] = avgNormal.divide(-count).normalizeLocal();
            avgNormal.zero();
            count=0;
        }


        FloatBuffer normals=BufferUtils.createFloatBuffer(normalStore);
        batch.setNormalBuffer( normals );
    }


    /**
     * Gives each vertex a normal from two grid neighbours, normally the next column (i+ysize) and
     * the next row (i+1). On the last row or last column it uses neighbours behind it, which keeps
     * the same handedness. On a flat grid all three cases yield (0,1,0) after the negation.
     */
    protected void buildNormals(FloatBuffer vbuffer, FloatBuffer nbuffer, int x_count)
    {
        // create a temporary vector3f to store the current normal
        Vector3f currentNormal = new Vector3f( );
        Vector3f tempv1 = new Vector3f( );
        Vector3f tempv2 = new Vector3f( );
        Vector3f tempv3 = new Vector3f( );
        vbuffer.rewind();
        nbuffer.rewind();
        int vi1=0, vi2=0;

        int i = 0;
        for (int x = 0; x < x_count; x++)
        {
            for (int y = 0; y < ysize; y++)
            {
                // On the final row there is no i+1, so the previous row and next column are used.
                // The last column has no i+ysize, so it uses the previous column and previous row,
                // including at the corner.
                if (y == ysize-1)
                {
                    if (x == x_count-1)
                    {
                        vi1 = i-ysize;
                        vi2 = i-1;
                    }
                    else
                    {
                        vi1 = i-1;
                        vi2 = i+ysize;
                    }
                }
                else
                if (x == x_count-1)
                {
                    vi1 = i-ysize;
                    vi2 = i-1;
                }
                else
                {
                    vi1 = i+ysize;
                    vi2 = i+1;
                }

                // grab the current vertex
                BufferUtils.populateFromBuffer( tempv1, vbuffer, i);
                // grab the vertices that make up the triangle
                BufferUtils.populateFromBuffer( tempv2, vbuffer, vi1);
                BufferUtils.populateFromBuffer( tempv3, vbuffer, vi2);
                tempv2.subtractLocal( tempv1);
                tempv3.subtractLocal( tempv1);
                currentNormal.set( tempv2);
                currentNormal.crossLocal( tempv3);
                currentNormal.multLocal(-1).normalizeLocal( );
                BufferUtils.setInBuffer(currentNormal, nbuffer, i);
                i++;
            }
        }
        // Sets the limit to the normals actually written, three floats per vertex.
        nbuffer.position(i*3);
        nbuffer.flip();
    }

    /**
	 * Calculates mesh shadow using "offset" as Sun direction:
	 * vertices occluded along that direction get their normal pointed down.
	 * @param map collision grid used to test occlusion
	 * @param offset Sun direction
	 */
	public void selfShadow(CollisionGrid map, Vector3f offset)
	{
    	FloatBuffer vertBuf;
    	FloatBuffer normBuf;
		
		Vector3d startPoint = new Vector3d(), endPoint = new Vector3d();
		Vector3f start = new Vector3f();
		// The start point is nudged 0.01 of the offset vector against it, so the vertex's own
		// surface is not reported as a hit. The far point lies 100 offset lengths further the same
		// way.
		Vector3d smallOffset = new Vector3d(offset.mult(-0.01f));
		Vector3d bigOffset = new Vector3d(offset.mult(-100));
        Vector3f down = new Vector3f(0, -1, 0);
		
		IntersectionResult result = new IntersectionResult();
		
		int nrFound = 0;
		for (int i = 0; i < mesh.getBatchCount(); i++)
		{
			TriangleBatch b = mesh.getBatch(i);
			if (b == null) continue;
			int vertexAmount = b.getVertexCount();
			vertBuf = b.getVertexBuffer();
			normBuf = b.getNormalBuffer();

			for (int temp = 0; temp < vertexAmount; temp ++)
			{
            	BufferUtils.populateFromBuffer(start,vertBuf, temp);
				startPoint.set(start);
				startPoint.addLocal(smallOffset);
				endPoint.set(startPoint).addLocal(bigOffset);
                
				// A vertex with an intersection between the far point and the nudged start gets
				// the normal (0,-1,0), so lighting treats it as facing away.
				if (map.intersectSegmentLongRay(endPoint , startPoint, result))
				{
					BufferUtils.setInBuffer(down,normBuf, temp);
					nrFound++;
				}
			}
			b.setNormalBuffer(normBuf);
		}
	}
	
	/** Creates collision grid from mesh and sizes of track */
	public CollisionStructure constructCollisionStructure()
	{
		// Passes half the row and column vertex counts, row count first.
		return new CollisionGrid( getMesh(), getYsize() / 2, getXsize() / 2 );
	}

    public TriMesh getMesh() {
        return mesh;
    }

    public FinishLine getFinishLine() {
        return finishLine;
    }

    public void setFinishLine(FinishLine finishLine) {
        this.finishLine = finishLine;
    }

    public Node getNotShadowedNode() {
        return notShadowedNode;
    }

    public void setNotShadowedNode(Node notShadowedNode) {
        this.notShadowedNode = notShadowedNode;
    }

	public int getXsize() 
	{
		return xsize;
	}

	public int getYsize() 
	{
		return ysize;
	}

	public float getActualLength() {
		return actualLength;
	}

	public float getActualWidth() {
		return actualWidth;
	}

	public float getBatchLength() {
		return batchLength;
	}

	public Node getOtherMeshes() {
		return otherMeshes;
	}

	public Node getBoostArrowNode()
    {
        return boostArrowNode;
    }	
	
    public Vector3f getStepScale()
    {
    	// Returns the field itself, so changes to the vector reach this track.
    	return stepScale;
    }
    
}
