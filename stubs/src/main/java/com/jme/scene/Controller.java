/* Stand-in for jME 1.0's com.jme.scene.Controller: written from the game's calls; not jME's code. */
package com.jme.scene;

import java.io.IOException;
import java.io.Serializable;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

/**
 * Something updated every frame by the spatial it was added to (while active).
 */
public abstract class Controller implements Serializable, Savable
{
	private static final long serialVersionUID = 1L;

	public static final int RT_CLAMP = 0, RT_WRAP = 1, RT_CYCLE = 2;

	private int repeatType = RT_CLAMP;
	private boolean active = true;

	public int getRepeatType()
	{
		return repeatType;
	}

	public void setRepeatType(int repeatType)
	{
		this.repeatType = repeatType;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public abstract void update(float time);

	public Class getClassTag()
	{
		return getClass();
	}

	/**
	 * Saves only the repeat type and the active flag, unlike jME's Controller, which also saves
	 * its speed and its minimum and maximum times.
	 */
	public void write(JMEExporter e) throws IOException
	{
		OutputCapsule cap = e.getCapsule(this);
		cap.write(repeatType, "repeatType", RT_CLAMP);
		cap.write(active, "active", true);
	}

	public void read(JMEImporter e) throws IOException
	{
		InputCapsule cap = e.getCapsule(this);
		repeatType = cap.readInt("repeatType", RT_CLAMP);
		active = cap.readBoolean("active", true);
	}
}
