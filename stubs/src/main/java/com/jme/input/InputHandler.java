/* Stand-in for jME 1.0's com.jme.input.InputHandler: written from the game's calls; not jME's code. */
package com.jme.input;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.jme.input.action.InputActionEvent;
import com.jme.input.action.InputActionInterface;
import com.jme.input.util.SyntheticAxis;
import com.jme.input.util.SyntheticButton;
import com.jme.input.util.SyntheticTriggerContainer;
import com.jme.system.DisplaySystem;

/**
 * Binds actions to device inputs and, in {@link #update(float)}, performs them for the current frame's
 * input. Devices: "keyboard" (buttons = LWJGL key codes), "mouse" (buttons 0.., axes 0 = x, 1 = y,
 * 2 = wheel; positions and changes of x and y scaled to [0, 1] over the display) and
 * "Synthetic Input Device" (SyntheticButton / SyntheticAxis by index). A button or axis of
 * Integer.MIN_VALUE means all of them, -1 none. Without repeats a button action fires on press and on
 * release and an axis action when the axis moves; with repeats a held button fires every update and an
 * axis every update.
 */
public class InputHandler
{
	public static final int BUTTON_NONE = -1;
	public static final int AXIS_NONE = -1;
	public static final int BUTTON_ALL = Integer.MIN_VALUE;
	public static final int AXIS_ALL = Integer.MIN_VALUE;

	private final List<Binding> bindings = new CopyOnWriteArrayList<Binding>();
	private boolean enabled = true;

	public void addAction(InputActionInterface action, String deviceName, int button, int axis, boolean allowRepeats)
	{
		if ("keyboard".equals(deviceName))
		{
			if (button != BUTTON_NONE)
				bindings.add(new KeyBinding(action, button, allowRepeats));
		}
		else if ("mouse".equals(deviceName))
		{
			if (button != BUTTON_NONE)
				bindings.add(new MouseButtonBinding(action, button, allowRepeats));
			if (axis != AXIS_NONE)
				bindings.add(new MouseAxisBinding(action, axis, allowRepeats));
		}
		else if (SyntheticTriggerContainer.DEVICE_NAME.equals(deviceName))
		{
			List<SyntheticTriggerContainer> sources = new ArrayList<SyntheticTriggerContainer>();
			if (button != BUTTON_NONE)
				sources.addAll(SyntheticTriggerContainer.find(button, SyntheticButton.class));
			if (axis != AXIS_NONE)
				sources.addAll(SyntheticTriggerContainer.find(axis, SyntheticAxis.class));
			if (!sources.isEmpty())
				bindings.add(new SyntheticBinding(action, sources, allowRepeats));
		}
	}

	public void removeAction(InputActionInterface action)
	{
		for (Binding b : bindings)
			if (b.action == action)
				remove(b);
	}

	public void clearActions()
	{
		for (Binding b : bindings)
			remove(b);
	}

