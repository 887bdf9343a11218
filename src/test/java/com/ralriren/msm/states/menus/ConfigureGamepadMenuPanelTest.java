package com.ralriren.msm.states.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import com.jme.input.joystick.Joystick;
import com.jme.input.joystick.JoystickInput;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.JoystickData;
import com.ralriren.msm.profile.Profile;

import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Configure gamepad (Main ▸ Options ▸ Controls ▸ Gamepad "Configure"): what the panel asks for is saved in the profile
 * and drives the menus; however the panel is left, the gamepad drives the menus again.
 * The tests run in name order: each starts on Main, the last leaves it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConfigureGamepadMenuPanelTest
{
	@ClassRule
	public static RunningGame game = new RunningGame();

	/** The gamepad's state, set on the game thread: two axes, four buttons. */
	private static final float[] axes = new float[2];
	private static final boolean[] buttons = new boolean[4];

	static
	{
		// before the game builds its menus: the Controls panel disables "Configure" when it finds no gamepad
		JoystickInput.setJoysticks(new Joystick()
		{
			public int getAxisCount()
			{
				return axes.length;
			}

			public float getAxisValue(int axis)
			{
				// The game reads these arrays each frame. The tests write them only through
				// onGameThread, so all reads and writes happen on that one thread.
				return axes[axis];
			}

			public int getButtonCount()
			{
				return buttons.length;
			}

			public boolean isButtonPressed(int button)
			{
				return buttons[button];
			}
		});
	}

	@Test
	public void escapeFromThePanelGivesTheMenusBackToTheGamepad() throws Exception
	{
		final BaseMenuPanel panel = openConfigure();
		RunningGame.holdKey("Escape", "ArcadeControls", RunningGame.showsMenu("MenuState", "ArcadeControls"));
		// Read before backToMain leaves ArcadeControls behind.
		boolean gamepadDrivesMenus = RunningGame.onGameThread(() -> panel.getGuiHandler().isJoystickEnabled());
		backToMain();
		// The assertion comes after backToMain so that a failure still leaves Main for the next
		// test in name order.
		assertTrue(gamepadDrivesMenus);
	}

	@Test
	public void movesAndPressesThePanelAsksForAreSavedInTheProfile() throws Exception
	{
		Label label = (Label) openConfigure().getChild("ConfigureInputLabel");

		// up is axis 0 going negative, but only to -0.9; right is axis 1 going to 0.8
		whenAsked(label, "move UP", () -> axes[0] = -0.9f);
		whenAsked(label, "move RIGHT", () -> { axes[0] = 0; axes[1] = 0.8f; });
		whenAsked(label, "press THROTTLE", () -> buttons[3] = true);
		whenAsked(label, "press BRAKE", () -> { buttons[3] = false; buttons[0] = true; });
		whenAsked(label, "press SPECIAL", () -> { buttons[0] = false; buttons[2] = true; });
		// After the last request the panel goes back to ArcadeControls by itself.
		RunningGame.awaitMenu("MenuState", "ArcadeControls");
		// Released so that no held axis or button reaches later steps.
		RunningGame.onGameThread(() -> { axes[1] = 0; buttons[2] = false; return null; });

		String name = RunningGame.onGameThread(() -> Profile.getCurrentProfileName(RunningGame.stateMachine().getSettings()));
		JoystickData saved = Profile.findProfile(name).getData(Difficulty.Arcade).getInputData().getJoystickData();
		assertTrue(saved.isConfigured());
		// Index 0, the only joystick set in the static block.
		assertEquals(0, saved.getJoystickIndex());
		assertEquals(0, saved.getYAxisIndex());
		// UP was a negative move, hence inverted.
		assertTrue(saved.isYAxisInverted());
		assertEquals(-0.9f, saved.getYAxisMinimumValue(), 0f);
		// Only -0.9 was reached; the maximum is its mirror.
		assertEquals(0.9f, saved.getYAxisMaximumValue(), 0f);
		assertEquals(1, saved.getXAxisIndex());
		assertFalse(saved.isXAxisInverted());
		assertEquals(0.8f, saved.getXAxisMaximumValue(), 0f);
		// Likewise, only 0.8 was reached and the minimum mirrors it.
		assertEquals(-0.8f, saved.getXAxisMinimumValue(), 0f);
		assertEquals(3, saved.getThrottleButtonIndex());
		assertEquals(0, saved.getBrakeButtonIndex());
		assertEquals(2, saved.getSpecialButtonIndex());

		// the menus select with the new throttle button, not with the old select button 0
		System.gc();
		backToMain();
		final Callable<Boolean> onMain = RunningGame.showsMenu("MenuState", "Main");
		// The old select button is given a second to act; Main must still be shown afterwards.
		press(0);
		Thread.sleep(1000);
		assertTrue(RunningGame.onGameThread(onMain));
		press(3);
		// Button 3 was saved as throttle above.
		RunningGame.await("the select button to leave Main", () -> !onMain.call());
	}

	private static BaseMenuPanel openConfigure() throws Exception
	{
		RunningGame.click(RunningGame.awaitMenu("MenuState", "Main"), "optionsButton");
		RunningGame.click(RunningGame.awaitMenu("MenuState", "Options"), "controlsButton");
		RunningGame.click(RunningGame.awaitMenu("MenuState", "ArcadeControls"), "ConfigureGamepadButton");
		return RunningGame.awaitMenu("MenuState", "ConfigureGamepad");
	}

	private static void backToMain() throws Exception
	{
		RunningGame.holdKey("Escape", "Options", RunningGame.showsMenu("MenuState", "Options"));
		RunningGame.holdKey("Escape", "Main", RunningGame.showsMenu("MenuState", "Main"));
	}

	/** Presses the gamepad's button for a few frames, then lets it go (on the game thread). */
	private static void press(final int button) throws Exception
	{
		RunningGame.onGameThread(() -> buttons[button] = true);
		Thread.sleep(200);
		RunningGame.onGameThread(() -> buttons[button] = false);
	}

	/** Once the panel's label asks for the move or press, makes it with the gamepad (on the game thread). */
	private static void whenAsked(final Label label, final String request, final Runnable move) throws Exception
	{
		// The move is made only after the prompt shows, so it is taken for this request and not
		// the one before.
		RunningGame.await("the panel to ask to " + request, () -> request.equals(label.getText()));
		RunningGame.onGameThread(() -> { move.run(); return null; });
	}
}
