/*
 * Spreads the triangles of a jME TriMesh over a rows by cols grid in the x-z plane, so a segment
 * query tests the triangles of one or two cells instead of all of them. init merges every batch
 * into one vertex and index buffer, finds the mesh bounds, then sorts each triangle into cells by
 * a flood fill. The fill starts at the cell of the triangle's first vertex and spreads to
 * neighbours whose full-height box passes a separating-axis triangle/box test.
 * intersectSegmentLocal checks the cell of the segment end and possibly the start's column, while
 * intersectSegmentLongRay tests every triangle. The scratch vectors and box used by the tests are
 * fields created in init, so init must run before any query.
 */
package com.ralriren.msm.physics.collision;

import com.jme.math.Vector3f;
import com.jme.scene.TriMesh;
import com.jme.util.geom.BufferUtils;
import com.ralriren.SpatialTransformationProvider;
import com.ralriren.physics.collision.AbstractCollisionStructure;
import com.ralriren.physics.collision.IntersectionResult;
import com.ralriren.physics.collision.Plane;
import com.ralriren.physics.collision.Triangle;
import com.ralriren.utils.math.BoundingBox;
import com.ralriren.utils.math.Vector3d;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collection;

public class CollisionGrid extends AbstractCollisionStructure {

	protected TriMesh mesh;
	protected Triangle[] triangles;
	/**
	 * Indexed [row][col], rows along z and columns along x; a cell stays null until a triangle is
	 * added to it.
	 */
	private Cell[][] cells;

	private int cellRows = 0;
	private int cellCols = 0;
	private double cellRowSize;
	private double cellColSize;
	private double invCellRowSize;
	private double invCellColSize;

	/**
	 * Bounds over all vertex positions as read from the batch buffers, so the grid lives in the
	 * mesh's local coordinates.
	 */
	private double meshMaxY;
	private double meshMinY;
	private double meshMaxX;
	private double meshMinX;
	private double meshMaxZ;
	private double meshMinZ;

	/**
	 * Scratch corners for the cell being tested in testTriangleAndAddToCell.
	 */
	private Vector3d boxMin;
	private Vector3d boxMax;

	BoundingBox AABB;

	/**
	 * Leaves all fields unset; init must be called before use.
	 */
	public CollisionGrid() {

	}

	public CollisionGrid(TriMesh mesh, int rows, int cols) {
		init(mesh, rows, cols);
	}

