/* Stand-in for jME 1.0's com.jme.system.PreferencesGameSettings: written from the game's calls; not jME's code. */
package com.jme.system;

import java.util.prefs.Preferences;

/**
 * {@link GameSettings} stored in a {@link Preferences} node. The display mode uses the keys GameWidth,
 * GameHeight, GameDepth, GameFrequency, GameFullscreen, GameDepthBits and GameFramerate.
 */
public class PreferencesGameSettings implements GameSettings
{
	private final Preferences preferences;

	public PreferencesGameSettings(Preferences preferences)
	{
		this.preferences = preferences;
	}

	/** Removes every key of the node. */
	public void clear() throws Exception
	{
		preferences.clear();
	}

	public String get(String name, String defaultValue)
	{
		return preferences.get(name, defaultValue);
	}

	public void set(String name, String value)
	{
		preferences.put(name, value);
	}

	public int getInt(String name, int defaultValue)
	{
		return preferences.getInt(name, defaultValue);
	}

	public void setInt(String name, int value)
	{
		preferences.putInt(name, value);
	}

	public boolean getBoolean(String name, boolean defaultValue)
	{
		return preferences.getBoolean(name, defaultValue);
	}

	public void setBoolean(String name, boolean value)
	{
		preferences.putBoolean(name, value);
	}

	public float getFloat(String name, float defaultValue)
	{
		return preferences.getFloat(name, defaultValue);
	}

	public int getWidth()
	{
		return getInt("GameWidth", 640);
	}

	public void setWidth(int width)
	{
		setInt("GameWidth", width);
	}

	public int getHeight()
	{
		return getInt("GameHeight", 480);
	}

	public void setHeight(int height)
	{
		setInt("GameHeight", height);
	}

	public int getDepth()
	{
		return getInt("GameDepth", 16);
	}

	public void setDepth(int depth)
	{
		setInt("GameDepth", depth);
	}

	public int getFrequency()
	{
		return getInt("GameFrequency", 60);
	}

	public void setFrequency(int frequency)
	{
		setInt("GameFrequency", frequency);
	}

	public boolean isFullscreen()
	{
		return getBoolean("GameFullscreen", false);
	}

	public void setFullscreen(boolean fullscreen)
	{
		setBoolean("GameFullscreen", fullscreen);
	}

	public int getDepthBits()
	{
		return getInt("GameDepthBits", 8);
	}

	public void setDepthBits(int depthBits)
	{
		setInt("GameDepthBits", depthBits);
	}

	public int getFramerate()
	{
		return getInt("GameFramerate", -1);
	}

	public void setFramerate(int framerate)
	{
		setInt("GameFramerate", framerate);
	}
}
