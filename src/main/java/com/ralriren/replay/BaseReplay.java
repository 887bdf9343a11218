package com.ralriren.replay;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * This is a class describing the basic functionality of a Replay object.
 * 
 * You can store replays in an object of this type and save it to disk if required.
 * It is up to you to write a loader though.
 * 
 * Call update each time you want this replay to advance.
 */
public abstract class BaseReplay implements IReplay
{
	private static final Logger logger = Logger.getLogger(BaseReplay.class.getName());

	private boolean recording = false;
	private boolean replaying = false;
	private boolean started = false;
	
	/**
	 * The current time of the replay.
	 */
	private double currentTime = 0.0;
	
	/**
	 * The collection of frames
	 */
	protected ArrayList<IReplayFrame> frames;
	
	/**
	 * This base implementation will call record or replay based on the fact that you've called
	 * startRecording or startReplaying
	 * @param time The time since the last frame
	 * @see com.ralriren.replay.IReplay#update(double)
	 */
	public void update(double time){
		// startRecording and startReplaying each clear the other flag, so at most one branch runs
		// per update. Time only advances while one of them is active.
		if(replaying){
			currentTime += time;
			// replay returns false once time passes the last frame or there are no frames, and
			// that pauses playback automatically.
			if(! replay(currentTime))
				pauseReplay();
		}else if(recording){
			currentTime += time;
			record(currentTime);
		}
	}

	/**
	 * Tells this replay to grab a new frame and save it. The time needs to be appended to
	 * the frame object.
	 * @param time
	 */
	protected void record(double time){
		IReplayFrame frame = getSnapshot();
		frame.setTime(time);
		frames.add(frame);
	}
	
	/**
	 * Replays the state of this object at time.
	 * It will always be between two successive frames.
	 * @param time The time requested. This is always positive, assert(time >= 0.0).
	 * @return True if there is a frame after this one. 
	 */
	public boolean replay(double time)
	{
		assert(time >= 0.0);
		double subTime = -1;
		
		// The cached pair is reused while time stays inside it. Otherwise the scan leaves frame1
		// as the last frame at or before time and frame2 as the first one after it, which assumes
		// frames are in time order.
		if(frame1 == null || frame2 == null || ! (time >= frame1.getTime() && time <= frame2.getTime()))
		{
			// We need to recalculate the frames we want
			frame2 = null;
			frame1 = null;
			
			for(IReplayFrame frame : frames){
				if(frame.getTime() > time)
				{
					frame2 = frame;
					break;
				}else
				{
					frame1 = frame;
				}
			}
			
			if(frame1 == null)
			{
				if(frame2 != null)
				{
					// Before the first frame, the first frame is shown unblended and playback
					// continues.
					applyFrames(0, frame2, frame2);
					return true;
				}
				return false;
			}
			else if(frame2 == null)
			{
				applyFrames(0, frame1, frame1);
				return false;
			}
		}
		
		// frame2 is always strictly later than frame1 here, so the divisor is positive. Example:
		// frames at 1.0 and 1.5 with time 1.2 give 0.4.
		applyFrames((time - frame1.getTime()) / (frame2.getTime() - frame1.getTime()), frame1, frame2);
		return true;
	}
	
	// The frames surrounding the last replayed time, kept between calls to replay
	IReplayFrame frame1 = null;
	IReplayFrame frame2 = null;
	
	/**
	 * Start recording the data to frames.
	 */
	public void startRecording(){
		recording = true;
		replaying = false;
		started = true;
		// A new recording starts from time zero and discards any earlier frames.
		currentTime = 0;
		if(frames == null){
			frames = new ArrayList<IReplayFrame>();
		}else
			frames.clear();
	}
	
	/**
	 * Stop recording the data. Once this is done, there can be no new frames
	 * added.
	 */
	public void stopRecording(){
		recording = false;
	}
	
	/**
	 * Starts this replay from the beginning.
	 */
	public void startReplaying(){
		recording = false;
		replaying = true;
		started = true;
		currentTime = 0.0;
		// Dropping the cached pair forces a rescan, since the frames may have been reloaded since
		// the last replay.
		frame1 = frame2 = null;		
	}
	
	public void pauseReplay(){
		replaying = false;
	}
	
	public double getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(double currentTime) {
		if(recording){
			logger.warning("Cannot set current time when still recording, only when replaying");
			return;
		}
		this.currentTime = currentTime;
	}

	public boolean isRecording() {
		return recording;
	}

	public boolean isReplaying() {
		return replaying;
	}

	public boolean isStarted() {
		return started;
	}

	public abstract IReplayFrame getSnapshot();

	/**
	 * Takes two frames and applies them in a linear fashion,
	 * by adjusting any variable by 
	 * (1 - amountTowards) * frame1 + amountTowards * frame2
	 * @param amountTowards Same as alpha from a linear slerp
	 * @param frame1
	 * @param frame2
	 */
	public abstract void applyFrames(double amountTowards, IReplayFrame frame1, IReplayFrame frame2);

}
