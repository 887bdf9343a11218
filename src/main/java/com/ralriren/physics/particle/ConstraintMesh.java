/*
 * Keeps one particle from passing through a jME TriMesh batch. Each satisfy call casts a ray from
 * the particle's current position and takes the first picked triangle. The ray runs back along the
 * particle's last movement or, once penetration has been detected, along the stored surface
 * normal. If the particle crossed that triangle during the step, it is flagged as penetrating, the
 * triangle normal is recorded for the next ray, and the particle is returned to its old position.
 * The penetrating flag and the normal are the state carried between calls.
 */
package com.ralriren.physics.particle;

import com.jme.math.Ray;
import com.jme.math.Vector3f;
import com.jme.scene.TriMesh;
import com.jme.scene.batch.TriangleBatch;
import com.jme.util.geom.BufferUtils;
import com.ralriren.utils.math.Vector3d;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class ConstraintMesh implements IConstraint
{
  private TriMesh mesh;

  /**
   * The particle to push out of the mesh.
   */
  private Particle particle;

  private double stiffness;

  /**
   * The index of the mesh batch to test against.
   */
  private int batchIndex;

  /**
   * if true, use normals interpolated from the mesh's normal buffer rather than recalculating the triangle's normal.
   */
  private boolean interpolateNormals;

  /**
   * Per-instance scratch vectors for the triangle's edges and its normal.
   */
  private Vector3f tempVec1;

  private Vector3f tempVec2;

  private Vector3f triNormal;

  public ConstraintMesh(Particle particle, TriMesh mesh, int batchIndex)
  {
    this.particle = particle;
    this.stiffness = 1f;
    this.mesh = mesh;
    this.batchIndex = batchIndex;
    this.interpolateNormals = false;

    tempVec1 = new Vector3f();
    tempVec2 = new Vector3f();
    triNormal = new Vector3f();
  }

  /**
   * Once set, this stays set across calls until a picked triangle's plane test fails.
   */
  private boolean penetrating = false;

  /**
   * Direction of the next ray while penetrating; it is null until the first crossing and after a
   * failed plane test.
   */
  private Vector3d penetrationNormal;

  public void satisfy(double dt)
  {
    if (!active)
    {
      return;
    }

    int[] indices = new int[3];

    Vector3d pPosition = particle.position;
    Vector3d pOldPosition = particle.oldPosition;

    // direction to shoot the ray
    Vector3d shootDirection;
    if (!penetrating)
    {
      // Because it points from the current position to the old one, the ray searches backward
      // along the step just taken.
      shootDirection = (pOldPosition.subtract(pPosition)).normalizeLocal();
    }
    else
    {
      shootDirection = penetrationNormal;
    }
    Ray ray = new Ray(pPosition.toVector3f(null), shootDirection.toVector3f(null));
    ArrayList<Integer> intersectTriIDs = new ArrayList<Integer>();
    mesh.findTrianglePick(ray, intersectTriIDs, batchIndex);
    TriangleBatch batch = mesh.getBatch(batchIndex);

    // no triangle picked
    if (intersectTriIDs.isEmpty())
    {
      // With no pick, the penetration state is left as it was.
      return;
    }
    // get the intersect
    else
    {
      Vector3f[] verts = new Vector3f[3];

      // grab first tri for now.
      int intersectTri = intersectTriIDs.get(0);

      // getTriangle fills local-space vertices, which are then rotated and translated into world
      // space to match the ray.
      batch.getTriangle(intersectTri, verts);

      // calculate world vertices
      verts[0] = mesh.getWorldRotation().mult(verts[0]);
      verts[1] = mesh.getWorldRotation().mult(verts[1]);
      verts[2] = mesh.getWorldRotation().mult(verts[2]);

      verts[0] = mesh.getWorldTranslation().add(verts[0]);
      verts[1] = mesh.getWorldTranslation().add(verts[1]);
      verts[2] = mesh.getWorldTranslation().add(verts[2]);

      // See where we hit
      Vector3f hitResult = new Vector3f();
      boolean intersects = ray.intersectWherePlanar(verts[0], verts[1], verts[2], hitResult);
      // The code reads hit.x as the distance along the ray, and hit.y and hit.z as the weights of
      // the second and third vertices.
      Vector3d hit = new Vector3d(hitResult);
      if (!intersects)
      {
        penetrating = false;
        penetrationNormal = null;
      }
      else
      {
        // A first hit counts as a crossing only when it lies closer than the distance moved this
        // step; e.g. moving 0.5 with a hit at 0.2 compares 0.04 < 0.25 and flags penetration.
        if (!penetrating && hit.x * hit.x < pOldPosition.subtract(pPosition).lengthSquared())
        {
          penetrating = true;
        }

        // if we hit...
        if (penetrating)
        {
          // This overload fills indices with the triangle's vertex indices, which address the
          // normal buffer.
          batch.getTriangle(intersectTri, indices);
          if (interpolateNormals)
          {
            // we need to calculate normal to the particle
            triNormal.set(getNormalAtPointOnTriangle(indices, batch.getNormalBuffer(), hit.y, hit.z));
          }
          else
          {
            // (v0 - v1) x (v0 - v2) equals (v1 - v0) x (v2 - v0), so the face normal follows the
            // vertex winding order.
            verts[0].subtract(verts[1], tempVec1);
            verts[0].subtract(verts[2], tempVec2);
            tempVec1.cross(tempVec2, triNormal);
            triNormal.normalizeLocal();
          }
          // store penetration normal
          penetrationNormal = new Vector3d(triNormal);

          // move the particle back to its old position
          particle.position.set(particle.oldPosition);
        }
      }
    }
  }

  /**
   * Blends the three vertex normals read from the buffer by the weights (1 - where1 - where2,
   * where1, where2); e.g. 0.25 and 0.25 give 0.5 n0 + 0.25 n1 + 0.25 n2.
   */
  private Vector3f getNormalAtPointOnTriangle(int[] tri, FloatBuffer normals, double where1, double where2)
  {
    Vector3f[] verts = new Vector3f[3];
    for (int i = 0; i < 3; i++)
    {
      verts[i] = new Vector3f();
      BufferUtils.populateFromBuffer(verts[i], normals, tri[i]);
    }

    // interpolate
    return verts[0].mult(1f - (float) where1 - (float) where2).add(verts[1].mult((float) where1).add(verts[2].mult((float) where2)));
  }

  public void setStiffness(double stiffness)
  {
    this.stiffness = stiffness;
  }

  public double getStiffness()
  {
    return stiffness;
  }

  /**
   * constraint toggle
   */
  boolean active = true;

  @Override
  public void setActive(boolean active)
  {
    this.active = active;
  }

  @Override
  public boolean getActive()
  {
    return active;
  }

  public TriMesh getMesh()
  {
    return mesh;
  }

  /**
   * The batch index is kept, and the next satisfy call uses it with the new mesh.
   */
  public void setMesh(TriMesh mesh)
  {
    this.mesh = mesh;
  }

  public boolean isInterpolateNormals()
  {
    return interpolateNormals;
  }

  public void setInterpolateNormals(boolean interpolateNormals)
  {
    this.interpolateNormals = interpolateNormals;
  }
}
