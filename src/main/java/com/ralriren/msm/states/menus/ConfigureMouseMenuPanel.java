/*
 * Lets the player set mouse sensitivity and bind throttle, brake and a third action to keys or
 * mouse buttons, stored in one difficulty's profile data. The panel shows a slider, a button that
 * enters capture mode, and cancel and save buttons. In capture mode the inner label takes the
 * button's place, records one new key or mouse button per step and calls back after the third
 * step. Nothing reaches the profile until save, which merges the captured codes into the stored
 * mouse data, clears clashing bindings, saves and returns to the previous menu. Each activation
 * reloads the slider and discards captured input.
 */
package com.ralriren.msm.states.menus;

import com.jme.input.MouseInput;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.BaseLayout;
import com.ralriren.gui.widget.utils.ILayout;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.gui.turbogui.slider.Slider;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.MouseData;
import com.ralriren.msm.profile.Profile;

public class ConfigureMouseMenuPanel extends BaseMenuPanel {

    private ConfigureKeyboardAndMouseInputLabel configureInputLabel;
    /**
     * Chooses which difficulty's profile data is read and written, and which prompt texts the
     * capture label shows. It is Arcade until setDifficulty is called, and a change shows up at
     * the next reset.
     */
    private Difficulty difficulty = Difficulty.Arcade;

    private Slider sensitivitySlider;
    private MenuButton configureInputButton;
    private MenuButton saveButton;

