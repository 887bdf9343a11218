package com.ralriren.physics.particle;

public class ConstraintDummyStick extends ConstraintStick
{
  public ConstraintDummyStick()
  {
    super();
  }

  /**
   * Constructs a new ConstraintDummyStick.
   * 
   * @param p1
   *          the first particle
   * @param p2
   *          the second particle
   */
  public ConstraintDummyStick(Particle p1, Particle p2)
  {
    super(p1, p2);
  }

  /**
   * Satisfy the constraint by only measuring the current length.
   * 
   * @param timeStep
   *          the time step for the simulation
   */
  @Override
  public void satisfy(double timeStep)
  {
    // Only records the distance between the two particles into currentLength; positions are never
    // moved.
    if (active)
    {
      scratch.set(particles[1].position).subtractLocal(particles[0].position);
      currentLength = scratch.length();
    }
  }
}
