/* Stand-in for jME 1.0's com.jme.util.Timer: written from the game's calls; not jME's code. */
package com.jme.util;

/**
 * The game clock, in nanoseconds since the timer was made; {@link #update()} once a frame gives the time
 * per frame.
 */
public abstract class Timer
{
	private static Timer timer;

	private final long start = System.nanoTime();
	private long lastFrame = start;
	private float timePerFrame;

	public static synchronized Timer getTimer()
	{
		if (timer == null)
			timer = new Timer() {};
		return timer;
	}

	/** Ticks since the timer was made. */
	public long getTime()
	{
		return System.nanoTime() - start;
	}

	/** Ticks per second. */
	public long getResolution()
	{
		return 1000000000L;
	}

	public float getTimeInSeconds()
	{
		return getTime() / (float) getResolution();
	}

	/** Marks the start of a frame. */
	public void update()
	{
		long now = System.nanoTime();
		timePerFrame = (now - lastFrame) / (float) getResolution();
		lastFrame = now;
	}

	/** Seconds between the last two updates. */
	public float getTimePerFrame()
	{
		return timePerFrame;
	}

	public float getFrameRate()
	{
		return timePerFrame > 0 ? 1 / timePerFrame : 0;
	}
}
