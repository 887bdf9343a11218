/* Stand-in for paulscode SoundSystem's paulscode.sound.SoundSystemConfig: written from the game's calls; not paulscode's code. */
package paulscode.sound;

import java.util.HashMap;
import java.util.Map;

/**
 * Global sound settings: attenuation defaults, the classpath package of the sound files, codecs by extension.
 */
public class SoundSystemConfig
{
	public static final int ATTENUATION_NONE = 0;
	public static final int ATTENUATION_ROLLOFF = 1;
	public static final int ATTENUATION_LINEAR = 2;

	private static int defaultAttenuation = ATTENUATION_ROLLOFF;
	private static float defaultRolloff = 0.03f;
	private static float defaultFadeDistance = 1000f;
	private static String soundFilesPackage = "Sounds/";
	private static final Map<String, Class> codecs = new HashMap<String, Class>();

	public static synchronized int getDefaultAttenuation()
	{
		return defaultAttenuation;
	}

	public static synchronized float getDefaultRolloff()
	{
		return defaultRolloff;
	}

	public static synchronized float getDefaultFadeDistance()
	{
		return defaultFadeDistance;
	}

	/**
	 * Sets the classpath package (with a trailing slash) in which sound files named without a URL are looked up.
	 */
	public static synchronized void setSoundFilesPackage(String pkg)
	{
		if (pkg == null) return;
		soundFilesPackage = pkg.isEmpty() || pkg.endsWith("/") ? pkg : pkg + "/";
	}

	public static synchronized String getSoundFilesPackage()
	{
		return soundFilesPackage;
	}

	/**
	 * Registers the codec class for files with the given extension. No audio is decoded here; the registration is kept.
	 */
	public static synchronized void setCodec(String extension, Class codecClass) throws SoundSystemException
	{
		// Any class is accepted here, unlike paulscode, which also rejects a class that does not
		// implement ICodec.
		if (extension == null || codecClass == null)
			throw new SoundSystemException("setCodec: null extension or codec class");
		codecs.put(extension.toLowerCase(), codecClass);
	}
}
