/*
 * Runs the pre-race countdown. Each way in, from the menu, track choice, in-game menu or results
 * screen, prepares the race and music in its TransitionWork and then starts the countdown,
 * sometimes only after the player dismisses a before-race message. While counting down,
 * FinishedCountdown hands over to the Race state and EscapePressed opens the in-game menu.
 * PassedStartline resets the bikes and re-enters this state so the countdown runs again.
 * prepareNextTrack stores the division and track indices in the race results, and prepareRetryRace
 * reads them back to rebuild the same race.
 */
package com.ralriren.msm.statemachine;

import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.Event;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProgressData;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.menus.special.BetweenRacesGUIState;
import com.ralriren.statemachine.StateMachine;
import com.ralriren.statemachine.TransitionWork;
import com.ralriren.utils.Utils;

import java.io.IOException;
import java.util.Properties;

public class Countdown extends AbstractState {
	protected GameState gameState;
	protected GameSettings settings;
    protected BetweenRacesGUIState guiState;
	/**
	 * Static, so shared by all instances. The ChooseTrack transition picks it at random, and the
	 * Menu, Results and IngameMenu transitions replay it until the next pick.
	 */
	protected static String music = "track2";
	protected static String[] availableMusic = new String[] {"track2", "track4", "control", "sidious2", "stiffrock",
			"theblockrocker", "tobbe"};
	
	public Countdown(GameState gameState,
					 GameSettings settings,
                     BetweenRacesGUIState guiState) {
		setName("Countdown");
		this.gameState = gameState;
		this.settings = settings;
        this.guiState = guiState;
	}

	@Override
	protected void registerEvents(StateMachine machine) {
		machine.registerForEvent("FinishedCountdown", this);
		machine.registerForEvent("PassedStartline", this);
		machine.registerForEvent("EscapePressed", this);
		
		// These TransitionWork objects start the countdown themselves, which is why onEnter
		// ignores entries from these source states.
		getStateMachine().addTransition("Menu", getName(), fromMenuToCountdown);
		getStateMachine().addTransition("IngameMenu", getName(), fromIngameMenuCountdown);
		getStateMachine().addTransition("Results", getName(), fromResultsToCountdown);
		getStateMachine().addTransition("ChooseTrack", getName(), fromChooseTrackToCountdown);
	}

	public void onEnter(String previousState) {
		// Only a self-transition, as scheduled by passedStartline, restarts the countdown here;
		// entries from the other states leave that to their TransitionWork.
		if (getName().equals(previousState)) {
			startCountdown();
		}
	}

	public void onLeave() {
	}

	public void handleEvent(ReceivedEvent event) {
		if(event.is("FinishedCountdown")) {
			finishedCountdown();
		}
		else if(event.is("PassedStartline")) {
			passedStartline();
		}
		else if(event.is("EscapePressed")) {
			getStateMachine().activateState("IngameMenu");
		}
	}

	/**
	 * If a before-race text exists, the countdown waits until the player clicks OK on the message
	 * panel; otherwise it starts at once.
	 */
	protected void startCountdown() {
		if (gameState.getBeforeRaceText() != null) {
			showMessage();
		} else {
			// Starts countdown and then action+acceleration is enabled.
			startCountDownNoMessage();
		}
	}

	/**
	 * Enables control and starts challenge monitoring, the countdown, AI recording and the replay,
	 * then unpauses the lap display if there is one. The end of the countdown arrives later as the
	 * FinishedCountdown event.
	 */
	private void startCountDownNoMessage() {
		gameState.startMonitoringChallenges();
		gameState.setControlEnabled(true, true);
		gameState.startCountdown();
		gameState.startAIRecording();
		gameState.startReplayComponent();
		gameState.waitForStabilizedFrameRate(true);
		
		if (gameState.getLapDisplayer() != null) {
			gameState.getLapDisplayer().setPaused(false);
		}
	}
	
	/**
	 * Handles FinishedCountdown: enables the NN, begins race recording and stats collection, then
	 * activates the Race state.
	 */
	protected void finishedCountdown() {
		gameState.setNNEnabled(true);
		gameState.startAIRaceRecording();
		gameState.startCollectingStats();
		getStateMachine().activateState("Race");
	}
	
