/*
 * Walks the player through binding a gamepad. An inner label prompts for one control at a time and
 * reads raw joystick axes and buttons every frame. When the last prompt is answered, the panel
 * writes the captured joystick, axis and button indices and the axis ranges into the current
 * profile's joystick data for the chosen difficulty, saves it and fires PreviousMenu. Cancel fires
 * PreviousMenu without writing anything. While the panel is active, the GUI handler's joystick
 * handling is switched off, and it is switched back on at exit only if it was on at activation.
 */
package com.ralriren.msm.states.menus;

import com.jme.input.joystick.Joystick;
import com.jme.input.joystick.JoystickInput;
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
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.JoystickData;
import com.ralriren.msm.profile.Profile;

public class ConfigureGamepadMenuPanel extends BaseMenuPanel {

	private ConfigureJoystickInputLabel configureInputLabel;
	/**
	 * Selects both the prompt texts and the profile slot that apply() writes, so setDifficulty
	 * must be called before activation for the first prompt to match.
	 */
	private Difficulty difficulty = Difficulty.Arcade;
	/**
	 * Captured in onActivate so that apply, cancel and onDeactivate re-enable joystick handling
	 * only when this panel was the one that turned it off.
	 */
	private boolean wasJoystickEnabled;
	
	public ConfigureGamepadMenuPanel(float width, float height,
			GuiHandler guiHandler, GameSettings settings) {
		super("ConfigureGamepad", width, height, guiHandler, settings);

		VariableRowLayout layout = new VariableRowLayout();
		// The four rows are filled in the order initGUI adds them: an empty row, the prompt label,
		// another empty row, then the Cancel button row.
		layout.setRows(1.33f, 1.33f, 1.33f, 1f);
		setLayout(layout);
		
		initGUI();

		getLayout().setSize(getWidth(), getHeight());
		getLayout().doLayout();
	}

	private void initGUI() {
		
		getLayout().add(null);
		
		BaseLayout layout = new BaseLayout();
		getLayout().add(layout);
		
		configureInputLabel = new ConfigureJoystickInputLabel("ConfigureInputLabel", JoystickInput.get());
		layout.add(configureInputLabel);
		addWidget(configureInputLabel);
		// The label calls this exactly once, after the last prompt is answered, so finishing the
		// sequence commits the binding without any further confirmation.
		configureInputLabel.setDoneListener(new Runnable() {
			public void run() {
				apply();
			}
		});
		
		getLayout().add(null);
		
		ILayout choiceLayout = new RowLayout(new Vector2f(), 1f, 1f, 0.2f);
		getLayout().add(choiceLayout);

		MenuButton cancelSimulation = new MenuButton("CancelButton", "Cancel", 1f, 1f, textSize);
		addWidget(cancelSimulation, new Vector2f(), true, true);
		choiceLayout.add(cancelSimulation);
		cancelSimulation.addListener(new IButtonClickedListener() {
			public void onClick(MenuButton widget, Vector3f mousePos) {
				cancel();
			}
		});

		reset();
	}
	
	public void setDifficulty(Difficulty diff) {
		difficulty = diff;
	}
	
	private void reset() {
		configureInputLabel.reset();
	}
	
	/**
	 * Reads the label's fields directly, so it relies on done() having already turned the recorded
	 * axis extremes into the min and max values.
	 */
	private void apply() {
		Profile profile = Profile.getCurrentProfile(getSettings());
		JoystickData input = profile.getData(difficulty).getInputData().getJoystickData();
		input.setJoystickIndex(configureInputLabel.joystickIndex);
		input.setXAxisIndex(configureInputLabel.xAxisIndex);
		input.setXAxisMaximumValue(configureInputLabel.xAxisMaximumValue);
		input.setXAxisMinimumValue(configureInputLabel.xAxisMinimumValue);
		input.setXAxisInverted(configureInputLabel.xAxisInverted);
		input.setYAxisIndex(configureInputLabel.yAxisIndex);
		input.setYAxisMaximumValue(configureInputLabel.yAxisMaximumValue);
		input.setYAxisMinimumValue(configureInputLabel.yAxisMinimumValue);
		input.setYAxisInverted(configureInputLabel.yAxisInverted);
		input.setThrottleButtonIndex(configureInputLabel.throttleButtonIndex);
		input.setBrakeButtonIndex(configureInputLabel.brakeButtonIndex);
		input.setSpecialButtonIndex(configureInputLabel.specialButtonIndex);
		input.setConfigured(true);
		profile.save();
		profile.getData(difficulty).getInputData().notifyChangeListeners();

		if(wasJoystickEnabled) {
			getGuiHandler().setJoystickEnabled(true);
		}

		getEventManager().fireEvent("PreviousMenu");
	}
	
