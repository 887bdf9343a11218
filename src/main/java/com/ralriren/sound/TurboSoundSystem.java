package com.ralriren.sound;

import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.ralriren.TransformationProvider;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import paulscode.sound.CommandObject;
import paulscode.sound.ListenerData;
import paulscode.sound.SoundSystem;
import paulscode.sound.SoundSystemConfig;
import paulscode.sound.SoundSystemException;
import paulscode.sound.Source;

/**
 * An extension of SoundSystem that adds sources following transformation providers,
 * a listener following a camera, volume categories and fades.
 */
public class TurboSoundSystem extends SoundSystem
{
	private Camera camera;
	private TransformationProvider listenerPositionProvider;
	private Object cameraLock = new Object();
	/**
	 * Providers are held weakly so a tracked object can be collected while its sound plays.
	 * update() drops entries whose provider is gone.
	 */
	private Map<String, WeakReference<TransformationProvider>> sourceToProviderMap;
	private Map<String, String> sourceToVolumeCategoryMap;
	private Map<String, Float> sourceToIndividualVolumeMap;
	private Map<String, Float> volumeCategoryVolume;
	private Vector3f worldTranslation = new Vector3f();
	
	public TurboSoundSystem()
	{
		super();
		initMaps();
	}
	
	/**
	 * Constructor used by extending classes so as to use their Library instead, though they need it immediately on init.
	 * @param library
	 */
	public TurboSoundSystem(Class library) throws SoundSystemException
	{
		super(library);
		initMaps();
	}

	@SuppressWarnings("unchecked")
	private void initMaps()
	{
		// Maps are synchronized because they are reached from update() and from callers that may
		// run on other threads.
		sourceToProviderMap = (Map<String, WeakReference<TransformationProvider>>)Collections.synchronizedMap(new HashMap());
		sourceToVolumeCategoryMap = (Map<String, String>)Collections.synchronizedMap(new HashMap());
		sourceToIndividualVolumeMap = (Map<String, Float>)Collections.synchronizedMap(new HashMap());
		volumeCategoryVolume = (Map<String, Float>)Collections.synchronizedMap(new HashMap());
	}
	
	public void setCamera(Camera cam)
	{
		setCamera(cam, null);
	}
	
	/**
	 * Set the camera to follow, automatically updating this sound's listener with it.
	 * @param cam
	 * @param listenerPosition optional position tracking, when defined the listener's position is tracked to
	 * the given positionProvider rather than to the camera itself.
	 */
	public void setCamera(Camera cam, TransformationProvider listenerPosition)
	{
		synchronized (cameraLock)
		{
			// Camera and provider are written together under the lock, so update() never sees one
			// new and one old.
			camera = cam;
			this.listenerPositionProvider = listenerPosition;
		}
		
		//update the listener once, now that the camera is here
		update();
	}
	
	/**
	 * Sets a provider to the given source's name. On update, the source's position is moved to the provider's
	 * world translation.
	 * @param sourcename
	 * @param provider
	 */
	public void setProvider(String sourcename, TransformationProvider provider)
	{
		sourceToProviderMap.put(sourcename, new WeakReference<TransformationProvider>(provider));
	}
	
	/**
	 * Remove the provider for the given source. This will not stop the sound if it is still playing.
	 * @param sourcename  the name of the source to be removed
	 * @return  the removed provider, or null if there was no provider for this source
	 */
	public TransformationProvider removeProviderForSource(String sourcename)
	{
		if (sourcename == null) return null;
		
		WeakReference<TransformationProvider> ref = sourceToProviderMap.remove(sourcename);
		// Returns null also when the provider has already been collected.
		if (ref != null) return ref.get();
		else return null;
	}
	
	/**
	 * Removes each of the providers from the map.
	 */
	public void removeAllProviders()
	{
		sourceToProviderMap.clear();
	}
	
