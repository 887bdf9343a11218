/* Stand-in for jME 1.0's com.jme.util.export.Savable: written from the game's calls; not jME's code. */
package com.jme.util.export;

import java.io.IOException;

/**
 * An object that can write itself to a {@link JMEExporter} and read itself back from a
 * {@link JMEImporter}. Importers create it through its no-arg constructor, using the class
 * returned by {@link #getClassTag()}.
 */
public interface Savable
{
	void write(JMEExporter ex) throws IOException;

	void read(JMEImporter im) throws IOException;

	Class getClassTag();
}
