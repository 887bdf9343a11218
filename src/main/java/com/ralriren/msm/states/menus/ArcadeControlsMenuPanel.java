/*
 * A menu screen where the player picks one arcade input device (gamepad, keyboard or mouse) by
 * checkbox, with a Configure button under each and a Back button. reset() copies the device stored
 * in the current profile's Arcade input data into the checkboxes, and apply() writes the checked
 * device back, saves the profile and notifies the input data's change listeners. Every button
 * calls apply() before firing its menu event, so the configure panel or previous menu it leads to
 * finds the choice already saved. reset() runs at the end of building the GUI and again on each
 * activation.
 */
package com.ralriren.msm.states.menus;

import com.jme.input.joystick.JoystickInput;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.ILayout;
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

/**
 * A menu screen that allows a player to change arcade controls, to either keyboard, mouse, or gamepad.
 */
public class ArcadeControlsMenuPanel extends BaseMenuPanel {

   /**
    * The three checkboxes behave as a radio group through their listeners: checking one unchecks
    * the other two.
    */
   private CheckBox gamepadCheckBox;

   private CheckBox keyboardCheckBox;

   private CheckBox mouseCheckBox;

   /**
    * The configure panels are held so their difficulty can be set to Arcade just before switching
    * to them.
    */
   private ConfigureGamepadMenuPanel gamepadMenu;

   private ConfigureKeyboardMenuPanel keyboardMenu;

   private ConfigureMouseMenuPanel mouseMenu;

   /**
    * Kept as a field, unlike the keyboard and mouse Configure buttons, because reset() must reach
    * it to disable it when no joystick is attached.
    */
   private MenuButton configureGamepadButton;

