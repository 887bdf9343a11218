/* Stand-in for paulscode SoundSystem's paulscode.sound.Library: written from the game's calls; not paulscode's code. */
package paulscode.sound;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * The silent sound library: it opens no audio device but keeps what a device would play. It knows the loaded
 * sound files (with their lengths, read through javax.sound.sampled; 0 when the format cannot tell, e.g. .ogg),
 * the sources by name and the listener, and lets time pass for the sources in {@link #update(long)}.
 */
public class Library
{
	private static final Logger logger = Logger.getLogger(Library.class.getName());

	private final Map<String, Float> durations = new ConcurrentHashMap<String, Float>();
	private final Map<String, Source> sourceMap = new ConcurrentHashMap<String, Source>();
	private final ListenerData listener = new ListenerData();

	public ListenerData getListenerData()
	{
		return listener;
	}

	public Source getSource(String sourcename)
	{
		return sourcename == null ? null : sourceMap.get(sourcename);
	}

	/**
	 * Loads a sound file under the given identifier; later sources name it by that identifier.
	 * @return false if the URL is null
	 */
	public boolean loadSound(URL url, String identifier)
	{
		if (url == null || identifier == null)
		{
			logger.severe("Sound '" + identifier + "' not loaded: no file");
			return false;
		}
		durations.put(identifier, readDuration(url));
		return true;
	}

	/**
	 * Loads a sound file from the package set by {@link SoundSystemConfig#setSoundFilesPackage(String)}.
	 * @return false if there is no such file
	 */
	public boolean loadSound(String filename)
	{
		if (filename == null) return false;
		URL url = Library.class.getClassLoader().getResource(SoundSystemConfig.getSoundFilesPackage() + filename);
		if (url == null)
		{
			logger.severe("Sound file '" + SoundSystemConfig.getSoundFilesPackage() + filename + "' not found");
			return false;
		}
		return loadSound(url, filename);
	}

	private static float readDuration(URL url)
	{
		try
		{
			AudioFileFormat format = AudioSystem.getAudioFileFormat(url);
			float frameRate = format.getFormat().getFrameRate();
			if (format.getFrameLength() != AudioSystem.NOT_SPECIFIED && frameRate > 0)
				return format.getFrameLength() / frameRate;
		}
		catch (UnsupportedAudioFileException e)
		{
			// length unknown
		}
		catch (IOException e)
		{
			logger.warning("Could not read " + url + ": " + e);
		}
		return 0f;
	}

	/**
	 * The length of a file in seconds, loading it first if needed; null if it cannot be found.
	 */
	private Float duration(String filename)
	{
		if (filename != null && !durations.containsKey(filename)) loadSound(filename);
		return filename == null ? null : durations.get(filename);
	}

	/**
	 * Creates a stopped source, replacing any source of that name.
	 * @return the new source, or null (and no source of that name) if the file cannot be found
	 */
	public Source newSource(boolean priority, boolean toStream, boolean toLoop, boolean temporary, String sourcename,
		String filename, float x, float y, float z, int attModel, float distOrRoll)
	{
		sourceMap.remove(sourcename);
		Float duration = duration(filename);
		if (duration == null)
		{
			logger.severe("Source '" + sourcename + "' was not created: cannot load '" + filename + "'");
			return null;
		}
		Source source = new Source(priority, toStream, toLoop, temporary, sourcename, filename, duration, x, y, z, attModel, distOrRoll);
		sourceMap.put(sourcename, source);
		return source;
	}

	/**
	 * Lets time pass up to the given System.nanoTime(): steps fades; a source that reached the end of its file
	 * goes on with the next queued file, else starts over when looping, else stops. Stopped quick-play
	 * (temporary) sources are dropped.
	 */
	public void update(long nowNanos)
	{
		Iterator<Source> i = sourceMap.values().iterator();
		while (i.hasNext())
		{
			Source source = i.next();
			if (source.playing())
			{
				stepFade(source, nowNanos);
				if (source.playing() && source.secondsPlayed(nowNanos) >= source.duration)
				{
					String next = source.soundSequenceQueue.poll();
					if (next != null) switchTo(source, next, nowNanos);
					else if (source.toLoop) source.rewind(nowNanos);
					else source.stop();
				}
			}
			if (source.temporary && source.getState() == Source.STOPPED) i.remove();
		}
	}

	private void switchTo(Source source, String filename, long nowNanos)
	{
		Float duration = duration(filename);
		if (duration == null) source.stop();
		else source.switchTo(filename, duration, nowNanos);
	}

	/**
	 * Fade-out (then the next file or a stop), then fade-in.
	 */
	private void stepFade(Source source, long nowNanos)
	{
		long t = nowNanos / 1000000L - source.fadeStartMillis;
		if (source.fadingOut)
		{
			if (t < source.fadeOutMillis)
			{
				source.fadeGain = 1f - (float) t / source.fadeOutMillis;
				return;
			}
			source.fadingOut = false;
			source.fadeGain = 1f;
			source.soundSequenceQueue.clear();
			if (source.fadeFilename == null)
			{
				source.stop();
				return;
			}
			switchTo(source, source.fadeFilename, nowNanos);
			source.fadeStartMillis = nowNanos / 1000000L;
			t = 0;
		}
		if (source.fadeInMillis > 0)
		{
			if (t < source.fadeInMillis) source.fadeGain = (float) t / source.fadeInMillis;
			else
			{
				source.fadeInMillis = 0;
				source.fadeGain = 1f;
			}
		}
	}

	/**
	 * Forgets all sources and loaded files.
	 */
	public void cleanup()
	{
		sourceMap.clear();
		durations.clear();
	}
}
