package com.ralriren.physics.particle;

import com.ralriren.utils.math.Vector3d;

/**
 * \brief This constraint protects a triangle of particles so it is impossible to reach 180 degrees configuration of the particles
 * 
 */
public class Constraint180 implements IConstraint
{
  // Particles
  private Particle part1, middle, part2;

  /**
   * \brief Instantiates a new Constraint180
   * 
   * @param p1
   *          particle 1
   * @param p2
   *          particle 2
   * @param middle
   *          middle particle
   */
  public Constraint180(Particle p1, Particle middle, Particle p2)
  {
    part1 = p1;
    part2 = p2;
    this.middle = middle;
  }

  /**
   * \brief Satisfy the constraint by keeping the middle particle on one side of the line between the other two
   * 
   * @param timeStep
   *          simulation time step
   */
  @Override
  public void satisfy(double timeStep)
  {
    if (!active)
    {
      return;
    }

    // calculate triangle normal

    // vector from particle 1 to particle 2
    part1part2.set(part2.position).subtractLocal(part1.position);
    // perp = (p2 - p1) x Z, so the test runs in the XY plane. For example, p1 = (0,0,0) and p2 =
    // (1,0,0) give perp = (0,-1,0), and only y <= 0 is allowed for middle.
    part1part2.cross(Vector3d.UNIT_Z, perp);

    // vector from particle 1 to middle
    part1middle.set(middle.position).subtractLocal(part1.position);

    // normalize perp vector
    perp.normalizeLocal();

    // find x of middle in perp direction
    double pos = part1middle.dot(perp);

    // no violation
    if (!(pos < 0))
    {
      // The test is written as !(pos < 0), so a NaN pos also leaves middle alone. A middle at
      // (0.5,1,0) would give pos = -1 and be moved to (0.5,0,0); part1 and part2 never move.
      return;
    }

    // project middle onto perp vector to find the closest point on a line between particles
    perp.multLocal(pos);

    // move the middle particle back onto the line
    middle.position.subtractLocal(perp);
  }

  /**
   * Shared by all instances, so satisfy must not run on two threads at once.
   */
  private static Vector3d part1part2 = new Vector3d();

  private static Vector3d part1middle = new Vector3d();

  private static Vector3d perp = new Vector3d();

  /**
   * Constraint active
   */
  private boolean active = true;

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
}
