package com.ralriren.msm.loaders;

import com.jme.util.export.binary.BinaryImporter;
import com.ralriren.msm.replay.ReplayAI;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

/**
 * Loads the AI ghost of a track (type "replayAI", suffix ".msmai"): a jME binary file of a
 * {@link ReplayAI}, as written by the time-attack panel.
 */
public class ReplayAILoader extends AbstractLoader<ReplayAI>
{
	public ReplayAILoader()
	{
		addSuffix("msmai");
	}

	public ReplayAI load(URL url, Properties props) throws IOException
	{
		Object loaded = BinaryImporter.getInstance().load(url);
		if (!(loaded instanceof ReplayAI))
		{
			throw new IOException("Not an AI replay: " + url);
		}
		return (ReplayAI) loaded;
	}

	public String[] loads()
	{
		return new String[] {"replayAI"};
	}
}
