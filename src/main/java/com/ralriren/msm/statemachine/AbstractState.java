/*
 * Empty abstract subclass that makes the general state-machine base class available under this
 * package.
 */
package com.ralriren.msm.statemachine;

public abstract class AbstractState extends com.ralriren.statemachine.AbstractState 
{
}
