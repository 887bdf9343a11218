package com.ralriren.msm.statemachine;


import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProgressData;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.menus.RunningGame;
import com.ralriren.utils.math.Vector3d;

import java.util.concurrent.Callable;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * After a race: winning the last unaccomplished track of the career leads to GameOver, any key from there to the
 * Results panel, whose "Race again" starts the track again and "Continue" leads to ChooseTrack.
 */
public class ResultsTest
{
	@ClassRule
	public static RunningGame game = new RunningGame();

	@Test
	public void winningTheLastTrackEndsTheGameThenRaceAgainAndContinue() throws Exception
	{
		// every track but the first one of the first division is accomplished (that division by object: at the first
		// start Game.main and the menu's background race may both fill the new profile's list, each division twice)
		RunningGame.onGameThread(new Callable<Void>()
		{
			public Void call()
			{
				// The current profile, found through the state machine's settings.
				ProgressData.Division[] divisions = Profile.getCurrentProfile(RunningGame.stateMachine().getSettings())
						.getData().getProgressData().getDivisions();
				for (ProgressData.Division division : divisions)
				{
					for (ProgressData.Division.Track track : division.getTracks())
					{
						// The division is compared by object, and index > 0 applies only in the
						// first division.
						track.setAccomplished(division != divisions[0] || track.getIndex() > 0);
					}
				}
				return null;
			}
		});
		// The race starts on the one track left unaccomplished.
		RunningGame.startCareerRace();
		rideOverTheFinishLine();
		// the career is complete: the congratulations and credits, any key to the results
		RunningGame.awaitState("GameOver");
		// Shift is held as the "any key" until the state machine is in Results.
		RunningGame.holdKey("Shift_L", "state Results", RunningGame.inState("Results"));
		RunningGame.click(RunningGame.awaitMenu("BetweenRacesGUIState", "RaceResults"), "retryButton");
		// Race again goes through the countdown once more.
		RunningGame.awaitState("Countdown");
		RunningGame.awaitState("Race");
		rideOverTheFinishLine();
		// This time the race leads straight to Results.
		RunningGame.awaitState("Results");
		RunningGame.click(RunningGame.awaitMenu("BetweenRacesGUIState", "RaceResults"), "continueButton");
		RunningGame.awaitState("ChooseTrack");
		RunningGame.awaitMenu("BetweenRacesGUIState", "ChooseTrack");
	}

	/** Puts the human bike just past the finish line, as a crash reset puts it back on the track. */
	private static void rideOverTheFinishLine() throws Exception
	{
		RunningGame.onGameThread(new Callable<Void>()
		{
			public Void call()
			{
				GameState game = RunningGame.gameState();
				// A reset spot 10 units past the finish position.
				Vector3d spot = game.getTrack().findGoodResetSpot(game.getTrack().getFinishPosition() + 10, 8, 2.5,
						new Vector3d());
				game.getPlayer().getBikeParticleSystem().reset(spot, true);
				return null;
			}
		});
	}
}
