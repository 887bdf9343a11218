package com.ralriren.msm.replay;

import com.ralriren.sound.CompositeSFX;

/**
 * A CompositeSFX sound that can be played at a given track index and notifies a listener when its state changes.
 * Basically it IS a CompositeSFX but it only "plays" the track according to the index give.  
 */
public class ReplayableCompositeSFX extends CompositeSFX
{
	/**
	 * Receives play and stop events, with the clip index, so they can be recorded and replayed.
	 */
	public interface ISFXListener
	{
		/**
		 * Notify that the state of this SFX has changed (play or stop)
		 * @param playing If it is playing or not.
		 * @param index The index of the clip
		 * @param gain The volume
		 * @param pitch The pitch
		 */
		void changedState(boolean playing, int index, float gain, float pitch);
	}
	
	/** Notify someone if the sfx changes state */ 
	public ISFXListener stateChangedListener;
	
	/**
	 * @param sfx The CompositeSFX whose sound system and tracks are used.
	 */
	public ReplayableCompositeSFX(CompositeSFX sfx)
	{
		super(sfx.getSoundSystem());
		
		// The new sound uses the same tracks and probabilities as the given one.
		setTracks(sfx.getTracks(), sfx.getProbabilities());
	}
	
	/**
	 * @return The listener if any is set.
	 */
	public ISFXListener getStateChangedListener()
	{
		return stateChangedListener;
	}
	
	/**
	 * Setter for the listener.
	 * @param listener The ISFXListener to set.
	 */
	public void setStateChangedListener(ISFXListener listener)
	{
		stateChangedListener = listener;
	}
	
	@Override
	protected void play(float gain, String newTrack)
	{
		// The listener is told after playback starts. It gets the track's index, the volume field,
		// and the pitch multiplied by the gain.
		super.play(gain, newTrack);
		if (getStateChangedListener() != null) {
			ISFXListener listener = getStateChangedListener();
			listener.changedState(true, indexOf(newTrack), volume, this.getPitch()*gain);
		}
	}
	
	private int indexOf(String newTrack)
	{
		for (int i=0; i<getTracks().length; i++) {
			if (getTracks()[i].equals(newTrack))
				return i;
		}
		// An unknown track reports index 0, the same as the first track.
		return 0;
	}

	/**
	 * Plays the clip at the given index without notifying the listener.
	 * @param index The index of the clip. If bigger than the number of names it will go around.
	 * @param gain The volume
	 * @param pitch The pitch
	 * @return What keyname this corresponded to.
	 */
	public String play(int index, float gain, float pitch) { 
		// Large indexes wrap round the track count: index 7 with 3 tracks plays track 1.
		while (index >=  getTracks().length) {
			index -= getTracks().length;
		}
		String keyname = getTracks()[index];
		super.play(pitch, keyname);
		// Remembered so that stopDontNotifyListener can report which clip it stopped.
		lastPlayed = keyname;
		return lastPlayed;
	}
	
	/**
	 * Stops the current, recurring event without notifying the listener.
	 * @return The keyname of the clip that was stopped
	 */
	public String stopDontNotifyListener() {
		// Unlike stop(), the listener is not called here.
		super.stop();
		return lastPlayed;
	}
	
	@Override
	public void stop()
	{
		super.stop();
		// Notify the listener; stopDontNotifyListener() skips this.
		if (getStateChangedListener() != null) {
			ISFXListener listener = getStateChangedListener();
			// A stop always reports index 0, gain 0 and pitch 0.
			listener.changedState(false, 0, 0, 0);
		}
	}
	
}
