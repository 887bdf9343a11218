package com.ralriren.msm.statemachine;

import static org.junit.Assert.assertTrue;

import com.ralriren.msm.states.menus.BaseMenuPanel;
import com.ralriren.msm.states.menus.RunningGame;

import java.util.concurrent.Callable;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The in-race menu: ESC during a race pauses the game and shows the InGame panel; "Continue race" goes back to the
 * race, "End race" to ChooseTrack.
 */
public class IngameMenuTest
{
	@ClassRule
	public static RunningGame game = new RunningGame();

	@Test
	public void escapePausesTheRaceContinueRaceGoesOnEndRaceLeadsToChooseTrack() throws Exception
	{
		RunningGame.startCareerRace();

		RunningGame.click(pause(), "resumeButton");
		RunningGame.awaitState("Race");
		// Continue race may unpause only after the state switch, so the test waits for it rather
		// than checking once.
		RunningGame.await("the game going on after Continue race", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return !RunningGame.gameState().isPaused();
			}
		});

		// A second pause, this time from the continued race.
		RunningGame.click(pause(), "quitRaceButton");
		RunningGame.awaitState("ChooseTrack");
		RunningGame.awaitMenu("BetweenRacesGUIState", "ChooseTrack");
	}

	/** Presses ESC in the race; returns the InGame panel shown over the paused game. */
	private static BaseMenuPanel pause() throws Exception
	{
		// Escape is held until the state machine is in IngameMenu.
		RunningGame.holdKey("Escape", "state IngameMenu", RunningGame.inState("IngameMenu"));
		BaseMenuPanel inGame = RunningGame.awaitMenu("MenuState", "InGame");
		// Pause is read on the game thread, where the game state changes.
		assertTrue("game not paused in the in-race menu", RunningGame.onGameThread(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return RunningGame.gameState().isPaused();
			}
		}));
		return inGame;
	}
}