    public ConfigureMouseMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings) {
        super("ConfigureMouse", width, height, guiHandler, settings);

        VariableRowLayout layout = new VariableRowLayout();
        // Four rows: the slider, the capture button or label, an empty spacer, and the footer. The
        // first three are weighted 1.33 against the footer's 1.
        layout.setRows(1.33f, 1.33f, 1.33f, 1f);
        setLayout(layout);

        // initGUI must run before sizing, so that doLayout has the child layouts to position.
        initGUI();

        getLayout().setSize(getWidth(), getHeight());
        getLayout().doLayout();
    }

    private void initGUI() {
        // Sliders
        BaseLayout sliderLayout = new BaseLayout();
        getLayout().add(sliderLayout);
        sliderLayout.setPadding(0.3f, 0.2f);

        sensitivitySlider = new Slider("sensitivitySlider", 1f, 1f, "sliderknobnormal", "sliderknobover", "sliderline", "sliderline", null);
        sliderLayout.add(sensitivitySlider);
        addWidget(sensitivitySlider);

        // Configure keyboard controls button
        BaseLayout buttonLayout = new BaseLayout();
        getLayout().add(buttonLayout);
        buttonLayout.setPadding(0, 0.05f);

        configureInputButton = new MenuButton("configureInputButton", "Set buttons", 1f, 1f);
        buttonLayout.add(configureInputButton);
        addWidget(configureInputButton);

        configureInputButton.addListener(new IButtonClickedListener() {
            @Override
            public void onClick(MenuButton clickedButton, Vector3f position) {
                configureInput(true);
            }
        });

        // The label shares buttonLayout with the configure button, and configureInput controls
        // which of the two is registered as a widget.
        configureInputLabel = new ConfigureKeyboardAndMouseInputLabel("ConfigureInputLabel");
        buttonLayout.add(configureInputLabel);
        // After the last capture step the panel leaves capture mode. The captured codes stay in
        // the label until save applies them or reset clears them.
        configureInputLabel.setDoneListener(new Runnable() {
            @Override
            public void run() {
                configureInput(false);
            }
        });

        // Cancel and save buttons
        getLayout().add(null);
        
        ILayout footerLayout = new RowLayout(new Vector2f(), 1f, 1f, 0f);
        getLayout().add(footerLayout);
        footerLayout.setPadding(0.2f, 0.2f);

        MenuButton cancelButton = new MenuButton("CancelButton", "Cancel", 1f, 1f, textSize);
        addWidget(cancelButton, new Vector2f(), true, true);
        footerLayout.add(cancelButton);

        cancelButton.addListener(new IButtonClickedListener() {
            @Override
            public void onClick(MenuButton clickedButton, Vector3f position) {
                cancel();
            }
        });

        saveButton = new MenuButton("saveButton", "Save", 1f, 1f, textSize);
        addWidget(saveButton, new Vector2f(), true, true);
        footerLayout.add(saveButton);

        saveButton.addListener(new IButtonClickedListener() {
            @Override
            public void onClick(MenuButton clickedButton, Vector3f position) {
                apply();
            }
        });

        // Needs the label and the slider created above. It loads the stored sensitivity and leaves
        // the panel out of capture mode.
        reset();
    }

    /**
     * Switches between capture mode (true) and normal mode (false). This is called by the
     * configure button, by the label's done callback and by reset.
     */
    public void configureInput(boolean configuring) {
        // Both are removed first, so that only the widget added back below is present, whichever
        // mode the panel was in.
        removeWidget(configureInputLabel);
        removeWidget(configureInputButton);

        if (configuring) {
            configureInputLabel.reset();
            addWidget(configureInputLabel);
            
            // Slider and save stay disabled while capturing, so a half-finished capture cannot be
            // saved.
            sensitivitySlider.setEnabled(false);
            saveButton.setEnabled(false);
            // Focus goes to the label so that its onKeyTyped receives the keys pressed while
            // capturing.
            getGuiHandler().focusWidget(configureInputLabel);
        } else {
            addWidget(configureInputButton);
            
            sensitivitySlider.setEnabled(true);
            saveButton.setEnabled(true);
            
            // Focus moves only when the panel itself is enabled.
            if(isEnabled()) {
                getGuiHandler().focusWidget(saveButton);
            }
        }

        // Re-laid out because the set of registered widgets changed.
        getLayout().doLayout();
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * Discards captured codes and sets the slider from the sensitivity stored for difficulty in
     * the current profile, then ends in normal mode.
     */
    private void reset() {
        configureInputLabel.reset();

        MouseData mouseData = Profile.getCurrentProfile(getSettings()).getData(difficulty).getInputData().getMouseData();

        sensitivitySlider.setValue(mouseData.getSensitivity());

        configureInput(false);
    }

    /**
     * Writes the captured bindings and the slider value into the current profile, saves it,
     * notifies the input data's change listeners and returns to the previous menu.
     */
    private void apply() {
        Profile currentProfile = Profile.getCurrentProfile(getSettings());
        MouseData mouseData = currentProfile.getData(difficulty).getInputData().getMouseData();

        // A negative code means nothing was captured for that action, so its stored binding is
        // kept. A captured code is written, and any other action of the same kind holding that
        // code is set to -1. For example, with brake key 30 stored and throttle key 30 captured,
        // throttle becomes 30 and brake becomes -1.
        if (configureInputLabel.throttleKey >= 0) {
            mouseData.setThrottleKey(configureInputLabel.throttleKey);

            if(mouseData.getBrakeKey() == mouseData.getThrottleKey()) {
                mouseData.setBrakeKey(-1);
            }
            if(mouseData.getSpecialKey() == mouseData.getThrottleKey()) {
                mouseData.setSpecialKey(-1);
            }
        }
        // Captured codes of one kind never equal each other, because getButton returns each index
        // at most once per capture. So these later blocks can only clear older stored bindings,
        // not ones captured now.
        if (configureInputLabel.brakeKey >= 0) {
            mouseData.setBrakeKey(configureInputLabel.brakeKey);

            if(mouseData.getThrottleKey() == mouseData.getBrakeKey()) {
                mouseData.setThrottleKey(-1);
            }
            if(mouseData.getSpecialKey() == mouseData.getBrakeKey()) {
                mouseData.setSpecialKey(-1);
            }
        }
        if (configureInputLabel.specialKey >= 0) {
            mouseData.setSpecialKey(configureInputLabel.specialKey);

            if(mouseData.getThrottleKey() == mouseData.getSpecialKey()) {
                mouseData.setThrottleKey(-1);
            }
            if(mouseData.getBrakeKey() == mouseData.getSpecialKey()) {
                mouseData.setBrakeKey(-1);
            }
        }
        // Mouse bindings follow the same rules but are compared only with other mouse bindings. A
        // key and a mouse button with the same number do not clash.
        if (configureInputLabel.throttleMouse >= 0) {
            mouseData.setThrottleMouse(configureInputLabel.throttleMouse);

            if(mouseData.getBrakeMouse() == mouseData.getThrottleMouse()) {
                mouseData.setBrakeMouse(-1);
            }
            if(mouseData.getSpecialMouse() == mouseData.getThrottleMouse()) {
                mouseData.setSpecialMouse(-1);
            }
        }
        if (configureInputLabel.brakeMouse >= 0) {
            mouseData.setBrakeMouse(configureInputLabel.brakeMouse);

            if(mouseData.getThrottleMouse() == mouseData.getBrakeMouse()) {
                mouseData.setThrottleMouse(-1);
            }
            if(mouseData.getSpecialMouse() == mouseData.getBrakeMouse()) {
                mouseData.setSpecialMouse(-1);
            }
        }
        if (configureInputLabel.specialMouse >= 0) {
            mouseData.setSpecialMouse(configureInputLabel.specialMouse);

            if(mouseData.getThrottleMouse() == mouseData.getSpecialMouse()) {
                mouseData.setThrottleMouse(-1);
            }
            if(mouseData.getBrakeMouse() == mouseData.getSpecialMouse()) {
                mouseData.setBrakeMouse(-1);
            }
        }
        
        // Done even if nothing was captured, so saving with only a slider change still marks the
        // mouse data as configured.
        mouseData.setConfigured(true);
        mouseData.setSensitivity(sensitivitySlider.getValue());

        currentProfile.save();
        currentProfile.getData(difficulty).getInputData().notifyChangeListeners();
        getEventManager().fireEvent("PreviousMenu");
    }

    /**
     * Writes nothing. Any captured codes or slider changes are dropped by the reset in the next
     * onActivate.
     */
    private void cancel() {
        getEventManager().fireEvent("PreviousMenu");
    }

    /**
     * reset runs before super.onActivate, so stored values are shown when the panel activates.
     * Focus is then set to the slider, replacing any save-button focus that reset gave.
     */
    @Override
    public void onActivate() {
        reset();
        
        super.onActivate();

        getGuiHandler().focusWidget(sensitivitySlider);
    }

    @Override
    public void onDeactivate() {
        super.onDeactivate();
    }

    /**
     * State machine that captures three inputs, one per step. Keys arrive through onKeyTyped, and
     * mouse buttons are polled each frame in updateGeometricState, which then calls update to
     * consume any new input.
     */
    private class ConfigureKeyboardAndMouseInputLabel extends Label {

        /**
         * Index into the prompt arrays, from 0 to 2.
         */
        private int step = 0;
        /**
         * Size of keyStateChanged, which key codes index directly.
         */
        private static final int numKeys = 300;
        private static final int numMouseButtons = 10;

        /**
         * Both prompt arrays have three entries, so capture always has three steps. Only the third
         * prompt differs between difficulties.
         */
        private String[] stepTextArcade = {"press THROTTLE", "press BRAKE", "press SPECIAL"};
        private String[] stepTextSimulation = {"press THROTTLE", "press BRAKE", "press SLOW-MO"};

        /**
         * Captured codes, where -1 means not captured. The panel's apply reads them directly.
         */
        int throttleKey = -1;
        int brakeKey = -1;
        int specialKey = -1;
        
        int throttleMouse = -1;
        int brakeMouse = -1;
        int specialMouse = -1;
        
        /**
         * Indices already returned by getButton during this capture, filled from the front. A
         * value of -1 marks a free slot, and the three slots match the three steps.
         */
        int[] alreadyChosenKeys = new int[3];
                
        int[] alreadyChosenButtons = new int[3];

        /**
         * A key's entry is set true when the key is typed and is cleared only by reset, so it
         * stays pending until getButton picks it.
         */
        boolean[] keyStateChanged;
        /**
         * True only in the frame in which a mouse button went down or came up.
         */
        boolean[] buttonStateChanged;
        /**
         * The down state of each mouse button in the previous frame, used to detect changes.
         */
        boolean[] buttonState;
        
        public ConfigureKeyboardAndMouseInputLabel(String name) {
            super(name, "", 1f, 1f, "textfont", null);

            // Focusable so that configureInput can give it focus in capture mode.
            setFocusable(true);
            reset();
        }

        /**
         * The arrays are allocated on the first call, made from the constructor, and cleared on
         * later calls. The call ends by showing the first prompt.
         */
        public void reset() {
            throttleKey = -1;
            brakeKey = -1;
            specialKey = -1;

            throttleMouse = -1;
            brakeMouse = -1;
            specialMouse = -1;

            for (int i = 0; i < alreadyChosenKeys.length; i++) {
                alreadyChosenKeys[i] = -1;
            }
            
            if (keyStateChanged == null) {
                keyStateChanged = new boolean[numKeys];
            }
            for (int i = 0; i < keyStateChanged.length; i++) {
                keyStateChanged[i] = false;
            }
            
            
            for (int i = 0; i < alreadyChosenButtons.length; i++) {
                alreadyChosenButtons[i] = -1;
            }
            if (buttonStateChanged == null) {
                buttonStateChanged = new boolean[numMouseButtons];
            }
            for (int i = 0; i < buttonStateChanged.length; i++) {
                buttonStateChanged[i] = false;
            }
            if(buttonState == null) {
                buttonState = new boolean[numMouseButtons];
            }
            for (int i = 0; i < buttonState.length; i++) {
                buttonState[i] = false;
            }
            
            gotoStep(0);
        }

        /**
         * Runs every frame from updateGeometricState. If getButton returns a code of 1000 or more,
         * it is stored as a mouse button (for example, 1001 becomes mouse button 1); a smaller
         * code is stored as a key. A frame with no new input leaves the step unchanged.
         */
        public void update() {
            if(!isEnabled()) {
                return;
            }
            
            switch (step) {
                case 0:
                    int button;
                    if ((button = getButton()) >= 0) {
                        if (button >= 1000) {
                            throttleMouse = button - 1000;
                        } else {
                            throttleKey = button;
                        }
                        nextStep();
                    }
                    break;
                case 1:
                    if ((button = getButton()) >= 0) {
                        if (button >= 1000) {
                            brakeMouse = button - 1000;
                        } else {
                            brakeKey = button;
                        }
                        nextStep();
                    }
                    break;
                case 2:
                    if ((button = getButton()) >= 0) {
                        if (button >= 1000) {
                            specialMouse = button - 1000;
                        } else {
                            specialKey = button;
                        }
                        nextStep();
                    }
                    break;
            }
        }

        // Returns a key code, or a mouse button index offset by 1000, or -1 if nothing new was pressed
        private int getButton() {
            // Keys are scanned before mouse buttons, lowest index first. If a key and a button are
            // both pending in the same frame, the key wins.
            int result = -1;

            for (int keyIndex = 0; keyIndex < keyStateChanged.length; keyIndex++) {
                if (!isAlreadyChosen(keyIndex, alreadyChosenKeys) && keyStateChanged[keyIndex]) {
                    setAlreadyChosen(keyIndex, alreadyChosenKeys);
                    result = keyIndex;
                    break;
                }
            }
            
            if(result >= 0 ) {
                return result;
            }

            for (int buttonIndex = 0; buttonIndex < buttonStateChanged.length; buttonIndex++) {
                if (!isAlreadyChosen(buttonIndex, alreadyChosenButtons) && buttonStateChanged[buttonIndex]) {
                    setAlreadyChosen(buttonIndex, alreadyChosenButtons);
                    result = buttonIndex + 1000;
                    break;
                }
            }

            return result;
        }
        
        /**
         * Linear search. Indices are never negative, so free slots holding -1 never match.
         */
        private boolean isAlreadyChosen(int key, int[] chosen) {
            for(int i = 0; i < chosen.length; i++) {
                if(key == chosen[i]) {
                    return true;
                }
            } 
            return false;
        }
        
        /**
         * Stores the key in the first free slot. If all slots are taken, nothing is recorded.
         */
        private void setAlreadyChosen(int key, int[] chosen) {
            for(int i = 0; i < chosen.length; i++) {
                if(chosen[i] < 0) {
                    chosen[i] = key;
                    return;
                }
            }
        }

        /**
         * With three prompts, done runs after the capture in step 2, and step stays at 2.
         */
        private void nextStep() {
            if (step + 1 >= (difficulty == Difficulty.Simulation ? stepTextSimulation.length : stepTextArcade.length)) {
                done();
            } else {
                gotoStep(step + 1);
            }
        }

        /**
         * Clears the prompt before the listener runs. In this panel the listener switches back to
         * normal mode.
         */
        private void done() {
            setText("");
            if (doneListener != null) {
                doneListener.run();
            }
        }

        private void gotoStep(int step) {
            this.step = step;
            // Reads the outer panel's difficulty field, so the prompts follow setDifficulty.
            setText(difficulty == Difficulty.Simulation ? stepTextSimulation[step] : stepTextArcade[step]);
        }

        @Override
        public boolean onKeyDown(int keyCode, char character) {
            return true;
        }

        @Override
        public boolean onKeyTyped(int keyCode, char character) {
            // The key code is used directly as the array index. Only typed events mark a key; down
            // and up events change nothing here.
            keyStateChanged[keyCode] = true;

            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, char character) {
            return true;
        }
        
        /**
         * Performs edge detection once per frame, then calls update so that a change seen this
         * frame is used this frame.
         */
        @Override
        public void updateGeometricState(float timePerFrame, boolean initiator) {
            super.updateGeometricState(timePerFrame, initiator);
            
            MouseInput input = MouseInput.get();
            
            if(input != null) {
                // Bounded both by the device's button count and by the array size, whichever is
                // smaller.
                for(int i = 0; i < input.getButtonCount() && i < buttonStateChanged.length; i++) {
                    if(input.isButtonDown(i)) {
                        if(buttonState[i] == false) {
                            buttonState[i] = true;
                            // Both a press and a release mark the button as changed, for that
                            // frame only.
                            buttonStateChanged[i] = true;
                        } else {
                            buttonStateChanged[i] = false;
                        }
                    } else {
                        if(buttonState[i] == true) {
                            buttonState[i] = false;
                            buttonStateChanged[i] = true;
                        } else {
                            buttonStateChanged[i] = false;
                        }
                    }
                }
            }
            
            update();
        }

        private Runnable doneListener = null;

        public void setDoneListener(Runnable doneListener) {
            this.doneListener = doneListener;
        }
    }
}
