/*
 * Global state updated every frame alongside the others: it polls the keyboard handler (quit key
 * and F11 screenshot) and the joystick, handles all pending events of the global event manager,
 * and can drive the scene monitor viewer. Its render draws nothing but that viewer, and its
 * stateUpdate and stateRender are empty. The timed game-over check needs setStateMachine to have
 * been called, or it does nothing.
 */
package com.ralriren.msm.states;

import com.acarter.scenemonitor.SceneMonitor;
import com.jme.input.InputHandler;
import com.jme.input.KeyInput;
import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.jme.input.joystick.JoystickInput;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.msm.input.QuitAction;
import com.ralriren.statemachine.StateMachine;
import com.ralriren.utils.folders.SystemFolder;

import java.io.File;
import java.io.IOException;

public class GlobalGameState extends BaseGameState {

	// the global event manager, handled every update
	EventManager eventManager;
	InputHandler input;
	boolean doSceneMonitor = false;

	public InputHandler getInput() {
		return input;
	}

	public void setInput(InputHandler input) {
		this.input = input;
	}

	public GlobalGameState(EventManager eventManager, int quitKey, GameSettings settings) {
		super("GlobalGameState");
		this.eventManager = eventManager;
		setName("globalGameState");

		input = new InputHandler();
		input.addAction(new QuitAction(eventManager), "keyboard", quitKey, InputHandler.AXIS_NONE, false);
		// add action for screen shot
		input.addAction(new ScreenShotActionListener(), "keyboard", KeyInput.KEY_F11, InputHandler.AXIS_NONE, false);

		// this clears all the renderpasses
		passManager.clearAll();

		// The timed check starts switched off with its timer at zero.
		joystickInput = JoystickInput.get();
		doTimeDance = false;
		timeDanceTime = 0;

		this.settings = settings;

	}
	private SceneMonitor sceneMonitor;

	@Override
	public void update(float tpf) {
		input.update(tpf);
		joystickInput.update();
		// first we see if we have pending events
		eventManager.handleAllEvents();
		super.update(tpf);

		// see if we need to update the scene monitor
		if (doSceneMonitor) {
			SceneMonitor.getMonitor().updateViewer(tpf);
		}

		// time limit should be defined somewhere else...
		float timeLimit = 1800;
		// Each time more than 20 seconds have added up, the timer resets and the "time" setting
		// (default "0") is compared with 1800. Example: "1900" is over the limit, so it is set to
		// "1740.0" and the machine moves to "GameOver" unless already there.
		if (doTimeDance) {
			timeDanceTime += tpf;
			if (timeDanceTime > 20) {
				timeDanceTime = 0;
				if (Float.parseFloat(settings.get("time", "0")) > timeLimit) {
					if (getStateMachine() != null) {
						settings.set("time", "" + (timeLimit - 60));
						if (!"GameOver".equals(getStateMachine().getCurrentState())) {
							getStateMachine().transitionToState("GameOver");
						}
					}
				}
			}
		}

	}
	@Override
	public void render(float tpf) {
		if (doSceneMonitor) {
			SceneMonitor.getMonitor().renderViewer(DisplaySystem.getDisplaySystem().getRenderer());
		}
	}

	/**
	 * Only the global event manager is cleaned and its field nulled, so update must not run after
	 * this.
	 */
	public void cleanup() {
		eventManager.cleanUp();
		eventManager = null;
	}
	@Override
	protected void stateUpdate(float tpf) {
	}
	@Override
	protected void stateRender(float tpf) {
	}
	private final JoystickInput joystickInput;
	private boolean doTimeDance;
	private float timeDanceTime;

	@Override
	protected void onActivate() throws IOException {
	}

	public class ScreenShotActionListener extends InputAction {

		public void performAction(InputActionEvent evt) {
			if (evt.getTriggerPressed()) {
				// Tries screenshot1.png, screenshot2.png and so on for the first name not yet
				// present, stopping at 100000; if every name up to there exists, no shot is taken.
				File screenshotFolder = new File(SystemFolder.getScreenshotFolder(""));
				int counter = 1;

				File screen = new File(screenshotFolder, "screenshot" + counter + ".png");
				while (screen.exists() && counter < 100000) {
					counter++;
					screen = new File(screenshotFolder, "screenshot" + counter + ".png");
				}
				if (!screen.exists()) {
					DisplaySystem.getDisplaySystem().getRenderer().takeScreenShot(SystemFolder.getScreenshotFolder("") + File.separatorChar + "screenshot" + counter);
				}
			}
		}
	}
	private GameSettings settings;

	public boolean isDoSceneMonitor() {
		return doSceneMonitor;
	}

	public void setDoSceneMonitor(boolean doSceneMonitor) {
		this.doSceneMonitor = doSceneMonitor;
		// Enabling fetches the shared monitor, shows its viewer and refreshes it every 0.5
		// seconds; disabling hides the viewer only if it was enabled before.
		if (doSceneMonitor) {
			sceneMonitor = SceneMonitor.getMonitor();
			sceneMonitor.showViewer(true);
			sceneMonitor.setViewerUpdateInterval(0.5f);
		} else {
			if (sceneMonitor != null) {
				sceneMonitor.showViewer(false);
				sceneMonitor = null;
			}
		}
	}
	private StateMachine stateMachine;

	public void setStateMachine(StateMachine stateMachine) {
		this.stateMachine = stateMachine;
	}

	public StateMachine getStateMachine() {
		return stateMachine;
	}
}
