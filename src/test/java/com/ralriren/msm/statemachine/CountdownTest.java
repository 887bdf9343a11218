package com.ralriren.msm.statemachine;

import com.ralriren.msm.states.menus.RunningGame;

import java.util.concurrent.Callable;

import org.junit.ClassRule;
import org.junit.Test;

/** The countdown before a race: its start lights lead to the race, also after a frame that takes long. */
public class CountdownTest
{
	@ClassRule
	public static RunningGame game = new RunningGame();

	@Test
	public void oneFrameLongerThanAllStartLightsStillStartsTheRace() throws Exception
	{
		RunningGame.startCareerCountdown();
		RunningGame.onGameThread(new Callable<Object>()
		{
			public Object call()
			{
				// One 3 s frame, longer than all the start lights together, must still lead on to
				// the race.
				RunningGame.gameState().hasGameObject("CountdownGameObject").update(3f);
				return null;
			}
		});
		RunningGame.awaitState("Race");
	}
}