	/*
	 * Volume categories are strings that indicate a specific grouping for sounds.
	 * Only one category can exist per source at a time, but a single category can apply to several sources.
	 * This means that a volume set on a category will apply to every source that is within that category.
	 * These categories are automatically defined and do not have to be setup before sources are created.
	 */
	
	
	/**
	 * Tell system what category this sound source is in. Does not require this to already exist, and if
	 * it does not, the category will have no set volume (default 1f relative scale).
	 * @param sourcename  the name of the source to link to the category
	 * @param category
	 */
	public void setVolumeCategory(String sourcename, String category)
	{
		sourceToVolumeCategoryMap.put(sourcename, category);
		setActualVolume(sourcename); //update actual volume
	}
	
	/**
	 * Removes the given source from its volume category. The source's current volume is not changed.
	 * @param sourcename
	 * @return  the String name of the category removed from the source, or null if there was none
	 */
	public String removeVolumeCategoryForSource(String sourcename)
	{
		if (sourcename == null) return null;
		
		String previous = sourceToVolumeCategoryMap.remove(sourcename);
		
		// The source keeps its current library volume until its next setVolume call.
		return previous;
	}
	
	/**
	 * Removes all volume categories from all sources. Current volumes are not changed.
	 */
	public void removeAllVolumeCategories()
	{
		sourceToVolumeCategoryMap.clear();
	}
	
	/**
	 * Forgets all individual volumes set on sources.
	 */
	public void clearIndividualVolumes()
	{
		sourceToIndividualVolumeMap.clear();
	}
	
	/**
	 * Stores and sets the volume for the given category. Sources in this category immediately apply the new gain value.
	 * 0 effectively makes all sources in the category silent. All sources default to 100% volume until set otherwise with this.
	 * @param category
	 * @param g
	 */
	public void setCategoryVolume(String category, float g)
	{
		Float previous = volumeCategoryVolume.get(category);
		// With -1 as the "unset" mark, the first value set for a category is always stored and
		// applied. Setting an unchanged value skips refreshing every source.
		if (previous == null) previous = -1f;
		if (previous != g)
		{
			volumeCategoryVolume.put(category, g);
			setActualVolumeOnAllSources(category);
		}
	}
	
	@Override
	public void setVolume(String sourcename, float volume)
	{
		// Only the individual volume is stored. The library gets it multiplied by the category
		// volume, so category 0.5 and individual 0.8 send 0.4.
		sourceToIndividualVolumeMap.put(sourcename, volume);
		setActualVolume(sourcename);
	}
	
	/**
	 * Refresh the volume of the given sourcename using its category and current individual volume values.
	 */
	private void setActualVolume(String sourcename)
	{
		super.setVolume(sourcename, this.getVolumeAccordingToCategory(sourcename)*this.getPreviouslySetIndividualVolume(sourcename));
	}

	/**
	 * Refreshes the volumes of all sources in the given category, updating with current category and individual volumes.
	 * 
	 * @param category
	 */
	@SuppressWarnings("unchecked")
	private void setActualVolumeOnAllSources(String category)
	{
		//go through sources and see if their category matches this category
		Iterator i = sourceToVolumeCategoryMap.entrySet().iterator();
		// Each matching source is refreshed with its own individual volume, so relative levels
		// inside the category are kept.
		while (i.hasNext())
		{
			
			Map.Entry<String, String> entry = (Map.Entry<String, String>)i.next();
			
			String entrysource = entry.getKey();
			String entrycat = entry.getValue();
			if (entrysource != null && entrycat != null && entrycat.equals(category))
				setActualVolume(entrysource); //should be of this same category
		}

	}
	
	private float getVolumeAccordingToCategory(String sourcename)
	{
		float gain = 1f;
		String category = sourceToVolumeCategoryMap.get(sourcename);
		if (category != null)
		{
			Float catGain = volumeCategoryVolume.get(category);
			gain = catGain != null ? catGain : 1f; 
		}
		return gain;
	}
	
	private float getPreviouslySetIndividualVolume(String sourcename)
	{
		Float individualGain = sourceToIndividualVolumeMap.get(sourcename); 
		return individualGain != null ? individualGain : 1f; //default to 1 if none was set
	}
	
	
	/**
	 * Attempts to update every source listed in map to the appropriate weak reference position, as well as updates the listener if one is set.
	 * 
	 */
	public void update()
	{
		//framerate assumption
		update(1f/60f);
	}
	
