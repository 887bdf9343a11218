package com.ralriren.msm.utils;

import com.catnapgames.winfolders.WinFoldersJava;
import com.ralriren.utils.folders.SystemFolder;

import java.io.File;
import java.util.logging.Logger;

import org.lwjgl.LWJGLUtil;

/**
 * This obtains information about where to store stuff
 */
public class SystemFolderGetter implements com.ralriren.utils.folders.SystemFolderGetter {

	/** Name of the game we're getting the folder for */
	private String gameName;
	
	private boolean windowsSpecialFolderFailed = false;
	
	/** Do we care about windows specific folders for this system? By default we do on windows */
	private boolean careAboutWindows = true;
		
	private static Logger logger = Logger.getLogger(SystemFolderGetter.class.getCanonicalName());

	/**
	 * Create a system folder getter
	 * 
	 * @param gameName The name of the folder for this game
	 */
	public SystemFolderGetter(String gameName) {
		this.gameName = gameName;
		// Registers this instance globally during construction; the most recently constructed
		// getter is the one SystemFolder uses.
		SystemFolder.setFolderFactory(this);
		if (isWindows()) {
			// Load the DLL of WinFolders doohickie
			try {
				// The path resolves against the current working directory, so the DLL is found
				// only when the game is started from the folder that contains lib.
				System.load(new File("").getAbsolutePath() + File.separator + "lib" + File.separator + "WinFoldersJava-1.0.dll");
			}
			catch (UnsatisfiedLinkError e) {
				// The flag makes isWindows() false for the rest of this instance's life, so every
				// root falls back to user.home.
				windowsSpecialFolderFailed = true;
				logger.severe("Loading WinFoldersJava failed. Reverting back to \"user.home\".");
			}
		}
	}

	// (non-Javadoc)
	// @see com.ralriren.utils.folders.SystemFolderGetter#getSavegameFolder(java.lang.String)
	public String getSavegameFolder(String subFolder) {
		// A null subFolder gives "profiles" plus a separator, which already ends in one, so no
		// second separator is added.
		return appendGameNameAndPath(getApplicationData(), "profiles" + File.separator + (subFolder != null ? subFolder : ""));
	}

	// (non-Javadoc)
	// @see com.ralriren.utils.folders.SystemFolderGetter#getScreenshotFolder(java.lang.String)
	public String getScreenshotFolder(String subFolder) {
		return appendGameNameAndPath(getMyDocuments(), "screenshots" + File.separator + (subFolder != null ? subFolder : ""));
	}

	// (non-Javadoc)
	// @see com.ralriren.utils.folders.SystemFolderGetter#getUserCreatedContentFolder(java.lang.String)
	public String getUserCreatedContentFolder(String subFolder) {
		return appendGameNameAndPath(getMyDocuments(), subFolder != null ? subFolder : "");
	}

	// (non-Javadoc)
	// @see com.ralriren.utils.folders.SystemFolderGetter#getReplayFolder(java.lang.String)
	public String getReplayFolder(String subFolder) {
		return appendGameNameAndPath(getApplicationData(), "replays" + File.separator + (subFolder != null ? subFolder : ""));
	}

	// (non-Javadoc)
	// @see com.ralriren.utils.folders.SystemFolderGetter#getTempFolder(java.lang.String)
	public String getTempFolder(String subFolder) {
		// The user name in the temp folder keeps each user's files apart in a shared temp
		// directory: tmpdir/gameName/msm-<user.name>/subFolder/.
		return appendGameNameAndPath(getTempDir(), "msm-" + getUserName() + File.separator + (subFolder != null ? subFolder : ""));
	}

	
	// (non-Javadoc)
	// @see com.ralriren.utils.folders.SystemFolderGetter#getApplicationDataFolder(java.lang.String)
	public String getApplicationDataFolder(String subFolder) {
		return appendGameNameAndPath(getApplicationData(), subFolder != null ? subFolder : "");
	}

