package com.ralriren.gui;

import com.jme.math.Vector3f;

/**
 * The state of a mouse button or key: up or down, and for mouse buttons the
 * cursor position of the latest change.
 */
public class TriggerAction {

	public enum Action {
		UP, DOWN
	}

	/** Whether the button or key is up or down */
	public Action action;

	/** Position of the cursor, may be null for keys */
	public Vector3f worldMousePos;

	/**
	 * A released button at the origin; the GuiHandler reports a press only on
	 * a change from UP to DOWN, so the state must start UP.
	 */
	public TriggerAction() {
		this(new Vector3f(), Action.UP);
	}

	public TriggerAction(Vector3f worldMousePos, Action action) {
		this.worldMousePos = worldMousePos;
		this.action = action;
	}
}
