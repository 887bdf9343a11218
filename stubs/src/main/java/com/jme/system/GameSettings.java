/* Stand-in for jME 1.0's com.jme.system.GameSettings: written from the game's calls; not jME's code. */
package com.jme.system;

/**
 * Game settings: the display mode plus free string keys.
 */
public interface GameSettings
{
	String get(String name, String defaultValue);

	void set(String name, String value);

	int getInt(String name, int defaultValue);

	void setInt(String name, int value);

	boolean getBoolean(String name, boolean defaultValue);

	void setBoolean(String name, boolean value);

	float getFloat(String name, float defaultValue);

	int getWidth();

	void setWidth(int width);

	int getHeight();

	void setHeight(int height);

	int getDepth();

	void setDepth(int depth);

	int getFrequency();

	void setFrequency(int frequency);

	boolean isFullscreen();

	void setFullscreen(boolean fullscreen);

	int getDepthBits();

	void setDepthBits(int depthBits);

	/** Frames per second the game loop is held to; -1 for no limit. */
	int getFramerate();

	void setFramerate(int framerate);
}