	/**
	 * Builds a grid of rows x cols cells over the given trimesh and sorts
	 * each of its triangles into the cells it touches.
	 * 
	 * @param mesh
	 * @param rows
	 * @param cols
	 */
	public void init(TriMesh mesh, int rows, int cols) {
		this.mesh = mesh;
		setTransformationProvider(new SpatialTransformationProvider(mesh));
		mesh.updateGeometricState(0, true);
		AABB = new BoundingBox();
		v0 = new Vector3d();
		v1 = new Vector3d();
		v2 = new Vector3d();
		f0 = new Vector3d();
		f1 = new Vector3d();
		f2 = new Vector3d();
		boxMin = new Vector3d();
		boxMax = new Vector3d();
		
		cellRows=rows;
		cellCols=cols;

		int tcount = 0;
		int vcount = 0;

		// Totals across batches size the merged buffers below.
		for (int i = 0; i < mesh.getBatchCount(); i++) {
			tcount += mesh.getBatch(i).getTriangleCount();
			vcount += mesh.getBatch(i).getVertexCount();
		}

		triangles = new Triangle[tcount];
		FloatBuffer vertexBuffer = BufferUtils.createVector3Buffer(vcount);
		IntBuffer indexBuffer = BufferUtils.createIntBuffer(tcount * 3);

		vertexBuffer.rewind();
		indexBuffer.rewind();

		for (int i = 0; i < mesh.getBatchCount(); i++) {
			FloatBuffer vertBuff = mesh.getBatch(i).getVertexBuffer();
			IntBuffer indiceBuff = mesh.getBatch(i).getIndexBuffer();
			vertBuff.rewind();
			indiceBuff.rewind();
			// Vertices already copied, added to each index so batch-local indices address the
			// merged buffer: after a 100-vertex first batch, index 5 of the second batch becomes
			// 105.
			final int initialIndexLimit = vertexBuffer.position() / 3;
			for (int ii = 0; ii < indiceBuff.limit(); ii++)
				indexBuffer.put(indiceBuff.get() + initialIndexLimit);
			vertexBuffer.put(vertBuff);
		}

		vertexBuffer.rewind();
		indexBuffer.rewind();

		float[] p = new float[3];
		// The first vertex seeds min and max, and the loop folds in the rest.
		vertexBuffer.get(p);
		meshMaxX = meshMinX = p[0];
		meshMaxY = meshMinY = p[1];
		meshMaxZ = meshMinZ = p[2];
		while (vertexBuffer.remaining() >= 3) {
			vertexBuffer.get(p);
			if (p[0] > meshMaxX)
				meshMaxX = p[0];
			if (p[0] < meshMinX)
				meshMinX = p[0];
			if (p[1] > meshMaxY)
				meshMaxY = p[1];
			if (p[1] < meshMinY)
				meshMinY = p[1];
			if (p[2] > meshMaxZ)
				meshMaxZ = p[2];
			if (p[2] < meshMinZ)
				meshMinZ = p[2];
		}
		vertexBuffer.rewind();

		// Dividing by rows - 1 makes the last cell start at the maximum: a z range of 0 to 100
		// with 5 rows gives 25-unit rows starting at 0, 25, 50, 75 and 100.
		cellRowSize = (meshMaxZ - meshMinZ) / (cellRows - 1);
		cellColSize = (meshMaxX - meshMinX) / (cellCols - 1);
		invCellRowSize = 1.0 / cellRowSize;
		invCellColSize = 1.0 / cellColSize;
		cells = new Cell[cellRows][cellCols];

		Vector3d ptA = new Vector3d();
		Vector3d ptB = new Vector3d();
		Vector3d ptC = new Vector3d();

		Vector3f pa = new Vector3f();
		Vector3f pb = new Vector3f();
		Vector3f pc = new Vector3f();

		int[] tri = new int[3];
		
		int mostPerCell=-1;
		int leastPerCell=10000000;
		int cellsWithNone=0;

		// Flattened indices of cells already visited for the current triangle; clearing it per
		// triangle lets each triangle visit every cell once at most.
		ArrayList<Integer> locations=new ArrayList<Integer>(9);
		
		//for each triangle, add to a cell
		for (int i = 0; i < triangles.length; i++) {

			/*
			 * get the three vertices that make the faces triangle
			 */
			indexBuffer.get(tri);
			// Each index picks the three floats of one vertex from the merged buffer.
			BufferUtils.populateFromBuffer(pa, vertexBuffer, tri[0]);
			BufferUtils.populateFromBuffer(pb, vertexBuffer, tri[1]);
			BufferUtils.populateFromBuffer(pc, vertexBuffer, tri[2]);

			ptA.set(pa);
			ptB.set(pb);
			ptC.set(pc);

			triangles[i] = new Triangle(ptA, ptB, ptC);

			/*
			 * find which cell to start adding at
			 */
			locations.clear();
			// Since the minimums are over all vertices, these are never negative; only the upper
			// bound needs clamping, e.g. z = 100 gives row 4 of 5.
			int row = (int) ((ptA.z - meshMinZ) * invCellRowSize);
			int col = (int) ((ptA.x - meshMinX) * invCellColSize);
			if (row >= cellRows)
				row = cellRows - 1;
			if (col >= cellCols)
				col = cellCols - 1;

			// num is how many cells received the triangle; 0 means the start cell's box missed it,
			// and the triangle is then in no cell.
			int num=testTriangleAndAddToCell(ptA, ptB, ptC, triangles[i], row, col,locations);
			if(num==0)
				cellsWithNone++;
			if(num>mostPerCell){
				mostPerCell=num;
			}
			if(num<leastPerCell){
				leastPerCell=num;
			}
		}
		

	}

