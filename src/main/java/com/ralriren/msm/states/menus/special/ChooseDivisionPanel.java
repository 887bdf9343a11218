/*
 * Shows one image button per division, laid out on a quarter-circle, and lets the player pick one.
 * buildDivisionButtons stores the lists of divisions to unlock and to accomplish, and it creates
 * the buttons only on the first call. onActivate reloads the current profile, enables or disables
 * each button and focuses the chosen one. startEffects plays a shrink-and-grow effect on newly
 * unlocked buttons, enables them and then clears the lists. A click stores the index, tells the
 * listener and fires "PreviousMenu".
 */
package com.ralriren.msm.states.menus.special;

import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Controller;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.utils.ILayout;
import com.ralriren.gui.widget.utils.VariableColumnLayout;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.gui.turbogui.Image;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProgressData;
import com.ralriren.msm.states.menus.BaseMenuPanel;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;

import java.util.ArrayList;

public class ChooseDivisionPanel extends BaseMenuPanel {

	/**
	 * Called from chosenDivision with the clicked index, just before "PreviousMenu" is fired.
	 */
	public interface IChosenDivisionListener {
		public void chosenDivision(int divisionIndex);
	}

	/**
	 * A menu button with a single image layer, tinted grey while idle. Its tint and scale follow
	 * its enabled, pressed and focused state.
	 */
	private class DivisionButton extends MenuButton {

		private int index;
		private Image defaultLayerImage;
		private ColorRGBA grey = new ColorRGBA(0.85f, 0.85f, 0.85f, 1f);

		public DivisionButton(String defaultImage, int index) {
			super("divisionButton" + index);

			defaultLayerImage = new Image("divisionDefaultImage" + index, defaultImage, 1f);
			defaultLayer = defaultLayerImage;
			addLayer(defaultLayer);
			getScaler().setDamping(scaleDamping);
			defaultLayer.getScaler().setDamping(scaleDamping);
			defaultLayer.getFader().setColor(grey);

			this.index = index;

			// The captured index routes every click through the panel's chosenDivision.
			addListener(new IButtonClickedListener() {
				public void onClick(MenuButton button, Vector3f position) {
					chosenDivision(DivisionButton.this.index);
				}
			});
		}

		/**
		 * Keeps the image layer the same size as the button so the picture fills it.
		 */
		@Override
		public void setSize(float width, float height) {
			super.setSize(width, height);
			defaultLayerImage.setSize(width, height);
		}

		/**
		 * Pressed buttons darken and scale down. Focused buttons fade to full alpha, scale to the
		 * hover size and then get an AddCycleListener. Other enabled buttons fade back to grey and
		 * return to the default scale with cycle damping. A disabled button only changes colour
		 * and keeps its current scale. The scaler's listeners are cleared before each new target,
		 * so a listener added in an earlier state is not left attached.
		 */
		@Override
		protected void updateLook() {
			if (isEnabled()) {
				if (isActive()) {
					defaultLayer.getFader().fadeTo(darker, clickFadeTime);

					getScaler().clearListeners();
					getScaler().setRepeatType(Controller.RT_CLAMP);
					getScaler().setDamping(scaleDamping);
					getScaler().scaleTo(mouseDownScale, clickScaleTime, clickScaleTime);
				} else if (isFocused()) {
					defaultLayer.getFader().fadeTo(fullAlpha, fadeTime);

					getScaler().clearListeners();
					getScaler().setRepeatType(Controller.RT_CLAMP);
					getScaler().setDamping(scaleDamping);
					getScaler().scaleTo(mouseOverScale1, scaleTime, scaleTime);
					getScaler().add(new AddCycleListener());
				} else {
					getScaler().clearListeners();
					defaultLayer.getFader().fadeTo(grey, fadeTime);
					getScaler().setRepeatType(Controller.RT_CLAMP);
					getScaler().setDamping(scaleCycleDamping);
					getScaler().scaleTo(defaultScale, scaleCycleTime, scaleCycleMinTime);
				}
			} else {
				defaultLayer.getFader().fadeTo(disabled, fadeTime);
			}
		}
	}