	/**
	 * Get the user's documents path. If this is Windows, it's the My Documents
	 * folder. If this is some other operating system, it's the user.home folder
	 * 
	 * @return The user's documents folder or user.home if it isn't windows
	 */
	private String getMyDocuments() {
		String root = null;
		if (isWindows()) {
			root = getSpecialFolderPath(5);
		}
		else {
			root = getUserHome();
		}
		return root;
	}
	
	/**
	 * Is the following scenario windows?
	 * 
	 * @return Whether the operating system is windows
	 */
	private boolean isWindows() {
		// This is false on Windows once careAboutWindows is off or a native call has failed;
		// callers then use user.home.
		return LWJGLUtil.getPlatform() == LWJGLUtil.PLATFORM_WINDOWS && careAboutWindows && !windowsSpecialFolderFailed;
	}
	
	/**
	 * Get the user's application data path. If this is Windows, it's the APPDATA
	 * folder. If this is some other operating system, it's the user.home folder
	 * 
	 * @return Get's the user's application data folder or user.home if it isn't windows
	 */
	private String getApplicationData() {
		String root = null;
		if (isWindows()) {
			root = getSpecialFolderPath(28);
		}
		else {
			root = getUserHome();
		}
		return root;
	}
	
	/**
	 * Get the temp directory. Since this is standard with the JVM, it has no
	 * OS-specific fallback respectively
	 * 
	 * @return The JVM temporary directory
	 */
	private String getTempDir() {
		return System.getProperty("java.io.tmpdir");
	}
	
	/**
	 * Get the user's home folder. This is directly from system properties
	 * 
	 * @return User's home folder
	 */
	private String getUserHome() {
		return System.getProperty("user.home");
	}
	
	/**
	 * @return Return the name of the user running this application on this system
	 */
	private String getUserName() {
		return System.getProperty("user.name");
	}	
	
	/**
	 * Get a special folder on windows (by CSIDL constant)
	 * 
	 * @param csidlFolder The constant folder id to get
	 * @return The path of the specified folder, or user.home if the lookup failed
	 */
	private String getSpecialFolderPath(int csidlFolder) {
		String path = null;
		try {
			path = WinFoldersJava.getSpecialFolderPath(csidlFolder);
		}
		catch (Exception e) {
			// After one failure, later lookups skip the native call because isWindows() now
			// returns false; this call returns user.home instead.
			windowsSpecialFolderFailed = true;
			logger.severe("WinFoldersJava.getSpecialFolderPath(" + csidlFolder + ") failed. Reverting back to \"user.home\".");			
			path = getUserHome();
		}
		return path;
	}
	
	/**
	 * Build a path of the form prefix/gameName/path/
	 * 
	 * @param prefix The root folder
	 * @param path The path to append after the game name
	 * @return The combined path
	 */
	private String appendGameNameAndPath(String prefix, String path) {
		/** The path to return */
		String retPath = null;
		
		String sep = File.separator;
		String canonicalAtEnd = File.separator;
		// A null path is treated as empty, giving prefix/gameName/ with no extra separator.
		if (path == null) {
			canonicalAtEnd = "";
			path = "";
		}
		// A trailing separator is added unless the path is empty or already ends in one:
		// "replays/x" becomes prefix/gameName/replays/x/.
		if (path.length() <= 0 || path.charAt(path.length() - 1) == File.separatorChar) {
			canonicalAtEnd = "";
		}
		
		if (isWindows()) {
			retPath = prefix + sep + gameName + sep + path + canonicalAtEnd;
		}
		else {
			retPath = prefix + sep + gameName + sep + path + canonicalAtEnd;
		}
		return retPath;
		
	}
	
	/**
	 * Care about windows?
	 * 
	 * @return Whether we care about windows files as for storing application preferences and the like
	 */
	public boolean isCareAboutWindows() {
		return careAboutWindows;
	}

	/**
	 * Set whether to care about windows
	 * 
	 * @param careAboutWindows Whether care about windows
	 */
	public void setCareAboutWindows(boolean careAboutWindows) {
		this.careAboutWindows = careAboutWindows;
	}
}
