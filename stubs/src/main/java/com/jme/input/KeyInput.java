/* Stand-in for jME 1.0's com.jme.input.KeyInput: written from the game's calls; not jME's code. */
package com.jme.input;

import java.util.ArrayList;

import org.lwjgl.input.Keyboard;

/**
 * The keyboard, over LWJGL's {@link Keyboard}; key codes are LWJGL's. {@link #update()} (once a frame, from
 * the game loop through {@link InputSystem}) collects the frame's key events; without a window there are
 * none and no key is down.
 */
public abstract class KeyInput extends Input
{
	public static final int KEY_ESCAPE = Keyboard.KEY_ESCAPE;
	public static final int KEY_E = Keyboard.KEY_E;
	public static final int KEY_R = Keyboard.KEY_R;
	public static final int KEY_Y = Keyboard.KEY_Y;
	public static final int KEY_P = Keyboard.KEY_P;
	public static final int KEY_B = Keyboard.KEY_B;
	public static final int KEY_TAB = Keyboard.KEY_TAB;
	public static final int KEY_RETURN = Keyboard.KEY_RETURN;
	public static final int KEY_LCONTROL = Keyboard.KEY_LCONTROL;
	public static final int KEY_LSHIFT = Keyboard.KEY_LSHIFT;
	public static final int KEY_Z = Keyboard.KEY_Z;
	public static final int KEY_X = Keyboard.KEY_X;
	public static final int KEY_C = Keyboard.KEY_C;
	public static final int KEY_V = Keyboard.KEY_V;
	public static final int KEY_M = Keyboard.KEY_M;
	public static final int KEY_RSHIFT = Keyboard.KEY_RSHIFT;
	public static final int KEY_MULTIPLY = Keyboard.KEY_MULTIPLY;
	public static final int KEY_SPACE = Keyboard.KEY_SPACE;
	public static final int KEY_F5 = Keyboard.KEY_F5;
	public static final int KEY_F10 = Keyboard.KEY_F10;
	public static final int KEY_SUBTRACT = Keyboard.KEY_SUBTRACT;
	public static final int KEY_ADD = Keyboard.KEY_ADD;
	public static final int KEY_F11 = Keyboard.KEY_F11;
	public static final int KEY_F12 = Keyboard.KEY_F12;
	public static final int KEY_NUMPADENTER = Keyboard.KEY_NUMPADENTER;
	public static final int KEY_RCONTROL = Keyboard.KEY_RCONTROL;
	public static final int KEY_DIVIDE = Keyboard.KEY_DIVIDE;
	public static final int KEY_HOME = Keyboard.KEY_HOME;
	public static final int KEY_UP = Keyboard.KEY_UP;
	public static final int KEY_LEFT = Keyboard.KEY_LEFT;
	public static final int KEY_RIGHT = Keyboard.KEY_RIGHT;
	public static final int KEY_END = Keyboard.KEY_END;
	public static final int KEY_DOWN = Keyboard.KEY_DOWN;

	private static KeyInput instance;

	/** One key event of the current frame. */
	static final class KeyEvent
	{
		final int key;
		final char character;
		final boolean pressed;

		KeyEvent(int key, char character, boolean pressed)
		{
			this.key = key;
			this.character = character;
			this.pressed = pressed;
		}
	}

	final ArrayList<KeyEvent> events = new ArrayList<KeyEvent>();
	/** Counts updates, so a handler sees each frame's events once. */
	int frame;

	public static synchronized KeyInput get()
	{
		if (instance == null)
			instance = new KeyInput() {};
		return instance;
	}

	public boolean isKeyDown(int key)
	{
		return Keyboard.isCreated() && Keyboard.isKeyDown(key);
	}

	public void update()
	{
		events.clear();
		frame++;
		if (!Keyboard.isCreated())
			return;
		while (Keyboard.next())
			events.add(new KeyEvent(Keyboard.getEventKey(), Keyboard.getEventCharacter(), Keyboard.getEventKeyState()));
	}
}
