/* Stand-in for jME 1.0's com.jmex.audio.AudioTrack: written from the game's calls; not jME's code. */
package com.jmex.audio;

/** A sound of the {@link AudioSystem}; the stand-in only keeps its settings. */
public abstract class AudioTrack
{
	/** How a track is heard. */
	public enum TrackType
	{
		POSITIONAL
	}

	protected boolean enabled;
	protected TrackType type;
	protected float referenceDistance;
	protected float maxAudibleDistance;
	protected float rolloff;
	protected boolean relative;
	protected float volume = 1.0f;

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setType(TrackType type)
	{
		this.type = type;
	}

	public void setReferenceDistance(float referenceDistance)
	{
		this.referenceDistance = referenceDistance;
	}

	public void setMaxAudibleDistance(float maxAudibleDistance)
	{
		this.maxAudibleDistance = maxAudibleDistance;
	}

	/** Would fit the rolloff to the distances; nothing is heard, so it does nothing. */
	public void autosetRolloff()
	{
	}

	public void setRolloff(float rolloff)
	{
		this.rolloff = rolloff;
	}

	public void setRelative(boolean relative)
	{
		this.relative = relative;
	}

	public void setVolume(float volume)
	{
		this.volume = volume;
	}
}
