/*
 * Builds one collision plane for each pair of neighbouring samples along the height map's x row,
 * so the map acts as a 1D height profile, and answers a segment query by testing only the plane
 * under the segment's end. init runs from the constructor and derives every plane and invxscale
 * from hmap and the stepScale field, so setStepScale and setHmap change nothing until init is
 * called again.
 */
package com.ralriren.msm.physics.collision;

import com.jme.math.Vector3f;
import com.ralriren.physics.collision.AbstractCollisionStructure;
import com.ralriren.physics.collision.CollisionPrimitive;
import com.ralriren.physics.collision.IntersectionResult;
import com.ralriren.physics.collision.Plane;
import com.ralriren.terrain.ImageHeightMap;
import com.ralriren.utils.math.Vector3d;

public class Collision1DHeightMap extends AbstractCollisionStructure {
	protected ImageHeightMap hmap;
	protected Vector3d stepScale;

	protected double invxscale;

	protected CollisionPrimitive[] planes;

	protected int noOfPlanes;

	public Collision1DHeightMap(ImageHeightMap hmap) {
		this.hmap = hmap;
		stepScale = new Vector3d(hmap.getStepScale());
		init();
	}

	public void init() {
		// Xsize samples give Xsize - 1 spans, so a 5-sample row yields 4 planes.
		noOfPlanes = hmap.getXsize() - 1;
		planes = new CollisionPrimitive[noOfPlanes];
		int[] heightMap = hmap.getHeightMap();
		Vector3d ptA = new Vector3d();
		Vector3d ptB = new Vector3d();
		Vector3d ptC = new Vector3d();
		for (int i = 0; i < noOfPlanes; i++) {
			// With stepScale.x = 0.5, plane 2 spans x from 1.0 to 1.5.
			double x1 = i * stepScale.x;
			double x2 = (i + 1) * stepScale.x;
			double y1 = heightMap[i] * stepScale.y;
			double y2 = heightMap[i + 1] * stepScale.y;
			ptA.set(x1, y1, 0);
			ptB.set(x2, y2, 0);
			// The third point repeats ptB shifted along -z, so each plane is the span's line
			// extruded along z.
			ptC.set(x2, y2, -1);
			planes[i] = new Plane(ptA, ptB, ptC);
		}
		invxscale = 1.0 / stepScale.x;
	}

	@Override
	public boolean intersectSegmentLocal(Vector3d start, Vector3d end,
			IntersectionResult result) {
		// get the index
		int x = (int) (end.x * invxscale);
		// With stepScale.x = 0.5, invxscale is 2 and end.x = 1.2 gives index 2, the plane for x
		// 1.0 to 1.5.
		if (x >= 0 && x < noOfPlanes) {
			CollisionPrimitive plane = planes[x];
			if (plane.intersectSegment(start, end, result)) {
				result.collisionPrimitive = plane;
				return true;
			}
		}
		return false;
	}

	public void setStepScale(Vector3f stepScale) {
		this.stepScale = new Vector3d(stepScale);
	}

	public int getNoOfPlanes() {
		return noOfPlanes;
	}

	public void setHmap(ImageHeightMap hmap) {
		this.hmap = hmap;
	}

}