	private void cancel() {
		if(wasJoystickEnabled) {
			getGuiHandler().setJoystickEnabled(true);
		}
		getEventManager().fireEvent("PreviousMenu");
	}
	
	@Override
	public void onActivate() {
		// Resetting first re-snapshots the joystick state, so buttons or sticks held while
		// entering the panel do not count as answers to the first prompt.
		reset();
		super.onActivate();
		// The GUI handler's joystick handling is off while the label captures raw input.
		wasJoystickEnabled = getGuiHandler().isJoystickEnabled();
		if(wasJoystickEnabled) {
			getGuiHandler().setJoystickEnabled(false);
		}
	}

	@Override
	public void onDeactivate() {
		super.onDeactivate();
		// Covers leaving the panel by a route other than apply or cancel, so joystick handling is
		// still restored.
		if(wasJoystickEnabled) {
			getGuiHandler().setJoystickEnabled(true);
		}
	}

	/**
	 * State machine driven once per frame. Steps 0 and 1 capture the vertical and horizontal axes,
	 * and steps 2 to 4 capture three buttons, all on the one joystick that answers first.
	 */
	private class ConfigureJoystickInputLabel extends Label {

		/**
		 * Used twice: an axis must move more than this from its snapshot, and its absolute value
		 * must then reach it, before it counts as chosen.
		 */
		private float threshold = 0.6f;
		/**
		 * Set by getAxis to the sign of the axis that was chosen, and cleared at the start of
		 * every update.
		 */
		private boolean negative;
		private int step = 0;
		
		private String[] stepTextArcade = 	{	"move UP",
										"move RIGHT",
										"press THROTTLE",
										"press BRAKE",
										"press SPECIAL"};
		private String[] stepTextSimulation =	{	"move UP",
												"move RIGHT",
												"press THROTTLE",
												"press BRAKE",
												"press SLOW-MO"};
		
		private JoystickInput joystickInput;

		/**
		 * -1 means no joystick is locked yet. The first joystick to answer any prompt is then the
		 * only one read for the rest of the sequence.
		 */
		int joystickIndex = -1;
		
		int xAxisIndex = 0;
		float xAxisMaximumValue = 1f;
		float xAxisMinimumValue = -1f;
		boolean xAxisInverted = false;
		int yAxisIndex = 1;
		float yAxisMaximumValue = 1f;
		float yAxisMinimumValue = -1f;
		boolean yAxisInverted = false;
	
		int throttleButtonIndex = 0;
		int brakeButtonIndex = 1;
		int specialButtonIndex = 2;
		
		/**
		 * Slots hold already bound indices, with -1 meaning free, so one axis or button cannot be
		 * bound to two controls.
		 */
		int[] alreadyChosenAxes = new int[2]; 
		int[] alreadyChosenButtons = new int[3];
		/**
		 * Each per-joystick array has 30 slots, so axes and buttons with an index of 30 or more
		 * are never seen.
		 */
		float[][] axesState;
		float[][] axesMaxState;
		float[][] axesMinState;
		boolean[][] buttonState;
		boolean[][] axesStateChanged;
		boolean[][] buttonStateChanged;
		
		public ConfigureJoystickInputLabel(String name, JoystickInput joystickInput) {
			super(name, "", 1f, 1f, "textfont", null);
			
			this.joystickInput = joystickInput;
			
			reset();
		}

		
		public void reset() {
			
			// Extremes are tracked from reset until the button steps. Max starts at negative
			// infinity and min at positive infinity, so the first reading replaces both.
			axesMaxState = new float[joystickInput.getJoystickCount()][30];
			axesMinState = new float[joystickInput.getJoystickCount()][30];
			for(int i = 0; i < joystickInput.getJoystickCount(); ++i) {
				for(int j = 0; j < axesMaxState[i].length; ++j) {
					axesMaxState[i][j] = Float.NEGATIVE_INFINITY;
				}
			}
			for(int i = 0; i < joystickInput.getJoystickCount(); ++i) {
				for(int j = 0; j < axesMinState[i].length; ++j) {
					axesMinState[i][j] = Float.POSITIVE_INFINITY;
				}
			}
			for(int i = 0; i < alreadyChosenAxes.length; ++i) {
				alreadyChosenAxes[i] = -1;
			}
			for(int i = 0; i < alreadyChosenButtons.length; ++i) {
				alreadyChosenButtons[i] = -1;
			}
			
			joystickIndex = -1;
			
			gotoStep(0);
		}

