/* Stand-in for jME 1.0's com.jme.input.InputSystem: written from the game's calls; not jME's code. */
package com.jme.input;

import com.jme.input.joystick.JoystickInput;

/**
 * Polls every input device; called once a frame by the game loop.
 */
public final class InputSystem
{
	private InputSystem()
	{
	}

	public static void update()
	{
		KeyInput.get().update();
		MouseInput.get().update();
		JoystickInput.get().update();
	}
}
