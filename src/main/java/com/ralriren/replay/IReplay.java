package com.ralriren.replay;

/**
 * An interface definition for types that implement a replay system.
 */
public interface IReplay{
	
	/**
	 * Creates a readable snapshot of the current state of replayable objects.
	 * @return A snapshot of the current state, appropriately packaged up.
	 */
	public abstract IReplayFrame getSnapshot();
	
	/**
	 * Call this to allow the replay to record/replay another frame. This can take variable
	 * time, but usually it's in a loop.
	 * 
	 * @param time The number of seconds since the last frame.
	 */
	public abstract void update(double time);
	
	/**
	 * Start a new record operation.
	 */
	public abstract void startRecording();
	
	/**
	 * Stop any current record. You can no longer add new frames to this recording.
	 */
	public abstract void stopRecording();
	
	/**
	 * Start a new replaying operation.
	 */
	public abstract void startReplaying();
	
	/**
	 * Pause a replay operation. No new frames will be played back. You can resume
	 * by calling startReplaying (essentially resets the stopwatch)
	 */
	public abstract void pauseReplay();
	
	/**
	 * @return If the object is currently recording frames.
	 */
	public abstract boolean isRecording();
	
	/**
	 * @return If the object is replaying frames.
	 */
	public abstract boolean isReplaying();
	
	/**
	 * @return If the replay is in progress. Recording and replaying both return true.
	 */
	public abstract boolean isStarted();
	
	/**
	 * A frame has a time. By getting the current time you can see where the replay is up to.
	 * @return The current time (the same as the last frame's time)
	 */
	public abstract double getCurrentTime();

	/**
	 * Set the current time. This is only useful when replaying, so if you
	 * are recording it will be ignored.
	 * 
	 * @param currentTime The current time to start replaying of
	 */
	public abstract void setCurrentTime(double currentTime);
	
}
