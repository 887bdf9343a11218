package com.ralriren.statemachine;

import com.ralriren.msm.states.BaseGameState;

import java.util.concurrent.Callable;

/**
 * Game state that provides the transition used when the state machine
 * switches between states.
 */
public abstract class TransitionGameState extends BaseGameState {

	/**
	 * Supplies the Transition that StateMachine configures and starts on each transitionToState
	 * call.
	 */
	public abstract Transition getTransition();

	public TransitionGameState(String name) {
		super(name);
	}

	public abstract void before(Callable task);

	public abstract void after(Callable task);
}
