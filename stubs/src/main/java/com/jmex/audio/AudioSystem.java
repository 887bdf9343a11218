/* Stand-in for jME 1.0's com.jmex.audio.AudioSystem: written from the game's calls; not jME's code. */
package com.jmex.audio;

import java.net.URL;

/**
 * jME's audio system. The stand-in has none (the game's sound goes through
 * paulscode), so it is never created and {@link #getSystem()} gives null.
 */
public abstract class AudioSystem
{
	private static AudioSystem system;

	public static AudioSystem getSystem()
	{
		// Always null in this stub; jME's getSystem() creates an OpenAL system when there is none.
		return system;
	}

	public static boolean isCreated()
	{
		return system != null;
	}

	public abstract AudioTrack createAudioTrack(URL resource, boolean stream);
}
