/*
 * Plays the nitro boost sound at the user's SFX volume and sends events through the game state's
 * global event manager. The events drop the music to 0.2 and fade out SFX and both engine
 * categories, each with a time of 0.4. boostStopped later sets the music back to 1 and fades the
 * other categories back in, each with a time of 1. Each event passes its arguments as a two-row
 * string table, with the names in the first row and the values in the second.
 */
package com.ralriren.msm.components;

import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.msm.physics.objects.Bike;

/**
 * BoostComponent for the Nitro special power. 
 * Includes audio / visual special effects.
 */

public class NitroComponent extends BoostComponentWithFX {
	
	private GameSettings settings;

	/**
	 * Set only in playSfx, so boostStopped restores volumes only if the sound has been played at
	 * least once.
	 */
	private EventManager globalEventManager;

	public NitroComponent(String name, float power, float cooldownTime, Bike bike, GameSettings settings) {
		super(name, power, cooldownTime, bike);
		this.settings = settings;
	}
	
	@Override
	public void playSfx() {
		// A missing setting means full volume; a non-numeric value makes parseFloat throw
		// NumberFormatException.
		float sfxVolume = Float.parseFloat(settings.get("GameSFXVolume", "1"));
		getSfx().setVolume(sfxVolume);
		
		// Applying the volume again after the parent call keeps the sound at the configured level
		// even if super.playSfx changed it.
		super.playSfx();
		getSfx().setVolume(sfxVolume);
		
		globalEventManager = getGameObject().getParentGameState()
				.getGlobalEventManager();
		globalEventManager.fireEvent("TemporaryVolumeChanged",
				new String[][] {
						{ "category", "volume", "time" },
						{ "GameMusicVolume",
								String.valueOf(0.2f),
								String.valueOf(0.4f) } });
		globalEventManager.fireEvent("TemporaryFadeOut", new String[][] {
				{ "category", "time" },
				{ "GameSFXVolume", String.valueOf(0.4f) } });
		globalEventManager.fireEvent("TemporaryFadeOut", new String[][] {
				{ "category", "time" },
				{ "GamePlayerEngineVolume", String.valueOf(0.4f) } });
		globalEventManager.fireEvent("TemporaryFadeOut", new String[][] {
				{ "category", "time" },
				{ "GameOpponentEngineVolume", String.valueOf(0.4f) } });
	}
	
	@Override
	protected void boostStopped() {
		super.boostStopped();
		if (globalEventManager != null) {
			globalEventManager.fireEvent("TemporaryVolumeChanged",
					new String[][] {
							{ "category", "volume", "time" },
							{ "GameMusicVolume", String.valueOf(1),
									String.valueOf(1) } });
			globalEventManager
					.fireEvent(
							"FadeBackIn",
							new String[][] { { "category", "time" },
									{ "GameSFXVolume",
											String.valueOf(1) } });
			globalEventManager
					.fireEvent(
							"FadeBackIn",
							new String[][] { { "category", "time" },
									{ "GamePlayerEngineVolume",
											String.valueOf(1) } });
			globalEventManager
					.fireEvent(
							"FadeBackIn",
							new String[][] { { "category", "time" },
									{ "GameOpponentEngineVolume",
											String.valueOf(1) } });
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Restores the audio if the component is removed mid-boost; if playSfx never ran, the null
		// check limits this to the parent's boostStopped.
		boostStopped();
	}
}
