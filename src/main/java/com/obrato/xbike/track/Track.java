package com.obrato.xbike.track;

import com.jme.bounding.BoundingBox;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.TriMesh;
import com.jme.scene.batch.TriangleBatch;
import com.jme.util.geom.BufferUtils;
import com.obrato.terrain.ImageHeightMap;
import com.ralriren.msm.physics.collision.CollisionGrid;
import com.ralriren.msm.track.Fence;
import com.ralriren.msm.track.RandomBannerFence;
import com.ralriren.physics.collision.CollisionStructure;
import com.ralriren.physics.collision.IntersectionResult;
import com.ralriren.utils.math.Vector3d;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;


public class Track extends Node {

    /** For serialization */
    private static final long serialVersionUID = 2511410697885464597L;

    /** scale of the heightmap */
    protected Vector3f stepScale;

    /** number of vertices on x and y axis */
    protected int xsize, ysize;

    /** texture offset and scale */
    protected Vector2f offset, textureScale;

    /** in how many pixels you move the texture after each repeat */
    protected int offsetAmount;

    /** what the actual width should be, if > 0 */
    protected float forceWidth = 58.0f;

    /** rescale image used to fit width */
    protected float forceWidthScaler = 1.2f;

    /** if > 0 then repeat width * forceTextureRepeatAlongWidth, 
     * ie make sure texture doesnt get smeared out if forced to change width
     * should be only be used _after_ rescaling, i.e. its for actual width,
     * not for forcing its width */
    protected float forceTextureRepeatAlongWidth = 1.0f;

    /** length of a trimesh block (m)*/
    protected float batchLength = 60f;

    /** banners surrounding mesh */
    protected Fence fence;

    /** group of boost arrows */
    protected Node boostArrowNode;


    protected TriMesh mesh;

    /** actual width and length */
    protected float actualWidth = 0, actualLength = 0;

    protected Node notShadowedNode;


    /** other meshes belonging to the track */
    protected Node otherMeshes;

    protected Track(String name) {

        super(name);
        this.otherMeshes = new Node(this.getName() + ":otherMeshes");
        this.notShadowedNode = new Node(this.getName() + ":notShadowed");

    }

    /**
     * Main constructor, produce trackmesh from image.
     */
    public Track(String name, ImageHeightMap heightMap, Vector3f stepScale,
            Vector2f offset, int offsetAmount, Vector2f textureScale) {

        this(name);

        this.stepScale = stepScale;

        this.offset = offset;
        this.offsetAmount = offsetAmount;

        this.textureScale = textureScale;

        // add borders
        int ztb = (int)(2.5f / stepScale.z);
        int xtb = (int)(2.5f / stepScale.x);

        heightMap.extendHeightMap(xtb, xtb, ztb, ztb, 0);

        // add another border longer in end - for longer banners!
        heightMap.extendHeightMap(6 * xtb, 60 * xtb, 0, 0, 0);

        xsize = heightMap.getXsize();
        ysize = heightMap.getYsize();

        buildVertices(heightMap);

        actualWidth = forceWidth;
        // Measured after the borders were added, so the length includes them.
        actualLength = xsize * stepScale.x;

        try {
            fence = new RandomBannerFence(new Vector3f(),
                    xsize * stepScale.x, 3.0f);
            notShadowedNode.attachChild(fence);
        } catch (IOException ex) {
            // The track is still built without a fence, so callers of fence must allow for null.
            fence = null;
        }

        attachChild(mesh);

    }

    /**
     * Constructor with default offsets.
     */
    public Track(String name, ImageHeightMap heightMap) {

        this(name, heightMap, new Vector3f(1.3f, 0.02f, 1f),
                new Vector2f(),
                0,
                new Vector2f(10, 10));
    }

