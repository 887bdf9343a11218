/*
 * Drives time attack through a running game. setUpProfile marks Arcade track 0 accomplished with a
 * 60 s win and only unlocks track 1. The tests then go from the main menu to ChooseTrack, start an
 * attack on track 0 and end it by firing the finish line event once a chosen race time is reached.
 * They check the profile's runs and the best-time label. Every test starts and ends on the Main
 * menu, because the RunningGame class rule keeps one game across both tests. The state machine and
 * profile are read through RunningGame, and profile changes are made on the game thread.
 */
package com.ralriren.msm.statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProfileData;
import com.ralriren.msm.profile.ProgressData;
import com.ralriren.msm.profile.RaceData;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.menus.BaseMenuPanel;
import com.ralriren.msm.states.menus.RunningGame;
import com.ralriren.msm.utils.TimeFunctions;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Time attack (ChooseTrack, TimeAttackFinish, TimeAttackResults): only accomplished tracks can be chosen, a finished
 * attack adds a run to the profile, and a beaten best time shows "New record" on TimeAttackInfo.
 */
public class TimeAttackTest
{
	@ClassRule
	public static RunningGame game = new RunningGame();

	@BeforeClass
	public static void setUpProfile() throws Exception
	{
		// as after winning career track 0 in 60 s: track 0 accomplished with that run, track 1 unlocked only
		RunningGame.onGameThread(new Callable<Void>()
		{
			public Void call()
			{
				// The current profile of the running state machine, the same one the menus read.
				Profile profile = profile();
				ProfileData data = profile.getData(Difficulty.Arcade);
				// Division 0 of Arcade, the difficulty races() reads from.
				ProgressData.Division.Track[] tracks = data.getProgressData().getDivisions()[0].getTracks();
				tracks[0].setAccomplished(true);
				tracks[1].setUnlocked(true);
				RaceData won = new RaceData();
				won.setFinishingPlace(1);
				won.setFinishedRace(true);
				// A 60 s win, so any later attack of only a few seconds is a new best.
				won.setPassedFinishlineAtTime(60f);
				data.addRaceData(won);
				profile.save();
				return null;
			}
		});
	}

