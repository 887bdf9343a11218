/* Stand-in for JOPS's org.softmed.jops.ParticleManager: written from the game's calls; not JOPS's code. */
package org.softmed.jops;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.softmed.jops.fileloading.DataFormatException;

/**
 * Loads particle systems and hands out copies of them.
 * <p>
 * The stand-in reads its own small {@code .ops} format, a java.util.Properties file:
 * <pre>
 * name=light_star   # required: the system's name, returned by load(URL)
 * life=1.5          # required: seconds one run of the effect lasts (a number &gt; 0)
 * repeat=false      # optional (default false): start over when the life has passed
 * </pre>
 * Other keys are ignored. Particles are not simulated; drawing them is the renderer's part.
 */
public class ParticleManager
{
	private final Map<String, ParticleSystem> systems = new HashMap<String, ParticleSystem>();

	/**
	 * Reads a particle system and keeps it under its name.
	 * @return the system's name
	 * @throws DataFormatException if the name is missing or the life is not a positive number
	 */
	public String load(URL url) throws IOException, DataFormatException
	{
		Properties p = new Properties();
		InputStream in = url.openStream();
		try
		{
			p.load(in);
		}
		finally
		{
			in.close();
		}
		String name = p.getProperty("name", "").trim();
		if (name.isEmpty()) throw new DataFormatException(url + ": no name");
		float life;
		try
		{
			life = Float.parseFloat(p.getProperty("life", "").trim());
		}
		catch (NumberFormatException e)
		{
			throw new DataFormatException(url + ": life is not a number");
		}
		if (!(life > 0)) throw new DataFormatException(url + ": life must be > 0");
		systems.put(name, new ParticleSystem(name, life, Boolean.parseBoolean(p.getProperty("repeat", "false").trim())));
		return name;
	}

	/**
	 * @return a new copy of the named system, independent of this manager, or null if none was loaded by that name
	 */
	public ParticleSystem getCopyDetached(String name)
	{
		ParticleSystem system = systems.get(name);
		return system == null ? null : new ParticleSystem(system);
	}
}
