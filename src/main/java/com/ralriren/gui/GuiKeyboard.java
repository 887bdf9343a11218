package com.ralriren.gui;

import com.jme.input.InputHandler;
import com.jme.input.KeyInput;
import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.jme.input.joystick.Joystick;
import com.jme.input.joystick.JoystickInput;

/**
 * GuiKeyboard reports key presses and releases to a GuiHandler, so that the
 * gui can be used with the keyboard. Optionally a joystick drives the gui as
 * well: its axes act as the arrow keys, the select button as return and the
 * tab button as tab.
 */
public class GuiKeyboard {

	/** How far an axis must be pushed to count as an arrow key */
	private static final float AXIS_THRESHOLD = 0.5f;

	private GuiHandler guiHandler;

	private InputHandler registeredInputHandler;

	private boolean joystickEnabled = true;
	private int xAxisIndex = 0;
	private int yAxisIndex = 1;
	private boolean invertJoystickX = false;
	private boolean invertJoystickY = false;
	private int selectButtonIndex = 0;
	private int tabButtonIndex = 1;

	/** Keys the joystick stands in for, and whether each is held down */
	private static final int[] JOYSTICK_KEYS = { KeyInput.KEY_LEFT, KeyInput.KEY_RIGHT,
			KeyInput.KEY_UP, KeyInput.KEY_DOWN, KeyInput.KEY_RETURN, KeyInput.KEY_TAB };
	/**
	 * Parallel to JOYSTICK_KEYS. The arrow keys carry character 0, and return and tab carry their
	 * own characters.
	 */
	private static final char[] JOYSTICK_CHARS = { 0, 0, 0, 0, '\n', '\t' };
	private boolean[] joystickKeyDown = new boolean[JOYSTICK_KEYS.length];
	private boolean[] joystickKeyNow = new boolean[JOYSTICK_KEYS.length];

	private InputAction keyAction = new InputAction() {
		public void performAction(InputActionEvent event) {
			int key = event.getTriggerIndex();
			// Trigger indices outside the gui's key status array are dropped, so keyChanged only
			// gets keys the handler can track.
			if (key < 0 || key >= guiHandler.keyStatus.length) return;
			keyChanged(key, event.getTriggerCharacter(), event.getTriggerPressed());
		}
	};

	public GuiKeyboard(GuiHandler guiHandler) {
		this.guiHandler = guiHandler;
	}

	private void keyChanged(int key, char keyChar, boolean pressed) {
		guiHandler.updatedKey(key, keyChar, new TriggerAction(null,
				pressed ? TriggerAction.Action.DOWN : TriggerAction.Action.UP));
	}

	/**
	 * Registers the key action with the given input handler, removing it from
	 * any previously registered handler first; null only unregisters.
	 */
	public void registerWithInputHandler(InputHandler inputHandler) {
		// The old handler is detached first, so the action never fires from two handlers at once.
		if (registeredInputHandler != null) {
			registeredInputHandler.removeAction(keyAction);
		}
		registeredInputHandler = inputHandler;
		if (inputHandler != null) {
			// Every button of the "keyboard" device, no axis, repeats off.
			inputHandler.addAction(keyAction, "keyboard", InputHandler.BUTTON_ALL, InputHandler.AXIS_NONE, false);
		}
	}

	/**
	 * Polls the joystick and reports its changes as key presses and releases.
	 */
	public void update(float tpf) {
		// Cleared every frame and then OR-ed over all joysticks, so a direction held on any
		// joystick counts. With no joystick every entry stays released.
		for (int i = 0; i < joystickKeyNow.length; i++) joystickKeyNow[i] = false;

		// While disabled or unregistered nothing is polled. All entries then read released, so
		// keys still held from the joystick get their release on the next update.
		JoystickInput joystickInput = joystickEnabled && registeredInputHandler != null ? JoystickInput.get() : null;
		if (joystickInput != null) {
			for (int j = 0; j < joystickInput.getJoystickCount(); j++) {
				Joystick joystick = joystickInput.getJoystick(j);
				if (joystick == null) continue;
				float x = axis(joystick, xAxisIndex, invertJoystickX);
				float y = axis(joystick, yAxisIndex, invertJoystickY);
				// Past the threshold only. For example, x = -0.7 presses left, while x = -0.4
				// presses nothing.
				joystickKeyNow[0] |= x < -AXIS_THRESHOLD;
				joystickKeyNow[1] |= x > AXIS_THRESHOLD;
				// a joystick reports up as negative values
				joystickKeyNow[2] |= y < -AXIS_THRESHOLD;
				joystickKeyNow[3] |= y > AXIS_THRESHOLD;
				joystickKeyNow[4] |= button(joystick, selectButtonIndex);
				joystickKeyNow[5] |= button(joystick, tabButtonIndex);
			}
		}

		// Only changes are reported, so a held axis gives one DOWN and then one UP when it comes
		// back within the threshold.
		for (int i = 0; i < JOYSTICK_KEYS.length; i++) {
			if (joystickKeyNow[i] != joystickKeyDown[i]) {
				joystickKeyDown[i] = joystickKeyNow[i];
				keyChanged(JOYSTICK_KEYS[i], JOYSTICK_CHARS[i], joystickKeyNow[i]);
			}
		}
	}

	private static float axis(Joystick joystick, int index, boolean inverted) {
		// An axis index the joystick lacks reads as centred, so it never presses an arrow.
		if (index < 0 || index >= joystick.getAxisCount()) return 0;
		float value = joystick.getAxisValue(index);
		return inverted ? -value : value;
	}

	private static boolean button(Joystick joystick, int index) {
		// A button index the joystick lacks reads as not pressed.
		return index >= 0 && index < joystick.getButtonCount() && joystick.isButtonPressed(index);
	}

	public boolean isJoystickEnabled() {
		return joystickEnabled;
	}

	public void setJoystickEnabled(boolean joystickEnabled) {
		this.joystickEnabled = joystickEnabled;
	}

	public void setXAxisIndex(int xAxisIndex) {
		this.xAxisIndex = xAxisIndex;
	}

	public void setYAxisIndex(int yAxisIndex) {
		this.yAxisIndex = yAxisIndex;
	}

	public void setInvertJoystickX(boolean invertJoystickX) {
		this.invertJoystickX = invertJoystickX;
	}

	public void setInvertJoystickY(boolean invertJoystickY) {
		this.invertJoystickY = invertJoystickY;
	}

	public void setSelectButtonIndex(int selectButtonIndex) {
		this.selectButtonIndex = selectButtonIndex;
	}

	public void setTabButtonIndex(int tabButtonIndex) {
		this.tabButtonIndex = tabButtonIndex;
	}
}
