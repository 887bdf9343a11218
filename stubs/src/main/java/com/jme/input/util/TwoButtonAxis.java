/* Stand-in for jME 1.0's com.jme.input.util.TwoButtonAxis: written from the game's calls; not jME's code. */
package com.jme.input.util;

import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;

/**
 * An axis driven by two actions (e.g. bound to two keys with repeats): while one is pressed the position
 * moves towards -1 (decrease) or +1 (increase) by speed per second; when both are released it returns to 0.
 */
public class TwoButtonAxis extends SyntheticAxis
{
	private float position;
	private final Step decrease = new Step(-1);
	private final Step increase = new Step(1);

	public TwoButtonAxis(String name)
	{
		super(name);
	}

	public InputAction getDecreaseAction()
	{
		return decrease;
	}

	public InputAction getIncreaseAction()
	{
		return increase;
	}

	private final class Step extends InputAction
	{
		private final int sign;
		private boolean down;

		Step(int sign)
		{
			this.sign = sign;
		}

		public void performAction(InputActionEvent event)
		{
			down = event.getTriggerPressed();
			float old = position;
			if (down)
				position = Math.max(-1, Math.min(1, position + sign * speed * event.getTime()));
			else if (!decrease.down && !increase.down)
				position = 0;
			trigger(position - old, event.getTriggerCharacter(), position, down, null);
		}
	}
}