	private void remove(Binding b)
	{
		bindings.remove(b);
		b.dispose();
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/** Performs the actions whose inputs fired since the last update (or are held, with repeats). */
	public void update(float time)
	{
		if (!enabled)
			return;
		for (Binding b : bindings)
			if (!b.removed)
				b.update(time);
	}

	private abstract static class Binding
	{
		final InputActionInterface action;
		final boolean repeats;
		boolean removed;
		int lastFrame = -1;

		Binding(InputActionInterface action, boolean repeats)
		{
			this.action = action;
			this.repeats = repeats;
		}

		abstract void update(float time);

		void dispose()
		{
			removed = true;
		}

		void fire(String device, int index, char character, boolean pressed, float position, float delta, float time)
		{
			action.performAction(new InputActionEvent(device, index, character, pressed, position, delta, time));
		}
	}

	private static final class KeyBinding extends Binding
	{
		private final int key;
		private boolean down;
		private char character;

		KeyBinding(InputActionInterface action, int key, boolean repeats)
		{
			super(action, repeats);
			this.key = key;
		}

		void update(float time)
		{
			KeyInput keys = KeyInput.get();
			if (keys.frame == lastFrame)
				return;
			lastFrame = keys.frame;
			boolean fired = false;
			for (KeyInput.KeyEvent e : new ArrayList<KeyInput.KeyEvent>(keys.events))
			{
				if (key != BUTTON_ALL && e.key != key)
					continue;
				down = e.pressed;
				character = e.character;
				fire("keyboard", e.key, e.character, e.pressed, e.pressed ? 1 : 0, 0, time);
				fired = true;
			}
			if (repeats && key != BUTTON_ALL && down && !fired)
			{
				down = keys.isKeyDown(key);
				fire("keyboard", key, character, down, down ? 1 : 0, 0, time);
			}
		}
	}

	private static final class MouseButtonBinding extends Binding
	{
		private final int button;
		private boolean down;

		MouseButtonBinding(InputActionInterface action, int button, boolean repeats)
		{
			super(action, repeats);
			this.button = button;
		}

		void update(float time)
		{
			MouseInput mouse = MouseInput.get();
			if (mouse.frame == lastFrame)
				return;
			lastFrame = mouse.frame;
			boolean fired = false;
			for (int[] e : new ArrayList<int[]>(mouse.buttonEvents))
			{
				if (button != BUTTON_ALL && e[0] != button)
					continue;
				down = e[1] != 0;
				fire("mouse", e[0], '\0', down, down ? 1 : 0, 0, time);
				fired = true;
			}
			if (repeats && button != BUTTON_ALL && down && !fired)
			{
				down = mouse.isButtonDown(button);
				fire("mouse", button, '\0', down, down ? 1 : 0, 0, time);
			}
		}
	}

	private static final class MouseAxisBinding extends Binding
	{
		private final int axis;

		MouseAxisBinding(InputActionInterface action, int axis, boolean repeats)
		{
			super(action, repeats);
			this.axis = axis;
		}

		void update(float time)
		{
			MouseInput mouse = MouseInput.get();
			if (mouse.frame == lastFrame)
				return;
			lastFrame = mouse.frame;
			DisplaySystem display = DisplaySystem.getDisplaySystem();
			float width = Math.max(display.getWidth(), 1), height = Math.max(display.getHeight(), 1);
			for (int a = 0; a < 3; a++)
			{
				if (axis != AXIS_ALL && axis != a)
					continue;
				int delta = a == 0 ? mouse.dx : a == 1 ? mouse.dy : mouse.dWheel;
				if (delta == 0 && !repeats)
					continue;
				if (a == 0)
					fire("mouse", 0, '\0', false, mouse.getXAbsolute() / width, delta / width, time);
				else if (a == 1)
					fire("mouse", 1, '\0', false, mouse.getYAbsolute() / height, delta / height, time);
				else
					fire("mouse", 2, '\0', false, mouse.wheel, delta, time);
			}
		}
	}

	/**
	 * Queues the events its synthetic inputs trigger and performs them at the next update; with repeats the
	 * last pressed event is performed again every update until a release comes.
	 */
	private static final class SyntheticBinding extends Binding implements Consumer<InputActionEvent>
	{
		private final List<SyntheticTriggerContainer> sources;
		private final ConcurrentLinkedQueue<InputActionEvent> queue = new ConcurrentLinkedQueue<InputActionEvent>();
		private InputActionEvent held;

		SyntheticBinding(InputActionInterface action, List<SyntheticTriggerContainer> sources, boolean repeats)
		{
			super(action, repeats);
			this.sources = sources;
			for (SyntheticTriggerContainer s : sources)
				s.addListener(this);
		}

		public void accept(InputActionEvent event)
		{
			if (queue.size() < 256)
				queue.add(event);
		}

		void update(float time)
		{
			InputActionEvent e;
			boolean fired = false;
			while ((e = queue.poll()) != null)
			{
				action.performAction(e);
				held = e.getTriggerPressed() ? e : null;
				fired = true;
			}
			if (repeats && held != null && !fired)
				action.performAction(held);
		}

		void dispose()
		{
			super.dispose();
			for (SyntheticTriggerContainer s : sources)
				s.removeListener(this);
		}
	}
}
