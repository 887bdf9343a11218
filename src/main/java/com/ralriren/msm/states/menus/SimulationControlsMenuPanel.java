/*
 * Lets the player choose gamepad or mouse as the input device of the current profile's Simulation
 * data. The two check boxes clear each other when one is checked. reset copies the stored device
 * into them on activation, and apply writes the checked device back and saves the profile. Each
 * Configure button applies first, points its configuration menu at Simulation and switches to it,
 * while Back applies and returns to the previous menu.
 */
package com.ralriren.msm.states.menus;

import com.jme.input.joystick.JoystickInput;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.gui.widget.utils.VariableColumnLayout;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.gui.turbogui.checkbox.CheckBox;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.listeners.ICheckBoxChanged;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.InputData;
import com.ralriren.msm.profile.Profile;

public class SimulationControlsMenuPanel extends BaseMenuPanel {
	private CheckBox gamepadCheckBox;
	private CheckBox keyboardCheckBox;
	private CheckBox mouseCheckBox;
	private ConfigureGamepadMenuPanel gamepadMenu;
	private ConfigureKeyboardMenuPanel keyboardMenu;
	private MenuButton configureGamepadButton;
	private ConfigureMouseMenuPanel mouseMenu;

	public SimulationControlsMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings,
			ConfigureGamepadMenuPanel gamepadMenu, ConfigureKeyboardMenuPanel keyboardMenu,
			ConfigureMouseMenuPanel mouseMenu) {
		super("SimulationControls", width, height, guiHandler, settings);
		this.gamepadMenu = gamepadMenu;
		this.keyboardMenu = keyboardMenu;
		this.mouseMenu = mouseMenu;
		VariableRowLayout layout = new VariableRowLayout();
		layout.setRows(4, 1);
		// Set before initGUI, which adds its layouts through getLayout().
		this.setLayout(layout);
		initGUI();
		// Sized and laid out only after initGUI has filled the layout, so every widget gets
		// placed.
		this.getLayout().setSize(this.getWidth(), this.getHeight());
		this.getLayout().doLayout();
	}

	private void initGUI() {
		ColumnLayout settingsColumnLayout = new ColumnLayout();
		getLayout().add(settingsColumnLayout);

		VariableColumnLayout buttonColumnLayout = new VariableColumnLayout();
		buttonColumnLayout.setColumns(4, 3);
		settingsColumnLayout.add(buttonColumnLayout);

		VariableColumnLayout mouseColumnLayout = new VariableColumnLayout();
		mouseColumnLayout.setColumns(4, 3);
		settingsColumnLayout.add(mouseColumnLayout);

		// Null entries, here and after the buttons, leave empty slots below the two device rows.
		settingsColumnLayout.add(null);

		gamepadCheckBox = new CheckBox("GamepadControlsCheckbox", 1, 1, "Gamepad", true, 0.1f);
		buttonColumnLayout.add(gamepadCheckBox);
		mouseCheckBox = new CheckBox("MouseControlsCheckbox", 1, 1, "Mouse", true, 0.1f);
		mouseColumnLayout.add(mouseCheckBox);

		gamepadCheckBox.setUncheckable(false);
		mouseCheckBox.setUncheckable(false);

		// Only a change to checked clears the other box. The resulting unchecked event on that box
		// fails the checked test, so the two listeners do not call each other back and forth.
		gamepadCheckBox.setCheckedListener(new ICheckBoxChanged() {
			public void onCheckBoxChanged(CheckBox widget, boolean checked) {
				if (checked && mouseCheckBox.isChecked()) {
					mouseCheckBox.setChecked(false);
				}
			}
		});
		mouseCheckBox.setCheckedListener(new ICheckBoxChanged() {
			public void onCheckBoxChanged(CheckBox widget, boolean checked) {
				if (checked && gamepadCheckBox.isChecked()) {
					gamepadCheckBox.setChecked(false);
				}
			}
		});

		configureGamepadButton = new MenuButton("ConfigureGamepadButton", "Configure", 1, 1);
		addWidget(gamepadCheckBox);
		addWidget(configureGamepadButton);
		buttonColumnLayout.add(configureGamepadButton);
		configureGamepadButton.addListener(new IButtonClickedListener() {
			public void onClick(MenuButton widget, Vector3f contactPoint) {
				// Saves the current choice before the configuration menu opens, and tells that
				// menu to edit Simulation data.
				apply();
				gamepadMenu.setDifficulty(Difficulty.Simulation);
				getEventManager()
						.fireEvent("SwitchMenu", new String[][]{{"menu"}, {"ConfigureGamepad"}});
			}
		});

		MenuButton configureMouseButton = new MenuButton("ConfigureMouseButton", "Configure", 1, 1);
		addWidget(mouseCheckBox);
		addWidget(configureMouseButton);
		mouseColumnLayout.add(configureMouseButton);
		configureMouseButton.addListener(new IButtonClickedListener() {
			public void onClick(MenuButton widget, Vector3f contactPoint) {
				apply();
				mouseMenu.setDifficulty(Difficulty.Simulation);
				getEventManager()
						.fireEvent("SwitchMenu", new String[][]{{"menu"}, {"ConfigureMouse"}});
			}
		});

		settingsColumnLayout.add(null);
		RowLayout bottomLayout = new RowLayout(new Vector2f(), 1.0f, 1.0f, 0.1f);
		// Second entry of the row layout, placed under the settings column.
		getLayout().add(bottomLayout);

		bottomLayout.setPadding(0.45f, 0.05f);
		MenuButton button = new MenuButton("OkButton", "Back", 1.0f, 1.0f, textSize);
		addWidget(button, new Vector2f(), true, true);
		bottomLayout.add(button);
		button.addListener(new IButtonClickedListener() {
			public void onClick(MenuButton widget, Vector3f contactPoint) {
				apply();
				getEventManager().fireEvent("PreviousMenu");
			}
		});

		reset();
	}

	private void reset() {
		if (gamepadCheckBox != null) {
			// Each box is checked exactly when the stored device matches it. For a stored Mouse
			// device, the gamepad box ends up unchecked and the mouse box checked.
			if (Profile.getCurrentProfile(getSettings()).getData(Difficulty.Simulation).getInputData()
					.getDevice() == InputData.Device.Gamepad) {
				gamepadCheckBox.setChecked(true);
			} else {
				gamepadCheckBox.setChecked(false);
			}
		}
		if (mouseCheckBox != null) {
			if (Profile.getCurrentProfile(getSettings()).getData(Difficulty.Simulation).getInputData()
					.getDevice() == InputData.Device.Mouse) {
				mouseCheckBox.setChecked(true);
			} else {
				mouseCheckBox.setChecked(false);
			}
		}
		if (keyboardCheckBox != null) {
			if (Profile.getCurrentProfile(getSettings()).getData(Difficulty.Simulation).getInputData()
					.getDevice() == InputData.Device.Keyboard) {
				keyboardCheckBox.setChecked(true);
			} else {
				keyboardCheckBox.setChecked(false);
			}
		}
		// With no connected joystick, the gamepad box and its Configure button are disabled.
		if (JoystickInput.get().getJoystickCount() <= 0) {
			gamepadCheckBox.setEnabled(false);
			configureGamepadButton.setEnabled(false);
		}
	}

	private void apply() {
		Profile profile = Profile.getCurrentProfile(getSettings());
		InputData inputData = profile.getData(Difficulty.Simulation).getInputData();
		// Gamepad wins over keyboard, and keyboard over mouse. If no box is checked the stored
		// device is kept, yet listeners are still notified and the profile is saved.
		if (gamepadCheckBox != null && gamepadCheckBox.isChecked()) {
			inputData.setDevice(InputData.Device.Gamepad);
		} else if (keyboardCheckBox != null && keyboardCheckBox.isChecked()) {
			inputData.setDevice(InputData.Device.Keyboard);
		} else if (mouseCheckBox != null && mouseCheckBox.isChecked()) {
			inputData.setDevice(InputData.Device.Mouse);
		}
		inputData.notifyChangeListeners();
		profile.save();
	}

	@SuppressWarnings("unused")
	private void cancel() {
		reset();
		getEventManager().fireEvent("PreviousMenu");
	}

	@Override
	public void onActivate() {
		// Reloads the boxes first, since the current profile may have changed while this menu was
		// hidden.
		reset();
		super.onActivate();
	}
}