	@Test
	public void onlyAccomplishedTracksCanBeAttackedAndAFinishedAttackAddsARun() throws Exception
	{
		final BaseMenuPanel chooseTrack = chooseTrackForTimeAttack();
		// Track 1 is unlocked but not accomplished, so its button must be disabled.
		assertFalse("unlocked but not accomplished", RunningGame.onGameThread(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return ((MenuButton) chooseTrack.getChild("trackButton1")).isEnabled();
			}
		}));
		// The run count before the attack, since setUpProfile already added one run.
		int runs = races(profile()).length;

		attackTrack0(1f);

		assertEquals(runs + 1, races(profile()).length);
		// Reading the profile from disk must also show the extra run, so the attack's result was
		// saved.
		assertEquals("saved", runs + 1, races(Profile.findProfile(profile().getName())).length);
		// Goes back to the Main menu, where the next test expects to start.
		RunningGame.click(RunningGame.awaitMenu("BetweenRacesGUIState", "TimeAttackInfo"), "backToChooseTrackButton");
		RunningGame.click(RunningGame.awaitMenu("BetweenRacesGUIState", "ChooseTrack"), "backToMainMenuButton");
	}

	@Test
	public void aBeatenBestTimeShowsNewRecordUntilThePanelIsLeft() throws Exception
	{
		chooseTrackForTimeAttack();
		// A race time of 0 makes the finish line fire as soon as the race runs, faster than every
		// stored run.
		final BaseMenuPanel info = attackTrack0(0f);
		final Label bestTime = (Label) info.getChild("bestTimeLabel");
		RunningGame.await("New record", shows(bestTime, "New record"));
		// the activation of BetweenRacesGUIState calls onActivate again when its event comes after the SwitchMenu
		// (EventManager's order varies from run to run): the record stays
		RunningGame.onGameThread(new Callable<Void>()
		{
			public Void call()
			{
				info.onActivate();
				return null;
			}
		});
		RunningGame.await("New record after a second onActivate", shows(bestTime, "New record"));

		// Leaving the panel and opening it again must drop the record notice.
		RunningGame.click(info, "backToChooseTrackButton");
		RunningGame.click(RunningGame.awaitMenu("BetweenRacesGUIState", "ChooseTrack"), "trackButton0");
		RunningGame.awaitMenu("BetweenRacesGUIState", "TimeAttackInfo");
		// Runs are stored fastest first, so entry 0 is the best time, formatted as the label shows
		// it.
		final String best = TimeFunctions.getMinSecHundredths(races(profile())[0].getPassedFinishlineAtTime());
		RunningGame.await("the plain best time", shows(bestTime, best));
		Thread.sleep(1500); // longer than an AlternatingLabel shows each text
		assertEquals(best, RunningGame.onGameThread(textOf(bestTime)));
		RunningGame.click(info, "backToChooseTrackButton");
		RunningGame.click(RunningGame.awaitMenu("BetweenRacesGUIState", "ChooseTrack"), "backToMainMenuButton");
	}

	/** Main ▸ Play ▸ Time attack, until track 0 can be chosen. */
	private static BaseMenuPanel chooseTrackForTimeAttack() throws Exception
	{
		// Main, then Play, then the time attack button.
		RunningGame.click(RunningGame.awaitMenu("MenuState", "Main"), "playButton");
		RunningGame.click(RunningGame.awaitMenu("MenuState", "Play"), "timeAttackButton");
		final BaseMenuPanel chooseTrack = RunningGame.awaitMenu("BetweenRacesGUIState", "ChooseTrack");
		// Polls until trackButton0 exists and is enabled, since it may be missing or still
		// disabled just after the panel appears.
		RunningGame.await("track 0 enabled", new Callable<Boolean>()
		{
			public Boolean call()
			{
				MenuButton track0 = (MenuButton) chooseTrack.getChild("trackButton0");
				return track0 != null && track0.isEnabled();
			}
		});
		return chooseTrack;
	}

	/**
	 * Track 0 ▸ Attack; once the race has run for the given time, the bike passes the finish line (the event the
	 * FinishlineGameObject fires); returns TimeAttackInfo, shown again after TimeAttackFinish and TimeAttackResults.
	 */
	private static BaseMenuPanel attackTrack0(final float raceTime) throws Exception
	{
		// Track 0, then Attack; the run starts in TimeAttackRace.
		RunningGame.click(RunningGame.awaitMenu("BetweenRacesGUIState", "ChooseTrack"), "trackButton0");
		RunningGame.click(RunningGame.awaitMenu("BetweenRacesGUIState", "TimeAttackInfo"), "attackButton");
		RunningGame.awaitState("TimeAttackRace");
		final GameState game = RunningGame.gameState();
		// Returns false until the race clock reaches raceTime, then fires PassedFinishline with
		// the player's name under "gameObject" and returns true. The event is fired once.
		RunningGame.await("race time " + raceTime, new Callable<Boolean>()
		{
			public Boolean call()
			{
				if (game.getRaceTime() < raceTime)
				{
					return false;
				}
				game.getEventManager().fireEvent("PassedFinishline",
						new String[][] { { "gameObject" }, { game.getPlayer().getName() } });
				return true;
			}
		});
		// After the finish, TimeAttackFinish and TimeAttackResults lead back to ChooseTrack, where
		// the TimeAttackInfo panel is awaited.
		RunningGame.awaitState("ChooseTrack");
		return RunningGame.awaitMenu("BetweenRacesGUIState", "TimeAttackInfo");
	}

	private static Profile profile()
	{
		return Profile.getCurrentProfile(RunningGame.stateMachine().getSettings());
	}

	private static RaceData[] races(Profile profile)
	{
		// Arcade runs of division 0, track 0: the track both tests attack.
		return profile.getData(Difficulty.Arcade).getRaces(0, 0);
	}

	private static Callable<String> textOf(final Label label)
	{
		return new Callable<String>()
		{
			public String call()
			{
				return label.getText();
			}
		};
	}

	/**
	 * Puts the expected text first, so a label whose text is null gives false instead of throwing.
	 */
	private static Callable<Boolean> shows(final Label label, final String text)
	{
		return new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return text.equals(textOf(label).call());
			}
		};
	}
}
