/* Stand-in for jME 1.0's com.jme.util.resource.SimpleResourceLocator: written from the game's calls; not jME's code. */
package com.jme.util.resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

/** Finds resources below a base URL (a directory, on disk or in a jar). */
public class SimpleResourceLocator implements ResourceLocator
{
	protected final URL baseDir;

	/**
	 * @throws NullPointerException
	 *             if baseDir is null
	 * @throws URISyntaxException
	 *             if baseDir is not a valid URI
	 */
	public SimpleResourceLocator(URL baseDir) throws URISyntaxException
	{
		if (baseDir == null)
		{
			throw new NullPointerException("baseDir can not be null.");
		}
		baseDir.toURI();
		this.baseDir = baseDir;
	}

	/** Tries the name relative to the base, then only its last path element. */
	public URL locateResource(String resourceName)
	{
		URL url = find(resourceName);
		int slash = Math.max(resourceName.lastIndexOf('/'), resourceName.lastIndexOf('\\'));
		if (url == null && slash >= 0)
		{
			url = find(resourceName.substring(slash + 1));
		}
		return url;
	}

	private URL find(String name)
	{
		try
		{
			URL url = new URL(baseDir, name.replace(" ", "%20"));
			try (InputStream in = url.openStream())
			{
				return url;
			}
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