	/**
	 * Recursive flood fill: a cell that passes the box test adds the triangle, then tries its
	 * eight neighbours, and the total of cells filled is returned.
	 */
	private int testTriangleAndAddToCell(Vector3d ptA, Vector3d ptB,
			Vector3d ptC, Triangle triangle, int row, int col,ArrayList<Integer> locations) {
		// Row 2, column 3 of a 10-column grid gives 23.
		int loc=row*cellCols+col;
		if (row >= 0 && col >= 0 && row < cellRows && col < cellCols) {
			// Returning 0 for a visited cell ends the recursion and keeps a cell from being
			// counted twice.
			if(locations.contains(loc))
				return 0;
			locations.add(loc);
			/*
			 * not tested, so test
			 */
			boxMin.set(meshMinX + col * cellColSize, meshMinY, meshMinZ + row * cellRowSize);
			// The box spans the whole mesh height, so only x and z decide membership.
			boxMax.set(boxMin.x + cellColSize, meshMaxY, boxMin.z + cellRowSize);
			BoundingBox box;

			// A fresh box is only stored if the test passes; an existing cell reuses its own box.
			if (cells[row][col] == null) {
				box = new BoundingBox();

				box.setCenter(boxMin.add(boxMax).multLocal(0.5));
				box.xExtent = (boxMax.x - boxMin.x) * 0.5;
				box.yExtent = (boxMax.y - boxMin.y) * 0.5;
				box.zExtent = (boxMax.z - boxMin.z) * 0.5;

			} else {
				// reuse the box of the existing cell
				box = cells[row][col].AABB;
			}

			if (testTriangleAABB(ptA, ptB, ptC, box)) {
				/*
				 * add to triangles in cell
				 */
				int ret=1;
				if (cells[row][col] == null) {
					cells[row][col] = new Cell(box);
				}
				cells[row][col].addTriangle(triangle);

				/*
				 * check neighbours
				 */
				ret+=testTriangleAndAddToCell(ptA, ptB, ptC, triangle, row - 1, col - 1,locations);
				ret+=testTriangleAndAddToCell(ptA, ptB, ptC, triangle, row - 1, col,locations);
				ret+=testTriangleAndAddToCell(ptA, ptB, ptC, triangle, row - 1, col + 1,locations);
				ret+=testTriangleAndAddToCell(ptA, ptB, ptC, triangle, row, col - 1,locations);
				ret+=testTriangleAndAddToCell(ptA, ptB, ptC, triangle, row, col + 1,locations);
				ret+=testTriangleAndAddToCell(ptA, ptB, ptC, triangle, row + 1, col - 1,locations);
				ret+=testTriangleAndAddToCell(ptA, ptB, ptC, triangle, row + 1, col,locations);
				ret+=testTriangleAndAddToCell(ptA, ptB, ptC, triangle, row + 1, col + 1,locations);
				return ret;
			}
		}
		return 0;
	}

