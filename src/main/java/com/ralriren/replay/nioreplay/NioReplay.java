package com.ralriren.replay.nioreplay;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;
import com.ralriren.TransformationCoupler;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * NioReplay is a flexible class for recording and replaying transformations and any other 
 * kind of binary serialisable data. To create your own scheme for replays extend the BaseReplayData class
 * and add your subclass to the NioReplay object with addReplayElement(YourReplayClass). You can use 
 * the ReplayDataTransformation object as a starting point for passing transformation data in and out of 
 * a replay recorder/player.
 * 
 * A typical example of using this class would be:
 * <ul>
 * 	<li>Create an instance of NioReplay</li>
 * 	<li>Add the replay elements you want to record</li>
 * 	<li>Call NioReplay.startRecording()</li>
 * 	<li>Call NioReplay.update() every frame to record frames of replay data</li>
 * 	<li>Call NioReplay.stopRecording()</li>
 * 	<li>Call NioReplay.startReplaying()</li>
 * 	<li>Now just keep calling NioReplay.update() until replay has finished playback</li>
 * </ul>
 * Replay data is read and written through the <code>getCurrentState()</code> and 
 * <code>setCurrentState()</code> implemented methods. The ByteBuffer objects passed into 
 * these methods are of the size specified by <code>getSize()</code> which has to be set 
 * in each constructor of your replay element.
 * 
 * <h3>Framesize</h3>
 * The frame size is saved with the replay and compared with the current frame size 
 * when replaying; a mismatch is logged.
 * 
 */
public class NioReplay implements Savable
{
	private static final Logger logger = Logger.getLogger(NioReplay.class.getName());

	private NioAbstractor store;
	private int frameSize = 0;
	private double currentTime = 0;
	private int currentFrame = 0;
	private ByteBuffer frameHeader;
	/**
	 * Must be at least 1, because it is used as a modulus in update(). Zero throws an
	 * ArithmeticException.
	 */
	private int everyNthFrame = 1; //only every nth frame is recorded
	/**
	 * Set when a write fails. It blocks startReplaying until the next startRecording clears it.
	 */
	private Exception exceptionReplayInterruptedBy = null;

	/**
	 * All the replay elements for subclasses of BaseReplayData are here
	 */
	private ArrayList<BaseReplayData> replayElements = new ArrayList<BaseReplayData>();
	
	public NioReplay( FileChannel channel , int everyNthFrame)
	{
		this(everyNthFrame);
		store = new ChannelAbstractor(channel);
	}
	
	/**
	 * Constructs a new NioReplay based off a buffer instead of a filechannel
	 * 
	 * @param buffer
	 * @param everyNthFrame
	 */
	public NioReplay( ByteBuffer buffer, int everyNthFrame)
	{
		this(everyNthFrame);
		store = new BufferAbstractor(buffer);
	}
	
	private NioReplay(int everyNthFrame)
	{
		this.everyNthFrame = everyNthFrame;
	}
		
	/**
	 * Used during serialisation
	 */
	public NioReplay()
	{
		this(1);
	}
	
	/**
	 * adds a replay element to the replay recorder. must be done before recording has started.
	 * 
	 * @param - The Replay element (has to be a subclass of BaseReplayData)
	 * 
	 */
	public void addReplayElement(BaseReplayData element)
	{
		replayElements.add(element);
	}
	
	/**
	 * Removes all replay elements previously added using the addReplayElement method
	 */
	public void clearReplayElements()
	{
		replayElements.clear();
	}
	
	/** Whether the recorder is currently recording */
	protected boolean recording = false;
	/** Whether the recorder is currently playing back */
	protected boolean replaying = false;
	private Runnable replayDoneListener;

	/**
	 * @return the run() method of this runnable is called whenever replay playback has finished 
	 */
	public Runnable getReplayDoneListener()
	{
		return replayDoneListener;
	}

