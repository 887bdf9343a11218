/* Stand-in for jME 1.0's com.jme.input.action.InputActionInterface: written from the game's calls; not jME's code. */
package com.jme.input.action;

/**
 * Something done when an input trigger fires.
 */
public interface InputActionInterface
{
	void performAction(InputActionEvent event);
}
