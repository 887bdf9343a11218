/*
 * Stores replay bytes in a FileChannel, reading and writing at the channel's current position.
 * rewind seeks to zero, and clear also truncates the file so a new recording starts empty. Export
 * and import always throw.
 */
package com.ralriren.replay.nioreplay;

import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * ChannelAbstractor stores replay data in a FileChannel.
 * clear, rewind and flush are all to do with file position.
 * 
 */
public class ChannelAbstractor implements NioAbstractor
{
	/**
	 * the storage for this abstractor 
	 */
	FileChannel channel;
	
	public ChannelAbstractor(FileChannel channel)
	{
		this.channel = channel;
	}
	
	public void write(ByteBuffer src) throws IOException
	{
		channel.write(src);
	}

	public int read(ByteBuffer dst) throws IOException
	{
		// Returns the count from channel.read, or -1 at end of file, which NioReplay takes as the
		// end of playback.
		return channel.read(dst);
	}

	public void rewind() throws IOException
	{
			this.channel.position(0);
	}

	public void clear() throws IOException
	{
		rewind();
		this.channel.truncate(0);
	}

	public void flush()
	{
			try {
				// Forces file content, but not metadata, to storage; an IOException is dropped
				// because flush cannot throw.
				channel.force(false);
			} catch (IOException e) {
			}
	}

	public Class getClassTag()
	{
		return this.getClass();
	}
	
	public void read(JMEImporter im) throws IOException
	{
		throw new IOException(this.getClassTag()+" does not implement Savable properly");
	}

	public void write(JMEExporter ex) throws IOException
	{
		throw new IOException(this.getClassTag()+" does not implement Savable properly");
	}
}