   public ArcadeControlsMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings,
         ConfigureGamepadMenuPanel gamepadMenu, ConfigureKeyboardMenuPanel keyboardMenu,
         ConfigureMouseMenuPanel mouseMenu) {
      super("ArcadeControls", width, height, guiHandler, settings);

      this.gamepadMenu = gamepadMenu;
      this.keyboardMenu = keyboardMenu;
      this.mouseMenu = mouseMenu;

      // panel has two parts, the check box list and the Back button
      VariableRowLayout mainLayout = new VariableRowLayout();
      // Weights 4 and 1 give the checkbox area the larger share of the height and the Back button
      // row the smaller.
      mainLayout.setRows(4.0f, 1.0f);
      setLayout(mainLayout);

      // initGUI() adds into getLayout(), so setLayout must come first; sizing and doLayout follow
      // once every widget has been added.
      initGUI();
      getLayout().setSize(getWidth(), getHeight());
      getLayout().doLayout();
   }

   private void initGUI() {
      // check box list
      ColumnLayout columnLayout = new ColumnLayout();
      getLayout().add(columnLayout);

      VariableColumnLayout column1 = new VariableColumnLayout();
      // Each column splits 4:3 between its checkbox and its Configure button.
      column1.setColumns(4.0f, 3.0f);
      columnLayout.add(column1);

      VariableColumnLayout column2 = new VariableColumnLayout();
      column2.setColumns(4.0f, 3.0f);
      columnLayout.add(column2);

      VariableColumnLayout column3 = new VariableColumnLayout();
      column3.setColumns(4.0f, 3.0f);
      columnLayout.add(column3);

      gamepadCheckBox = new CheckBox("GamepadControlsCheckbox", 1, 1, "Gamepad", true, 0.1f);
      column1.add(gamepadCheckBox);

      keyboardCheckBox = new CheckBox("KeyboardControlsCheckbox", 1, 1, "Keyboard", true, 0.1f);
      column2.add(keyboardCheckBox);

      mouseCheckBox = new CheckBox("MouseControlsCheckbox", 1, 1, "Mouse", true, 0.1f);
      column3.add(mouseCheckBox);

      gamepadCheckBox.setUncheckable(false);
      keyboardCheckBox.setUncheckable(false);
      mouseCheckBox.setUncheckable(false);

      gamepadCheckBox.setCheckedListener(new ICheckBoxChanged() {

         @Override
         public void onCheckBoxChanged(CheckBox checkbox, boolean checked) {
            // Only a change to checked clears the others. If setChecked(false) notifies listeners,
            // those calls arrive with false and stop at this test, so the mutual unchecking cannot
            // recurse.
            if (checked) {
               if (keyboardCheckBox.isChecked()) {
                  keyboardCheckBox.setChecked(false);
               }
               if (mouseCheckBox.isChecked()) {
                  mouseCheckBox.setChecked(false);
               }
            }
         }
      });

      keyboardCheckBox.setCheckedListener(new ICheckBoxChanged() {

         @Override
         public void onCheckBoxChanged(CheckBox checkbox, boolean checked) {
            if (checked) {
               if (gamepadCheckBox.isChecked()) {
                  gamepadCheckBox.setChecked(false);
               }
               if (mouseCheckBox.isChecked()) {
                  mouseCheckBox.setChecked(false);
               }
            }
         }
      });

      mouseCheckBox.setCheckedListener(new ICheckBoxChanged() {

         @Override
         public void onCheckBoxChanged(CheckBox checkbox, boolean checked) {
            if (checked) {
               if (keyboardCheckBox.isChecked()) {
                  keyboardCheckBox.setChecked(false);
               }
               if (gamepadCheckBox.isChecked()) {
                  gamepadCheckBox.setChecked(false);
               }
            }
         }
      });

      configureGamepadButton = new MenuButton("ConfigureGamepadButton", "Configure", 1, 1);
      // Each checkbox is registered with the panel next to its own Configure button, in the same
      // order as the columns.
      addWidget(gamepadCheckBox);
      addWidget(configureGamepadButton);
      column1.add(configureGamepadButton);
      configureGamepadButton.addListener(new IButtonClickedListener() {

         @Override
         public void onClick(MenuButton button, Vector3f mousePosition) {
            // apply() runs first so the profile is saved with the checked device before the
            // gamepad panel is set to Arcade and the menu switches.
            apply();
            gamepadMenu.setDifficulty(Difficulty.Arcade);
            getEventManager().fireEvent("SwitchMenu", new String[][] { { "menu" }, { "ConfigureGamepad" } });
         }
      });

      MenuButton configureKeyboardButton = new MenuButton("ConfigureKeyboardButton", "Configure", 1, 1);
      addWidget(keyboardCheckBox);
      addWidget(configureKeyboardButton);
      column2.add(configureKeyboardButton);
      configureKeyboardButton.addListener(new IButtonClickedListener() {

         @Override
         public void onClick(MenuButton button, Vector3f mousePosition) {
            apply();
            keyboardMenu.setDifficulty(Difficulty.Arcade);
            getEventManager().fireEvent("SwitchMenu", new String[][] { { "menu" }, { "ConfigureKeyboard" } });
         }
      });

      MenuButton configureMouseButton = new MenuButton("ConfigureMouseButton", "Configure", 1, 1);
      addWidget(mouseCheckBox);
      addWidget(configureMouseButton);
      column3.add(configureMouseButton);
      configureMouseButton.addListener(new IButtonClickedListener() {

         @Override
         public void onClick(MenuButton button, Vector3f mousePosition) {
            apply();
            mouseMenu.setDifficulty(Difficulty.Arcade);
            getEventManager().fireEvent("SwitchMenu", new String[][] { { "menu" }, { "ConfigureMouse" } });
         }
      });

      columnLayout.add(null);

      // Back button
      ILayout okButtonLayout = new RowLayout(new Vector2f(), 1f, 1f, 0.1f);
      getLayout().add(okButtonLayout);
      okButtonLayout.setPadding(0.45f, 0.05f);

      // Unlike the Configure buttons, this one is given textSize and placed through the
      // four-argument addWidget.
      MenuButton okButton = new MenuButton("OkButton", "Back", 1f, 1f, textSize);
      addWidget(okButton, new Vector2f(), true, true);
      okButtonLayout.add(okButton);
      okButton.addListener(new IButtonClickedListener() {

         @Override
         public void onClick(MenuButton button, Vector3f mousePosition) {
            // Leaving through Back keeps the current selection: it is applied and saved, not
            // discarded.
            apply();
            getEventManager().fireEvent("PreviousMenu");
         }
      });

      // reset() must run after configureGamepadButton is created, because it disables that button
      // without checking for null.
      reset();
   }

   /**
    * Reset the checkbox list from the profile.
    */
   private void reset() {
      if (gamepadCheckBox != null) {
         // The profile is looked up again for each checkbox; each box is checked exactly when the
         // stored device matches it.
         if (Profile.getCurrentProfile(getSettings()).getData(Difficulty.Arcade).getInputData().getDevice() == InputData.Device.Gamepad) {
            gamepadCheckBox.setChecked(true);
         } else {
            gamepadCheckBox.setChecked(false);
         }
      }

      if (mouseCheckBox != null) {
         if (Profile.getCurrentProfile(getSettings()).getData(Difficulty.Arcade).getInputData().getDevice() == InputData.Device.Mouse) {
            mouseCheckBox.setChecked(true);
         } else {
            mouseCheckBox.setChecked(false);
         }
      }

      if (keyboardCheckBox != null) {
         if (Profile.getCurrentProfile(getSettings()).getData(Difficulty.Arcade).getInputData().getDevice() == InputData.Device.Keyboard) {
            keyboardCheckBox.setChecked(true);
         } else {
            keyboardCheckBox.setChecked(false);
         }
      }

      // if there are no joysticks, disable the configure gamepad button
      if (JoystickInput.get().getJoystickCount() <= 0) {
         // The joystick count is read on every reset, that is on each activation.
         configureGamepadButton.setEnabled(false);
      }
   }

   /**
    * Apply this menu panel to the profile's input data, save the profile and notify listeners.
    */
   private void apply() {
      Profile profile = Profile.getCurrentProfile(getSettings());
      InputData data = profile.getData(Difficulty.Arcade).getInputData();
      // If more than one box were checked, gamepad wins over keyboard and keyboard over mouse. If
      // none is checked, the device stays as it was, but the profile is still saved and listeners
      // are still notified.
      if (gamepadCheckBox != null && gamepadCheckBox.isChecked()) {
         data.setDevice(InputData.Device.Gamepad);
      } else if (keyboardCheckBox != null && keyboardCheckBox.isChecked()) {
         data.setDevice(InputData.Device.Keyboard);
      } else if (mouseCheckBox != null && mouseCheckBox.isChecked()) {
         data.setDevice(InputData.Device.Mouse);
      }
      profile.save();
      // Listeners are notified only after the profile has been saved.
      data.notifyChangeListeners();
   }

   /**
    * Cancel this menu panel.
    */
   private void cancel() {
      reset();
      getEventManager().fireEvent("PreviousMenu");
   }

   @Override
   public void onActivate() {
      // Resetting on activation refreshes the checkboxes from the profile, so they match what was
      // saved while other panels were open.
      reset();
      super.onActivate();
   }
}
