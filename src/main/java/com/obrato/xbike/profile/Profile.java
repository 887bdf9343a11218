/*
 * Player profile holding a name, a Difficulty that defaults to Arcade, and ProfileData created on
 * first use, plus static helpers that track which profile is current. The current profile's name
 * is kept in GameSettings under the key "currentProfile". getCurrentProfile resolves that name
 * through findProfile and caches the result in two static fields. If that fails, it falls back to
 * the first file in the savegame folder ending in the profile suffix, or else to a new profile
 * named defaultName. getAllProfiles lists stored names by stripping that suffix from file names.
 */
package com.obrato.xbike.profile;

import com.jme.system.GameSettings;
import com.ralriren.utils.folders.SystemFolder;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.logging.Logger;

@Deprecated
public class Profile implements Serializable{
	private static final long serialVersionUID = -371508447204843131L;

	private String name = "";
	private Difficulty difficulty = Difficulty.Arcade;
	public static final String defaultName = "Kermit";

	private ProfileData data;
	
	public  com.ralriren.msm.profile.Profile convert(){
		com.ralriren.msm.profile.Profile newP = new com.ralriren.msm.profile.Profile(name);
		
		return null;
	}

	public Profile(){
	}
	public Profile(String name){
		this.setName(name);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
	}

	public void save(){
	}

	/**
	 * File extension that marks stored profiles; both the folder scans and the name stripping
	 * depend on it.
	 */
	private static String suffix = ".msmprof";
	private static final Logger logger = Logger.getLogger(Profile.class.getCanonicalName());

	public static Profile findProfile(String name) {
		return null;
	}

	public static void setCurrentProfile(final GameSettings settings, String profileName){
	}

	public static String getCurrentProfileName(GameSettings settings){
		return getCurrentProfile(settings).getName();
	}

	/**
	 * Single-entry cache shared by every caller of getCurrentProfile; it is used only while the
	 * name in settings equals the cached name.
	 */
	private static String cacheProfileName = null;
	private static Profile cacheProfile = null;

	public static Profile getCurrentProfile(final GameSettings settings){
		boolean doCreateDefault = true;
		String currentProfile = settings.get("currentProfile", null);
		if(cacheProfile != null && currentProfile.equals(cacheProfileName))
			return cacheProfile;
		Profile profile = findProfile(currentProfile);
		if(profile == null)
		{
			//Try to find any stored profile instead of creating the default one
			File saveGamesFolder = new File(SystemFolder.getSavegameFolder(null));
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(suffix);
				}
			};
			// listFiles returns null when the folder is missing or unreadable, hence the null
			// check on the next line.
			File[] listOfFiles = saveGamesFolder.listFiles(filter);
			if(listOfFiles != null && listOfFiles.length > 0){
				// File.listFiles guarantees no order, so which stored profile is picked when
				// several exist is not fixed.
				String profileName = listOfFiles[0].getName();
				if(suffix != null && profileName != null)
					profileName = profileName.substring(0, profileName.lastIndexOf(suffix));
				if(profileName != null){
					setCurrentProfile(settings, profileName);
					profile = null;
					Profile loadProfile = findProfile(profileName);
					if(loadProfile != null){
						setCurrentProfile(settings, loadProfile.getName());
						profile = loadProfile;
						doCreateDefault = false;
					}
				}
			}
		} else {
			doCreateDefault = false;
		}
		// The default profile is returned without being cached, so the next call repeats the whole
		// lookup.
		if(doCreateDefault){
			Profile defaultProfile = new Profile();
			defaultProfile.setName(defaultName);
			setCurrentProfile(settings, defaultProfile.getName());
			return defaultProfile;
		}
		// Only a profile obtained from findProfile reaches the cache.
		cacheProfile = profile;
		cacheProfileName = profile.getName();
		return profile;
	}

	public static String[] getAllProfiles() {
		File saveGamesFolder = new File(SystemFolder.getSavegameFolder(null));
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(suffix);
			}
		};
		File[] listOfFiles = saveGamesFolder.listFiles(filter);
		if(listOfFiles != null && listOfFiles.length > 0){
			String[] names = new String[listOfFiles.length];
			for(int i = 0; i < listOfFiles.length; i++){
				// Same suffix stripping as in getCurrentProfile; each matching file yields one
				// name, in listFiles order.
				names[i] = listOfFiles[i].getName().substring(0, listOfFiles[i].getName().lastIndexOf(suffix));
			}
			return names;
		}
		// A missing folder or no matching files gives an empty array rather than null.
		return new String[0];
	}

	//Default is Arcade difficulty
	public Difficulty getDifficulty() {
		// A null field is replaced and stored, so later calls return the same Arcade value.
		if(difficulty == null) {
			difficulty = Difficulty.Arcade;
		}
		return difficulty;
	}

	public void setDifficulty(Difficulty difficulty) {
	}

	public Difficulty[] getAvailableDifficulties() {
		return Difficulty.values();
	}

	public ProfileData getData() {
		// Created on first access, so callers never see null.
		if(data == null)
			data = new ProfileData();
		return data;
	}

	@Override
	public String toString() {
		// getData().toString() reaches ProgressData.toString, which may load the division
		// descriptor on first use.
		return this.getName() + "\n" + this.getData();
	}

	public void reset() {
	}
}
