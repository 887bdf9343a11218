/*
 * Keeps replay bytes in an in-memory ByteBuffer behind NioAbstractor. Frames are appended with
 * write, the buffer is rewound, and read hands them back one fixed-size chunk at a time. Export
 * copies the bytes from start to limit into a byte array, and import rebuilds a buffer from that
 * array.
 */
package com.ralriren.replay.nioreplay;

import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * BufferAbstractor allows you to save your replays to a Buffer instead of a FileChannel.
 * 
 */
public class BufferAbstractor implements NioAbstractor
{
	private ByteBuffer buf;
	private byte[] array;
	
	public BufferAbstractor(ByteBuffer buf) 
	{
		this.buf = buf;
	}

	/**
	 * Leaves buf null; read(JMEImporter) assigns it.
	 */
	public BufferAbstractor() 
	{		
	}

	public void write(ByteBuffer src) throws IOException 
	{
		try
		{
			buf.put(src);
		}
		catch (RuntimeException e) 
		{
			throw new IOException(e.toString());
		}
	}


	public int read(ByteBuffer dst) throws IOException
	{
		// Reads a whole chunk of dst.capacity() bytes or nothing. If fewer bytes remain, get
		// throws and the -1 ends playback, e.g. a 48-byte frame with only 40 bytes left.
		if(array == null || array.length != dst.capacity())
			array = new byte[dst.capacity()];
		try
		{
			buf.get(array);
			dst.put(array);
		}
		catch (BufferUnderflowException e) 
		{
			return -1;
		}
		return array.length;
	}

	public void rewind() throws IOException 
	{
		buf.rewind();
	}

	public void clear() throws IOException 
	{
		buf.clear();
	}

	public void flush() 
	{
		// Limit becomes the end of the recorded data, so later reads and export stop there.
		buf.flip();
		buf.position(buf.limit());
	}

	public Class getClassTag() 
	{
		return this.getClass();
	}

	public void read(JMEImporter m) throws IOException 
	{
		byte[] array = m.getCapsule(this).readByteArray("bufArray", null);
		if(array == null)
		{
			buf = ByteBuffer.allocate(0);
		}
		else
		{
			buf = ByteBuffer.allocate(array.length);
			buf.put(array);
		}
	}

	public void write(JMEExporter ex) throws IOException
	{
		OutputCapsule oc = ex.getCapsule(this);
		int position = buf.position();
		buf.rewind();
		byte[] array = new byte[buf.limit()];
		buf.get(array);
		oc.write(array,"bufArray", null);
		buf.position(position);
	}
}
