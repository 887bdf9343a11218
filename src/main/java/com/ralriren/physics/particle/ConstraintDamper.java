package com.ralriren.physics.particle;

import com.ralriren.utils.math.Vector3d;

public class ConstraintDamper implements IConstraint
{

  /**
   * Both entries must be set before satisfy; the no-argument constructor leaves them null.
   */
  Particle particles[];

  /**
   * Constructs a new ConstraintDamper without particles.
   */
  public ConstraintDamper()
  {
    // particles are null
    particles = new Particle[2];
  }

  /**
   * Constructs a new ConstraintDamper and initializes particles
   * 
   * @param part1
   *          particle 1
   * @param part2
   *          particle 2
   */
  public ConstraintDamper(Particle part1, Particle part2)
  {
    particles = new Particle[2];
    init(part1, part2);
  }

  /**
   * Satisfy the constraint by damping the relative velocity of the particles along the axis between them.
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
    // get velocities of the particles
    v0.set(particles[0].position).subtractLocal(particles[0].oldPosition);
    // Velocities are implied, Verlet style, as position minus old position.
    v1.set(particles[1].position).subtractLocal(particles[1].oldPosition);

    // get the vector between particles
    dampAxis.set(particles[1].position).subtractLocal(particles[0].position);

    // damping axis vector needs to be bigger than zero
    if (!(dampAxis.lengthSquared() > ZERO))
    {
      // Written as !(... > ZERO), so particles within 1E-4 of each other, or a NaN length, leave
      // the velocities untouched.
      return;
    }

    // damping axis
    dampAxis.normalizeLocal();

    // calculate the velocity difference between particles
    relVel.set(v1).subtractLocal(v0);

    // create the correction vector
    relVel.set(dampAxis.multLocal(relVel.dot(dampAxis) * stiffness * timeStep));

    // if the correction is negligible end constraint
    if (relVel.lengthSquared() < ZERO2)
    {
      return;
    }

    // calculate correction
    v0.set(relVel).multLocal(particles[0].invWeight);

    // adjust the positions of particles by the correction
    particles[0].position.addLocal(v0);
    // Particle 0 gains and particle 1 loses the correction, each scaled by its inverse weight,
    // pulling their axial velocities together. With stiffness 36 and time step 1/60, the factor is
    // 0.6 of the relative axial velocity; an inverse weight of 0 pins a particle.
    particles[1].position.subtractLocal(relVel.multLocal(particles[1].invWeight));
  }

  /**
   * Initialize Particles
   * 
   * @param part1
   *          particle 1
   * @param part2
   *          particle 2
   */
  public void init(Particle part1, Particle part2)
  {
    this.particles[0] = part1;
    this.particles[1] = part2;
  }

  /**
   * Constraint stiffness
   */
  protected double stiffness = 36f;

  /**
   * Sets the stiffness of the constraint
   * 
   * @param stiffness
   */
  public void setStiffness(double stiffness)
  {
    this.stiffness = stiffness;
  }

  /**
   * Gets the stiffness of the constraint
   * 
   * @return constraint stiffness
   */
  public double getStiffness()
  {
    return stiffness;
  }

  /**
   * a particles' array
   * 
   * @return array containing 2 particles
   */
  public Particle[] getParticles()
  {
    return particles;
  }

  /**
   * an array containing 2 particles
   * 
   * @param parts
   */
  public void setParticles(Particle[] parts)
  {
    // Stores the given array itself, which needs at least two entries.
    this.particles = parts;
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

  private static Vector3d v0 = new Vector3d(), v1 = new Vector3d(), relVel = new Vector3d(), dampAxis = new Vector3d();

  protected static final double ZERO = 1E-8;

  protected static final double ZERO2 = ZERO * ZERO;

}