	public void update(float tpf)
	{
		Camera currentCamera = null;
		TransformationProvider currentListenerPositionProvider = null;
		
		synchronized (cameraLock)
		{
			// Copied into locals so the rest of this update uses one consistent camera and
			// provider pair.
			currentCamera = camera;
			currentListenerPositionProvider = listenerPositionProvider;
		}
		
		if (currentCamera != null)
		{
			//JME listener
			//only send listener changes when the position or orientation actually changed
			ListenerData listenerData = null;
			Vector3f cameraPosition = null;
			Vector3f cameraDirection = currentCamera.getDirection();
			Vector3f cameraUp = currentCamera.getUp();
			if(currentListenerPositionProvider == null)
			{
				cameraPosition = currentCamera.getLocation();
			}
			else
			{
				// Writes into the shared worldTranslation vector. The listener is sent before the
				// source loop below reuses that vector.
				cameraPosition = currentListenerPositionProvider.getWorldTranslation().toVector3f(this.worldTranslation);
			}
			listenerData = soundLibrary.getListenerData();
			if(listenerData != null)
			{
				
				// Exact float comparison means any change, however small, is sent. Unchanged
				// frames queue no command.
				if (listenerData.position.x != cameraPosition.x || listenerData.position.y != cameraPosition.y || listenerData.position.z != cameraPosition.z)
					setListenerPosition(cameraPosition.x, cameraPosition.y, cameraPosition.z);
				if(listenerData.lookAt.x != cameraDirection.x ||
					listenerData.lookAt.y != cameraDirection.y ||
					listenerData.lookAt.z != cameraDirection.z || 
					listenerData.up.x != cameraUp.x ||
					listenerData.up.y != cameraUp.y ||
					listenerData.up.z != cameraUp.z )
					setListenerOrientation(cameraDirection.x, cameraDirection.y, cameraDirection.z,
						cameraUp.x, cameraUp.y, cameraUp.z);
			}
		}
		
		if (sourceToProviderMap != null && soundLibrary != null)
		{
			//move each of these sources to its provider if they're not currently at that location
			synchronized (sourceToProviderMap) {
			Iterator i = sourceToProviderMap.entrySet().iterator();
			while (i.hasNext())
			{
				Map.Entry<String, WeakReference<TransformationProvider>> entry = (Map.Entry)i.next();
				String sourcename = entry.getKey();
				Source source = soundLibrary.getSource(sourcename);

				if (source == null)
				{
					//clearly, this is an unplaying source
					//removing the value instance from the map allows unneeded sources to be GC'ed
					//as well as not cluttering the map completely
					i.remove();
				}
				else
				{
					//position the source according to this provided
					WeakReference<TransformationProvider> providerToMove = entry.getValue();
					TransformationProvider provider = null;
					if (providerToMove != null) provider = providerToMove.get();
					
					if (provider == null)
					{
						//also clear this extra entry in the map so it can be GC'ed
						i.remove();
					}
					else
					{
						// Must come before setPositionToCurrentProvider, which reads this field
						// rather than taking a position argument.
						worldTranslation = provider.getWorldTranslation().toVector3f(worldTranslation);
						
						setPositionToCurrentProvider(sourcename, source);
					}
				}
			}
			}
		}
		
		updateFades(tpf);
	}
	
	private void setPositionToCurrentProvider(String sourcename, Source source)
	{
		boolean needToMove = false;
		// The lock is held only to read the library's source position. The move is queued after it
		// is released.
		synchronized (sourceLock)
		{
			//avoids redundant position updates
			needToMove = source != null && source.position != null &&
				(source.position.x != worldTranslation.x || source.position.y != worldTranslation.y || source.position.z != worldTranslation.z);
		}
		
		if (needToMove)
		{
			this.setPosition(sourcename, worldTranslation.x, worldTranslation.y, worldTranslation.z);
		}
	}
	
	@Override
	public void setPosition(String sourcename, float x, float y, float z)
	{
		// command 13: set source position
		CommandObject command = new CommandObject(13, sourcename, x, y, z);
		CommandQueue(command);
		// Interrupting wakes the command thread, so the queued command runs now instead of at its
		// next wake-up.
		commandThread.interrupt();
	}
	
