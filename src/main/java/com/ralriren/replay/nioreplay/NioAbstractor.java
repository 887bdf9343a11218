package com.ralriren.replay.nioreplay;

import com.jme.util.export.Savable;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Byte store behind a NioReplay. Frames go in as back-to-back records: an 8-byte time followed by
 * each element's bytes in list order. They are read back in that same order. NioReplay treats a
 * read result of zero or less as the end of the replay, and calls rewind before playback and clear
 * before recording.
 */
public interface NioAbstractor extends Savable
{
	/**
	 * Writes bytes to the NioAbstractor from the buffer, starting at
	 * the buffer's position, and increments that position by the number of bytes written.
	 * 
	 * @param src the buffer
	 * @throws IOException if something goes wrong with the NioAbstractor
	 */
	public void write(ByteBuffer src) throws IOException;
	
	/**
	 * Reads bytes from the NioAbstractor into the buffer, starting at
	 * the buffer's position, and increments that position by the number of bytes read.
	 * 
	 * @param dst the buffer
	 * @return how many bytes were read, or a value below one if nothing could be read
	 * @throws IOException if something goes wrong with the NioAbstractor
	 */
	public int read(ByteBuffer dst) throws IOException;
	/**
	 * Moves the NioAbstractor back to its start. Can throw the underlying exceptions in your NioAbstractor implementation if you wish
	 */
	public void rewind() throws IOException;
	/**
	 * Truncates the NioAbstractor to zero length. Can throw the underlying exceptions in your NioAbstractor implementation if you wish
	 * @throws IOException 
	 */
	public void clear() throws IOException;
	/**
	 * This command is called when the NioAbstractor has finished recording the series of frames, e.g flush a buffer to a file.
	 * It is not neccessary to throw an IOException here just log the severe failure and maybe attempt gracefully to handle the error so that the thread can continue.
	 */
	public void flush();
}
