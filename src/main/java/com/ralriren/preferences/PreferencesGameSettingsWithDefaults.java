package com.ralriren.preferences;

import com.jme.system.PreferencesGameSettings;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

/**
 * Store game settings using a <code>Preferences</code> object, and reset to defaults
 * when needed. This makes it easier to reset classes which use Preferences to defaults.
 * <p>
 * Note that this class will always call preferences.put(key, value) and 
 * preferences.get(key, null).
 * <p>
 * It differs from its parent in that there is a default file.
 * <p>
 * You can specify a defaults file and apply it.
 * <p>
 * You can import and export settings files
 */
public class PreferencesGameSettingsWithDefaults extends PreferencesGameSettings
{
	private static Logger logger = Logger.getLogger(PreferencesGameSettingsWithDefaults.class.getName());

	/**
	 * The preferences object where settings are saved.
	 */
	protected Preferences preferences = null;
	
	/**
	 * The path to where settings/overrides files are stored.
	 * Cannot be null.
	 */
	protected String path = null;
	
	/**
	 * The default defaults filename to apply. Is filled before the overrides file.
	 * Cannot be null.
	 */
	protected String defaultFile = null;
	
	/**
	 * The overrides filename to apply. is filled after the defaults file.
	 * Can be null if there is no overrides file.
	 */
	protected String overrideFile = null;

	/**
	 * Creates a new Preferences wrapper. The Preferences object can be created
	 * using Preferences.userNodeForPackage().
	 * 
	 * The defaults are applied first, then any overrides. If there is no
	 * override file, then the overrides aren't applied, and the defaults will
	 * be applied. If the defaults are not found this is an error.
	 * 
	 * @param preferences The settings
	 * @param path The path to where settings/overrides files are stored.
	 * @param defaultsFile The defaults filename to apply
	 * @param overrideFile The override settings filename to apply after the defaults. Can be null, in which case the defaults will be applied.
	 */
	public PreferencesGameSettingsWithDefaults(Preferences preferences, String path, String defaultsFile, String overrideFile)
	{
		super(preferences);
		this.preferences = preferences;
		// A null path becomes empty, so resource names are then built as "/" followed by the
		// filename.
		this.path = path != null ? path : "";
		// With no defaults file named, "default.txt" in the settings path is used.
		this.defaultFile = defaultsFile != null ? defaultsFile : "default.txt";
		this.overrideFile = overrideFile;
		
		// Apply the defaults file with no overwriting
		try{
			// Defaults go in first and only fill keys that are blank, so values the user already
			// saved survive a restart. A failure is logged, not thrown, so construction still
			// completes.
			fillInBlanksWithDefaultsFile(this.defaultFile);
		}catch(Exception e){
			logger.severe("Could not load defaults due to " + Utils.getStackTrace(e));
		}
		
		if(overrideFile != null)
		{
			// Apply the overrides file and overwrite everything
			try{
				// Overrides run after the defaults and overwrite every key they contain. Any
				// exception here, including a missing file, is taken to mean there is no override
				// file.
				importSettings(overrideFile);
			}catch(Exception e){
				logger.info("No override settings file found.");
			}
		}
	}
	
