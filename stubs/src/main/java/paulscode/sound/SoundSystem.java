/* Stand-in for paulscode SoundSystem's paulscode.sound.SoundSystem: written from the game's calls; not paulscode's code. */
package paulscode.sound;

import java.net.URL;
import java.util.logging.Logger;

/**
 * The sound system: named sources and one listener, kept by a {@link Library}. No audio device is opened, so
 * nothing is heard, but every call changes the state a device would play: which file each source plays, where it
 * is, its volume, pitch, looping, whether it plays, is paused or stopped, its queue and fades. The calls run at
 * once, under {@link #sourceLock}; the {@link CommandThread} lets time pass, so a source that is not looping stops
 * when its file's length has passed.
 */
public class SoundSystem
{
	private static final Logger logger = Logger.getLogger(SoundSystem.class.getName());

	protected String className = "SoundSystem";
	protected Library soundLibrary;
	protected CommandThread commandThread;
	protected final Object sourceLock = new Object();
	private int quickPlayCount;

	/**
	 * Creates a sound system on the silent base {@link Library}.
	 */
	public SoundSystem()
	{
		linkDefaultLibrariesAndCodecs();
		try
		{
			init(Library.class);
		}
		catch (SoundSystemException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Creates a sound system on the given library class (a subclass of {@link Library}).
	 */
	public SoundSystem(Class libraryClass) throws SoundSystemException
	{
		linkDefaultLibrariesAndCodecs();
		init(libraryClass);
	}

	/**
	 * Links the libraries and codecs used by default. None here: there is no device to link.
	 */
	protected void linkDefaultLibrariesAndCodecs()
	{
	}

	/**
	 * Creates the library and starts the command thread.
	 */
	protected void init(Class libraryClass) throws SoundSystemException
	{
		if (libraryClass == null || !Library.class.isAssignableFrom(libraryClass))
			throw new SoundSystemException(className + ": " + libraryClass + " is not a sound library");
		try
		{
			soundLibrary = (Library) libraryClass.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new SoundSystemException(className + ": cannot create " + libraryClass.getName() + ": " + e);
		}
		if (commandThread == null)
		{
			commandThread = new CommandThread(this);
			commandThread.start();
		}
	}

	/**
	 * Ends the command thread and forgets all sources and loaded files.
	 */
	public void cleanup()
	{
		commandThread.kill();
		synchronized (sourceLock)
		{
			soundLibrary.cleanup();
		}
	}

	/** Called by the command thread. */
	void manageSources()
	{
		synchronized (sourceLock)
		{
			soundLibrary.update(System.nanoTime());
		}
	}

	/**
	 * Runs a command now.
	 * @return false for a null command or an unknown id
	 */
	public boolean CommandQueue(CommandObject command)
	{
		if (command == null) return false;
		float[] f = command.floats;
		synchronized (sourceLock)
		{
			ListenerData listener = soundLibrary.getListenerData();
			switch (command.command)
			{
				case CommandObject.SET_POSITION:
					Source source = soundLibrary.getSource(command.name);
					if (source != null) source.position.set(f[0], f[1], f[2]);
					return source != null;
				case CommandObject.MOVE_LISTENER:
					listener.position.set(listener.position.x + f[0], listener.position.y + f[1], listener.position.z + f[2]);
					return true;
				case CommandObject.SET_LISTENER_POSITION:
					listener.position.set(f[0], f[1], f[2]);
					return true;
				case CommandObject.SET_LISTENER_ORIENTATION:
					listener.lookAt.set(f[0], f[1], f[2]);
					listener.up.set(f[3], f[4], f[5]);
					return true;
				default:
					logger.warning(className + ": unknown command " + command.command);
					return false;
			}
		}
	}

	public void setPosition(String sourcename, float x, float y, float z)
	{
		CommandQueue(new CommandObject(CommandObject.SET_POSITION, sourcename, x, y, z));
		commandThread.interrupt();
	}

	public void moveListener(float x, float y, float z)
	{
		CommandQueue(new CommandObject(CommandObject.MOVE_LISTENER, x, y, z));
		commandThread.interrupt();
	}

	public void setListenerPosition(float x, float y, float z)
	{
		CommandQueue(new CommandObject(CommandObject.SET_LISTENER_POSITION, x, y, z));
		commandThread.interrupt();
	}

	public void setListenerOrientation(float lookX, float lookY, float lookZ, float upX, float upY, float upZ)
	{
		CommandQueue(new CommandObject(CommandObject.SET_LISTENER_ORIENTATION, lookX, lookY, lookZ, upX, upY, upZ));
		commandThread.interrupt();
	}

	public ListenerData getListenerData()
	{
		return soundLibrary.getListenerData();
	}

	/**
	 * Loads a sound file from a URL; sources name it by the identifier.
	 */
	public void loadSound(URL url, String identifier)
	{
		synchronized (sourceLock)
		{
			soundLibrary.loadSound(url, identifier);
		}
	}

	/**
	 * Loads a sound file from the sound files package.
	 */
	public void loadSound(String filename)
	{
		synchronized (sourceLock)
		{
			soundLibrary.loadSound(filename);
		}
	}

	/**
	 * Plays a file through a new temporary source, which is dropped once it stops.
	 * @return the new source's name
	 */
	public String quickPlay(boolean priority, String filename, boolean toLoop, float x, float y, float z, int attModel,
		float distOrRoll)
	{
		synchronized (sourceLock)
		{
			String sourcename = "Source_" + (++quickPlayCount);
			Source source = soundLibrary.newSource(priority, false, toLoop, true, sourcename, filename, x, y, z, attModel, distOrRoll);
			if (source != null) source.play(System.nanoTime());
			return sourcename;
		}
	}

	/**
	 * Plays a file as non-positional streamed music through the named source, replacing that source.
	 */
	public void backgroundMusic(String sourcename, String filename, boolean toLoop)
	{
		synchronized (sourceLock)
		{
			Source source = soundLibrary.newSource(true, true, toLoop, false, sourcename, filename, 0f, 0f, 0f,
				SoundSystemConfig.ATTENUATION_NONE, 0f);
			if (source != null) source.play(System.nanoTime());
		}
	}

	/**
	 * Adds a file to play after the source's current and already queued files.
	 */
	public void queueSound(String sourcename, String filename)
	{
		synchronized (sourceLock)
		{
			Source source = get(sourcename);
			if (source != null) source.soundSequenceQueue.add(filename);
		}
	}

	/**
	 * Fades the source out over the given time, then clears its queue and plays the file at full volume,
	 * or stops if the file is null.
	 */
	public void fadeOut(String sourcename, String filename, long milliseconds)
	{
		fade(sourcename, filename, milliseconds, 0L);
	}

	/**
	 * Fades the source out, then clears its queue and fades the file in.
	 */
	public void fadeOutIn(String sourcename, String filename, long millisecondsOut, long millisecondsIn)
	{
		fade(sourcename, filename, millisecondsOut, millisecondsIn);
	}

	private void fade(String sourcename, String filename, long out, long in)
	{
		synchronized (sourceLock)
		{
			Source source = get(sourcename);
			if (source == null) return;
			source.fadingOut = true;
			source.fadeStartMillis = System.nanoTime() / 1000000L;
			source.fadeOutMillis = Math.max(0L, out);
			source.fadeInMillis = Math.max(0L, in);
			source.fadeFilename = filename;
		}
		commandThread.interrupt();
	}

	public void play(String sourcename)
	{
		synchronized (sourceLock)
		{
			Source source = get(sourcename);
			if (source != null) source.play(System.nanoTime());
		}
	}

	public void pause(String sourcename)
	{
		synchronized (sourceLock)
		{
			Source source = get(sourcename);
			if (source != null) source.pause(System.nanoTime());
		}
	}

	/**
	 * Stops and rewinds the source.
	 */
	public void stop(String sourcename)
	{
		synchronized (sourceLock)
		{
			Source source = get(sourcename);
			if (source != null) source.stop();
		}
	}

	/**
	 * @return true if the source exists and is playing (not paused or stopped)
	 */
	public boolean playing(String sourcename)
	{
		synchronized (sourceLock)
		{
			Source source = soundLibrary.getSource(sourcename);
			return source != null && source.playing();
		}
	}

	/**
	 * Sets the source's volume, clamped to 0..1.
	 */
	public void setVolume(String sourcename, float value)
	{
		synchronized (sourceLock)
		{
			Source source = get(sourcename);
			if (source != null) source.sourceVolume = Math.max(0f, Math.min(1f, value));
		}
	}

	/**
	 * @return the source's volume, or 0 if there is no such source
	 */
	public float getVolume(String sourcename)
	{
		synchronized (sourceLock)
		{
			Source source = soundLibrary.getSource(sourcename);
			return source == null ? 0f : source.sourceVolume;
		}
	}

	/**
	 * Sets the source's pitch, clamped to 0.5..2; the file plays that much faster.
	 */
	public void setPitch(String sourcename, float value)
	{
		synchronized (sourceLock)
		{
			Source source = get(sourcename);
			if (source != null) source.setPitch(value, System.nanoTime());
		}
	}

	private Source get(String sourcename)
	{
		Source source = soundLibrary.getSource(sourcename);
		if (source == null) logger.fine(className + ": no source '" + sourcename + "'");
		return source;
	}
}
