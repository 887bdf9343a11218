/*
 * Race-finish state. On entry, unless it returns from the in-game menu, it stops stats, challenge
 * monitoring and AI recording, builds the race results and pauses the lap display. It decides
 * whether the race was won and whether the game is over. A win plays the applause sound and starts
 * fireworks after 3 s. Results follow after 8 s (game over), 5 s (won) or 2 s (otherwise), either
 * as a transition to GameOver or by activating the Results state.
 */
package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.states.game.BikeResult;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.game.RaceResults;
import com.ralriren.sound.SFX;
import com.ralriren.statemachine.StateMachine;

import java.io.IOException;
import java.util.logging.Logger;

public class Finish extends AbstractState {
	protected GameState gameState;
	private SFX raceWonSFX;

	public Finish(GameState gameState) {
		setName("Finish");
		this.gameState = gameState;
	}

	@Override
	protected void registerEvents(StateMachine machine) {
		machine.registerForEvent("EscapePressed", this);
		try {
			raceWonSFX = (SFX) ResourceManager.getInstance().load("sfx", "racewon", null);
			raceWonSFX.setVolumeCategory("GameSFXVolume");
		} catch (IOException e) {
			// A failed load only logs; raceWonSFX stays null and the play call below is skipped.
			Logger.getLogger(Finish.class.getCanonicalName()).severe("Could not load applause sfx due to " + e);
		}
	}

	public void onEnter(String previousState) {
		// Coming back from the in-game menu must not rebuild the results or schedule the results
		// screen a second time.
		if (!"IngameMenu".equals(previousState)) {
			gameState.stopCollectingStats();
			gameState.stopMonitoringChallenges();
			gameState.stopAIRecording();
			boolean isCompletedGame = gameState.constructRaceResults();
			if (gameState.getLapDisplayer() != null) gameState.getLapDisplayer().setPaused(true);
			boolean won = false;
			boolean finishedGame = false;
			RaceResults raceResults = gameState.getRaceResults();
			BikeResult bikeResult = null;
			if (raceResults != null) {
				bikeResult = raceResults.getInOrderOfFinish()[0];
			}
			// Counts as won when the first bike in finishing order has a profile and every
			// challenge was achieved.
			if(raceResults != null && bikeResult != null && bikeResult.getProfile() != null &&
					raceResults.isChallengesAchieved()) {                                       
				won = true;
				if (isCompletedGame && !bikeResult.getProfile().getData().getProgressData().isFinishedGame()) {
					// Outside the demo, completing the game is marked once in the profile. In the
					// demo a counter throttles the game-over screen: a stored 0, the default,
					// gives game over and resets the counter to 6, while a stored 3 becomes 2 with
					// no game over.
					if (!"Demo".equals(gameState.getSettings().get("version", "Demo"))) {
						bikeResult.getProfile().getData().getProgressData().setFinishedGame(true);
						finishedGame = true;
					} else {
						int timesUntilUpsell = Integer.parseInt(gameState.getSettings().get("timesUntilUpsell", "0"));
						if (timesUntilUpsell <= 0) {
							finishedGame = true;
							timesUntilUpsell = 6;
						} else {
							timesUntilUpsell--;
						}
						gameState.getSettings().set("timesUntilUpsell", ""+timesUntilUpsell);
					}
				}
			}
			final boolean gameOver = finishedGame;
			if (won) {
				if (raceWonSFX != null) raceWonSFX.play();
				Runnable doLater = new Runnable() {
					public void run() {
						gameState.startFireworks();
					}};
				getStateMachine().getTaskManager().add(doLater, 3f);
			}
			Runnable doLater = new Runnable() {
				public void run() {
					showResults(gameOver);
				}};
			getStateMachine().getTaskManager().add(doLater, gameOver ? 8f : (won != false ? 5f : 2f));
		}
	}

	public void onLeave() {
	}

	public void handleEvent(ReceivedEvent event) {
		if(event.is("EscapePressed")) {

		}
	}

	/**
	 * Stops the replay and saves the results before leaving, on both paths.
	 */
	protected void showResults(boolean gameOver) {
		gameState.stopReplayComponent();
		gameState.saveRaceResults();
		if (gameOver) {
			getStateMachine().transitionToState("GameOver");
		}
		else {
			getStateMachine().activateState("Results");
		}
	}
}
