/*
 * Lets the player bind five keyboard keys for the chosen difficulty. A focusable inner label
 * prompts for throttle, brake, left, right and the special action in turn. It collects typed key
 * codes from key events and takes at most one per frame in update. After the fifth key, the panel
 * copies the codes into the profile's keyboard data, marks it configured, saves, notifies input
 * listeners and fires PreviousMenu. Cancel fires PreviousMenu without saving.
 */
package com.ralriren.msm.states.menus;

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
import com.ralriren.msm.profile.KeyboardData;
import com.ralriren.msm.profile.Profile;

public class ConfigureKeyboardMenuPanel extends BaseMenuPanel {

	private ConfigureKeyboardInputLabel configureInputLabel;
	/**
	 * Chooses the prompt texts and which profile slot receives the keys; it must be set before
	 * activation for the first prompt to match.
	 */
	private Difficulty difficulty = Difficulty.Arcade;
	
	public ConfigureKeyboardMenuPanel(float width, float height,
			GuiHandler guiHandler, GameSettings settings) {
		super("ConfigureKeyboard", width, height, guiHandler, settings);

		VariableRowLayout layout = new VariableRowLayout();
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
		
		configureInputLabel = new ConfigureKeyboardInputLabel("ConfigureInputLabel");
		layout.add(configureInputLabel);
		addWidget(configureInputLabel);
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
	
	private void apply() {
		Profile profile = Profile.getCurrentProfile(getSettings());
		KeyboardData input = profile.getData(difficulty).getInputData().getKeyboardData();
		input.setThrottle(configureInputLabel.throttle);
		input.setBrake(configureInputLabel.brake);
		input.setLeft(configureInputLabel.left);
		input.setRight(configureInputLabel.right);
		input.setSpecial(configureInputLabel.special);
		input.setConfigured(true);
		profile.save();
		profile.getData(difficulty).getInputData().notifyChangeListeners();
		getEventManager().fireEvent("PreviousMenu");
	}
	
	private void cancel() {
		getEventManager().fireEvent("PreviousMenu");
	}
	
	@Override
	public void onActivate() {
		reset();
		super.onActivate();
		// Key events reach the label only while it holds GUI focus, so without this no prompt
		// could be answered.
		getGuiHandler().focusWidget(configureInputLabel);
	}

	@Override
	public void onDeactivate() {
		super.onDeactivate();
	}

	private class ConfigureKeyboardInputLabel extends Label {

		private int step = 0;
		
		/**
		 * Size of the flag array indexed directly by key code, covering codes 0 to 299.
		 */
		private static final int numKeys = 300;
		
		private String[] stepTextArcade = 	{	"press THROTTLE",
										"press BRAKE",
										"press LEFT",
										"press RIGHT",
										"press SPECIAL"};
		private String[] stepTextSimulation =	{	"press THROTTLE",
												"press BRAKE",
												"press LEFT",
												"press RIGHT",
												"press SLOW-MO"};
		
		int throttle;
		int brake;
		int left;
		int right;
		int special;
		
		/**
		 * One slot per prompt, with -1 meaning free, so a key bound to one control is skipped for
		 * later ones.
		 */
		int[] alreadyChosenButtons = new int[5];
		/**
		 * Set by onKeyTyped and cleared only in reset, so a key typed but not yet taken stays
		 * pending into later steps.
		 */
		boolean[] buttonStateChanged;
		
		public ConfigureKeyboardInputLabel(String name) {
			super(name, "", 1f, 1f, "textfont", null);
			setFocusable(true);
			reset();
		}

		
		public void reset() {
			
			for(int i = 0; i < alreadyChosenButtons.length; ++i) {
				alreadyChosenButtons[i] = -1;
			}
			
			// Allocated once and reused, and cleared on every reset.
			if(buttonStateChanged == null) {
				buttonStateChanged = new boolean[numKeys];
			}
			for(int i = 0; i < buttonStateChanged.length; ++i) {
				buttonStateChanged[i] = false;
			}
			
			gotoStep(0);
		}

		public void update() {
			
			if(!isEnabled()) {
				return;
			}
			
			switch(step) {
			case 0: {
				int button;
				if((button = getButton()) >= 0) {
					throttle = button;
					nextStep();
				}
				break;
			}
			case 1: {
				int button;
				if((button = getButton()) >= 0) {
					brake = button;
					nextStep();
				}
				break;
			}
			case 2: {
				int button;
				if((button = getButton()) >= 0) {
					left = button;
					nextStep();
				}
				break;
			}
			case 3: {
				int button;
				if((button = getButton()) >= 0) {
					right = button;
					nextStep();
				}
				break;
			}
			case 4: {
				int button;
				if((button = getButton()) >= 0) {
					special = button;
					nextStep();
				}
				break;
			}
			}
			
		}
		
		private int getButton() {
			int result = -1;
			
			// Scans in ascending key order. For example, if keys 30 and 17 are typed in the same
			// frame of step 0, key 17 becomes throttle, and key 30 stays flagged and becomes brake
			// on the next frame.
			for(int i = 0; i < buttonStateChanged.length; ++i) {
				if(!isAlreadyChosen(i, alreadyChosenButtons) && buttonStateChanged[i]) {
					setAlreadyChosen(i, alreadyChosenButtons);
					result = i;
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

		private void setAlreadyChosen(int value, int[] array) {
			
			for(int i = 0; i < array.length; ++i) {
				if(array[i] < 0) {
					array[i] = value;
					return;
				}
			}
		}
		
		private void nextStep() {
			if(step + 1 >= (difficulty == Difficulty.Simulation ? stepTextSimulation.length : stepTextArcade.length)) {
				done();
			} else {
				gotoStep(step + 1);
			}
		}
		
		/**
		 * No ranges need computing for keys, so finishing only clears the prompt and notifies the
		 * panel.
		 */
		private void done() {
			setText(""); //$NON-NLS-1$
			if(doneListener != null) {
				doneListener.run();
			}
		}
		
		private void gotoStep(int step) {
			this.step = step;
			// Unlike the gamepad label there is no snapshot here; pending typed keys carry over
			// into the new step.
			setText(difficulty == Difficulty.Simulation ? stepTextSimulation[step] : stepTextArcade[step]);
		}

		@Override
		public boolean onKeyDown(int key, char code) {
			// Key down and key up are consumed without being recorded; only typed events mark a
			// key.
			return true;
		}
		
		@Override
		public boolean onKeyTyped(int key, char code) {
			// The key code is used directly as the index into the flag array.
			buttonStateChanged[key] = true;
			return true;
		}
		
		@Override
		public boolean onKeyUp(int key, char code) {
			return true;
		}
		
		@Override
		public void updateGeometricState(float tpf, boolean initiator) {
			super.updateGeometricState(tpf, initiator);
			
			// Runs the prompt state machine once per frame, picking up keys flagged since the last
			// frame.
			update();
		}
		
		private Runnable doneListener = null;
		public void setDoneListener(Runnable doneListener) {
			this.doneListener = doneListener;
		}
		
	}
	
}
