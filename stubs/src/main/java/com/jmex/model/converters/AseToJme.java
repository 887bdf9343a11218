/* Stand-in for jME 1.0's com.jmex.model.converters.AseToJme: written from the game's calls; not jME's code. */
package com.jmex.model.converters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** ASCII Scene Export (.ase) models are not supported by the stand-in: {@link #convert} says so. */
public class AseToJme extends FormatConverter
{
	public void convert(InputStream format, OutputStream jMEFormat) throws IOException
	{
		throw new IOException("ASCII Scene Export (.ase) models are not supported by the jME stand-in; convert the model to .obj");
	}
}
