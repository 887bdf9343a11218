/*
 * Parses a properties resource found by URL into a new Properties object; the loader is registered
 * under the type "properties" and also looks names up with the suffix "txt".
 */
package com.ralriren.msm.loaders;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Loads a java.util.Properties file (type "properties", suffix ".txt").
 */
public class PropertiesLoader extends AbstractLoader<Properties>
{
	public PropertiesLoader()
	{
		addSuffix("txt");
	}

	public Properties load(URL url, Properties props) throws IOException
	{
		// The caller's props are not used here, and each call returns a new object.
		Properties loaded = new Properties();
		InputStream in = url.openStream();
		try
		{
			loaded.load(in);
		}
		finally
		{
			// Closing in finally releases the stream even when parsing throws.
			in.close();
		}
		return loaded;
	}

	public String[] loads()
	{
		return new String[] {"properties"};
	}
}