	/**
	 * @return The preferences subtree exported as XML, or an empty string if the export fails.
	 */
	public String toString(){
		String str = "";
		OutputStream out = new ByteArrayOutputStream();
		try {
			preferences.exportSubtree(out);
			str = out.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
		
		return str;
	}
	
	/**
	 * Reverts back to defaults.
	 */
	public void revertToDefaults(){
		try{
			// This overwrites every key listed in the defaults file. Keys that file does not list
			// keep their current values.
			importSettings(defaultFile);
		}catch (IOException e){
			logger.severe("Could not revert to defaults: " + e);
		} catch (BackingStoreException e) {
			logger.severe("Could not revert to defaults: " + e);
		}
	}
	
	/**
	 * Imports settings from a file located on the classpath
	 * in the path specified in the constructor. This file is
	 * formatted as a Properties file. Any properties not present
	 * in this file are left unchanged.
	 * 
	 * @param settingsFile The name of the file
	 * @throws IOException
	 * @throws BackingStoreException 
	 */
	public void importSettings(String settingsFile) throws IOException, BackingStoreException{
		// getResource returns null for a missing file, so this line throws instead of importing
		// nothing.
		InputStream in = PreferencesGameSettingsWithDefaults.class.getClassLoader().getResource(path + "/" + settingsFile).openStream();
		Properties p = new Properties();
		p.load(in);
		fromProperties(p);
	}
	
	/**
	 * Exports settings to a file in the settings path, which is
	 * located through the classpath.
	 * Use this with caution - if you are running a jar,
	 * the file may be inside it. In general, you should
	 * only use this to write a file out to source code.
	 * 
	 * @param fileName The name of the file to write inside the settings path
	 */
	public void exportSettings(String fileName){
		File newFile = null;
		try {
			newFile = new File(ResourceManager.findUrl(path).toURI());
		} catch (URISyntaxException e1) {
			logger.severe("Settings directory error. Exception: " + e1);
		}
		newFile = new File(newFile, fileName);
		newFile.delete();
		ByteBuffer bb = null;
		try {
			newFile.createNewFile();
			OutputStream out = new FileOutputStream(newFile);
			// Written in Properties format so that importSettings can read the file back.
			toProperties().store(out, null);
		} catch (Exception e) {
			logger.severe("Could not export settings. Exception: " + e);
		}
	}

	/**
	 * Exports preferences to a Properties object.
	 * 
	 * @return The filled-in properties
	 * @throws BackingStoreException
	 */
	protected Properties toProperties() throws BackingStoreException{
		Properties p = new Properties();
		// keys() lists only this node's own keys, so child nodes are not exported.
		for(String s : preferences.keys()){
			String val = preferences.get(s, null); // get leaf
			if (val != null){
				p.setProperty(s, val);
			}
		}
		return p;
	}
	
	/**
	 * Loads a Properties file from the settings path and applies it
	 * using defaultsFromProperties, so existing values are kept.
	 * 
	 * @param settingsFile The name of the defaults file
	 * @throws IOException
	 * @throws BackingStoreException
	 * @see defaultsFromProperties(Properties p)
	 */
	protected void fillInBlanksWithDefaultsFile(String settingsFile) throws IOException, BackingStoreException{
		InputStream in = PreferencesGameSettingsWithDefaults.class.getClassLoader().getResource(path + "/" + settingsFile).openStream();
		Properties p = new Properties();
		p.load(in);
		defaultsFromProperties(p);
	}

	
	/**
	 * Imports settings from a Properties object to the
	 * back-end preferences store. 
	 * 
	 * @param p The settings.
	 * @throws BackingStoreException
	 */
	protected void fromProperties(Properties p) throws BackingStoreException{		
		// A key already in the store that is absent from p is left unchanged.
		for(Map.Entry<Object, Object> obj : p.entrySet()){
			String key = (String)obj.getKey();
			String val = (String)obj.getValue();
			if(val == null || key == null)
				continue;
			preferences.put(key, val);
		}
		// One flush after the loop persists the whole batch, rather than one flush per key.
		preferences.flush();
	}
	
	/**
	 * Imports settings from a Properties object to the
	 * back-end preferences store.
	 * 
	 * However, for every key/value fetch the value at
	 * that key. (null, or "" if has no value) and if
	 * that value is (null, or "") or if the key is ""
	 * then don't write anything.
	 * 
	 * @param p The settings.
	 * @throws BackingStoreException
	 */
	protected void defaultsFromProperties(Properties p) throws BackingStoreException{
		// Example: a stored "width" of "" with a default of "800" becomes "800", a stored "1024"
		// is kept, and a default of "" is never written.
		for(Map.Entry<Object, Object> obj : p.entrySet()){
			String key = (String)obj.getKey();
			if("".equals(key))
				key = null;
			String val = (String)obj.getValue();
			if("".equals(val))
				val = null;
			// Both null and "" count as unset, so an empty stored value is replaced by the
			// default.
			String existing = key != null ? preferences.get(key, null) : null;
			if("".equals(existing))
				existing = null;
			
			if(val != null && key != null && existing == null)
				preferences.put(key, val);
		}
		preferences.flush();
	}
	
	/**
	 * Adds a preference listener to listen for changes to the
	 * preferences system.
	 * 
	 * @param plistener
	 * @see preferences.addPreferenceChangeListener(PreferenceChangeListener listener);
	 */
	public void addPreferenceChangeListener(PreferenceChangeListener plistener){
		preferences.addPreferenceChangeListener(plistener);
	}
	
	/**
	 * Should be the same listener as was sent to addPreferenceChangeListener
	 * @param plistener
	 * @see preferences.removePreferenceChangeListener(PreferenceChangeListener listener)
	 */
	public void removePreferenceChangeListener(PreferenceChangeListener plistener){
		preferences.removePreferenceChangeListener(plistener);
	}
}
