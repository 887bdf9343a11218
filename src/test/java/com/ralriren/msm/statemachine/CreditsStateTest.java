package com.ralriren.msm.statemachine;


import com.ralriren.msm.states.menus.RunningGame;

import org.junit.ClassRule;
import org.junit.Test;

/** Credits: the Main panel's Credits button shows them, any key leads back to the main menu. */
public class CreditsStateTest
{
	@ClassRule
	public static RunningGame game = new RunningGame();

	@Test
	public void anyKeyLeadsFromTheCreditsBackToTheMenu() throws Exception
	{
		RunningGame.click(RunningGame.awaitMenu("MenuState", "Main"), "creditsButton");
		RunningGame.awaitState("Credits");
		// Shift is held as the "any key" until the state machine is in Menu.
		RunningGame.holdKey("Shift_L", "state Menu", RunningGame.inState("Menu"));
		RunningGame.awaitMenu("MenuState", "Main");
	}
}
