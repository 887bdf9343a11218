/* Stand-in for paulscode SoundSystem's paulscode.sound.Source: written from the game's calls; not paulscode's code. */
package paulscode.sound;

import java.util.LinkedList;

/**
 * One named source: the file it plays, its position, volume, pitch, looping and play state, and how far
 * into the file it is. Play time advances with the wall clock, scaled by the pitch.
 */
public class Source
{
	public static final int STOPPED = 0, PLAYING = 1, PAUSED = 2;

	public final String sourcename;
	public final Vector3D position;
	public final boolean priority, toStream, toLoop, temporary;
	public final int attModel;
	public final float distOrRoll;
	/** Files to play after the current one, in order. */
	public final LinkedList<String> soundSequenceQueue = new LinkedList<String>();
	public float sourceVolume = 1f;
	public float pitch = 1f;
	/** Gain of a running fade-out or fade-in, 1 when none runs. */
	public float fadeGain = 1f;

	String filename;
	/** Length of the current file in seconds at pitch 1 (0 if it could not be read). */
	float duration;
	private int state = STOPPED;
	private double secondsPlayed;
	private long sinceNanos;

	boolean fadingOut;
	long fadeStartMillis, fadeOutMillis, fadeInMillis;
	String fadeFilename;

	public Source(boolean priority, boolean toStream, boolean toLoop, boolean temporary, String sourcename, String filename,
		float duration, float x, float y, float z, int attModel, float distOrRoll)
	{
		this.priority = priority;
		this.toStream = toStream;
		this.toLoop = toLoop;
		this.temporary = temporary;
		this.sourcename = sourcename;
		this.filename = filename;
		this.duration = duration;
		this.position = new Vector3D(x, y, z);
		this.attModel = attModel;
		this.distOrRoll = distOrRoll;
	}

	public boolean playing()
	{
		return state == PLAYING;
	}

	public int getState()
	{
		return state;
	}

	/**
	 * Seconds of the current file played by the given time.
	 */
	public double secondsPlayed(long nowNanos)
	{
		return secondsPlayed + (state == PLAYING ? (nowNanos - sinceNanos) * 1e-9 * pitch : 0);
	}

	/** Starts, or resumes when paused. */
	void play(long nowNanos)
	{
		if (state == PLAYING) return;
		state = PLAYING;
		sinceNanos = nowNanos;
	}

	void pause(long nowNanos)
	{
		if (state != PLAYING) return;
		secondsPlayed = secondsPlayed(nowNanos);
		state = PAUSED;
	}

	/** Stops and rewinds; a running fade ends. */
	void stop()
	{
		state = STOPPED;
		secondsPlayed = 0;
		fadingOut = false;
		fadeInMillis = 0;
		fadeGain = 1f;
	}

	/** Goes back to the start of the current file, keeping the play state. */
	void rewind(long nowNanos)
	{
		secondsPlayed = 0;
		sinceNanos = nowNanos;
	}

	/** Plays another file from its start. */
	void switchTo(String filename, float duration, long nowNanos)
	{
		this.filename = filename;
		this.duration = duration;
		rewind(nowNanos);
	}

	void setPitch(float pitch, long nowNanos)
	{
		secondsPlayed = secondsPlayed(nowNanos);
		sinceNanos = nowNanos;
		this.pitch = Math.max(0.5f, Math.min(2f, pitch));
	}
}