    /* Build mesh from heightmap */
    protected void buildVertices(ImageHeightMap heightMap) {

        mesh = new TriMesh(getName() +  ":mesh");

        // Ensures the mesh holds only the batches added below.
        mesh.clearBatches();


        int bll = (int) (batchLength / stepScale.x);

        // Rounded up to an even row count, e.g. 47 becomes 48. With the default x step of 1.3, 60
        // / 1.3 gives 46, which stays 46.
        if(bll % 2 != 0) bll++;

        int[] heightMapA = heightMap.getHeightMap();

        Vector3f vert = new Vector3f();

        int fii = 0;

        // Overrides the field's initial value. It stays 1 when forceWidth is not positive.
        forceWidthScaler = 1;

        if(forceWidth > 0)
            forceWidthScaler = forceWidth / (ysize * stepScale.z);

        // run through batchs and create them
        for(int i = 0;
            i < xsize / bll + 1;
            i++) {

            TriangleBatch curr = new TriangleBatch();

            // init vertexcount
            if (i == 0) {

                // same as possible normal, only, as its first, missing one at beginning
                curr.setVertexCount((bll + 2) * ysize);
            }
            else {
                if(i + 1 < xsize / bll + 1)
                {
                    // possible normal
                    curr.setVertexCount((bll + 3) * ysize);

                    // last, incomplete
                }else
                    curr.setVertexCount(((xsize % bll) + 1) * ysize);
            }

            curr.setVertexBuffer(BufferUtils.createVector3Buffer(
                    curr.getVertexBuffer(), curr.getVertexCount()));

            // rewind, and fill buffer with vertices
            FloatBuffer buf = curr.getVertexBuffer();
            buf.rewind();

            int x, z, j = 0;

            // Each batch reads rows i*bll-1 through (i+1)*bll+1, so neighbouring batches overlap
            // by three rows. Row -1 is skipped, which is why batch 0 holds bll+2 rows instead of
            // bll+3.
            for(x = i * bll - 1; x < (i+1) * bll + 2; x++) {

                if (x >= 0) {

                    // to handle through last vertices
                    // of which is a bit more than the rest
                    if (x >= xsize)
                        break;

                    for (z = 0; z < ysize; z++) {

                        // zsize index to fetch, y / z
                        int ii = z * xsize;


                        vert.set(x * stepScale.x,
                                heightMapA[x + ii] * stepScale.y,
                                z * stepScale.z * forceWidthScaler);

                        buf.put(vert.x).put(vert.y).put(vert.z);

                        j++;
                    }
                }
            }

            // get ready to fetch
            buf.flip();

            System.out.println(curr.getVertexCount());
            System.out.println(buf.limit() / 3);

            // store how many vertices we have
            curr.setVertexCount(buf.limit()/3);


            // create index & put in buffer
            int width = buf.limit() / (3 * ysize);

            int indStart;

            // if iteration 1, skip one, as first row
            // isnt complete as in others
            if(i == 0) {
                indStart = 0;
                curr.setTriangleQuantity((ysize - 1) * (width - 2) * 2);
            } else{
                indStart = ysize;
                // last batch holds too few rows to form triangles
                if (width < 3)
                    continue;
                // Rows 1 to width-3, each giving ysize-1 quads of two triangles. This must match
                // the number of indices the loop below writes.
                curr.setTriangleQuantity((ysize - 1) * (width - 3) * 2);
            }

            curr.setIndexBuffer(BufferUtils.createIntBuffer(
                    curr.getTriangleCount() * 3));

            IntBuffer indBuff = curr.getIndexBuffer();

            // j is row * ysize + z. Strips stop two rows from the end, so the last row only feeds
            // the normals. With indStart = ysize, later batches also leave their first row
            // unindexed. Batch 0 then covers x 0..bll and batch 1 covers x bll..2*bll, meeting at
            // row bll with no gap.
            for(j = indStart; j < ysize * (width - 2); j++) {
                // skip the last vertex of each row
                if((j + 1) % ysize != 0){

                    indBuff.put(j).put(j + 1 + ysize).put(j + ysize);
                    indBuff.put(j).put(j + 1).put(j + 1 + ysize);

                }

            }

            indBuff.flip();

            System.out.println(curr.getTriangleCount());
            System.out.println(indBuff.limit() / 3);

            // produce texture
            buildTextureCoordinates(curr);

            // produce normals
            FloatBuffer nBuf =
                    BufferUtils.createVector3Buffer(curr.getVertexCount());
            buildNormals(curr.getVertexBuffer(), nBuf, width);

            System.out.println(curr.getVertexCount());
            System.out.println(nBuf.limit() / 3);

            // store the normals
            curr.setNormalBuffer(nBuf);

            // another batch!
            mesh.addBatch(curr);

            // A bound must be set before updateModelBound can fill it.
            curr.setModelBound(new BoundingBox());

            // make the bounds
            curr.updateModelBound();

        }

        setModelBound(new BoundingBox());

        updateModelBound();
        updateWorldBound();

        // clear all locks
        setLocks(0);

    }

