/*
 * Countdown variant for instant replays. The work it registers on the
 * ManageReplay-to-ReplayCountdown edge clears the menu and deactivates BetweenRacesGUIState. It
 * then calls setNNEnabled(false), resets bike positions and starts the countdown with the replay
 * component running. Both the countdown finishing and passing the start line activate ReplayRace,
 * and Escape activates Results directly.
 */
package com.ralriren.msm.statemachine;

import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.Event;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.menus.special.BetweenRacesGUIState;
import com.ralriren.statemachine.StateMachine;
import com.ralriren.statemachine.TransitionWork;

public class ReplayCountdown extends Countdown {

	public ReplayCountdown(GameState gameState, GameSettings settings, BetweenRacesGUIState guiState) {
		super(gameState, settings, guiState);
		setName("ReplayCountdown");
	}

	@Override
	protected void registerEvents(StateMachine stateMachine) {
		stateMachine.registerForEvent("FinishedCountdown", this);
		stateMachine.registerForEvent("PassedStartline", this);
		stateMachine.registerForEvent("EscapePressed", this);
		getStateMachine().addTransition("ManageReplay", getName(),
										fromManageReplayToReplayCountdown);
	}
	
	@Override
	public void handleEvent(ReceivedEvent event) {
		if(event.is("FinishedCountdown"))
		{
			finishedCountdown();
		}
		else if (event.is("PassedStartline"))
		{
			passedStartline();
		}
		else if (event.is("EscapePressed"))
		{
			pressedEscape();
		}
	}
	
	protected void pressedEscape()
	{
		getStateMachine().activateState("Results");
	}
	
	
	
	/**
	 * Starts challenge monitoring, enables control, starts the countdown and the replay component
	 * in that order, then waits for a stabilized frame rate. The lap displayer may be null, so it
	 * is unpaused only when present.
	 */
	@Override
	protected void startCountdown() {
		gameState.startMonitoringChallenges();
		gameState.setControlEnabled(true, true);
		gameState.startCountdown();
		gameState.startReplayComponent();		
		gameState.waitForStabilizedFrameRate(true);
		if(gameState.getLapDisplayer() != null) {
			gameState.getLapDisplayer().setPaused(false);
		}
	}
	
	@Override
	protected void finishedCountdown() {
		getStateMachine().activateState("ReplayRace");
	}

	
	@Override
	protected void passedStartline() {
		finishedCountdown();
	}
	
	/**
	 * Does nothing in this class; it is called from the transition's during step, after
	 * BetweenRacesGUIState is deactivated and before the after step.
	 */
	protected void prepareReplayRace() {
		
	}
	
	private TransitionWork fromManageReplayToReplayCountdown = new TransitionWork() {
		@Override
		public void before() {
			getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{
					{"menu", "noTransition"},
					{"Empty", "true"}
			});
		}

		@Override
		public boolean during(float delta) {
			getStateMachine().getEventManager().fireEvent(new Event("DeactivateState",
					new String[][]{
					{"stateName"},
					{"BetweenRacesGUIState"}
			}));
			prepareReplayRace();
			return true;
		}
		
		@Override
		public void after() {
			gameState.setNNEnabled(false);
			gameState.resetBikePositions();
			startCountdown();
		}
	};
	
}
