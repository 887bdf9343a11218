package com.ralriren.replay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * This is a more practical version of BaseReplay that records straight to file rather than
 * keeping the frames in an array. Each frame is saved as soon as it is added.
 */
public abstract class BaseReplayToFile extends BaseReplay
{
	private static final Logger logger = Logger.getLogger(BaseReplayToFile.class.getName());

	/**
	 * The path the file is located/to be saved to.
	 */
	private String path;
	
	/**
	 * The filename for the replay to be saved to.
	 */
	private String filename;
	
	/**
	 * The file object to store the frames to.
	 */
	private FileChannel file;
	
	/**
	 * If there is an IOException, place it here.
	 */
	private Exception couldNotRecordException = null;
	
	/**
	 * If for some reason there is an IOException, this will be set to true to disable
	 * recording and replaying.
	 */
	private boolean disabledDueToIOError = false;

	/**
	 * With this one, each frame stored here is saved straight to file rather
	 * than stored in an array for use later.
	 * @param path The path of the file
	 * @param filename The filename of the file
	 */
	public BaseReplayToFile(String path, String filename){
		this.path = path;
		this.filename = filename;
	}

	/**
	 * On top of normal behaviour, this saves the frame straight to file.
	 * @param time
	 */
	protected void record(double time){
		// Once an IO error has occurred, recording stays off; this class never clears the flag.
		if(disabledDueToIOError)
			return;
		
		IReplayFrame frame = getSnapshot();
		frame.setTime(time);
		try {
			// Frames go only to the file and not to frames, so the list stays empty after
			// recording and startReplaying reloads it from disk.
			file.write(frame.toByteBuffer());
		} catch (IOException e) {
			couldNotRecordException = e;
			disabledDueToIOError = true;
		}
	}
	
	public boolean replay(double time){
		if(disabledDueToIOError)
			return false; // Disable it
		else
			return super.replay(time);
	}

	/**
	 * On top of normal behaviour, this makes a new file.
	 */
	public void startRecording(){
		if(disabledDueToIOError)
			return;
		
		file = null;
		URL url = BaseReplayToFile.class.getClassLoader().getResource(path);
		File datFile = null;
		try {
			if(url != null){
				datFile = new File(url.toURI());
				datFile = new File(datFile, filename);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		if(datFile == null){
			logger.warning("Could not create file: " + path + " " + filename);
		}else{
			try {
				datFile.createNewFile(); // Create if it doesn't exist
				// Passing false truncates the file, so a new recording replaces any earlier one
				// under the same name.
				file = new FileOutputStream(datFile, false).getChannel(); // Start writing
			} catch (FileNotFoundException e) {
				logger.warning("Can not record replay: " + e);
				couldNotRecordException = e;
			} catch (IOException e) {
				logger.warning("Can not create file \"" + datFile.toString() + "\": " + e);
				couldNotRecordException = e;
			}
		}
		
		// Without an open channel, every later record call is skipped.
		if(file == null)
			disabledDueToIOError = true; // we cannot record
		
		// Called even when disabled, so the recording flags, time and cleared frame list are still
		// set.
		super.startRecording();
	}
	
	/**
	 * On top of normal behaviour, this loads the replay from file (if needed)
	 */
	public void startReplaying(){
		if(frames == null || frames.size() == 0){
			// Loading happens before the disabled check so that a failed load blocks replay.
			// Frames already in memory are reused without reading the file.
			loadFromFile();
		}
		if(disabledDueToIOError)
			return;
		
		super.startReplaying();
	}

	/**
	 * Creates a frame of the current state. This should be appended with a time.
	 * @return The new frame
	 */
	public abstract IReplayFrame getSnapshot();

	/**
	 * Will load a frame from the current FileChannel. The frame will knows its own size
	 * and will be able to construct itself correctly.
	 * @param file The file to load the frame from.
	 * @return The loaded frame, can be null if at the end of the file.
	 * @throws IOException 
	 */
	public abstract IReplayFrame loadFrameFromFileChannel(FileChannel file) throws IOException;

	/**
	 * If you have completed a recording, call this to flush the recorded frames to disk.
	 */
	public void stopRecording(){
		try {
			if(file != null)
				file.force(true);
		} catch (IOException e) {
			couldNotRecordException = e;
			disabledDueToIOError = true;
		}
		super.stopRecording();
	}

	/**
	 * Takes two frames and applies them in a linear fashion,
	 * by adjusting any variable by 
	 * (1 - amountTowards) * frame1 + amountTowards * frame2
	 * @param amountTowards Same as alpha from a linear slerp
	 * @param frame1
	 * @param frame2
	 */
	public abstract void applyFrames(double amountTowards, IReplayFrame frame1, IReplayFrame frame2);

	public void setFile(String path, String filename) {
		this.path = path;
		this.filename = filename;
	}

	/**
	 * Loads the file specified in setFile and loads this recording up.
	 */
	public void loadFromFile(){
		file = null;
		URL url = BaseReplayToFile.class.getClassLoader().getResource(path);
		File datFile = null;
		try {
			if(url != null){
				datFile = new File(url.toURI());
				datFile = new File(datFile, filename);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		if(datFile == null){
			logger.warning("Could not create file: " + path + " " + filename);
		}else{
			try {
				file = new FileInputStream(datFile).getChannel(); // Start reading
			} catch (FileNotFoundException e) {
				logger.warning("Can not record replay: " + e);
				couldNotRecordException = e;
			}
		}
		
		if(file != null){
			// We can attempt to read from it
			if(frames != null)
				frames.clear();
			else
				frames = new ArrayList<IReplayFrame>();
			
			// Now read all replay frames into the array
			IReplayFrame frame;
			// Reads until the loader returns null at end of data or an IO error occurs. Frames
			// read before an error are kept.
			do{
				frame = null;
				try {
					frame = loadFrameFromFileChannel(file);
				} catch (IOException e) {
					logger.warning("Error when loading replay from file: " + e);
					couldNotRecordException = e;
					disabledDueToIOError = true;
				}
				if(frame != null)
					frames.add(frame);
			}
			while(frame != null && ! disabledDueToIOError);
		}else
			disabledDueToIOError = true; // we cannot read
	}

	/**
	 * @return True if recording/replaying was disabled due to an IO error.
	 */
	public boolean isDisabledDueToIOError(Exception e) {
		e = couldNotRecordException;
		return disabledDueToIOError;
	}

}
