package com.ralriren.statemachine;

import com.ralriren.event.typesafe.IEventListener;

/**
 * A state is owned by one StateMachine, which passes events to whichever state is current.
 */
public interface IState extends IEventListener {

	public void setStateMachine(StateMachine stateMachine);
	
	public StateMachine getStateMachine();

	/**
	 * The state is entered
	 */
	public void onEnter(String previousStateName);
	
	/**
	 * The state is left
	 */
	public void onLeave();

}
