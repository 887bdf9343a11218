/* Stand-in for jME 1.0's com.jme.util.export.JMEImporter: written from the game's calls; not jME's code. */
package com.jme.util.export;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads back what a {@link JMEExporter} wrote; each Savable reads its fields from {@link #getCapsule}.
 */
public interface JMEImporter
{
	Savable load(InputStream f) throws IOException;

	Savable load(URL f) throws IOException;

	Savable load(File f) throws IOException;

	InputCapsule getCapsule(Savable id);
}
