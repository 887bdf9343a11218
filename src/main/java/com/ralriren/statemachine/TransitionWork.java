package com.ralriren.statemachine;

/**
 * Hooks driven by a Transition: before() at start, during() on each update after the switch,
 * after() at the end.
 */
public interface TransitionWork {

	public void before();
	
	/**
	 * returns true when done with what it needs to do
	 */
	public boolean during(float delta);
	
	public void after();
}
