package com.ralriren.sound;

import com.jme.scene.Spatial;
import com.ralriren.TransformationProvider;
import com.ralriren.WeakSpatialTransformationProvider;

import paulscode.sound.SoundSystemConfig;

/**
 * <p><code>SFX</code> is an encapsulation of a sound effect.</p>
 * 
 * Various source types such as positional/nonpositional, looping or not, 
 * should be able to be instantiated from this class easily, using setter methods.
 * The class accomplishes this by being a wrapper of the required data for 
 * playing a track through TurboSoundSystem.playSFX().
 * 
 */
public class SFX
{
	private TurboSoundSystem soundSystem;
	private int attenuation;
	private float distOrRoll;
	private TransformationProvider provider;
	private String volumeCategory;
	private String track;
	private String sourcename = "";
	protected float pitch = 1f, volume = 1f;
	private boolean looping = false;
	
	/**
	 * The fade distance is set first and the rolloff second, so distOrRoll ends up as the default
	 * rolloff. The attenuation is then replaced by the library default.
	 */
	public SFX(TurboSoundSystem soundSystem, String filepath)
	{
		setSoundSystem(soundSystem);
		setMaxAudibleDistance(-1);
		setRolloff(-1);
		
		this.track = filepath;
		//start out with the library's default attenuation model
		this.attenuation = SoundSystemConfig.getDefaultAttenuation();
	}
	
	/**
	 * Tell system what category this sound source is in.
	 * @param volumeCategory
	 */
	public void setVolumeCategory(String volumeCategory)
	{
		this.volumeCategory = volumeCategory;
	}
	
	public String getVolumeCategory()
	{
		return volumeCategory;
	}
	
	/**
	 * Sets the sound system this sound is played through.
	 * @param ss
	 */
	public void setSoundSystem(TurboSoundSystem ss)
	{
		soundSystem = ss;
	}
	
	public TurboSoundSystem getSoundSystem()
	{
		return soundSystem;
	}
	
	/**
	 * Sets source to use rolloff attenuation with the given rolloff factor
	 * (a negative value uses the default rolloff).
	 * @param distOrRoll
	 */
	public void setRolloff(float distOrRoll)
	{
		this.distOrRoll = distOrRoll;
		if (this.distOrRoll < 0)
			this.distOrRoll = SoundSystemConfig.getDefaultRolloff();
		// Model 1 is the one TurboSoundSystem.playSFX pairs with the default rolloff.
		this.attenuation = 1;
	}
	
	/**
	 * Sets source to use fade distance attenuation, where the given distance is the maximum audible distance
	 * (a negative value uses the default fade distance).
	 * @param distOrRoll
	 */
	public void setMaxAudibleDistance(float distOrRoll)
	{
		this.distOrRoll = distOrRoll;
		if (this.distOrRoll < 0)
			this.distOrRoll = SoundSystemConfig.getDefaultFadeDistance();
		// Model 2 is the one TurboSoundSystem.playSFX pairs with the default fade distance.
		this.attenuation = 2;
	}
	

	/**
	 * Use if it is desired that the sound to be played be attenuated like an object in 3D space.
	 * The source's position follows the given provider.
	 * @param provider
	 */
	public void setProviderToTrack(TransformationProvider provider)
	{
		this.provider = provider;
	}
	
	
	/**
	 * Give the Spatial to be tracked, or null to stop tracking.
	 * @param generator  spatial that sound will be played and updated from
	 */
	public void setSpatialToTrack(Spatial generator)
	{
		if (generator == null)
			setProviderToTrack(null);
		else
			this.setProviderToTrack(new WeakSpatialTransformationProvider(generator));
	}
		
	public void play()
	{
		play(1f);
	}
	
	/**
	 * Starts playing this sound if it is not already playing and fades its volume in.
	 * @param duration  the fade time
	 */
	public void fadeIn(float duration)
	{
		if (!isPlaying()) play();
		// Acts on the source just started by play() when nothing was playing before.
		if (sourcename != null)
		soundSystem.fadeIn(sourcename, duration);
	}
	
	/**
	 * Plays this sound with its pitch multiplied by the given value.
	 * @param pitchVary  the value the pitch is multiplied by.
	 */
	public void play(float pitchVary)
	{
			play(pitchVary, track);
	}
	
	/**
	 * Used by possible subclasses that might want to select the track at the time this is called from a list.
	 * @param pitchVary
	 * @param track
	 */
	protected void play(float pitchVary, String track)
	{
		// Every call starts a new source and replaces sourcename. An earlier source keeps playing
		// but is no longer reached by stop(), pause() or the setters. The pitch is the stored
		// pitch times pitchVary, so 1.2 * 0.9 gives 1.08.
		sourcename = getSoundSystem().playSFX(track, provider, isLooping(), attenuation, distOrRoll, volumeCategory, this.getPitch()*pitchVary);
	}
	
	public void stop()
	{
		if (sourcename != null)
		{
			getSoundSystem().stop(sourcename);
		}

	}
	
	public void fadeOut(float fadeTime)
	{
		if (sourcename != null)
		{
			getSoundSystem().fadeOutAndStop(sourcename, fadeTime);
		}
	}

	/**
	 * Checks in with the SoundSystem to see if this sound is still playing.
	 */
	public boolean isPlaying()
	{
		return (sourcename != null && getSoundSystem().playing(sourcename));
	}
	
	public void pause()
	{
		if (sourcename != null)
			getSoundSystem().pause(sourcename);
	}
	
	public float getPitch()
	{
		return pitch;
	}

	/*
	 * Sets the pitch to a new value by modifying the sound source.
	 * @param newpitch
	 */
	public void setPitch(float newpitch)
	{
		if (sourcename != null)
			getSoundSystem().setPitch(sourcename, newpitch);
		// Without a current source only the stored value changes, and play() multiplies it by
		// pitchVary.
		this.pitch = newpitch;
	}
	
	public float getVolume()
	{
		return volume;
	}
	
	/*
	 * Sets the volume to a new value by modifying the sound source.
	 * @param newvol
	 */
	public void setVolume(float newvol)
	{
		// Before the first play only the stored value changes.
		if (sourcename != null)
			getSoundSystem().setVolume(sourcename, newvol);
			this.volume = newvol;
	}
	
	//TODO: make these functional
	public void fadePitch(float fadetime, float newpitch)
	{
		this.setPitch(newpitch);
	}
	/**
	 * Meant to set the rate at which this source's pitch changes; currently has no effect.
	 * @param pitchChangeRate
	 */
	public void setPitchChangeRate(float pitchChangeRate)
	{}
	
	/**
	 * Sets the pitch to the given value immediately.
	 * @param targetPitch
	 */
	public void setTargetPitch(float targetPitch)
	{
		this.setPitch(targetPitch);
	}
	
	/**
	 * Meant to set the rate at which this source's volume changes; currently has no effect.
	 * @param volumeChangeRate
	 */
	public void setVolumeChangeRate(float volumeChangeRate)
	{
		
	}
	/**
	 * If looping is true, when the sound reaches end of length, it will replay.
	 * @return whether this SFX is set to be looped upon play or not
	 */
	public boolean isLooping()
	{
		return looping;
	}

	/**
	 * Sets whether this SFX should play in a loop or not.
	 * @param looping
	 */
	public void setLooping(boolean looping)
	{
		this.looping = looping;
	}
	
}