	/**
	 * Works out which cell the segment END is in and checks all the triangles
	 * of that cell. If the segment start lies in another column of the same
	 * row, the cell holding the start is checked too.
	 */
	@Override
	public boolean intersectSegmentLocal(Vector3d start, Vector3d end,
			IntersectionResult result) {
		// Same mapping as in init, but unclamped: an end outside the grid's rows returns false.
		int row = (int) ((end.z - meshMinZ) * invCellRowSize);
		int col = (int) ((end.x - meshMinX) * invCellColSize);

		Cell cell = null;

		if (row < cellRows && row >= 0) {
			// An out-of-range end column leaves cell null, yet the start's column is still tried
			// below.
			if (col >= cellCols || col < 0) {
			} else {
				cell = cells[row][col];
			}
			if (cell != null) {
				if (cell.intersectSegment(start, end, result)) {
					return true;
				}
			}
			// try the column of the segment start too
			int colS = (int) ((start.x - meshMinX) * invCellColSize);
			if (colS != col && colS < cellCols && colS >= 0) {
				cell = cells[row][colS];
				if (cell != null) {
					if (cell.intersectSegment(start, end, result)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Ignores the grid and returns the first triangle in array order that reports a hit.
	 */
	public boolean intersectSegmentLongRay(Vector3d start,
			Vector3d end, IntersectionResult result) {
		Cell cell = null;
		for(Triangle tri:triangles){
			if(tri.intersectSegment(start, end, result)){
				result.collisionPrimitive=tri;
				return true;
			}
		}
		return false;
	}

	/**
	 * One grid cell: its triangles in the order added, and the box that admitted them.
	 */
	public class Cell {
		private ArrayList<Triangle> triangles = new ArrayList<Triangle>();
		private BoundingBox AABB;

		public Cell() {
			this(null);
		}

		public Cell(BoundingBox AABB) {
			this.AABB = AABB;
		}

		public void addTriangle(Triangle triangle) {
			triangles.add(triangle);
		}

		public Collection<Triangle> getTriangles() {
			return triangles;
		}

		/**
		 * Returns on the first hit in list order and records that triangle in result.
		 */
		public boolean intersectSegment(Vector3d start, Vector3d end,
				IntersectionResult result) {

			for (int i = 0; i < triangles.size(); i++) {
				Triangle tri = triangles.get(i);
				if (tri.intersectSegment(start, end, result)) {
					result.collisionPrimitive = tri;
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Writes the shared AABB field from the corners, then delegates to the box overload.
	 */
	private boolean testTriangleAABB(Vector3d ptA, Vector3d ptB, Vector3d ptC,
			Vector3d boxMinCorner, Vector3d boxMaxCorner) {

		AABB.setCenter(boxMinCorner.add(boxMaxCorner).multLocal(0.5));
		AABB.xExtent = (boxMaxCorner.x - boxMinCorner.x) * 0.5;
		AABB.yExtent = (boxMaxCorner.y - boxMinCorner.y) * 0.5;
		AABB.zExtent = (boxMaxCorner.z - boxMinCorner.z) * 0.5;

		return testTriangleAABB(ptA, ptB, ptC, AABB);

	}

	/**
	 * Counters of which test rejected a triangle: the nine edge-cross axes, the three box faces,
	 * and tn for the final plane test.
	 */
	int a00 = 0;
	int a01 = 0;
	int a02 = 0;
	int a10 = 0;
	int a11 = 0;
	int a12 = 0;
	int a20 = 0;
	int a21 = 0;
	int a22 = 0;
	int fn1 = 0;
	int fn2 = 0;
	int fn3 = 0;
	int tn = 0;

	/**
	 * Scratch vectors created in init and overwritten by every testTriangleAABB call.
	 */
	Vector3d v0;
	Vector3d v1;
	Vector3d v2;
	Vector3d f0;
	Vector3d f1;
	Vector3d f2;
	Vector3d boxCenter;

	/**
	 * Separating axis test of a triangle against an axis aligned box.
	 */
	private boolean testTriangleAABB(Vector3d ptA, Vector3d ptB, Vector3d ptC,
			BoundingBox AABB) {

		/*
		 * translate problem so that triangle regards the AABB as being at the
		 * origin. This requires the definition of a 3 point triangle where each
		 * vertex is TRANSLATED by the same offset as the box translated to the
		 * origin.
		 */
		boxCenter = new Vector3d(AABB.getCenter());

		/*
		 * move the triangle vertices into the new coordinate system
		 */
		v0.set(ptA).subtractLocal(boxCenter);
		v1.set(ptB).subtractLocal(boxCenter);
		v2.set(ptC).subtractLocal(boxCenter);

		// Extents are half sizes, so after the shift the box spans -xextent to xextent on x, and
		// likewise on y and z.
		double xextent = AABB.xExtent;
		double yextent = AABB.yExtent;
		double zextent = AABB.zExtent;

		// triangle edges
		f0.set(v1).subtractLocal(v0);
		f1.set(v2).subtractLocal(v1);
		f2.set(v0).subtractLocal(v2);

		double p0, p1, p2, r;

		// x
		p0 = v0.z * v1.y - v0.y * v1.z;
		// Each test projects the triangle onto a box axis crossed with an edge; two vertices
		// suffice because the edge's own two project equally, and r is the box's projected radius.
		// Math.max(-max, min) > r means the interval lies wholly past r on one side: p0 = 5, p1 =
		// 7, r = 4 gives max(-7, 5) = 5 > 4, separated.
		p1 = v2.z * (v1.y - v0.y) - v2.y * (v1.z - v0.z);
		r = yextent * Math.abs(f0.z) + zextent * Math.abs(f0.y);
		if (Math.max(-Math.max(p0, p1), Math.min(p0, p1)) > r) {
			a00++;
			return false;
		}

		p0 = v1.z * v2.y - v1.y * v2.z;
		p1 = v0.z * (v2.y - v1.y) - v0.y * (v2.z - v1.z);
		r = yextent * Math.abs(f1.z) + zextent * Math.abs(f1.y);
		if (Math.max(-Math.max(p1, p0), Math.min(p1, p0)) > r) {
			a01++;
			return false;
		}

		p0 = v0.y * v2.z - v0.z * v2.y;
		p1 = v1.z * (v0.y - v2.y) - v1.y * (v0.z - v2.z);
		r = yextent * Math.abs(f2.z) + zextent * Math.abs(f2.y);
		if (Math.max(-Math.max(p0, p1), Math.min(p0, p1)) > r) {
			a02++;
			return false;
		}

		// y
		p0 = v0.x * v1.z - v0.z * v1.x;
		// Same three tests with the y axis crossed with each edge.
		p1 = v2.x * (v1.z - v0.z) - v2.z * (v1.x - v0.x);
		r = xextent * Math.abs(f0.z) + zextent * Math.abs(f0.x);
		if (Math.max(-Math.max(p0, p1), Math.min(p0, p1)) > r) {
			a10++;
			return false;
		}

		p0 = v1.x * v2.z - v1.z * v2.x;
		p1 = v0.x * (v2.z - v1.z) - v0.z * (v2.x - v1.x);
		r = xextent * Math.abs(f1.z) + zextent * Math.abs(f1.x);
		if (Math.max(-Math.max(p1, p0), Math.min(p1, p0)) > r) {
			a11++;
			return false;
		}

		p0 = v0.z * v2.x - v0.x * v2.z;
		p1 = v1.x * (v0.z - v2.z) - v1.z * (v0.x - v2.x);
		r = xextent * Math.abs(f2.z) + zextent * Math.abs(f2.x);
		if (Math.max(-Math.max(p0, p1), Math.min(p0, p1)) > r) {
			a12++;
			return false;
		}

		// z
		p0 = v0.y * v1.x - v0.x * v1.y;
		// Same three tests with the z axis crossed with each edge.
		p1 = v2.y * (v1.x - v0.x) - v2.x * (v1.y - v0.y);
		r = xextent * Math.abs(f0.y) + yextent * Math.abs(f0.x);
		if (Math.max(-Math.max(p0, p1), Math.min(p0, p1)) > r) {
			a20++;
			return false;
		}

		p0 = v1.y * v2.x - v1.x * v2.y;
		p1 = v0.y * (v2.x - v1.x) - v0.x * (v2.y - v1.y);
		r = xextent * Math.abs(f1.y) + yextent * Math.abs(f1.x);
		if (Math.max(-Math.max(p1, p0), Math.min(p1, p0)) > r) {
			a21++;
			return false;
		}

		p0 = v0.x * v2.y - v0.y * v2.x;
		p1 = v1.y * (v0.x - v2.x) - v1.x * (v0.y - v2.y);
		r = xextent * Math.abs(f2.y) + yextent * Math.abs(f2.x);
		if (Math.max(-Math.max(p0, p1), Math.min(p0, p1)) > r) {
			a22++;
			return false;
		}

		/*
		 * test the face normals of the AABB: no collision if all three
		 * vertices lie outside the box along one of them.
		 */
		if (Math.max(Math.max(v0.x, v1.x), v2.x) < -xextent
				|| Math.min(Math.min(v0.x, v1.x), v2.x) > xextent) {
			fn1++;
			return false;
		}

		if (Math.max(Math.max(v0.y, v1.y), v2.y) < -yextent
				|| Math.min(Math.min(v0.y, v1.y), v2.y) > yextent) {
			fn2++;
			return false;
		}

		if (Math.max(Math.max(v0.z, v1.z), v2.z) < -zextent
				|| Math.min(Math.min(v0.z, v1.z), v2.z) > zextent) {
			fn3++;
			return false;
		}

		/*
		 * check that the bounding box touches the triangle surface
		 */
		Plane plane = new Plane(f0.crossLocal(f1), ptA);
		if (plane.intersectAABB(AABB)) {
			return true;
		}

		// Reached when all axis tests pass but the triangle's plane misses the box.
		tn++;

		return false;
	}

}
