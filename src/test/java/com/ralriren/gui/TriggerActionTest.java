/*
 * Sends key and mouse-button presses straight to a GuiHandler and checks which listener methods
 * they reach. It also checks that a press on a panel makes the panel active.
 */
package com.ralriren.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme.input.InputHandler;
import com.jme.input.KeyInput;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.ralriren.gui.widget.utils.Panel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TriggerActionTest {

	@Test
	public void firstPressesReachTheListener() {
		final List<String> calls = new ArrayList<String>();
		// A dynamic proxy records the name of each listener method called, in call order. Methods
		// returning boolean get false and the rest get null, so any IGuiListener method can be
		// called without failing.
		IGuiListener listener = (IGuiListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IGuiListener.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						calls.add(method.getName());
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
		GuiHandler gui = new GuiHandler(new Vector2f(800, 600), new InputHandler(), null, null);
		gui.setListener(listener);

		gui.updatedKey(KeyInput.KEY_M, 'm', new TriggerAction(null, TriggerAction.Action.DOWN));
		gui.updatedMouseButton(0, new TriggerAction(new Vector3f(10, 10, 0), TriggerAction.Action.DOWN));

		// Exactly one callback per press is expected, in the order the presses were sent; any
		// other call would show up in the list.
		assertEquals("[onKeyDown, onLeftMouseDown]", calls.toString());
	}

	@Test
	public void mouseDownActivatesAWidgetThatTakesNoFocus() {
		GuiHandler gui = new GuiHandler(new Vector2f(800, 600), new InputHandler(), null, null);
		Panel panel = new Panel("panel", 200, 100, gui);
		gui.addWidget(panel, new Vector2f(400, 300), false, false);

		// The press is at (400, 300), the same point the panel was added at.
		gui.updatedMouseButton(0, new TriggerAction(new Vector3f(400, 300, 0), TriggerAction.Action.DOWN));

		assertTrue(panel.isActive());
	}
}
