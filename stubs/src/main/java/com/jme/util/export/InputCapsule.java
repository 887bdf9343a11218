/* Stand-in for jME 1.0's com.jme.util.export.InputCapsule: written from the game's calls; not jME's code. */
package com.jme.util.export;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * Named fields of one Savable being read. Each read returns defVal when the field is missing
 * (or was written with another type).
 */
public interface InputCapsule
{
	/**
	 * Declares only some of jME's reads; readByte and readShort, for example, are not here.
	 */
	int readInt(String name, int defVal) throws IOException;

	long readLong(String name, long defVal) throws IOException;

	float readFloat(String name, float defVal) throws IOException;

	double readDouble(String name, double defVal) throws IOException;

	boolean readBoolean(String name, boolean defVal) throws IOException;

	String readString(String name, String defVal) throws IOException;

	String[] readStringArray(String name, String[] defVal) throws IOException;

	String[][] readStringArray2D(String name, String[][] defVal) throws IOException;

	int[] readIntArray(String name, int[] defVal) throws IOException;

	float[] readFloatArray(String name, float[] defVal) throws IOException;

	byte[] readByteArray(String name, byte[] defVal) throws IOException;

	FloatBuffer readFloatBuffer(String name, FloatBuffer defVal) throws IOException;

	IntBuffer readIntBuffer(String name, IntBuffer defVal) throws IOException;

	Savable readSavable(String name, Savable defVal) throws IOException;

	/** The array has the component type that was written, when that class can be loaded. */
	Savable[] readSavableArray(String name, Savable[] defVal) throws IOException;

	ArrayList readSavableArrayList(String name, ArrayList defVal) throws IOException;
}
