/*
 * Loads sound effects for the resource manager. Plain .ogg and .wav files are registered with the
 * shared sound system under a name built from the loadFile property plus the URL's extension.
 * Files ending in sfx are handed back to the resource manager to load as a compositeSFX resource.
 */
package com.ralriren.msm.loaders;

import com.ralriren.sound.CompositeSFX;
import com.ralriren.sound.SFX;
import com.ralriren.sound.TurboSoundSystem;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public class SFXLoader extends AbstractLoader<SFX> {
	private TurboSoundSystem soundSystem;

	public SFXLoader(TurboSoundSystem soundSystem) {
		addSuffix("ogg");
		addSuffix("wav");
		addSuffix("sfx");

		this.soundSystem = soundSystem;
	}

	public SFX load(URL url, Properties properties) throws IOException {
		String loadFile = properties.getProperty("loadFile");
		//Extract the suffix
		String suffix = url.getPath().substring(url.getPath().lastIndexOf("."));

		//Single sound files
		if (!suffix.endsWith("sfx")) {
			// The suffix keeps its leading dot, so loadFile "jump" with a URL ending in "jump.wav"
			// gives the key "jump.wav".
			String filename = loadFile+suffix;

			soundSystem.loadSound(url, filename);
			return new SFX(soundSystem, filename);
		}
		//SFX file loading
		else {
			return ((CompositeSFX)ResourceManager.getInstance().load("compositeSFX", url, properties));
		}
	}

	/**
	 * Resource type names this loader answers to, in three casings.
	 */
	String[] loads = {"SFX", "Sfx", "sfx"};

	public String[] loads() {
		return loads;
	}

}