		public void update() {
			
			if(!isEnabled()) {
				return;
			}
			
			negative = false;

			// Must run before the step logic so the changed flags reflect this frame's input.
			checkChangedStates();
				
			switch(step) {
			case 0: {
				int axis;
				if((axis = getAxis()) >= 0) {
					yAxisIndex = axis;
					// For example, if moving UP reads -0.8, then negative is true and the Y axis
					// is stored as inverted.
					yAxisInverted = negative;
					nextStep();
				}
				break;
			}
			case 1: {
				int axis;
				if((axis = getAxis()) >= 0) {
					xAxisIndex = axis;
					xAxisInverted = negative;
					nextStep();
				}
				break;
			}
			case 2: {
				// keeps tracking axis extremes while waiting for a button
				getAxis();
				int button;
				if((button = getButton()) >= 0) {
					throttleButtonIndex = button;
					nextStep();
				}
				break;
			}
			// Steps 3 and 4 no longer call getAxis, so the axis ranges reflect only movement made
			// up to the throttle step.
			case 3: {
				int button;
				if((button = getButton()) >= 0) {
					brakeButtonIndex = button;
					nextStep();
				}
				break;
			}
			case 4: {
				int button;
				if((button = getButton()) >= 0) {
					specialButtonIndex = button;
					nextStep();
				}
				break;
			}
			}
			
		}
		
		private int getButton() {
			int result = -1;
			// With no joystick locked, each one is tried in index order, and the first to report a
			// button becomes the locked joystick.
			if(joystickIndex < 0) {
				for(int i = 0; i < joystickInput.getJoystickCount(); ++i) {
					if((result = getButton(i)) >= 0) {
						joystickIndex = i;
						return result;
					}
				}
			} else {
				result = getButton(joystickIndex);
			}
			
			return result;
		}
		
		private int getButton(int joystick) {
			int result = -1;
			Joystick j = joystickInput.getJoystick(joystick);
			if(j == null) {
				return -1;
			}
			// The loop does not break, so if several buttons qualify in one frame, all are marked
			// chosen and the highest index is returned.
			for(int i = 0; i < j.getButtonCount() && i < buttonStateChanged[joystick].length; ++i) {
				// The button must have toggled since the step began and be pressed now; a release
				// alone does not count.
				if(!isAlreadyChosen(i, alreadyChosenButtons) && buttonStateChanged[joystick][i] && j.isButtonPressed(i)) {
					setAlreadyChosen(i, alreadyChosenButtons);
					result = i;
				}
			}
			
			return result;
		}
		
		private int getAxis() {
			int result = -1;
			if(joystickIndex < 0) {
				for(int i = 0; i < joystickInput.getJoystickCount(); ++i) {
					if((result = getAxis(i)) >= 0) {
						joystickIndex = i;
						return result;
					}
				}
			} else {
				result = getAxis(joystickIndex);
			}
			
			return result;
		}
		
		private int getAxis(int joystick) {
			int result = -1;
			Joystick j = joystickInput.getJoystick(joystick);
			if(j == null) {
				return -1;
			}
			// Every axis scanned before a match has its extremes updated, and the break leaves
			// axes after the match unread this frame.
			for(int i = 0; i < j.getAxisCount() && i < axesStateChanged[joystick].length; ++i) {
				float axisValue = j.getAxisValue(i);
				if(axisValue > axesMaxState[joystick][i]) {
					axesMaxState[joystick][i] = axisValue;
				}
				if(axisValue < axesMinState[joystick][i]) {
					axesMinState[joystick][i] = axisValue;
				}
				// For example, if an axis rests at 0.0 when the step starts and moves to 0.7, the
				// change of 0.7 is above 0.6 and |0.7| is at least 0.6, so it is chosen with
				// negative false.
				if(!isAlreadyChosen(i, alreadyChosenAxes) && axesStateChanged[joystick][i] && Math.abs(axisValue) >= threshold) {
					setAlreadyChosen(i, alreadyChosenAxes);
					result = i;
					if(axisValue < 0) {
						negative = true;
					} else {
						negative = false;
					}
					break;
				}
			}
			
			return result;
		}
		
		private boolean isAlreadyChosen(int value, int[] array) {
			
			for(int i = 0; i < array.length; ++i) {
				if(value == array[i]) {
					return true;
				}
			}
			
			return false;
		}

