/*
 * Runs the countdown before a time-attack race. Entering from ChooseTrack or IngameMenu runs one
 * shared transition work: during() picks a random music track, clears the menu, deactivates the
 * between-races GUI and prepares the replay race, then after() calls setNNEnabled(false), resets
 * the bikes and starts the countdown. A finished countdown activates TimeAttackRace and Escape
 * activates IngameMenu. Passing the start line enables control and schedules a task, with a 4.0
 * delay on the task manager, that resets the bikes and transitions back into this state.
 */
package com.ralriren.msm.statemachine;

import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.Event;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.menus.special.BetweenRacesGUIState;
import com.ralriren.statemachine.StateMachine;
import com.ralriren.statemachine.TransitionWork;

public class TimeAttackCountdown extends ReplayCountdown {

	public TimeAttackCountdown(GameState gameState, GameSettings settings,
			BetweenRacesGUIState betweenRacesGUIState) {
		super(gameState, settings, betweenRacesGUIState);
		setName("TimeAttackCountdown");
	}
	
	@Override
	protected void registerEvents(StateMachine stateMachine) {
		super.registerEvents(stateMachine);
		// Both source states use the same transition work, so coming back from the in-game menu
		// also picks new music and prepares the replay race again.
		getStateMachine().addTransition("ChooseTrack", getName(), fromChooseTrackToTimeAttackCountdown);
		getStateMachine().addTransition("IngameMenu", getName(), fromChooseTrackToTimeAttackCountdown);
	}
	
	@Override
	protected void prepareRetryRace() {
	}
	
	@Override
	protected void passedStartline() {
		gameState.setControlEnabled(true, false);
		Runnable r = new Runnable() {
			public void run() {
				gameState.resetBikePositions();
				getStateMachine().transitionToState("TimeAttackCountdown");
			}
		};
		getStateMachine().getTaskManager().add(r, 4.0f);
	}

	@Override
	protected void pressedEscape() {
		getStateMachine().activateState("IngameMenu");
	}

	@Override
	protected void finishedCountdown() {
		getStateMachine().activateState("TimeAttackRace");
	}
	
	private TransitionWork fromChooseTrackToTimeAttackCountdown = new TransitionWork() {
		@Override
		public void after() {
			gameState.setNNEnabled(false);
			gameState.resetBikePositions();
			startCountdown();
		}

		@Override
		public boolean during(float transitionPerc) {
			int moduloLength = availableMusic.length;
			// Math.random() lies in [0, 1), so index runs from 0 to length-1; with 3 tracks, 0.7
			// gives floor(2.1) = 2.
			int index = (int) Math.floor( (Math.random()*moduloLength) );

			music = availableMusic[index];
			
			getStateMachine().getEventManager().fireEvent("PlayMusic", new String[][] {{"track", "fadeTime"}, {music, "0.5"}});
			getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][] {{"menu", "noTransition"}, {"Empty", "true"}});
			getStateMachine().getEventManager().fireEvent(new Event("DeactivateState", new String[][] {{"stateName"}, {"BetweenRacesGUIState"}}));
			prepareReplayRace();
			return true;
		}

		@Override
		public void before() {
		}
		
	};

}
