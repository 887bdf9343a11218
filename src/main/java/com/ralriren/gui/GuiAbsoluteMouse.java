package com.ralriren.gui;

import com.jme.input.InputHandler;
import com.jme.input.Mouse;
import com.jme.input.MouseInput;
import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.jme.math.Vector3f;

import java.net.URL;

/**
 * GuiAbsoluteMouse is a mouse with an absolute position that is kept within the
 * configured width and height. Position and button changes are reported to a GuiHandler.
 */
public class GuiAbsoluteMouse extends Mouse {
	private GuiHandler		guiHandler;
	private int				width;
	private int				height;

	/**
	 * Constructor for a guiAbsoluteMouse.
	 * 
	 * @param name
	 *            mouse name
	 * @param width
	 *            width of the screen
	 * @param height
	 *            height of the screen
	 * @param guiHandler
	 *            outside user of the mouse
	 */
	public GuiAbsoluteMouse(String name, int width, int height, GuiHandler guiHandler) {
		// The private constructor also sets both axis speeds to 1.
		this(name, width, height);
		this.guiHandler = guiHandler;
		this.width = width;
		this.height = height;
	}

	/**
	 * Constructor for a guiAbsoluteMouse that also sets a hardware cursor.
	 * 
	 * @param name
	 *            mouse name
	 * @param width
	 *            width of the screen
	 * @param height
	 *            height of the screen
	 * @param guiHandler
	 *            outside user of the mouse
	 * @param url
	 *            -the url of the icon source file.
	 * @param hotSpotX
	 *            - x coordinate of the cursor hot spot
	 * @param hotSpotY
	 *            - y coordinate of the cursor hot spot
	 */
	public GuiAbsoluteMouse(String name, int width, int height, GuiHandler guiHandler, URL url, int hotSpotX, int hotSpotY) {
		this(name, width, height);
		this.guiHandler = guiHandler;
		this.width = width;
		this.height = height;
		// MouseInput.get() is the global mouse input, so the hardware cursor applies to the whole
		// display, not only to this object.
		MouseInput.get().setHardwareCursor(url, hotSpotX, hotSpotY);
	}

	private boolean	usingDelta	= false;

	public boolean isUsingDelta() {
		return usingDelta;
	}

	public void setUsingDelta(boolean usingDelta) {
		this.usingDelta = usingDelta;
	}

	private InputAction	xUpdateAction	= new InputAction() {
		public void performAction(InputActionEvent event) {
			// Both modes scale by width. With width 800 and speed 1, a delta of 0.01 moves the
			// cursor 8 pixels, and an absolute position of 0.5 puts the hot spot at 400.
			if (isUsingDelta())
				localTranslation.x += event.getTriggerDelta() * width * speed;
			else
				localTranslation.x = event.getTriggerPosition() * width * speed - hotSpotOffset.x;

			//keep the hot spot inside the screen
			if (localTranslation.x + hotSpotOffset.x < 0.0F)
				localTranslation.x = -hotSpotOffset.x;
			else if (localTranslation.x + hotSpotOffset.x > width)
				localTranslation.x = width - hotSpotOffset.x;

			worldTranslation.x = localTranslation.x;
			// After the clamp, the reported hot spot x always lies between 0 and width.
			hotSpotLocation.x = localTranslation.x + hotSpotOffset.x;
			// Each axis reports on its own, so an x change is sent with the last known y.
			guiHandler.updatedMousePosition(hotSpotLocation);
		}
	};

	private InputAction	yUpdateAction	= new InputAction() {
		public void performAction(InputActionEvent event) {
			if (isUsingDelta())
				localTranslation.y += event.getTriggerDelta() * height * speed;
			else
				localTranslation.y = event.getTriggerPosition() * height * speed - hotSpotOffset.y;

			//keep the hot spot inside the screen
			if (localTranslation.y + hotSpotOffset.y < 0.0F)
				localTranslation.y = 0.0F - hotSpotOffset.y;
			else if (localTranslation.y + hotSpotOffset.y > height)
				localTranslation.y = height - hotSpotOffset.y;

			worldTranslation.y = localTranslation.y;
			// After the clamp, the reported hot spot y always lies between 0 and height.
			hotSpotLocation.y = localTranslation.y + hotSpotOffset.y;
			guiHandler.updatedMousePosition(hotSpotLocation);
		}
	};

	/**
	 * This vector is static, so every instance and every button event reuses it. It is refilled
	 * from hotSpotLocation just before each TriggerAction is built.
	 */
	private static Vector3f	mousePos	= new Vector3f();

	private InputAction	buttonUpdateAction	= new InputAction() {
		public void performAction(InputActionEvent event) {
			TriggerAction.Action action;
			if (event.getTriggerPressed())
				action = TriggerAction.Action.DOWN;
			else
				action = TriggerAction.Action.UP;
			mousePos.set(hotSpotLocation);
			TriggerAction triggerAction = new TriggerAction(mousePos, action);
			// The trigger index tells the handler which button changed.
			guiHandler.updatedMouseButton(event.getTriggerIndex(), triggerAction);
		}
	};

	private GuiAbsoluteMouse(String name, int width, int height) {
		super(name);
		this.width = width;
		this.height = height;
		getXUpdateAction().setSpeed(1);
		getYUpdateAction().setSpeed(1);
	}

	/**
	 * The new bounds take effect on the next axis event.
	 */
	public void setLimit(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setSpeed(float speed) {
		this.getXUpdateAction().setSpeed(speed);
		this.getYUpdateAction().setSpeed(speed);
	}

	private InputHandler	registeredInputHandler;

	/**
	 * Registers the axis and button update actions with the given input handler,
	 * removing them from any previously registered handler first.
	 */
	public void registerWithInputHandler(InputHandler inputHandler) {
		// The actions are removed from the old handler first so they never fire twice. Passing
		// null only unregisters them.
		if (registeredInputHandler != null) {
			registeredInputHandler.removeAction(getXUpdateAction());
			registeredInputHandler.removeAction(getYUpdateAction());
			registeredInputHandler.removeAction(getButtonUpdateAction());
		}
		registeredInputHandler = inputHandler;
		if (inputHandler != null) {
			// Axis 0 drives x and axis 1 drives y. BUTTON_NONE means only movement triggers these
			// actions.
			inputHandler.addAction(getXUpdateAction(), "mouse", InputHandler.BUTTON_NONE, 0, false);
			inputHandler.addAction(getYUpdateAction(), "mouse", InputHandler.BUTTON_NONE, 1, false);
			// Any button triggers this action, and no axis does.
			inputHandler.addAction(getButtonUpdateAction(), "mouse", InputHandler.BUTTON_ALL, InputHandler.AXIS_NONE,
					false);
		}
	}

	public InputAction getXUpdateAction() {
		return xUpdateAction;
	}

	public InputAction getYUpdateAction() {
		return yUpdateAction;
	}

	public InputAction getButtonUpdateAction() {
		return buttonUpdateAction;
	}

	public void update(float tpf) {
		// The position is re-sent about every 0.2 s even without movement, which at 60 fps is
		// every 12 or 13 frames. The overshoot is discarded on reset.
		time+=tpf;
		if (time>0.2F){
			time = 0;
			guiHandler.updatedMousePosition(hotSpotLocation);
		}
	}
	
	private float time = 0;
}
