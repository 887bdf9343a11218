/*
 * Marks a new personal best in the between-races info panel, then activates the between-races GUI
 * and moves straight on to ChooseTrack. The record check is skipped when entered from IngameMenu,
 * so that path only restores the GUI and track selection.
 */
package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.Event;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.states.game.BikeResult;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.menus.special.BetweenRacesGUIState;
import com.ralriren.statemachine.StateMachine;

public class TimeAttackResults extends AbstractState {
	
	GameState gameState;
	BetweenRacesGUIState guiState;
	
	public TimeAttackResults(GameState gameState, BetweenRacesGUIState guiState) {
		setName("TimeAttackResults");
		this.gameState = gameState;
		this.guiState = guiState;
	}

	@Override
	protected void registerEvents(StateMachine stateMachine) {
	}

	public void onEnter(String previousState) {
		if (!"IngameMenu".equals(previousState)) {
			BikeResult results[] = gameState.getRaceResults().getInOrderOfFinish();
			// The first entry of the finish order is taken as the human's result; a null entry, a
			// missing profile or an unfinished race leaves the panel unchanged.
			BikeResult humanResult = results[0];
			if (humanResult != null && humanResult.getProfile() != null && humanResult.hasFinishedRace()) {
				if (humanResult.isPersonalBest()) {
					guiState.getTimeAttackInfoPanel().setNewRecord(humanResult.getShavedTime());
				}
			}
		}
		getStateMachine().getEventManager().fireEvent(new Event("ActivateState", new String[][] {{"stateName"}, {"BetweenRacesGUIState"}}));
		getStateMachine().activateState("ChooseTrack");
	}

	public void onLeave() {
	}

	public void handleEvent(ReceivedEvent event) {
	}


}
