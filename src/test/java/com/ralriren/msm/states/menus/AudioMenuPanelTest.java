/*
 * Drives the live game's menus from the test thread: it clicks Options, then for each value opens
 * Audio, sets the music slider, clicks Ok and waits for Options to return. It then reads
 * GameMusicVolume from the settings. Setting 1.0 after 0.25 checks that a move back to the panel's
 * first value is stored too.
 */
package com.ralriren.msm.states.menus;

import static org.junit.Assert.assertEquals;

import com.ralriren.msm.gui.turbogui.slider.Slider;

import java.util.concurrent.Callable;

import org.junit.ClassRule;
import org.junit.Test;

/** Options ▸ Audio: Ok stores each changed volume in the settings. */
public class AudioMenuPanelTest
{
	/**
	 * A single game is started for the whole class.
	 */
	@ClassRule
	public static RunningGame game = new RunningGame();

	@Test
	public void okStoresAVolumeBackAtThePanelsFirstValue() throws Exception
	{
		RunningGame.click(RunningGame.awaitMenu("MenuState", "Main"), "optionsButton");
		assertEquals(0.25f, setMusicVolumeAndOk(0.25f), 0.01f);
		assertEquals(1.0f, setMusicVolumeAndOk(1.0f), 0.01f);
	}

	/** Options ▸ Audio, moves the music slider to the value, Ok; returns the stored music volume. */
	private static float setMusicVolumeAndOk(final float volume) throws Exception
	{
		RunningGame.click(RunningGame.awaitMenu("MenuState", "Options"), "audioButton");
		final BaseMenuPanel audio = RunningGame.awaitMenu("MenuState", "Audio");
		// The slider is changed on the game thread, and the settings are read there too, not on
		// the test thread.
		RunningGame.onGameThread(new Callable<Void>()
		{
			public Void call()
			{
				((Slider) audio.getChild("GameMusicVolumeSlider")).setValue(volume);
				return null;
			}
		});
		RunningGame.click(audio, "OkButton");
		// Waiting for Options before reading makes sure Ok has been handled.
		RunningGame.awaitMenu("MenuState", "Options");
		return RunningGame.onGameThread(new Callable<Float>()
		{
			public Float call()
			{
				// With -1 as the default, a missing key fails the assertion rather than matching a
				// default volume.
				return RunningGame.stateMachine().getSettings().getFloat("GameMusicVolume", -1f);
			}
		});
	}
}
