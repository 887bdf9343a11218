/*
 * Adds two finished races on track index 0, at 90.5 s and 83.25 s, to the current profile and
 * saves it. It also loads the names of the first two tracks from the arcade division descriptor.
 * Both steps run on the game thread. It then opens the stats view from Main and gathers the
 * panel's label texts in layer order. The label after the first track's name must hold the better
 * time and the label after the second must hold N/A. Back must return to the Menu state and its
 * Main panel.
 */
package com.ralriren.msm.states.menus.special;

import static org.junit.Assert.assertEquals;

import com.ralriren.gui.widget.IWidget;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.RaceData;
import com.ralriren.msm.states.menus.BaseMenuPanel;
import com.ralriren.msm.states.menus.RunningGame;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.ClassRule;
import org.junit.Test;

/** Profile stats: Main's profile "View" shows each track's best finished time; Back leads to the main menu. */
public class ProfileStatsPanelTest
{
	@ClassRule
	public static RunningGame game = new RunningGame();

	/**
	 * The finished flag is set as well as the finish time, so the race counts as finished and not
	 * just timed.
	 */
	private static RaceData finishedRace(float time)
	{
		RaceData race = new RaceData();
		race.setTrackIndex(0);
		race.setPassedFinishlineAtTime(time);
		race.setFinishedRace(true);
		return race;
	}

	@Test
	public void viewShowsTheBestFinishedTimeOfEachTrack() throws Exception
	{
		String[] tracks = RunningGame.onGameThread(new Callable<String[]>()
		{
			public String[] call() throws Exception
			{
				Profile profile = Profile.getCurrentProfile(RunningGame.stateMachine().getSettings());
				profile.getData().addRaceData(finishedRace(90.5f));
				profile.getData().addRaceData(finishedRace(83.25f));
				profile.save();
				DivisionDescriptor divisions = (DivisionDescriptor) ResourceManager.getInstance().load(
						"divisiondescriptor", "arcade_divisions", null);
				// The first name belongs to the track the races were recorded on (index 0); the
				// second track has no races.
				return new String[] { divisions.getTrack(0, 0), divisions.getTrack(0, 1) };
			}
		});

		RunningGame.click(RunningGame.awaitMenu("MenuState", "Main"), "profileStatsButton");
		// The view is its own state, but its panel is looked up under BetweenRacesGUIState.
		RunningGame.awaitState("ViewProfileStats");
		final BaseMenuPanel stats = RunningGame.awaitMenu("BetweenRacesGUIState", "ProfileStats");
		// the labels in the order the panel lays them out: a track's name, then its best time
		List<String> texts = RunningGame.onGameThread(new Callable<List<String>>()
		{
			public List<String> call()
			{
				List<String> texts = new ArrayList<String>();
				for (IWidget widget : stats.getLayers())
				{
					if (widget instanceof Label)
					{
						texts.add(((Label) widget).getText());
					}
				}
				return texts;
			}
		});
		// The best of 90.5 and 83.25 is 83.25 s, which is 1 minute 23.25 seconds and prints as
		// "1.23.25".
		assertEquals("1.23.25", texts.get(texts.indexOf(tracks[0]) + 1));
		// A track with no finished race shows "N/A" in place of a time.
		assertEquals("N/A", texts.get(texts.indexOf(tracks[1]) + 1));

		// Back has to leave the stats state for the "Menu" state and show Main again.
		RunningGame.click(stats, "backToMainMenuButton");
		RunningGame.awaitState("Menu");
		RunningGame.awaitMenu("MenuState", "Main");
	}
}
