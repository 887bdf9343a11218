package com.ralriren.replay.nioreplay;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

/**
 * BaseReplayData is an abstract class. Extend this class to create custom replay types 
 */
public abstract class BaseReplayData implements Savable
{
	/**
	 * Allocated by lock() and set back to null by unlock(), so subclasses should only touch it
	 * while isLocked() is true.
	 */
	protected ByteBuffer tempBuffer;
		
	private int size = 0;

	/**
	 * Sets the number of bytes this replay element uses per frame.
	 * This has to be called from the constructor as the NioReplay 
	 * assumes these sizes are set.<br/>
	 * <b>DONT</b>change the size of any replay element once it has been 
	 * added to a NioReplay.<br/>
	 * 
	 * @param size - the number of bytes that this class uses per frame.  
	 */
	protected final void setSize(int size)
	{
		// NioReplay adds this to its frame size and advances past exactly this many bytes after
		// each setCurrentState. It must equal what getCurrentState writes.
		this.size = size;
	}
	
	public final int getSize()
	{
		return size;
	}
	
	/**
	 * Allocates a ByteBuffer of the size needed for one frame of this element. This is called by NioReplay on startRecording and startReplaying()
	 * 
	 */
	final void lock()
	{
		locked = true;
		// Capacity is getSize() at the time of locking. A later size change would not resize this
		// buffer.
		tempBuffer = ByteBuffer.allocate(size);
		tempBuffer.clear();
	}
	
	/**
	 * Releases the buffer allocated by lock().
	 */
	final void unlock()
	{
		locked = false;
		tempBuffer = null;

	}
	
	/**
	 * @return if the replay element is currently recording/playing
	 */
	protected final boolean isLocked()
	{
		return locked;
	}
	
	private boolean locked = false;
	
	/**
	 * This method is called every recorded frame and requires <b>ALL</b> data to be written
	 * 
	 * @return a complete state of the replay data at the time of calling
	 */
	public abstract ByteBuffer getCurrentState();
	
	/**
	 * Sets the interpolated state of the replay element to element A->B by factor of progress
	 * 
	 * @param A is a frame in the past
	 * @param B is a future frame
	 * @param progress interpolates between frames A and B. 0 = frame A 1 = frame B.
	 */
	public abstract void setCurrentState(ByteBuffer A, ByteBuffer B, double progress);


	public Class getClassTag()
	{
		return this.getClass();
	}

	private int version = 1;
	
	public void read(JMEImporter m) throws IOException
	{
		InputCapsule ic = m.getCapsule(this);
		// A capsule without "version" reads as 0, which read(int, InputCapsule) rejects with an
		// IOException.
		int readVersion = ic.readInt("version", 0);
		if (readVersion != version)
			Logger.getLogger(getClassTag().getName()).warning("Loading a different version of "+getClassTag()+". Version on file: "+readVersion+" current version: "+version);
		
		read(readVersion,ic);
	}

	protected void read(int version, InputCapsule ic) throws IOException
	{
		switch(version)
		{
		case 1:
			// Only the size is persisted here. Subclasses that override this method replace this
			// case entirely.
			size = ic.readInt("size", 0);
			break;
		default:
			throw new IOException("Do not know how to load version "+version+" of "+getClassTag());
		}
	}

	
	public void write(JMEExporter ex) throws IOException
	{
		OutputCapsule oc = ex.getCapsule(this);
		oc.write(version,"version",0);
		oc.write(size,"size",0);
	}
	
	
}
