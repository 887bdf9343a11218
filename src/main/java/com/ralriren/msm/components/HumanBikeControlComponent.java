/*
 * Connects a player's chosen input device to the bike's leaning, throttle, brake, special-ability
 * and bail components by wrapping each in an input action and registering it on a shared
 * InputHandler. Each profile change, and the first attach, rebuilds the joystick wrappers and then
 * removes and re-registers every action for the current device. If a gamepad is selected but no
 * joystick exists at the configured index, the profile is switched to keyboard. The per-frame
 * update polls the joystick wrappers only while a gamepad binding exists.
 */
package com.ralriren.msm.components;

import com.jme.input.InputHandler;
import com.jme.input.KeyInput;
import com.jme.input.joystick.Joystick;
import com.jme.input.joystick.JoystickInput;
import com.jme.input.util.TwoButtonAxis;
import com.ralriren.msm.gameobjects.BikeGameObject;
import com.ralriren.msm.input.BailAction;
import com.ralriren.msm.input.BrakeAction;
import com.ralriren.msm.input.JoystickAxis;
import com.ralriren.msm.input.JoystickButton;
import com.ralriren.msm.input.LeaningAction;
import com.ralriren.msm.input.SpecialAbilityAction;
import com.ralriren.msm.input.ThrottleAction;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.InputData;
import com.ralriren.msm.profile.KeyboardData;
import com.ralriren.msm.profile.MouseData;