    protected void buildTextureCoordinates(TriangleBatch currentBatch) {

        // offset is the vector handed to the constructor, so this shift builds up once per batch
        // and also changes the caller's vector. With offsetAmount 0 nothing moves.
        offset.x += (int) (offsetAmount * stepScale.x);
        offset.y += (int) (offsetAmount * stepScale.z);

        /* Generate the texture coordinates */
        FloatBuffer tex = BufferUtils.createVector2Buffer(
                (FloatBuffer)currentBatch.getTextureBuffers().get(0),
                currentBatch.getVertexCount());
        currentBatch.getTextureBuffers().set(0,tex);

        tex.clear();

        float xs = textureScale.x;
        float zs = textureScale.y;

        if(forceTextureRepeatAlongWidth > 0)
            zs = ysize / forceTextureRepeatAlongWidth;

        // The normals pass moved this buffer's position, so reading starts again from the first
        // vertex.
        currentBatch.getVertexBuffer().rewind();

        for (int index = 0; index < currentBatch.getVertexCount(); index++) {

            // u repeats every xs rows, e.g. every 10 rows with the default texture scale.
            tex.put((currentBatch.getVertexBuffer().get() + offset.x) /(stepScale.x * xs));
            currentBatch.getVertexBuffer().get(); //skip y coordinate
            tex.put((currentBatch.getVertexBuffer().get() + offset.y) /(stepScale.z * forceWidthScaler * zs));
        }
    }


    /**
     * <code>computeNormals</code> computes the normals of the trimesh. A normal 
     * is calculated by taking the cross product of two of the tri's edges. To 
     * get an averaged (smooth) normal for the vertex, the normals of all tris
     * which share that vertex are averaged together.
     * 
     */
    protected void computeNormals(TriangleBatch currentBatch) {
        Vector3f dv1 = new Vector3f();
        Vector3f dv2 = new Vector3f();
        Vector3f dv3 = new Vector3f();
        FloatBuffer state = currentBatch.getVertexBuffer();
        IntBuffer indices = currentBatch.getIndexBuffer();
        int tris = currentBatch.getTriangleCount();
        int vrt = currentBatch.getVertexCount();
        Vector3f[] normBuffer = new Vector3f[tris];
        Vector3f[] fNorms = new Vector3f[vrt];

        // average normals for each tri
        for (int i = 0; i < tris; i++) {
            BufferUtils.populateFromBuffer(dv1, state, indices.get(i * 3));
            BufferUtils.populateFromBuffer(dv2, state, indices.get(i * 3 + 1));
            BufferUtils.populateFromBuffer(dv3, state, indices.get(i * 3 + 2));

            // get normals to tri's edges
            dv1.subtractLocal(dv3);

            normBuffer[i] = dv1.cross(dv3.subtract(dv2));

            normBuffer[i].normalizeLocal();
        }

        // average normal sums for each vertex
        Vector3f avg = new Vector3f();
        int temp = 0;
        for (int i = 0; i < vrt; i++) {

            // Tests every triangle for each vertex, so the cost grows with vertices times
            // triangles.
            for (int j = 0; j < tris; j++) {
                if (indices.get(j * 3) == i || indices.get(j * 3 + 1) == i ||
                        indices.get(j * 3 + 2) == i) {
                    avg.addLocal(normBuffer[j]);
                    temp++;
                }
            }

            // avg of tris
            fNorms[i] = avg.divide(- temp);

            // normalize
            fNorms[i].normalizeLocal();
            // reset for next loop
            avg.set(0, 0, 0);
            temp = 0;
        }

        // add generated normals
        currentBatch.setNormalBuffer(BufferUtils.createFloatBuffer(fNorms));

    }