	public void update( double tpf )
	{
		if(replaying)
		{
			boolean success = false;
			try {
				success = replayOneFrame();
			} catch (IOException e) {
				logger.warning("Caught IOException in replay.update() : "+e);
				success = false;
			}
			// Time advances after the frame is applied, so the first playback frame is shown at
			// time 0.
			currentTime += tpf;
			currentFrame++;
			if(!success)  //if the replay is finished
			{
				stopReplaying();
				if(replayDoneListener != null)
					replayDoneListener.run();
			}
		}
		else
		if(recording)
		{
			// With everyNthFrame 3, update calls 0, 3, 6… are stored. Time still advances on every
			// call, so stored times keep the gaps and playback interpolates across them.
			if(currentFrame%everyNthFrame == 0)
			{
				recordThisFrame();
			}
			currentTime += tpf;
			currentFrame++;				
		}
	}
	
	public double getCurrentTime()
	{
		return currentTime;
	}

	/**
	 * set a listener to be notified when replay playback has finished.
	 * 
	 * @param replayDoneListener
	 */
	public void setReplayDoneListener( Runnable replayDoneListener )
	{
		this.replayDoneListener = replayDoneListener;
	}
	
	private int savedFrameSize = -1;
	protected Frame frame1, frame2;
	
	/**
	 * This method needs to be called before you start replaying, it sets up the recorders and allocates buffer space 
	 */
	public void startReplaying()
	{
		if(exceptionReplayInterruptedBy != null)
		{
			logger.severe("Cannot replay, the recording was interrupted by Exception: "+exceptionReplayInterruptedBy);
			return;
		}
		
		if(replaying)
		{
			return;
		}
		
		if(recording)
			stopRecording();
		
		try {
			// A failed rewind is only logged. Playback still starts from wherever the store is.
			store.rewind();
		} catch (IOException e) {
			logger.severe("Can not rewind replay store. Exception: "+e);
		}
		replaying = true;
		currentTime = 0;
		currentFrame = 0;
		frameSize = 0;
		// The first 8 bytes of every frame hold the double timestamp.
		frameSize+=8; //should be the double size
		frameHeader = ByteBuffer.allocate(frameSize); // + 8 for saving time
		frameHeader.clear();
		for(int i = 0; i < replayElements.size(); i++)
		{
			BaseReplayData element = replayElements.get(i);
			frameSize+=element.getSize();
			element.lock();
		}
		// savedFrameSize is -1 until startRecording or read() sets it, which skips this check. A
		// mismatch is only logged and playback continues.
		if(savedFrameSize > 0 && frameSize != savedFrameSize)
		{
			logger.severe("Framesizes differ. Saved frameSize: "+savedFrameSize+" current frameSize: "+frameSize);
		}
		
		// Frames are reused across replays and reallocated only when the frame size changes.
		if(frame1 == null)
			frame1 = new Frame();
		if(frame1.data == null || frame1.data.capacity() != frameSize)
			frame1.data = ByteBuffer.allocate(frameSize); // + 8 for saving time
		// A time of -1 marks the frame as not loaded, so the first replayOneFrame reads both
		// frames from the store.
		frame1.time = -1;
		frame1.data.clear();
		
		if(frame2 == null)
			frame2 = new Frame(); 
		if(frame2.data == null || frame2.data.capacity() != frameSize)
			frame2.data = ByteBuffer.allocate(frameSize); // + 8 for saving time
		frame2.time = -1;		
		frame2.data.clear();
	}
	
