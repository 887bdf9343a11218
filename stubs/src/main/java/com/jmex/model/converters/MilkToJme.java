/* Stand-in for jME 1.0's com.jmex.model.converters.MilkToJme: written from the game's calls; not jME's code. */
package com.jmex.model.converters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** MilkShape 3D (.ms3d) models are not supported by the stand-in: {@link #convert} says so. */
public class MilkToJme extends FormatConverter
{
	public void convert(InputStream format, OutputStream jMEFormat) throws IOException
	{
		throw new IOException("MilkShape 3D (.ms3d) models are not supported by the jME stand-in; convert the model to .obj");
	}
}
