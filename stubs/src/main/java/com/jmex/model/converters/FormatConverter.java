/* Stand-in for jME 1.0's com.jmex.model.converters.FormatConverter: written from the game's calls; not jME's code. */
package com.jmex.model.converters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Converts a model file to jME's binary format. */
public abstract class FormatConverter
{
	/**
	 * @param format
	 *            the model file; not closed
	 * @param jMEFormat
	 *            receives the jME binary model; flushed, not closed
	 */
	public abstract void convert(InputStream format, OutputStream jMEFormat) throws IOException;
}
