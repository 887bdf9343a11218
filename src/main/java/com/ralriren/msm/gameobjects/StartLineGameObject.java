/*
 * Models a race start fence: a box mesh hinged about the z axis whose triangles are also added as
 * a child collision structure of a shared parent, so segment tests against the parent hit the
 * fence. init builds the box and its grid and subscribes to race events. A StartCountdown event
 * rebuilds everything through init, and RaceStarted lets update swing the box down one step per
 * call. When the box reaches its end angle, or the object is detached, the grid leaves the parent
 * and no longer blocks.
 */
package com.ralriren.msm.gameobjects;

import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.TriMesh;
import com.jme.scene.shape.Box;
import com.jme.util.geom.BufferUtils;
import com.ralriren.SpatialTransformationProvider;
import com.ralriren.event.typesafe.EventErrorException;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.gameobject.GameObject;
import com.ralriren.msm.physics.collision.CollisionGrid;
import com.ralriren.physics.collision.CollisionStructure;
import com.ralriren.physics.collision.IntersectionResult;
import com.ralriren.physics.collision.Triangle;
import com.ralriren.utils.math.Vector3d;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * A gameobject that handles the start clips/fence of a race.
 * It also tesselates itself and adds this tesselation to the trees
 * intersection list so Vehicles won't pass through the start-fence.
 */
public class StartLineGameObject extends GameObject {

    private Node node;
    /**
     * Collision wrapper of the current box; null until the first init and replaced on each init.
     */
    private StartCollisionGrid startGrid;
    /**
     * Shared structure the fence grid is added to and removed from.
     */
    private CollisionStructure parentGrid;
    private Box box;
    private float startz;
    private float endz;
    private float height;
    private float width;

    public StartLineGameObject(
        CollisionStructure parentGrid,
        float startz,
        float endz,
        float height,
        float width) {

        super("StartLine");

        this.parentGrid = parentGrid;
        startGrid = null;
        node = new Node();
        this.startz = startz;
        this.endz = endz;
        this.height = height;
        this.width = width;
    }

    public void init() {

        // Resets the animation so a repeated init, as triggered by StartCountdown, starts again
        // with the fence raised.
        raceStarted = false;
        startFenceIsDown = false;
        angle= -0.300000000000f;
        endAngle= -1.57079632679f;
        angleSpeed= 0.06f;
        rotAxis= new Vector3f(0f,0f,1.0f);

        // Old box and grid are removed first, so repeated calls leave one box under the node and
        // at most one grid in the parent.
        node.detachAllChildren();

        if (startGrid != null) {

            parentGrid.removeChild(startGrid);
        }

        // The box spans x from -0.1*width to 0.9*width, so the pivot at the origin lies a tenth of
        // the way along it; width 10 gives x from -1 to 9.
        box = new Box(
            getName()+":box",
            new Vector3f(-width*0.10f, 0f, startz),
            new Vector3f(width*0.90f, height, endz));

        // Rotates about the z axis through the local origin; the -0.3 rad tilt is the raised pose.
        box.getLocalRotation().fromAngleAxis(angle, rotAxis);

        node.attachChild(box);

        // The grid reads the box's triangles in mesh space and gets a transformation provider
        // built from the box.
        startGrid = new StartCollisionGrid(box);
        startGrid.reconstruct();
        parentGrid.addChild(startGrid);

        try {

            // Subscribes to both events handled in handleEvent; an EventErrorException is
            // swallowed.
            getEventManager().registerListener("RaceStarted", this);
            getEventManager().registerListener("StartCountdown", this);

        } catch (EventErrorException eee) {
        }
    }

    @Override
    public void handleEvent(ReceivedEvent re) {

        String name = re.getName();

        // The checks are independent: RaceStarted only arms the animation, while StartCountdown
        // rebuilds through init, which clears raceStarted again.
        if ("RaceStarted".equals(name)) {

            raceStarted = true;
        }

        if ("StartCountdown".equals(name)) {

            init();
        }
    }

    /**
     * These initial values are overwritten by init and matter only before its first call.
     */
    private boolean raceStarted = false;
    private boolean startFenceIsDown = false;
    private float angle = -0.300000000000f;
    private float endAngle = -1.57079632679f; //-PI/2
    private float angleSpeed = 0.06f;
    private Vector3f rotAxis = new Vector3f(0f,0f,1.0f);

    @Override
    public void update(float time) {

        super.update(time);

        // The angle falls by angleSpeed per call, regardless of time: from -0.3 it takes 22 calls,
        // since after 21 it is -1.56, still above -PI/2, and the 22nd gives -1.62, which is
        // clamped.
        if (!startFenceIsDown && raceStarted && !paused) {

            angle -= angleSpeed;

            if (angle < endAngle) {

                angle = endAngle;
                startFenceIsDown = true;

                // Only the collision grid is removed here; the box stays attached, lying at -PI/2.
                if (startGrid != null) {

                    parentGrid.removeChild(startGrid);
                }
            }

            box.getLocalRotation().fromAngleAxis(angle, rotAxis);
        }
    }

    public class StartCollisionGrid extends CollisionGrid {

        private Vector3f a;
        private Vector3f b;
        private Vector3f c;

        public StartCollisionGrid(TriMesh trimesh) {
            mesh = trimesh;
            setTransformationProvider(new SpatialTransformationProvider(trimesh));
        }

        public void reconstruct() {

            // Expects an indexed triangle list in batch 0: triangle i uses indices 3i, 3i+1 and
            // 3i+2 into the vertex buffer.
            int nrOfTriangles = mesh.getBatch(0).getTriangleCount();
            IntBuffer indexBuffer = mesh.getBatch(0).getIndexBuffer();
            triangles = new Triangle[nrOfTriangles];

            a = new Vector3f();
            b = new Vector3f();
            c = new Vector3f();

            FloatBuffer vertices = mesh.getVertexBuffer(0);

            for (int i = 0; i < nrOfTriangles; i++) {

                BufferUtils.populateFromBuffer(a, vertices, indexBuffer.get(i * 3 + 0));
                BufferUtils.populateFromBuffer(b, vertices, indexBuffer.get(i * 3 + 1));
                BufferUtils.populateFromBuffer(c, vertices, indexBuffer.get(i * 3 + 2));

                triangles[i] = new Triangle(a, b, c);
            }
        }


        @Override
        public boolean intersectSegmentLocal(Vector3d from, Vector3d to, IntersectionResult iresult) {

            // Returns on the first triangle in array order that the segment hits, not necessarily
            // the nearest, and records it as the collision primitive.
            for (Triangle triangle : triangles) {

                if (triangle.intersectSegment(from, to, iresult)) {

                    iresult.collisionPrimitive = triangle;
                    return true;
                }
            }
            return false;
        }

    }

    public Node getNode() {
        return node;
    }

    @Override
    public void onDetach() {

        // The null checks let the object be detached before init has built a grid.
        if (startGrid != null && parentGrid != null) {

            parentGrid.removeChild(startGrid);
        }

        super.onDetach();
    }

}