public class HumanBikeControlComponent extends BikeControlComponent implements
		InputData.IInputDataChangedListener {

	/**
	 * A null joystickAxisX marks "no gamepad bound"; the Y axis and buttons are only meaningful
	 * while it is non-null, because resets clear only this field.
	 */
	private JoystickAxis joystickAxisX;
	private JoystickAxis joystickAxisY;
	private JoystickButton joystickButton0;
	private JoystickButton joystickButton1;
	private JoystickButton joystickButton2;
	private SpecialAbilityAction specialAbilityAction;
	private InputData inputData;
	private InputHandler input;
	
	private LeaningAction leaningAction;
	private ThrottleAction throttleAction;
	
	private BrakeAction rearBrakeAction;
	private BrakeAction frontBrakeAction;
	private BailAction bailAction;
	/**
	 * Kept between rebuilds so that its two key actions can be unregistered before new ones are
	 * added.
	 */
	private TwoButtonAxis leanLeftRight;

	public HumanBikeControlComponent(String name, BikeGameObject bike,
			InputHandler input, InputData inputData) {
		// Defaults to Arcade difficulty and no special ability component.
		this(name, bike, input, Difficulty.Arcade, inputData, null);
	}

	public HumanBikeControlComponent(String name, BikeGameObject bike,
			InputHandler input, Difficulty difficulty, InputData inputData, SpecialAbilityComponent specialAbilityComponent) {
		super(name, bike, difficulty, specialAbilityComponent);

		this.input = input;
		this.inputData = inputData;
		// Only registers the listener here; the actual bindings are built later, in
		// attachComponents.
		inputData.addChangeListener(this);
	}

	public void update(float time) {
		super.update(time);

		// Checks only the X axis, since it is the one field that is nulled when no gamepad is set
		// up; the other four are created together with it.
		if (joystickAxisX != null) {
			joystickAxisX.update(time);
			joystickAxisY.update(time);
			joystickButton0.update(time);
			joystickButton1.update(time);
			joystickButton2.update(time);
		}
	}
	
	protected void attachComponents()
	{
		super.attachComponents();
		
		// Runs the same rebuild as a profile change, so the initial bindings follow the current
		// InputData.
		inputDataChanged(inputData);
	}
	
	private void setupInputActions() {

		float keyboardLeanSpeed = 4;

		// Every previous action is unregistered first, so a rebuild never leaves old bindings on
		// the handler next to the new ones.
		input.removeAction(leaningAction);
		input.removeAction(throttleAction);
		input.removeAction(rearBrakeAction);
		input.removeAction(frontBrakeAction);
		input.removeAction(specialAbilityAction);
		input.removeAction(bailAction);
		// Null until keyboard mode has been set up at least once.
		if (leanLeftRight != null) {
			input.removeAction(leanLeftRight.getDecreaseAction());
			input.removeAction(leanLeftRight.getIncreaseAction());
		}

		leaningAction = new LeaningAction(leaningComponent);
		throttleAction = new ThrottleAction(throttleComponent);
		rearBrakeAction = new BrakeAction(rearBrakeComponent);
		frontBrakeAction = new BrakeAction(frontBrakeComponent);

		specialAbilityAction = new SpecialAbilityAction(specialAbilityComponent);

		bailAction = new BailAction(bailComponent);

		// A gamepad profile without a usable joystick falls back to keyboard before any bindings
		// are chosen.
		if (inputData.getDevice() == InputData.Device.Gamepad && joystickAxisX == null) {
			inputData.setDevice(InputData.Device.Keyboard);
		}

		if (inputData.getDevice() == InputData.Device.Gamepad) {
			// Both axes feed the same leaning action, and the axis indices set below let it tell
			// horizontal and vertical input apart.
			input.addAction(leaningAction, joystickAxisX.getDeviceName(),
					-1, joystickAxisX.getIndex(), false);

			input.addAction(leaningAction, joystickAxisY.getDeviceName(),
					-1, joystickAxisY.getIndex(), false);

			leaningAction.setXAxisIndex(joystickAxisX.getIndex());
			leaningAction.setYAxisIndex(joystickAxisY.getIndex());

			input.addAction(throttleAction, joystickButton0.getDeviceName(),
					joystickButton0.getIndex(), -1, true);

			// Rear and front brake share one button, so a single press applies both.
			input.addAction(rearBrakeAction, joystickButton1.getDeviceName(),
					joystickButton1.getIndex(), -1, true);

			input.addAction(frontBrakeAction, joystickButton1.getDeviceName(),
					joystickButton1.getIndex(), -1, true);
			
			// The last argument is jME's allowRepeats flag: throttle and brakes repeat while held,
			// but the special ability fires once per press.
			input.addAction(specialAbilityAction, joystickButton2.getDeviceName(),
					joystickButton2.getIndex(), -1, false);
			
		} else if (inputData.getDevice() == InputData.Device.Keyboard) {
			KeyboardData keyboardData = inputData.getKeyboardData();

			// The left and right keys drive a virtual axis, left decreasing and right increasing
			// at speed 4, and the leaning action is then bound to that axis's device and index.
			leanLeftRight = new TwoButtonAxis("left_right");
			input.addAction(leanLeftRight.getDecreaseAction(), "keyboard",
					keyboardData.getLeft(), -1, true);
			input.addAction(leanLeftRight.getIncreaseAction(), "keyboard",
					keyboardData.getRight(), -1, true);

			leanLeftRight.getDecreaseAction().setSpeed(keyboardLeanSpeed);
			leanLeftRight.getIncreaseAction().setSpeed(keyboardLeanSpeed);

			leaningAction.setXAxisIndex(leanLeftRight.getIndex());

			input.addAction(leaningAction, leanLeftRight.getDeviceName(), InputHandler.BUTTON_NONE,
					leanLeftRight.getIndex(), false);


			input.addAction(throttleAction, "keyboard", keyboardData
					.getThrottle(), -1, true);

			input.addAction(rearBrakeAction, "keyboard", keyboardData.getBrake(),
					-1, true);

			input.addAction(frontBrakeAction, "keyboard", keyboardData.getBrake(),
					-1, true);
			
			input.addAction(specialAbilityAction, "keyboard",
					keyboardData.getSpecial(), -1, false);
			
		} else if (inputData.getDevice() == InputData.Device.Mouse) {
			
			MouseData mouseData = inputData.getMouseData();
			
			float sensitivity = mouseData.getSensitivity();
			// The input ranges shrink toward the centre as sensitivity grows: with sensitivity 1
			// the arguments are 0.45, 0.45, 0.55, 0.55, and with 0.5 they are 0.225, 0.225, 0.775,
			// 0.775.
			float mouseXLim = 0.45f;
			float mouseYLim = 0.45f;
			leaningAction.setLeanInputRanges(mouseXLim * sensitivity,
					mouseYLim * sensitivity, 1.0f - mouseXLim * sensitivity,
					1.0f - mouseYLim * sensitivity);
			leaningAction.setRelative(true);
			// Accumulative mouse leaning is used only on Arcade difficulty.
			if (difficulty == Difficulty.Arcade) {
				leaningAction.setAccumulative(true);
			}
			
			// AXIS_ALL routes every mouse axis to the single leaning action.
			input.addAction(leaningAction, "mouse", InputHandler.BUTTON_NONE,
					InputHandler.AXIS_ALL, false);

			input.addAction(throttleAction, "mouse", mouseData
					.getThrottleMouse(), -1, true);

			input.addAction(rearBrakeAction, "mouse", mouseData.getBrakeMouse(),
					-1, true);

			input.addAction(frontBrakeAction, "mouse", mouseData.getBrakeMouse(),
					-1, true);

			input.addAction(specialAbilityAction, "mouse",
					mouseData.getSpecialMouse(), -1, false);

			
			// Mouse mode also binds keyboard keys to the same actions, so either input works.
			input.addAction(throttleAction, "keyboard", mouseData
					.getThrottleKey(), -1, true);

			input.addAction(rearBrakeAction, "keyboard",
					mouseData.getBrakeKey(),
					-1, true);
			
			input.addAction(frontBrakeAction, "keyboard",
					mouseData.getBrakeKey(),
					-1, true);
			
			input.addAction(specialAbilityAction, "keyboard",
					mouseData.getSpecialKey(), -1, false);
		}

		// Bail is bound to B on every device.
		input.addAction(bailAction, "keyboard", KeyInput.KEY_B, InputHandler.AXIS_NONE, true);

		// The leaning action is a new instance on each rebuild, so the gyro component has to be
		// attached again every time.
		leaningAction.setGyroComponent(gyroComponent);
	}
	
	@Override
	public void changeSpecialAbility(
			SpecialAbilityComponent specialAbilityComponent) {
		// Unregisters the old special action and then rebuilds all bindings, so the new action
		// wraps the new component.
		super.changeSpecialAbility(specialAbilityComponent);
		
		if (specialAbilityAction != null) {
			input.removeAction(specialAbilityAction);
		}
		
		this.specialAbilityComponent = specialAbilityComponent;
		
		setupInputActions();
	}
	
	public void inputDataChanged(InputData inputData) {
		// Axes are set up before the actions because setupInputActions reads joystickAxisX to
		// decide whether gamepad mode is possible.
		this.inputData = inputData;
		
		setupJoystickAxes(inputData);

		setupInputActions();
	}

	private void setupJoystickAxes(InputData inputData) {
		
		int joystickIndex = inputData.getJoystickData().getJoystickIndex();
		
		joystickAxisX = null;
		
		// A joystick index equal to or above the connected joystick count counts as no joystick.
		if ((joystickIndex < JoystickInput.get().getJoystickCount()) && inputData.getDevice() == InputData.Device.Gamepad) {
			Joystick joystick = JoystickInput.get().getJoystick(
					joystickIndex);

			joystickAxisX = new JoystickAxis("joyX", joystick,
					inputData.getJoystickData().getXAxisIndex());
			joystickAxisY = new JoystickAxis("joyY", joystick,
					inputData.getJoystickData().getYAxisIndex());
			joystickButton0 = new JoystickButton("joyThrottle",
					joystick, inputData.getJoystickData().getThrottleButtonIndex());
			joystickButton1 = new JoystickButton("joyBrake",
					joystick, inputData.getJoystickData().getBrakeButtonIndex());
			joystickButton2 = new JoystickButton("joySpecial", joystick, inputData.getJoystickData().getSpecialButtonIndex());

			joystickAxisX.setMaximum(inputData.getJoystickData()
					.getXAxisMaximumValue());
			joystickAxisX.setMinimum(inputData.getJoystickData()
					.getXAxisMinimumValue());
			joystickAxisY.setMaximum(inputData.getJoystickData()
					.getYAxisMaximumValue());
			joystickAxisY.setMinimum(inputData.getJoystickData()
					.getYAxisMinimumValue());
			joystickAxisX
					.setInverted(inputData.getJoystickData().isXAxisInverted());
			joystickAxisY
					.setInverted(inputData.getJoystickData().isYAxisInverted());
			
			// Arcade uses arcade-mode axes with factor 4; other difficulties use factor 1.
			if (difficulty == Difficulty.Arcade) {
				joystickAxisX.setArcade(true);
				joystickAxisY.setArcade(true);
				joystickAxisX.setFactor(4.0f);
				joystickAxisY.setFactor(4.0f);
			} else {
				joystickAxisX.setArcade(false);
				joystickAxisY.setArcade(false);
				joystickAxisX.setFactor(1.0f);
				joystickAxisY.setFactor(1.0f);
			}

		} else {
			// Without a joystick, gamepad profiles are switched to keyboard here as well.
			joystickAxisX = null;
			
			if (inputData.getDevice() == InputData.Device.Gamepad)
			{
				inputData.setDevice(InputData.Device.Keyboard);
			}
		}
	}
}
