/* Stand-in for Joone's org.joone.engine.Monitor: written from the game's calls; not Joone's code. */
package org.joone.engine;

import java.io.Serializable;

/**
 * A net's run settings: whether it learns and whether it runs on the caller's thread only.
 * The stand-in never learns and never starts threads; the settings are kept.
 */
public class Monitor implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean learning;
	private boolean singleThreadMode;

	public void setLearning(boolean learning)
	{
		this.learning = learning;
	}

	public void setSingleThreadMode(boolean singleThreadMode)
	{
		this.singleThreadMode = singleThreadMode;
	}
}
