/* Stand-in for jME 1.0's com.jme.input.joystick.JoystickInput: written from the game's calls; not jME's code. */
package com.jme.input.joystick;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.jme.input.Input;

/**
 * The gamepads. None are reported by default (the "LWJGL" provider finds none: LWJGL's controller support
 * needs JInput, which is not used); {@link #setJoysticks(Joystick...)} supplies them, e.g. from a test, and with
 * the system property {@code stubs.gamepad=keys} the provider reports one gamepad read from the keyboard
 * ({@link KeyboardJoystick}).
 */
public abstract class JoystickInput extends Input
{
	private static JoystickInput instance;

	private final List<Joystick> joysticks = new CopyOnWriteArrayList<Joystick>();

	public static synchronized JoystickInput get()
	{
		if (instance == null)
			instance = new JoystickInput() {};
		return instance;
	}

	/**
	 * Chooses the device provider by name; no provider here finds a joystick, so this changes nothing, unless
	 * {@code -Dstubs.gamepad=keys} asks for the gamepad read from the keyboard.
	 */
	public static void setProvider(String name)
	{
		// The name is ignored here, unlike jME, where it picks which provider class the input is
		// read from.
		if ("keys".equals(System.getProperty("stubs.gamepad")))
			setJoysticks(new KeyboardJoystick());
	}

	/** Replaces the reported joysticks. */
	public static void setJoysticks(Joystick... sticks)
	{
		List<Joystick> list = get().joysticks;
		list.clear();
		list.addAll(Arrays.asList(sticks));
	}

	public int getJoystickCount()
	{
		return joysticks.size();
	}

	public Joystick getJoystick(int index)
	{
		return joysticks.get(index);
	}

	/** Joysticks are read directly through {@link Joystick}; nothing to poll. */
	public void update()
	{
	}
}