	private ILayout divisionsLayout;
	/**
	 * Holds the buttons this panel added, so they can be removed before buttons are built again.
	 */
	private ArrayList<BaseWidget> widgetsToRemove;

	private DivisionButton[] divisionButtons;
	/**
	 * Copies of the caller's lists. divisionsToUnlock keeps buttons disabled in onActivate and
	 * drives startEffects, and both lists are set to null at the end of startEffects.
	 */
	private ArrayList<Integer> divisionsToAccomplish;
	private ArrayList<Integer> divisionsToUnlock;

	private boolean alwaysUnlocked = false;
	/**
	 * Starts at 0, so the first division is focused until another is chosen.
	 */
	private int chosenDivisionIndex;
	private DivisionDescriptor divisionDescriptor;
	private Profile profile;

	public ChooseDivisionPanel(float width, float height, GuiHandler gui, GameSettings settings) {
		super("ChooseDivision", width, height, gui, settings);
		widgetsToRemove = new ArrayList<BaseWidget>();

		VariableRowLayout layout = new VariableRowLayout();
		layout.setRows(1);
		setLayout(layout);

		initGUI();
	}

	private void initGUI() {
		divisionsLayout = new QuarterCircleLayout(QuarterCircleLayout.Quarter.Southwest, false);
		divisionsLayout.setPadding(0.08f, 0.08f);

		getLayout().add(divisionsLayout);
		getLayout().setSize(getWidth(), getHeight());
		getLayout().doLayout();
	}

	public void buildDivisionButtons(int chosenDivision, DivisionDescriptor divisionDescriptor, Profile profile,
			ArrayList<Integer> divisionsToAccomplish, ArrayList<Integer> divisionsToUnlock) {
		// Cloning means later changes to the caller's lists do not change this panel's state.
		this.divisionsToAccomplish = (ArrayList<Integer>) divisionsToAccomplish.clone();
		this.divisionsToUnlock = (ArrayList<Integer>) divisionsToUnlock.clone();

		// the buttons are only built once, while no descriptor has been set yet
		if (this.divisionDescriptor == null) {

			// Once a descriptor is set, later calls only replace the two lists and keep the
			// existing buttons.
			for (int i = 0; i < widgetsToRemove.size(); i++) {
				removeWidget(widgetsToRemove.get(i));
			}
			widgetsToRemove.clear();
			if (divisionsLayout != null) {
				divisionsLayout.clear();
			}

			// A negative value keeps the previously chosen index.
			if (chosenDivision >= 0) {
				this.chosenDivisionIndex = chosenDivision;
			}
			this.divisionDescriptor = divisionDescriptor;
			this.profile = profile;

			buildDivisionButtonsNow(chosenDivision, divisionDescriptor, profile, divisionsToAccomplish, divisionsToUnlock);
		}
	}

	private void buildDivisionButtonsNow(int chosenDivision, DivisionDescriptor descriptor, Profile profile,
			ArrayList<Integer> divisionsToAccomplish, ArrayList<Integer> divisionsToUnlock) {
		DivisionDescriptor divisions = descriptor;
		// The number of buttons comes from the profile's division progress, and the descriptor
		// only supplies each index's image.
		ProgressData.Division[] divisionInfos = profile.getData().getProgressData().getDivisions();

		divisionButtons = new DivisionButton[divisionInfos.length];

		for (int i = 0; i < divisionInfos.length; i++) {
			// Each button sits in its own five-column layout, placed on the quarter-circle.
			VariableColumnLayout layout = new VariableColumnLayout();
			layout.setColumns(5);

			divisionsLayout.add(layout);

			DivisionButton button = new DivisionButton(divisions.getImage(i), i);
			addWidget(button);
			widgetsToRemove.add(button);

			layout.add(button);

			divisionButtons[i] = button;
		}
		getLayout().setSize(getWidth(), getHeight());
		getLayout().doLayout();
	}

