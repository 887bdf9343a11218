/* Stand-in for jME 1.0's com.jme.input.joystick.Joystick: written from the game's calls; not jME's code. */
package com.jme.input.joystick;

/**
 * A gamepad: axes with values in [-1, 1] and buttons.
 */
public interface Joystick
{
	int getAxisCount();

	float getAxisValue(int axis);

	int getButtonCount();

	boolean isButtonPressed(int button);
}