	/**
	 * Handles a start-line crossing while this state is active. Replay, recording and challenge
	 * monitoring stop at once. Two seconds later the bikes are reset and the machine re-enters
	 * Countdown, where onEnter sees the self-transition and reruns the countdown.
	 */
	protected void passedStartline() {
		gameState.stopReplayComponent();
		gameState.stopAIRecording();
		gameState.setControlEnabled(true, false);
		gameState.stopMonitoringChallenges();
		Runnable doLater = new Runnable() {
			public void run() {
				gameState.resetBikePositions();
				getStateMachine().transitionToState("Countdown");
			}};
		getStateMachine().getTaskManager().add(doLater, 2.0f);
	}
	
	/**
	 * Fills the message panel from the game state, then shows it through the Message menu and
	 * BetweenRacesGUIState. The OK click clears the menu; one second later it deactivates that GUI
	 * state and starts the countdown.
	 */
	private void showMessage() {
        guiState.getMessagePanel().setText(gameState.getBeforeRaceText());
		guiState.getMessagePanel().setImage(gameState.getBeforeRaceImage());
		getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][] {{"menu"}, {"Message"}});
		getStateMachine().getEventManager().fireEvent(new Event("ActivateState", new String[][] {{"stateName"}, {"BetweenRacesGUIState"}}));
		guiState.getMessagePanel().getOkButton().addListener(new IButtonClickedListener() {
			public void onClick(MenuButton button, Vector3f screenCoord) {
				getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][] {{"menu"}, {"Empty"}});
				getStateMachine().getTaskManager().add(new Runnable() {
					public void run() {
						getStateMachine().getEventManager().fireEvent(new Event("DeactivateState", new String[][] {{"stateName"}, {"BetweenRacesGUIState"}}));
						startCountDownNoMessage();
					}							
				}, 1f);
			}
		});
	}
	
	/**
	 * Rebuilds the current race for a retry. It picks the arcade or simulation division descriptor
	 * by profile difficulty and builds the before-race message from the indices that
	 * prepareNextTrack left in the race results. prepareNewRace gets null properties and -1
	 * indices. An IOException is rethrown as MsmStateMachineException.
	 */
	protected void prepareRetryRace() {
		try {					
			DivisionDescriptor desc;
			if (Profile.getCurrentProfile(getStateMachine().getSettings()).getDifficulty() == Difficulty.Arcade) {
				desc = (DivisionDescriptor) ResourceManager.getInstance().load("divisiondescriptor", "arcade_divisions", null);
			} else {
				desc = (DivisionDescriptor) ResourceManager.getInstance().load("divisiondescriptor", "simulation_divisions", null);
			}
			gameState.prepareBeforeRaceMessage(desc, gameState.getRaceResults().getDivisionIndex(), gameState.getRaceResults().getTrackIndex());
			gameState.prepareNewRace(null, desc, -1, -1);
		} catch (IOException e1) {
			throw new MsmStateMachineException(e1);
		}
	}
	
	private void prepareNextRace() {
		prepareNextTrack();
	}
	
	private int currentDivision, currentTrack;
	private Properties raceProperties;
	private String prepareNextTrack() {
		try {
			// Reset first, so a failure in the profile lookup leaves -1 rather than the previous
			// race's indices.
			currentDivision = -1;
			currentTrack = -1;
			
			ProgressData.Division division = Profile.getCurrentProfile(settings).getData().getProgressData().getCurrentDivision();
			currentDivision = division.getIndex();
			currentTrack = division.getCurrentTrack().getIndex();

            // What division should be used ?
			DivisionDescriptor desc;
			if (Profile.getCurrentProfile(getStateMachine().getSettings()).getDifficulty() == Difficulty.Arcade) {
				desc = (DivisionDescriptor) ResourceManager.getInstance().load("divisiondescriptor", "arcade_divisions", null);
			} else {
				desc = (DivisionDescriptor) ResourceManager.getInstance().load("divisiondescriptor", "simulation_divisions", null);
			}
			String trackName;
			trackName = desc.getTrack(currentDivision, currentTrack);
			// A track whose challenge property is not "true" gets two bikes, a human and a
			// computer; a challenge track gets only the human bike. Key and value rows line up by
			// position: eleven of each here, ten in the challenge branch.
			if(!Boolean.parseBoolean(desc.getTrackProperty(currentDivision, currentTrack, "challenge", "false"))) {
				raceProperties = Utils.getProperties(new String[][] {
				{"environment", "track", "numberOfLaps", "numberOfBikes", "bike0", "bike1", 
					"cameraFollowBikeNumber", "startsequence", "finishline", "controlMode", "specialAbility"},
				{desc.getEnvironment(currentDivision, null), trackName, desc.getLaps(currentDivision, currentTrack) + "", "2",  "human", "computer", "0",
						"true", "true", Profile.getCurrentProfile(getStateMachine().getSettings()).getDifficulty().getName(),
								desc.getTrackProperty(currentDivision, currentTrack, "special", null)
						}});
				gameState.prepareNewRace(raceProperties, desc, currentDivision, currentTrack);
			} else {
				raceProperties = Utils.getProperties(new String[][] {
				{"environment", "track", "numberOfLaps", "numberOfBikes", "bike0", "cameraFollowBikeNumber",
					"startsequence", "finishline", "controlMode", "specialAbility"},
				{desc.getEnvironment(currentDivision, null), trackName, desc.getLaps(currentDivision, currentTrack) + "", "1",  "human", "0",
						"true", "true", Profile.getCurrentProfile(getStateMachine().getSettings()).getDifficulty().getName(),
								desc.getTrackProperty(currentDivision, currentTrack, "special", null)
						}});
				gameState.prepareNewRace(raceProperties, desc, currentDivision, currentTrack);
			}				
			// Stored so that prepareRetryRace can rebuild this same race later.
			gameState.getRaceResults().setDivisionIndex(currentDivision);
			gameState.getRaceResults().setTrackIndex(currentTrack);
			return trackName;
		} catch (IOException e1) {
			throw new MsmStateMachineException(e1);
		}		
	}	

	/**
	 * Fades the menu music out over 0.2 s, clears the menu without a transition, sets up the
	 * profile's current track and plays the shared music. The countdown starts one second after
	 * the transition ends.
	 */
	private TransitionWork fromMenuToCountdown = new TransitionWork() {
		public void before() {
			getStateMachine().getEventManager().fireEvent("StopMusic", new String[][] {{"fadeTime"}, {"0.2"}});
		}
		public boolean during(float tpf) {
			getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][] {{"menu", "noTransition"}, {"Empty", "true"}});
			prepareNextRace();
			getStateMachine().getEventManager().fireEvent("PlayMusic", new String[][] {{"track", "fadeTime"}, {music, "0.5"}});
			return true;
		}
		public void after() {
			getStateMachine().getTaskManager().add(new Runnable() {
				public void run() {
					startCountdown();
				}}, 1f);
		}
	};

	/**
	 * Retry from the results screen: hides the between-races GUI and rebuilds the race. After the
	 * transition it disables the NN, resets the bikes and starts the countdown at once.
	 */
	private TransitionWork fromResultsToCountdown = new TransitionWork() {
		public void before() {

		}
		public boolean during(float tpf) {
			getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][] {{"menu", "noTransition"}, {"Empty", "true"}});
			getStateMachine().getEventManager().fireEvent(new Event("DeactivateState", new String[][] {{"stateName"}, {"BetweenRacesGUIState"}}));
			prepareRetryRace();
			getStateMachine().getEventManager().fireEvent("PlayMusic", new String[][] {{"track", "fadeTime"}, {music, "0.5"}});
			return true;
		}
		public void after() {
			gameState.setNNEnabled(false);
			gameState.resetBikePositions();
			startCountdown();
		}
	};
	
	/**
	 * Retry from the in-game menu. Unlike the results path, the NN is disabled and the bikes are
	 * reset during the transition rather than after it.
	 */
	private TransitionWork fromIngameMenuCountdown = new TransitionWork() {
		public void before() {

		}
		public boolean during(float tpf) {
			prepareRetryRace();
			getStateMachine().getEventManager().fireEvent("PlayMusic", new String[][] {{"track", "fadeTime"}, {music, "0.5"}});
			gameState.setNNEnabled(false);
			gameState.resetBikePositions();
			return true;
		}
		public void after() {
			startCountdown();
		}
	};
	
	private TransitionWork fromChooseTrackToCountdown = new TransitionWork() {
		public void before() {

		}
		public boolean during(float tpf) {
			
			// Choose a music to listen to while playing
			int index = (int) Math.floor((Math.random()*availableMusic.length));
			// Math.random() lies in [0, 1), so the index runs from 0 to 6 for the seven tracks;
			// for example 0.5 * 7 = 3.5 floors to 3.
			music = availableMusic[index];
			getStateMachine().getEventManager().fireEvent("PlayMusic", new String[][] {{"track", "fadeTime"}, {music, "1.5"}});
			return true;
		}
		public void after() {
			startCountdown();
		}
	};
}
