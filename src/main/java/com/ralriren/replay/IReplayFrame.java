package com.ralriren.replay;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * An interface that declares the necessary methods surrounding a frame in the replay system.
 */
public interface IReplayFrame{

	/**
	 * Time is accumulated from the update deltas since recording started. Replay scans frames in
	 * list order, so times must not decrease.
	 */
	public abstract double getTime();

	public abstract void setTime(double time);

	/**
	 * This byte buffer must know its size reliably.
	 * (Ie you need to be able to store multiple frames
	 * to the same file and use fromFileChannel to
	 * read them individually.)
	 * 
	 * @return The frame's data, ready to be written
	 */
	public abstract ByteBuffer toByteBuffer();

	/**
	 * This byte buffer must know its size reliably.
	 * (Ie you need to be able to store multiple frames
	 * to the same file and use fromFileChannel to
	 * read them individually.)
	 * 
	 * @param file The FileChannel to read the replay frame from.
	 * @return True if a whole frame was read
	 */
	public abstract boolean fromFileChannel(FileChannel file) throws IOException;

}