    /**
     * <code>buildNormals</code> calculates the normals for the
     * terrain block.
     * 
     * @param width the number of rows of vertices in the block
     */
    protected void buildNormals(FloatBuffer vertex, FloatBuffer normal, int width) {
        vertex.rewind();
        normal.rewind();

        Vector3f north = new Vector3f();
        Vector3f center = new Vector3f();
        Vector3f init = new Vector3f();

        Vector3f store = new Vector3f();

        int i, j, k;

        i = j = k = 0;

        for (int z = 0; z < width; z++) {

            for (int x = 0; x < ysize; x++) {

                if (x == ysize - 1) {

                    if (z == width - 1) {
                        i = k - ysize;
                        j = k - 1;

                    } else {
                        i = k - 1;
                        j = k + ysize;
                    }

                } else {

                    // if at the last row
                    if (z == width - 1) {

                        j = k - 1;
                        i = k - ysize;
                    } else {

                        i = k + ysize;
                        j = k + 1;
                    }
                }

                // i and j have been set
                BufferUtils.populateFromBuffer(center, vertex, k);
                BufferUtils.populateFromBuffer(init, vertex, i);
                BufferUtils.populateFromBuffer(north, vertex, j);

                // calc
                store.set(init).subtractLocal(center).crossLocal(north.subtractLocal(center));
                // Edge vertices swap to backward neighbours in pairs that keep the same turn as
                // (next row) x (next vertex), so every normal comes out on the same side. For a
                // flat patch that cross product points down (x cross z is -y), and negating it
                // turns the normal up.
                store.multLocal(-1).normalizeLocal();
                BufferUtils.setInBuffer(store, normal, k++);


            }
        }

        // Sets the limit to exactly the normals written, one per vertex.
        normal.position(k * 3);
        normal.flip();
    }

    public void selfShadow(final CollisionGrid colObj, Vector3f light) {

        Vector3d from = new Vector3d();
        Vector3d to = new Vector3d();
        Vector3f point = new Vector3f();

        // Both offsets scale with the length of light. For a unit vector the start moves 0.01 and
        // the ray runs 100 units.
        Vector3d step = new Vector3d(light.mult(-0.01f));

        int vertices, j;

        Vector3d stepO = new Vector3d(light.mult(-100.0f));

        // shadow normal
        Vector3f sha = new Vector3f(0, -1, 0);

        IntersectionResult ir = new IntersectionResult();

        int changes = 0;

        FloatBuffer state, normBuff;

        for (int i= 0; i < mesh.getBatchCount(); i++) {

            TriangleBatch tb = mesh.getBatch(i);

            if(tb == null)
                continue;

            vertices = tb.getVertexCount();

            // the vertex and normal buffers
            state = tb.getVertexBuffer();
            normBuff = tb.getNormalBuffer();

            for (j = 0; j < vertices; j++) {
                BufferUtils.populateFromBuffer(point, state, j);

                from.set(point);
                // move slightly away from mesh
                from.addLocal(step);

                // far end of the ray, towards the light
                to.set(from).addLocal(stepO);

                // test the ray for intersection
                if(colObj.intersectSegmentLongRay(to, from, ir))
                {
                    // shade the vertex by pointing its normal down
                    BufferUtils.setInBuffer(sha, normBuff, j);

                    changes++;
                }

            }

            // The normal buffer was changed in place, so shadowed vertices keep the downward
            // normal from now on.
            tb.setNormalBuffer(normBuff);

        }

        System.out.println("shadowed: " + changes);

    }

    public CollisionStructure constructCollisionStructure() {
        return new CollisionGrid(getMesh(),getYsize()/2,getXsize()/2);
    }

    public TriMesh getMesh() {
        return mesh;
    }

    public Node getNotShadowedNode() {
        return notShadowedNode;
    }

    public void setNotShadowedNode(Node notShadowedNode) {
        this.notShadowedNode = notShadowedNode;
    }

    public int getXsize() {
        return xsize;
    }

    public int getYsize() {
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

    public Node getBoostArrowNode() {
        return boostArrowNode;
    }

    public Vector3f getStepScale() {
        return stepScale;
    }
}
