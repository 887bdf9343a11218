/* Stand-in for a gamepad (these machines have none): a gamepad read from the keyboard, switched on by
   -Dstubs.gamepad=keys (see JoystickInput.setProvider); not jME's code. */
package com.jme.input.joystick;

import org.lwjgl.input.Keyboard;

/**
 * A gamepad read from LWJGL's {@link Keyboard} each time it is asked: axis 0 is -1 while numpad 4 is held and
 * +1 while numpad 6 is held, axis 1 likewise with numpad 8 and 2 (0 when neither is held); buttons 0-3 are
 * F1-F4. Without a window no key is down.
 */
class KeyboardJoystick implements Joystick
{
	private static final int[][] AXIS_KEYS = { { Keyboard.KEY_NUMPAD4, Keyboard.KEY_NUMPAD6 },
			{ Keyboard.KEY_NUMPAD8, Keyboard.KEY_NUMPAD2 } };
	private static final int[] BUTTON_KEYS = { Keyboard.KEY_F1, Keyboard.KEY_F2, Keyboard.KEY_F3, Keyboard.KEY_F4 };

	public int getAxisCount()
	{
		return AXIS_KEYS.length;
	}

	public float getAxisValue(int axis)
	{
		float value = 0;
		if (isDown(AXIS_KEYS[axis][0]))
			value -= 1;
		if (isDown(AXIS_KEYS[axis][1]))
			value += 1;
		return value;
	}

	public int getButtonCount()
	{
		return BUTTON_KEYS.length;
	}

	public boolean isButtonPressed(int button)
	{
		return isDown(BUTTON_KEYS[button]);
	}

	private static boolean isDown(int key)
	{
		return Keyboard.isCreated() && Keyboard.isKeyDown(key);
	}
}
