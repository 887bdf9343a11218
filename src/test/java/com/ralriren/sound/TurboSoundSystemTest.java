package com.ralriren.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import paulscode.sound.SoundSystemConfig;

public class TurboSoundSystemTest
{
	@Test
	public void categoryVolumeScalesTheMusicAndAFadeOutStopsIt() throws Exception
	{
		// menu.wav is looked up in this package.
		SoundSystemConfig.setSoundFilesPackage("sounds/data/");
		TurboSoundSystem sound = new TurboSoundSystem();
		try
		{
			// as MusicPlayer plays the menu music and the audio options change its volume
			sound.backgroundMusic("music", "menu.wav", true);
			sound.setVolumeCategory("music", "GameMusicVolume");
			sound.setVolume("music", 0.8f);
			sound.setCategoryVolume("GameMusicVolume", 0.5f);
			assertTrue(sound.playing("music"));
			// 0.8 times the category's 0.5.
			assertEquals(0.4f, sound.getVolume("music"), 1e-4f);

			// the fade lowers the volume by 1/fadeTime a second, then stops the source
			sound.fadeOutAndStop("music", 1f);
			sound.update(0.1f);
			assertTrue(sound.playing("music"));
			assertTrue(sound.getVolume("music") < 0.4f);
			// Whether the fade starts from 0.4 or the unscaled 0.8, at a rate of 1 a second it
			// reaches zero within the 0.9 s updated so far.
			sound.update(0.8f);
			assertFalse(sound.playing("music"));
		}
		finally
		{
			// Shuts the sound system down even when an assertion fails.
			sound.cleanup();
		}
	}
}