	/**
	 * This method needs to be called before you start recording, it sets up the recorders and allocates buffer space
	 * This method has the side-effect of erasing any data in the replay store.
	 */
	public void startRecording()
	{
		if(recording)
		{
			return;
		}
			
		if(replaying)
			stopReplaying();
		
		try {
			store.clear();
		} catch (IOException e) {
			logger.severe("Can not clear replay store. Exception: "+e);
		}
		// A new recording discards any earlier write failure.
		exceptionReplayInterruptedBy = null;
		
		recording = true;
		currentTime = 0;
		currentFrame = 0;
		frameSize = 0;
		frameSize+=8; //should be the double size
		frameHeader = ByteBuffer.allocate(frameSize); // + 8 for saving time
		frameHeader.clear();
		for(int i = 0; i < replayElements.size(); i++)
		{
			BaseReplayData element = replayElements.get(i);
			frameSize+=element.getSize();
			element.lock();
		}
		// Kept so write() can export it and startReplaying can compare against it.
		savedFrameSize = frameSize;
	}
	
	/**
	 * Call this method to finish the replay playback process
	 * This unlocks all replay elements.
	 */
	public void stopReplaying()
	{
		if(!replaying)
			return;
		
		replaying = false;
		for(int i = 0; i < replayElements.size(); i++)
		{
			replayElements.get(i).unlock();
		}
	}
	
	/**
	 * Call this method to finish the replay recording process
	 * This method flushes the replay store.
	 */
	public void stopRecording()
	{
		if(!recording)
			return;
		
		recording = false;

		// Flush before unlocking. For BufferAbstractor this fixes the limit at the end of the
		// recorded data.
		store.flush();
		
		for(int i = 0; i < replayElements.size(); i++)
		{
			replayElements.get(i).unlock();
		}
	}
	
	/**
	 * Runs internal logic to get the correct frame positioned between frame1 and frame2 that currentTime is between, then it:
	 * <br/>
	 * <ul><li>Calculates the progress (see the 'f' variable) between frame1.time and frame2.time</li>
	 * <li>Call setCurrentState(frame1.data, frame2.data, progress) on the replay elements using frameSize padding</li></ul>
	 * 
	 * @return true if currentTime is within the replay. 
	 * @throws IOException 
	 */
	protected boolean replayOneFrame() throws IOException
	{		
		boolean readSuccess = true;

		// Slides a two-frame window forward, one stored frame per pass, until frame1.time <=
		// currentTime <= frame2.time. Frames at 0, 0.1, 0.2 and currentTime 0.15 end with the
		// window at 0.1 and 0.2.
		while(!(currentTime >= frame1.time && currentTime <= frame2.time))
		{
			frame1.data.clear();
			// Once a window exists, the old frame2 becomes frame1 without rereading. Both buffers
			// have the same capacity, so the copy fits.
			if(frame2.time >= 0)
			{
				//just copy frame2 into frame1
				frame2.data.rewind();
				frame1.data.put(frame2.data);
			}
			else
			{
				readSuccess = store.read(frame1.data) > 0;
				if(!readSuccess)
					{
						return false;
					}
			}
			frame1.data.flip();
			// Reading the time leaves the position at 8, just past the header.
			frame1.time = frame1.data.getDouble();
			//read the next frame to see if the two frames contain currentTime
			frame2.data.clear();
			readSuccess = store.read(frame2.data) > 0;
			if(!readSuccess)
				{
					return false;
				}
			frame2.data.flip();
			frame2.time = frame2.data.getDouble();
		}
		//we now have the correct frames for the current time
		frame1.data.position(8);
		frame2.data.position(8);
		// Frame times 0.1 and 0.2 with currentTime 0.15 give f = 0.5. Equal frame times make this
		// 0/0, which is NaN in double arithmetic.
		double f = (currentTime - frame1.time) / (frame2.time - frame1.time); //proportion of time between the frames that we want this replay to be set to (0..1)
		for(int i = 0 ; i < replayElements.size(); i++)
		{
			BaseReplayData element = replayElements.get(i);
			int f1before = frame1.data.position();
			int f2before = frame2.data.position();
			element.setCurrentState(frame1.data, frame2.data, f);
			// Positions are reset to the start of the element plus its size. An element that reads
			// a different number of bytes then cannot shift the next element's data.
			frame1.data.position(f1before+element.getSize());
			frame2.data.position(f2before+element.getSize());
		}		
		return true;
	}
	
