/* Stand-in for jME 1.0's com.jme.util.export.JMEExporter: written from the game's calls; not jME's code. */
package com.jme.util.export;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a tree of {@link Savable}s; each Savable gets its fields' capsule through {@link #getCapsule}.
 */
public interface JMEExporter
{
	boolean save(Savable object, OutputStream f) throws IOException;

	boolean save(Savable object, File f) throws IOException;

	OutputCapsule getCapsule(Savable object);
}
