/*
 * Short-lived state that sets up an instant replay. onEnter at once requests ReplayCountdown, and
 * the work registered here for the ManageReplay-to-ReplayCountdown edge calls prepareRace in its
 * during step. Race preparation takes a property table, and an IOException from it is rethrown as
 * the unchecked MsmStateMachineException.
 */
package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.menus.special.BetweenRacesGUIState;
import com.ralriren.statemachine.StateMachine;
import com.ralriren.statemachine.TransitionWork;
import com.ralriren.utils.Utils;

import java.io.IOException;

public class ManageReplay extends AbstractState {

	GameState gameState;
	BetweenRacesGUIState guiState;
	
	public ManageReplay(GameState gameState, BetweenRacesGUIState guiState) {
		setName("ManageReplay");
		this.gameState = gameState;
		this.guiState = guiState;		
	}

	@Override
	protected void registerEvents(StateMachine stateMachine) {
		final String thisName = getName();
		getStateMachine().addTransition(thisName, "ReplayCountdown", fromManageReplayToReplayCountdown);
	}

	/**
	 * Builds properties from paired rows (names, then values) for a two-bike race. bike0 is the
	 * replay and bike1 a computer bike, the camera follows bike 0, and instantReplay, the start
	 * sequence and the finish line are all set to true.
	 */
	public void prepareRace() throws IOException {
		gameState.prepareNewRace(Utils.getProperties(
				new String[][]{
						{"instantReplay", "numberOfBikes", "bike0", "bike1",
						"cameraFollowBikeNumber", "startsequence", "finishline"},
						{"true",            "2",           "replay", "computer",
						"0",                  "true",            "true"}}));
	}

	@Override
	public void onEnter(String previousState)
	{
		getStateMachine().transitionToState("ReplayCountdown");
	}

	@Override
	public void onLeave() {}

	@Override
	public void handleEvent(ReceivedEvent event) {}
	
	private TransitionWorkWithTrack fromManageReplayToReplayCountdown = new TransitionWorkWithTrack();
	
	private class TransitionWorkWithTrack implements TransitionWork {
		@Override
		public void before() {
		}

		@Override
		public boolean during(float delta) {
			try {
				prepareRace();
			} catch(IOException e)
			{
				throw new MsmStateMachineException(e);
			}
			return true;
		}
		
		@Override
		public void after() {

		}
	}
	
	
	
	

}