	@Override
	public void moveListener(float x, float y, float z)
	{
		// command 31: move listener
		CommandObject command = new CommandObject(31, x, y, z);
		CommandQueue(command);
		commandThread.interrupt();
	}
	
	@Override
	public void setListenerPosition(float x, float y, float z)
	{
		// command 32: set listener position
		CommandObject command = new CommandObject(32, x, y, z);
		CommandQueue(command);
		commandThread.interrupt();
	}
	
	@Override
	public void setListenerOrientation(float lx, float ly, float lz, float ux, float uy, float uz)
	{
		// command 35: set listener orientation
		CommandObject command = new CommandObject(35, lx, ly, lz, ux, uy, uz);
		CommandQueue(command);
		commandThread.interrupt();
	}	
	
	/**
	 * Used to quickly set the listener's orientation by providing it a camera to take lookat and up values from.
	 * @param camera
	 */
	public void setListenerOrientation(Camera camera)
	{
		if (camera == null)
			return;
		
		Vector3f dir = camera.getDirection();
		Vector3f up = camera.getUp();
		setListenerOrientation(dir.x, dir.y, dir.z, up.x, up.y, up.z);
	}
	
	/**
	 * Sets the class name of this sound system, then initializes it with the given library.
	 * @param libraryType
	 * @throws SoundSystemException
	 */
	@Override
	protected void init(Class libraryType) throws SoundSystemException
	{
		// Set before super.init so the library sees this name during initialisation.
		className = "TurboSoundSystem";
		super.init(libraryType);
	}

	@Override	
	protected void linkDefaultLibrariesAndCodecs()
	{
		//default libraries and codecs are intentionally not linked
	}

	@Override
	public void cleanup()
	{
		super.cleanup();
		
		try
		{
			// Individual and category volumes are kept across cleanup, so they apply again to
			// sources played afterwards. Failures while clearing are ignored.
			if (sourceToProviderMap != null) sourceToProviderMap.clear();
			if (sourceToVolumeCategoryMap != null) sourceToVolumeCategoryMap.clear();
		}
		catch (Exception e)
		{
		}
		
		camera = null;
		listenerPositionProvider = null;
	}
	

	/**
	 * Plays a non-looping, non-positional sound.
	 * @param filename
	 * @return  sourcename string for the new source made
	 * @see #playSFX(String, TransformationProvider, boolean, int, float, String, float)
	 */
	public String playSFX(String filename)
	{
		return this.playSFX(filename, false);
	}
	
	/**
	 * Plays a non-positional sound.
	 * @param filename
	 * @param looping
	 * @return  sourcename string for the new source made
	 * @see #playSFX(String, TransformationProvider, boolean, int, float, String, float)
	 */
	public String playSFX(String filename, boolean looping)
	{
		return this.playSFX(filename, null, looping, null);
	}
	
	/**
	 * Plays a non-positional sound.
	 * @param filename
	 * @param looping
	 * @param volumeCategory
	 * @return  sourcename string for the new source made
	 * @see #playSFX(String, TransformationProvider, boolean, int, float, String, float)
	 */
	public String playSFX(String filename, boolean looping, String volumeCategory)
	{
		return this.playSFX(filename, null, looping, volumeCategory);
	}

	/**
	 * Plays a non-looping, non-positional sound.
	 * @param filename
	 * @param volumeCategory
	 * @return  sourcename string for the new source made
	 * @see #playSFX(String, TransformationProvider, boolean, int, float, String, float)
	 */
	public String playSFX(String filename, String volumeCategory)
	{
		return this.playSFX(filename, null, volumeCategory);
	}
		
	
	/**
	 * Plays a non-looping, positional sound.
	 * @param filename
	 * @param provider
	 * @return  sourcename string for the new source made
	 * @see #playSFX(String, TransformationProvider, boolean, int, float, String, float)
	 */
	public String playSFX(String filename, TransformationProvider provider, String volumeCategory)
	{
		return this.playSFX(filename, provider, false, volumeCategory);
	}	
	