	/**
	 * Record currentTime then all of the data from all ReplayElements in one single frame 
	 */
	protected void recordThisFrame()
	{
		frameHeader.clear();
		frameHeader.putDouble(currentTime);
		// Flip so exactly the 8 header bytes are written.
		frameHeader.flip();
		try {
			store.write(frameHeader);
			for(int i = 0; i < replayElements.size(); i++)
			{
				BaseReplayData element = replayElements.get(i);
				// Elements are written in list order and replayOneFrame reads them in that order.
				// The list has to be the same when replaying.
				store.write(element.getCurrentState());	
			}
		} 
		catch (IOException e) 
		{
			logger.severe("IO error, cannot record this frame of replay, cancelling replay recording. Exception: "+ e );
			// Bytes already written for this frame stay in the store.
			exceptionReplayInterruptedBy = e;
			stopRecording();
		}		
	}
	
	
	public boolean isRecording() 
	{
		return recording;
	}

	public boolean isReplaying()
	{
		return replaying;
	}
	
	/**
	 * One stored record: the time decoded from its header, plus the raw bytes including the
	 * header.
	 */
	protected class Frame
	{
		double time = 0;
		ByteBuffer data = null;
	}
	

	/**
	 * Gets an iterator over all added replay elements.
	 * 
	 * @return
	 */
	public Iterator<BaseReplayData> getReplayElementsIterator()
	{
		return replayElements.iterator();
	}
	
	/**
	 * Searches the ReplayDataTransformation elements of this NioReplay for a coupler with the given name.
	 * 
	 * @param name - The name of the coupler you are searching for, as a String
	 * 
	 * @return The coupler with the correct name, or null if none is found
	 */
	public TransformationCoupler getTransformationCoupler(String name)
	{
		TransformationCoupler coupler = null;
		
		Iterator replayElementsIterator = getReplayElementsIterator();
		// Returns the first match, in element order.
		while( replayElementsIterator.hasNext() && (coupler == null) )
		{
			BaseReplayData baseReplayData = (BaseReplayData)replayElementsIterator.next();
			if(baseReplayData instanceof ReplayDataTransformation)
			{
				ReplayDataTransformation replayDataTransformation = (ReplayDataTransformation) baseReplayData;
				coupler = replayDataTransformation.getTransformationCoupler(name);
			}
		}
		
		return coupler;
	}
	
	public Class getClassTag()
	{
		return this.getClass();
	}

	private int version = 1;
	public void read(JMEImporter im) throws IOException
	{
		InputCapsule ic = im.getCapsule(this);
		int readVersion = ic.readInt("version", 0);
		if (readVersion != version)
			Logger.getLogger(getClassTag().getName()).warning("Loading a different version of "+getClassTag()+". Version on file: "+readVersion+" current version: "+version);
		
		read(readVersion,ic);
	}
	
	private void read(int version, InputCapsule ic) throws IOException
	{
		switch(version)
		{
		case 1:
			// Only the store, sampling rate and frame size are restored. Replay elements have to
			// be added again before startReplaying.
			store = (NioAbstractor) ic.readSavable("store", null);
			everyNthFrame = ic.readInt("everyNthFrame", 1);
			savedFrameSize = ic.readInt("frameSize", -1);
			break;
		default:
			throw new IOException("Do not know how to load version "+version+" of "+getClassTag());
		}
	}
	
	public void write(JMEExporter ex) throws IOException
	{
		OutputCapsule oc = ex.getCapsule(this);
		oc.write(version,"version",0);
		oc.write(store,"store", null);
		oc.write(everyNthFrame,"everyNthFrame", 1);
		// This is the value computed by the last startRecording or startReplaying, or 0 if neither
		// ran. Because 0 fails the > 0 test, no comparison is made after loading.
		oc.write(frameSize,"frameSize", -1);
	}
}
