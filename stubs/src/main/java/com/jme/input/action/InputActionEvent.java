/* Stand-in for jME 1.0's com.jme.input.action.InputActionEvent: written from the game's calls; not jME's code. */
package com.jme.input.action;

/**
 * What fired an action: device, button/axis index, character, pressed state, axis position and change, and
 * the frame time.
 */
public class InputActionEvent
{
	private final String device;
	private final int index;
	private final char character;
	private final boolean pressed;
	private final float position;
	private final float delta;
	private final float time;

	public InputActionEvent(String device, int index, char character, boolean pressed, float position, float delta, float time)
	{
		this.device = device;
		this.index = index;
		this.character = character;
		this.pressed = pressed;
		this.position = position;
		this.delta = delta;
		this.time = time;
	}

	public String getTriggerDevice()
	{
		return device;
	}

	/** Key code, button number or axis number. */
	public int getTriggerIndex()
	{
		return index;
	}

	public char getTriggerCharacter()
	{
		return character;
	}

	public boolean getTriggerPressed()
	{
		return pressed;
	}

	/** Axis position; mouse axes are scaled to [0, 1] over the window. */
	public float getTriggerPosition()
	{
		return position;
	}

	/** Axis change since the last event, scaled like the position. */
	public float getTriggerDelta()
	{
		return delta;
	}

	/** Seconds of the frame the event belongs to. */
	public float getTime()
	{
		return time;
	}
}
