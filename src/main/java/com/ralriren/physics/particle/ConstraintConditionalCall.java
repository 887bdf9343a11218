package com.ralriren.physics.particle;

import java.util.concurrent.Callable;

/**
 * A constraint that performs a call under a condition.
 * 
 */
public class ConstraintConditionalCall implements IConstraint
{
  // condition checker
  private Callable<Boolean> condition;

  // call to perform
  private Callable call;

  /**
   * Constructs a new ConstraintConditionalCall.
   * 
   * @param condition
   *          condition to check
   * @param call
   *          call to perform when the condition returns true
   */
  public ConstraintConditionalCall(Callable<Boolean> condition, Callable call)
  {
    this.condition = condition;
    this.call = call;
  }

  /**
   * Satisfy the constraint by performing the call if condition returns true.
   * 
   * @param timeStep
   *          simulation time step
   */
  @Override
  public void satisfy(double timeStep)
  {
    // if not active constraint is off
    if (!active)
    {
      return;
    }

    // call constraint if condition is met
    try
    {
      // Any exception from either callable is printed and swallowed, including the
      // NullPointerException from unboxing a null condition result. A failing call therefore never
      // stops the solver.
      Boolean cond = condition.call();

      if (cond)
      {
        // The call's return value is ignored.
        call.call();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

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
