/* Stand-in for jME 1.0's com.jme.util.export.OutputCapsule: written from the game's calls; not jME's code. */
package com.jme.util.export;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

/**
 * Named fields of one Savable being written. The default value is the one the reader gets
 * when the field is missing; null values are allowed for every object type.
 */
public interface OutputCapsule
{
	/**
	 * Declares only some of jME's writes; byte and short fields, for example, have no write here.
	 */
	void write(int value, String name, int defVal) throws IOException;

	void write(long value, String name, long defVal) throws IOException;

	void write(float value, String name, float defVal) throws IOException;

	void write(double value, String name, double defVal) throws IOException;

	void write(boolean value, String name, boolean defVal) throws IOException;

	void write(String value, String name, String defVal) throws IOException;

	void write(String[] value, String name, String[] defVal) throws IOException;

	void write(String[][] value, String name, String[][] defVal) throws IOException;

	void write(int[] value, String name, int[] defVal) throws IOException;

	void write(float[] value, String name, float[] defVal) throws IOException;

	void write(byte[] value, String name, byte[] defVal) throws IOException;

	void write(FloatBuffer value, String name, FloatBuffer defVal) throws IOException;

	void write(IntBuffer value, String name, IntBuffer defVal) throws IOException;

	void write(Savable object, String name, Savable defVal) throws IOException;

	void write(Savable[] objects, String name, Savable[] defVal) throws IOException;

	/** Writes a list whose elements are Savables (or null). */
	void writeSavableArrayList(ArrayList array, String name, ArrayList defVal) throws IOException;
}