		/**
		 * Writes into the first free slot; when every slot is taken, the array is left unchanged.
		 */
		private void setAlreadyChosen(int value, int[] array) {
			
			for(int i = 0; i < array.length; ++i) {
				if(array[i] < 0) {
					array[i] = value;
					return;
				}
			}
		}
		
		private void nextStep() {
			// Both prompt lists have five entries, so done() runs after the fifth answer whatever
			// the difficulty.
			if(step + 1 >= (difficulty == Difficulty.Simulation ? stepTextSimulation.length : stepTextArcade.length)) {
				done();
			} else {
				gotoStep(step + 1);
			}
		}
		
		/**
		 * Ranges are made symmetric from the extreme seen in the chosen direction. For example, a
		 * recorded max of 0.95 gives -0.95 to 0.95. The chosen axis was read with at least 0.6 in
		 * that direction, so the value is finite.
		 */
		private void done() {
			setText(""); //$NON-NLS-1$
			if(!xAxisInverted) {
				xAxisMaximumValue = axesMaxState[joystickIndex][xAxisIndex];
				xAxisMinimumValue = -xAxisMaximumValue;
			} else {
				xAxisMinimumValue = axesMinState[joystickIndex][xAxisIndex];
				xAxisMaximumValue = -xAxisMinimumValue;
			}
			if(!yAxisInverted) {
				yAxisMaximumValue = axesMaxState[joystickIndex][yAxisIndex];
				yAxisMinimumValue = -yAxisMaximumValue;
			} else {
				yAxisMinimumValue = axesMinState[joystickIndex][yAxisIndex];
				yAxisMaximumValue = -yAxisMinimumValue;
			}
			if(doneListener != null) {
				doneListener.run();
			}
		}
		
		/**
		 * Re-snapshotting here means input already given for the previous prompt cannot answer the
		 * new one.
		 */
		private void gotoStep(int step) {
			this.step = step;
			setText(difficulty == Difficulty.Simulation ? stepTextSimulation[step] : stepTextArcade[step]);
			recordState();
		}

		/**
		 * Slots beyond a joystick's axis or button count are filled with 0 and false, so they
		 * never register as changed.
		 */
		private void recordState() {
			axesStateChanged = new boolean[joystickInput.getJoystickCount()][30];
			buttonStateChanged = new boolean[joystickInput.getJoystickCount()][30];
			axesState = new float[joystickInput.getJoystickCount()][30];
			buttonState = new boolean[joystickInput.getJoystickCount()][30];
			for(int i = 0; i < joystickInput.getJoystickCount(); ++i) {
				for(int j = 0; j < 30; ++j) {
					axesStateChanged[i][j] = false;
					buttonStateChanged[i][j] = false;
					if(j < joystickInput.getJoystick(i).getAxisCount()) {
						axesState[i][j] = joystickInput.getJoystick(i).getAxisValue(j);
					} else {
						axesState[i][j] = 0f;
					}
					if(j < joystickInput.getJoystick(i).getButtonCount()) {
						buttonState[i][j] = joystickInput.getJoystick(i).isButtonPressed(j);
					} else {
						buttonState[i][j] = false;
					}
				}
			}
		}
		
		private void checkChangedStates() {
			for(int i = 0; i < joystickInput.getJoystickCount(); ++i) {
				for(int j = 0; j < 30; ++j) {
					if(j < joystickInput.getJoystick(i).getAxisCount()) {
						float axisValue = joystickInput.getJoystick(i).getAxisValue(j);
						// The snapshot follows the new value, and the flag stays true until the
						// next recordState.
						if(Math.abs(axisValue - axesState[i][j]) > threshold) {
							axesState[i][j] = axisValue;
							axesStateChanged[i][j] = true;
						}
					}
					if(j < joystickInput.getJoystick(i).getButtonCount()) {
						boolean buttonPressed = joystickInput.getJoystick(i).isButtonPressed(j);
						if(buttonPressed != buttonState[i][j]) {
							buttonState[i][j] = buttonPressed;
							buttonStateChanged[i][j] = true;
						}
					}
				}
			}
		}
		
		@Override
		public void updateGeometricState(float tpf, boolean initiator) {
			super.updateGeometricState(tpf, initiator);
			
			update();
		}
		
		private Runnable doneListener = null;
		public void setDoneListener(Runnable doneListener) {
			this.doneListener = doneListener;
		}
		
	}
	
}
