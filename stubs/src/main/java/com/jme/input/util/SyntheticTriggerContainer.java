/* Stand-in for jME 1.0's com.jme.input.util.SyntheticTriggerContainer: written from the game's calls; not jME's code. */
package com.jme.input.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.jme.input.action.InputActionEvent;

/**
 * A program-driven input (axis or button) on the device "Synthetic Input Device", with an index unique
 * among all such inputs. {@link #trigger} hands an event to every InputHandler binding listening to it.
 */
public abstract class SyntheticTriggerContainer
{
	public static final String DEVICE_NAME = "Synthetic Input Device";

	private static int nextIndex;
	private static final Map<Integer, WeakReference<SyntheticTriggerContainer>> containers = new ConcurrentHashMap<Integer, WeakReference<SyntheticTriggerContainer>>();

	private final String name;
	private final int index;
	private final List<Consumer<InputActionEvent>> listeners = new CopyOnWriteArrayList<Consumer<InputActionEvent>>();

	protected SyntheticTriggerContainer(String name)
	{
		this.name = name;
		synchronized (SyntheticTriggerContainer.class)
		{
			index = nextIndex++;
		}
		containers.put(index, new WeakReference<SyntheticTriggerContainer>(this));
	}

	/** The live inputs of the given kind with the given index, or all of them for Integer.MIN_VALUE. */
	public static List<SyntheticTriggerContainer> find(int index, Class<? extends SyntheticTriggerContainer> kind)
	{
		List<SyntheticTriggerContainer> found = new ArrayList<SyntheticTriggerContainer>();
		for (WeakReference<SyntheticTriggerContainer> ref : containers.values())
		{
			SyntheticTriggerContainer c = ref.get();
			if (c == null)
				containers.values().remove(ref);
			else if (kind.isInstance(c) && (index == Integer.MIN_VALUE || c.index == index))
				found.add(c);
		}
		return found;
	}

	public String getName()
	{
		return name;
	}

	public final String getDeviceName()
	{
		return DEVICE_NAME;
	}

	public int getIndex()
	{
		return index;
	}

	public void addListener(Consumer<InputActionEvent> listener)
	{
		listeners.add(listener);
	}

	public void removeListener(Consumer<InputActionEvent> listener)
	{
		listeners.remove(listener);
	}

	/** Fires this input: every listening binding performs its action at its handler's next update. */
	public void trigger(float delta, char character, float value, boolean pressed, Object data)
	{
		InputActionEvent event = new InputActionEvent(DEVICE_NAME, index, character, pressed, value, delta, 0);
		for (Consumer<InputActionEvent> listener : listeners)
			listener.accept(event);
	}
}