	/**
	 * Plays a positional sound using the default attenuation.
	 * @param filename
	 * @param provider
	 * @param looping
	 * @return  sourcename string for the new source made
	 * @see #playSFX(String, TransformationProvider, boolean, int, float, String, float)
	 */
	public String playSFX(String filename, TransformationProvider provider, boolean looping, String volumeCategory)
	{
		if (provider == null)
		{
			// Without a provider the attenuation values are replaced with none by the full
			// overload anyway.
			return this.playSFX(filename, provider, looping, 0, 0f, volumeCategory, 1f);
		}
		else
		{
			// Passes the default parameter that matches the default model: fade distance for 2,
			// rolloff for 1, and 0 for any other model.
			if (SoundSystemConfig.getDefaultAttenuation() == 2)
				return this.playSFX(filename, provider, looping, SoundSystemConfig.getDefaultAttenuation(),
						SoundSystemConfig.getDefaultFadeDistance(), volumeCategory, 1f);
			else if (SoundSystemConfig.getDefaultAttenuation() == 1)
				return this.playSFX(filename, provider, looping, SoundSystemConfig.getDefaultAttenuation(),
						SoundSystemConfig.getDefaultRolloff(), volumeCategory, 1f);
			else
				return this.playSFX(filename, provider, looping, SoundSystemConfig.getDefaultAttenuation(), 0f, volumeCategory, 1f);
		}
	}		

	/**
	 * Play the specified audio file through a new quick-play source.
	 * Without a provider, the sound is played without attenuation.
	 * @param filename The file that will be read from.
	 * @param provider  The provider the source's position follows, or null.
	 * @param loop Whether or not the source should loop.
	 * @param attenuation  What kind of distance attenuation model should be used
	 * @param distOrRoll	Attenuation param
	 * @param volumeCategory  the volume category of the source, or null
	 * @param pitchModifier the pitch of the new source
	 * @return  The name of the new source playing this sound.
	 */
	public String playSFX(String filename, TransformationProvider provider,
			boolean loop, int attenuation, float distOrRoll, String volumeCategory, float pitchModifier)
	{

		if (provider == null)
		{
			// A non-positional sound is never attenuated, whatever was asked for, because it has
			// no position to measure distance from.
			attenuation = SoundSystemConfig.ATTENUATION_NONE;
			distOrRoll = 0f;
		}
		
		// The source starts at the origin. A tracked source reaches its provider's position only
		// on the next update().
		String newsourcename = this.quickPlay(false, filename, loop, 0f, 0f, 0f, attenuation, distOrRoll);
		this.setPitch(newsourcename, pitchModifier);
		
		//set this as the volume category for this source, if one was given that is.
		if (volumeCategory != null) setVolumeCategory(newsourcename, volumeCategory);
		if (provider != null) this.setProvider(newsourcename, provider);
		
		return newsourcename;
	}
	

	/*
	 * Fade helpers:
	 */
	public void fadeIn(String sourcename, float fadeTime)
	{
		//start silent, then fade in up to the category volume
		this.setVolume(sourcename, 0f);
		// Moves the individual volume from 0 to 1, so the audible level ends at the category
		// volume. A fadeTime of 2 gives a rate of 0.5 per second, about 120 calls of update(). A
		// fadeTime of 0 gives an infinite rate, which completes on the first update.
		addFade(new SourceFadeVolume(sourcename, 0f, 1f, 1f/fadeTime, null));
	}
	
	public void fadeOutAndStop(final String sourcename, float fadeTime)
	{
		// Starts from the individual volume last set, or 1 if none was. The source is stopped when
		// the fade reaches 0.
		addFade(new SourceFadeVolume(sourcename, this.getPreviouslySetIndividualVolume(sourcename), 0f, 1f/fadeTime, new Runnable()
			{
				public void run()
				{
					TurboSoundSystem.this.stop(sourcename);
				}
			}));
	}
	
