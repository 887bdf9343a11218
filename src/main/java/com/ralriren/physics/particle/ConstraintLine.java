/*
 * Pulls three particles toward a common straight line. Each satisfy call reorders the particles so
 * the one opposite the longest side sits in the middle slot. It then builds a line through the
 * midpoints of the middle particle with each end particle. Each particle moves part of the way
 * toward its closest point on that line, in proportion to its inverse weight.
 */
package com.ralriren.physics.particle;

import com.ralriren.utils.math.Vector3d;

public class ConstraintLine implements IConstraint
{
  private double stiffness;

  private boolean active;

  private Particle part[];

  public ConstraintLine(Particle particle1, Particle pariticle2, Particle particle3)
  {
    this.stiffness = 100f;
    this.active = true;
    part = new Particle[3];

    part[0] = particle1;
    part[1] = pariticle2;
    part[2] = particle3;
  }

  public ConstraintLine(Particle particle1, Particle pariticle2, Particle particle3, double stiffness)
  {
    this(particle1, pariticle2, particle3);
    setStiffness(stiffness);
  }

  public String RTT()
  {
    return "ConstraintLine";
  }

  public boolean getActive()
  {
    return this.active;
  }

  public double getStiffness()
  {
    return this.stiffness;
  }

  public void satisfy(double timeStep)
  {
    if (!active)
    {
      return;
    }

    // Get the particles lengths
    double l1 = 0d;
    double l2 = 0d;
    double l3 = 0d;

    l1 = part[0].position.distanceSquared(part[1].position);
    l2 = part[1].position.distanceSquared(part[2].position);
    l3 = part[2].position.distanceSquared(part[0].position);

    // Choose which particle is swapped into the middle slot

    int maxItem = 0;

    // Picks the particle facing the longest side: longest l1 (0–1) gives 2, longest l2 (1–2) gives
    // 0, longest l3 (2–0) gives 1; e.g. l1 = 9, l2 = 1, l3 = 4 enters the first branch and yields
    // 2.
    if (l3 > l2)
    {
      maxItem = 1;

      if (l1 > l3)
      {
        maxItem = 2;
      }
    }
    else
    {
      if (l1 > l2)
      {
        maxItem = 2;
      }
    }

    // The swap stays in the part array, so later calls start from the reordered slots.
    if (maxItem != 1)
    {
      Particle temp = part[1]; // Set
      part[1] = part[maxItem]; // Store
      part[maxItem] = temp; // Swap
    }

    // midpoint of particles 1 and 0
    Vector3d vector1 = part[1].position.add(part[0].position).multLocal(0.5);
    // midpoint of particles 1 and 2
    Vector3d vector2 = part[1].position.add(part[2].position).multLocal(0.5);
    double weight = part[0].invWeight + part[1].invWeight + part[2].invWeight;
    // When every inverse weight is zero no particle may move, and returning here also avoids
    // dividing by zero below.
    if (weight == 0d)
    {
      return;
    }

    // Process all the particles
    for (int i = 0; i < 3; i++)
    {
      // With equal inverse weights, 3 * invWeight / weight is 1, so each particle moves stiffness
      // * timeStep of its offset; e.g. stiffness 100 and timeStep 0.01 place it on the line.
      Vector3d position = part[i].position;
      // get offset to the projected point on line
      Vector3d projectedLinePoint = closestPointOnLine(vector1, vector2, position).subtractLocal(position);

      // multiply by stiffness and timestep

      projectedLinePoint.multLocal(stiffness * timeStep * 3 * part[i].invWeight / weight);

      // adjust current position
      part[i].position.addLocal(projectedLinePoint);
    }
  }

  private Vector3d closestPointOnLine(Vector3d a, Vector3d b, Vector3d point)
  {
    Vector3d c = b.subtract(a);
    // V is the projection parameter of point onto the line a + c * V, and the resulting point is
    // stored into c.
    double V = point.subtract(a).dot(c) / (c.dot(c));
    return a.add(c.mult(V), c);
  }

  public void setActive(boolean active)
  {
    this.active = active;
  }

  public void setStiffness(double stiffness)
  {
    this.stiffness = stiffness;
  }
}
