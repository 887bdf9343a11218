package com.ralriren.msm.statemachine;

import static org.junit.Assume.assumeTrue;

import com.ralriren.msm.states.menus.RunningGame;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Credits: the Main panel's Credits button shows them, any key leads back to the main menu. */
public class CreditsStateTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startGame() throws Exception
	{
		assumeTrue("needs an X display", System.getenv("DISPLAY") != null);
		RunningGame.start(folder.getRoot());
	}

	@Test
	public void anyKeyLeadsFromTheCreditsBackToTheMenu() throws Exception
	{
		RunningGame.click(RunningGame.awaitMenu("MenuState", "Main"), "creditsButton");
		RunningGame.awaitState("Credits");
		RunningGame.holdKey("Shift_L", "state Menu", RunningGame.inState("Menu"));
		RunningGame.awaitMenu("MenuState", "Main");
	}
}