	public void setCategoryVolume(String category, float g, float fadeTime)
	{
		Float f = volumeCategoryVolume.get(category);
		// Starts from the current category volume, or 1 when the category never had one.
		addFade(new CategoryFadeVolume(category, (f != null ? f : 1f), g, 1f/fadeTime, null));
	}
	
	public void setVolume(String sourcename, float g, float fadeTime)
	{
		float cg = getPreviouslySetIndividualVolume(sourcename);
		addFade(new SourceFadeVolume(sourcename, cg, g, 1f/fadeTime, null));
	}
	
	private HashMap<String, Fade> fadeMap = new HashMap<String, Fade>();
	public void addFade(Fade f)
	{
		// Only one fade exists per name, and source and category fades share this map. A replaced
		// fade applies its current value once more and is dropped without running its completion
		// callback.
		Fade oldFade = fadeMap.put(f.name, f);
		if (oldFade != null) oldFade.apply();
	}
	public void clearFade(String name)
	{
		Fade oldFade = fadeMap.remove(name);
		if (oldFade != null) oldFade.apply();
	}
	
	private void updateFades(float tpf)
	{
		Iterator<Fade> fades = fadeMap.values().iterator();
		while (fades.hasNext())
		{
			// A fade is removed only after the update that reached its target, so its final value
			// is applied first.
			if (fades.next().update(tpf)) fades.remove();
		}
	}

	public abstract class Fade
	{
		float startValue, targetValue;
		float currentValue;
		float changeRate;
		Runnable callOnCompleted;
		String name;
		
		protected Fade(String name, float startValue, float targetValue, float changeRate, Runnable callOnCompleted)
		{
			// The sign of the rate is forced toward the target. Start 1, target 0 and rate 0.5
			// become a rate of -0.5. A rate of 0 never completes.
			if (changeRate < 0 && targetValue > startValue ||
				changeRate > 0 && targetValue < startValue)
			{
				changeRate = -changeRate;
			}
			this.name = name;
			this.startValue = startValue;
			this.targetValue = targetValue;
			this.changeRate = changeRate;
			this.currentValue = startValue;
			this.callOnCompleted = callOnCompleted;
			
			// The start value takes effect as soon as the fade is built, before any update.
			apply();
		}
		
		/**
		 * Called from updateFades(float) to advance this fade.
		 * @param tpf
		 * @return true if this update is the last one
		 */
		public boolean update(float tpf)
		{
			boolean complete = false;
			currentValue += changeRate*tpf;
			if ((changeRate < 0 && currentValue <= targetValue) || (changeRate > 0 && currentValue >= targetValue))
			{
				complete = true;
				// Clamping stops an overshoot: at a rate of 0.5 and tpf 1/60, a fade to 1 never
				// goes past 1.
				currentValue = targetValue;
				// The callback runs before the final apply(), so fadeOutAndStop queues the stop
				// before the last volume of 0.
				if (callOnCompleted != null) callOnCompleted.run();
			}
			apply();
			return complete;
		}
		public abstract void apply();
	}
	public class SourceFadeVolume extends Fade
	{
		public SourceFadeVolume(String name, float startValue, float targetValue, float changeRate, Runnable callOnCompleted)
		{
			super(name, startValue, targetValue, changeRate, callOnCompleted);
		}
		
		public void apply()
		{
			// Goes through the overridden setVolume, so the faded value is the individual volume
			// and is still scaled by the category.
			setVolume(name, currentValue);
		}
	}
	public class CategoryFadeVolume extends Fade
	{
		public CategoryFadeVolume(String name, float startValue, float targetValue, float changeRate, Runnable callOnCompleted)
		{
			super(name, startValue, targetValue, changeRate, callOnCompleted);
		}
		
		public void apply()
		{
			// Goes through setCategoryVolume, which refreshes every source in the category only
			// when the value changed.
			setCategoryVolume(name, currentValue);
		}
	}
	public class SourceFadePitch extends Fade
	{
		public SourceFadePitch(String name, float startValue, float targetValue, float changeRate, Runnable callOnCompleted)
		{
			super(name, startValue, targetValue, changeRate, callOnCompleted);
		}
		
		public void apply()
		{
			setPitch(name, currentValue);
		}
	}
	
}
