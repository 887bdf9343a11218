/* Stand-in for Joone's org.joone.engine.learning.TeachingSynapse: written from the game's calls; not Joone's code. */
package org.joone.engine.learning;

import java.io.Serializable;

/**
 * The teacher a net was trained with. The stand-in does no training; it keeps whether it is enabled.
 */
public class TeachingSynapse implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean enabled = true;

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