	@Override
	public void onActivate() {
		super.onActivate();

		// Nothing is built yet, so there is nothing to enable or focus.
		if (divisionButtons == null) {
			return;
		}

		MenuButton toFocus = null;

		// Reloading the profile lets unlocks earned in the last race show up.
		profile = Profile.getCurrentProfile(getSettings());
		ProgressData.Division[] divisionInfos = profile.getData().getProgressData().getDivisions();

		// This loop expects divisionButtons to have as many entries as the profile has divisions.
		for (int i = 0; i < divisionInfos.length; i++) {
			DivisionButton button = divisionButtons[i];
			if (i == chosenDivisionIndex) {
				toFocus = button;
			}

			// divisions about to be unlocked stay disabled until their unlock effect has run
			if (!alwaysUnlocked && (!divisionInfos[i].isUnlocked() || divisionsToUnlock != null && divisionsToUnlock.contains(i))) {
				// For example, a division the profile already marks unlocked but which is still
				// listed in divisionsToUnlock stays disabled. It is enabled once startEffects has
				// cleared the list and the panel is activated again.
				button.setEnabled(false);
			} else {
				button.setEnabled(true);
				if (chosenDivisionIndex < 0) {
					toFocus = button;
				}
			}
		}

		// The chosen button is focused whether or not it is enabled, and toFocus stays null if the
		// chosen index is beyond the last division.
		getGuiHandler().focusWidget(toFocus);
	}

	private float effectTime = 0.5f;
	private IChosenDivisionListener chosenDivisionListener;

	/**
	 * Each listed index in range shrinks to half size. When that finishes, the button is enabled,
	 * focused and grown back, and fDoneListener is attached to that growth, so two unlocked
	 * divisions call it twice. With nothing to unlock, it is called once at once with null. If
	 * every index is out of range, it is not called at all.
	 */
	public void startEffects(IControllerListener fDoneListener) {
		if (divisionsToUnlock != null && divisionButtons != null && divisionsToUnlock.size() > 0) {
			for (int i = 0; i < divisionsToUnlock.size(); i++) {
				int index = divisionsToUnlock.get(i);

				if (index < divisionButtons.length) {
					final MenuButton button = divisionButtons[index];
					button.getScaler().scaleTo(new Vector3f(0.5f, 0.5f, 1), effectTime, effectTime * 0.7f);
					button.getScaler().add(new IControllerListener() {
						public void controllerTaskFinished(AbstractSpatialController controller) {
							button.setEnabled(true);
							getGuiHandler().focusWidget(button);
							button.getScaler().scaleTo(new Vector3f(1, 1, 1), effectTime, effectTime * 0.6f);

							if (fDoneListener != null) {
								button.getScaler().add(fDoneListener);
							}
						}
					});
				}
			}
		} else if (fDoneListener != null) {
			fDoneListener.controllerTaskFinished(null);
		}

		// Clearing both lists means the next onActivate no longer disables these buttons, and a
		// second call goes straight to the done listener.
		divisionsToUnlock = null;
		divisionsToAccomplish = null;
	}

	@Override
	public void onDeactivate() {
		super.onDeactivate();
	}

	/**
	 * Storing the index first means the next activation focuses the clicked button.
	 */
	private void chosenDivision(int index) {
		setChosenDivisionIndex(index);

		if (chosenDivisionListener != null) {
			chosenDivisionListener.chosenDivision(index);
		}

		getEventManager().fireEvent("PreviousMenu");
	}

	private void setChosenDivisionIndex(int chosenDivisionIndex) {
		this.chosenDivisionIndex = chosenDivisionIndex;
	}

	/**
	 * Returns null before the buttons are built or when the index is too large. A negative index
	 * would throw.
	 */
	public MenuButton getDivisionButton(int divisionIndex) {
		if (divisionButtons != null && divisionIndex < divisionButtons.length) {
			return divisionButtons[divisionIndex];
		}
		return null;
	}

	public void setChosenDivisionListener(IChosenDivisionListener chosenDivisionListener) {
		this.chosenDivisionListener = chosenDivisionListener;
	}

}
