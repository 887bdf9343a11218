/*
 * Represents a named player profile saved as a binary jME file, name plus ".msmprof", in the
 * savegame folder, with the previous save kept under an extra ".bak" suffix. It holds the selected
 * difficulty, a list of per-difficulty ProfileData, and a flag marking demo-version profiles.
 * Static methods resolve the current profile from the "currentProfile" game setting, reuse a
 * cached instance, fall back to the first profile file on disk, and create a default profile when
 * nothing loads. setName, setDifficulty and reset each write the file immediately.
 */
package com.ralriren.msm.profile;

import com.jme.system.GameSettings;
import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;
import com.jme.util.export.binary.BinaryExporter;
import com.jme.util.export.binary.BinaryImporter;
import com.ralriren.utils.folders.SystemFolder;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * A player profile.
 *
 */
public class Profile implements Serializable, Savable{

	private static final long serialVersionUID = -371508447204843131L;

	/**
	 * Also forms the file name, so an empty name maps to a file that is just the suffix.
	 */
	private String name = "";

	private Difficulty difficulty = Difficulty.Arcade;
	
	/**
	 * Stays true until getCurrentProfile runs under a non-Demo version; once false, a demo version
	 * will not reuse this profile.
	 */
	private boolean demoVersionProfile = true;
	
	/**
	 * The default profile name.
	 */
	public static final String defaultName = "Kermit";
	
	
	public Profile(){
		// read replaces this list with the stored one.
		datalist = new ArrayList<ProfileData>();
	}
	
	public Profile( String name ){
		// this() must run first so that datalist exists before setName saves. As a result,
		// constructing a profile with a name writes a file at once.
		this();
		setName(name);
	}
	
	/**
	 * Gets the name of this profile.
	 * 
	 * @return The name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name of this profile.
	 * 
	 * @param name new name.
	 */
	public void setName(String name) {
		// A changed name moves the main file and its backup to the new name, replacing any
		// existing backup under the new name. The save at the end runs whether or not the name
		// changed.
		if( ! name.equals( this.name ) ){
			File dir       = new File( SystemFolder.getSavegameFolder( null ) );
			File currentFile      = new File( dir, this.name+suffix );
			File currentFile_BAK  = new File( dir, this.name+suffix+backupSuffix );
			File newFile  = new File( dir, name+suffix );
			File newFile_BAK  = new File( dir, name+suffix+backupSuffix );
			// An existing file for the target name cancels the change: the method returns keeping
			// the old name and does not save.
			if( newFile.exists() ){
				return;
			}
			if( currentFile.exists() ){
				currentFile.renameTo( newFile );
				if( newFile_BAK.exists() ){
					newFile_BAK.delete();
				}
				if( currentFile_BAK.exists() ){
					currentFile_BAK.renameTo( newFile_BAK );
				}
			}			
			this.name = name;
		}
		
		save();
	}
	
	/**
	 * Sets the name without moving or checking any file, then saves, so an existing file with that
	 * name is rotated to .bak and overwritten.
	 */
	void forceSave( String name ){
		this.name = name;
		save();
	}
	
	public void save(){
		File dir = new File( SystemFolder.getSavegameFolder( null ) );
		File file = new File( dir, name+suffix );
		File file_BAK = new File( dir, name+suffix+backupSuffix );
		// Rotates the current file to .bak, deleting any older backup, before writing. Example:
		// saving "Kermit" moves Kermit.msmprof to Kermit.msmprof.bak, then writes a new
		// Kermit.msmprof.
		if( file.exists() ){
			if( file_BAK.exists() ){
				file_BAK.delete();
			}
			file.renameTo( file_BAK );
		}
		BinaryExporter exporter = BinaryExporter.getInstance();
		try{
			exporter.save( this, new File( dir, name+suffix ) );
		
		}catch( RuntimeException rex ){
			logger.severe( "Could not save profile \""+name+"\". Exception: " + rex );
			// Unchecked failures are rethrown as they are, and checked ones are wrapped, so
			// callers only ever see a RuntimeException.
			throw rex;
		}catch( Exception ex ){
			logger.severe( "Could not save profile \""+name+"\". Exception: " + ex );
			throw new RuntimeException( ex );
		}
	}
	
	
	private static String suffix = ".msmprof";
	
	private static final Logger logger = Logger.getLogger(Profile.class.getCanonicalName());
	
	
	
	
	public static Profile findProfile( String name ){
		// Searches for the main file first and, if that fails, for the backup.
		return findProfile( name, suffix, suffix + backupSuffix );
	}
	
	private static Profile findProfile( String name, String usedSuffix, String backupSuffix ){
		// A null or empty name returns null without touching the disk.
		if( name == null || "".equals( name ) ){
			return null;
		}
		final String finalName = name + usedSuffix;
		File dir = new File( SystemFolder.getSavegameFolder( null ) );
		// The filter accepts only the exact file name, so at most one file matches.
		File[] files = dir.listFiles(new FilenameFilter(){
			public boolean accept(File dir, String fileName) {
				return fileName.equals( finalName );
			}});
		
		File file = null;
		String profileName = null;
		for( int i=0; i<files.length; i++ ){
			file = files[i];
			profileName = file.getName();
			
			if( usedSuffix != null && profileName!= null ){
				// Strips the suffix in use, for example "Kermit.msmprof.bak" with ".msmprof.bak"
				// gives "Kermit".
				profileName = profileName.substring( 0, profileName.lastIndexOf( usedSuffix ) );	
			}
			if( profileName != null && profileName.equals( name ) ){
				// Loading calls setName, so a successful load also saves. When only the backup
				// loads and no main file exists, this writes a new main file.
				Profile p = loadProfile( file, profileName );
				if( p != null ){
					return p;
				}
			}
		}
		
		
		//Try looking for .bak profiles
		if( backupSuffix != null ){
			logger.warning( "Could not find profile \""+name+"\", trying with suffix \""+ backupSuffix +"\"" );
			// Passing null as the backup suffix limits the search to this one retry.
			return findProfile( name, backupSuffix, null );
		}else{
			logger.warning( "Could not find profile \""+name+"\"" );
			return null;
		}
	}

	private static Profile loadProfile( File file, String profileName ) {
		Profile found = null;
		try{
			// Any load error is logged and yields null, which lets findProfile go on to the
			// backup.
			found = (Profile) BinaryImporter.getInstance().load( file );
			if( found != null ){
				found.setName( profileName );
			}
		}catch( Exception ex ){
			logger.severe( "Could not load profile \""+profileName+"\". Exception: " + ex );
			
		}
		return found;
	}


	
	public static void setCurrentProfile( GameSettings settings, String name ){
		// Only records the name; nothing is loaded or checked.
		settings.set( "currentProfile", name );
	}
	
	public static String getCurrentProfileName( GameSettings settings ){
		return getCurrentProfile( settings ).getName();
	}
	
	/**
	 * Last profile returned by getCurrentProfile. It is shared by every caller and reused while
	 * the setting names the same profile.
	 */
	private static Profile cacheProfile = null;
	
	public static Profile getCurrentProfile( GameSettings settings ){
		boolean needToGenerate = false;
		
		String profileName = settings.get ( "currentProfile", null);
		
		Profile profile = null;
		
		// A cache hit skips reading the disk.
		if( cacheProfile != null && profileName != null && profileName.equals( cacheProfile.getName() ) ){
			profile = cacheProfile;
		}else{
			profile = findProfile( profileName );
		}
		
		if( profile == null )
		{
			needToGenerate = true;
			
			File dir = new File( SystemFolder.getSavegameFolder( null ));
			
			// Fallback: takes the first file in the directory listing that ends with the main
			// suffix. Backup files end in ".bak" and are never picked here.
			File[] files = dir.listFiles(new FilenameFilter(){
				public boolean accept(File dir, String fileName) {
					return fileName.endsWith( suffix );
				}
			});		
			
			if( files != null && files.length > 0 )
			{
				File file = files[0];
				String name = file.getName();
				if( suffix != null && name != null ){
					name = name.substring( 0, name.lastIndexOf( suffix ) );	
				}
				if( name != null )
				{
					// The setting is pointed at the candidate before loading, then set again from
					// the loaded profile's name.
					setCurrentProfile( settings, name );
		
					profile = findProfile( name );
					if( profile != null )
					{
						setCurrentProfile( settings, profile.getName() );
						needToGenerate = false;
					}
				}
			}
		}
		
		//if the profile is not for demos and the current game is a demo -> new profile
		String nameSuffix = "";
		// A missing "version" setting counts as "Demo". Under a demo version, a profile already
		// marked for the full version is replaced by a new one named "KermitDemo".
		if( profile != null && ! profile.demoVersionProfile  && "Demo".equals( settings.get( "version", "Demo" ) ) ){
			needToGenerate = true;
			nameSuffix = "Demo";
		}
		
		
		
		if( needToGenerate )
		{
			profile = new Profile();
			// A new profile starts with an empty name, so forceSave is used to name and write it
			// without setName's rename checks.
			profile.forceSave( defaultName+nameSuffix );
			
			setCurrentProfile( settings, profile.getName() );
		}
		
		// Under a full version, a demo profile is promoted once and saved, so the demo check above
		// will then reject it.
		if( profile != null && profile.demoVersionProfile && ! "Demo".equals( settings.get( "version", "Demo" ) ) ){
			profile.demoVersionProfile = false;
			profile.save();
		}
		
		cacheProfile = profile;
		
		return profile;
	}
	
	public static String[] getAllProfiles(){
		File dir = new File( SystemFolder.getSavegameFolder( null ) );
		File[] files = dir.listFiles(new FilenameFilter(){
			public boolean accept(File dir, String fileName) {
				return fileName.endsWith( suffix );
			}});
		// Returns an empty array when there are no matching files or when the listing is null.
		// Example: "Ann.msmprof" yields "Ann".
		if( files != null && files.length > 0 ){
			String[] profiles = new String[files.length];
			for( int i=0; i<profiles.length; i++ ){
				profiles[i] = files[i].getName().substring( 0, files[i].getName().lastIndexOf( suffix ) );
			}
			
			return profiles;
		}else{
			return new String[0];
		}
	}
	
	
	public Difficulty getDifficulty(){
		// Falls back to Arcade when the field is null.
		if( difficulty == null ){
			difficulty = Difficulty.Arcade;
		}
		return difficulty;
	}
	
	public void setDifficulty( Difficulty difficulty ){
		this.difficulty = difficulty;

		save();
	}
	
	public Difficulty[] getAvailableDifficulties(){
		return Difficulty.values();
	}
	
	private ArrayList<ProfileData> datalist;
	
	public ProfileData getData(){
		return getData( difficulty );
	}
	
	/**
	 * Finds the entry for the requested difficulty and its partner (Arcade and Simulation pair
	 * with each other; any other difficulty pairs with Arcade). If several entries share a
	 * difficulty, the last one wins. A missing entry is created and added to the list but not
	 * saved. Example: asking for Arcade when only Simulation exists with a configured joystick
	 * creates an Arcade entry holding a clone of that joystick setup.
	 */
	public ProfileData getData( Difficulty difficulty ){
		ProfileData result = null;
		ProfileData other  = null;
		Difficulty otherDiff = Difficulty.Arcade;
		
		if( difficulty == Difficulty.Simulation ){
			otherDiff = Difficulty.Arcade;
		}
		if( difficulty == Difficulty.Arcade ){
			otherDiff = Difficulty.Simulation;
		}
		for( ProfileData data : datalist ){
			if( data.getDifficulty() == difficulty ){
				result = data;
			}else{
				if( data.getDifficulty() == otherDiff ) {
					other = data;
				}
			}
		}
		
		if( result == null ){
			result = new ProfileData();
			result.setDifficulty( difficulty );
			datalist.add( result );
		}
		
		// copy a configured joystick setup from the other difficulty
		if( other != null && ( !result.getInputData().getJoystickData().isConfigured()) && other.getInputData().getJoystickData().isConfigured() ){
			try {
				result.getInputData().setJoystickData( ( JoystickData ) other.getInputData().getJoystickData().clone() );
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public float getCompletionPercentage( Difficulty difficulty ){
		ProfileData data = getData( difficulty );
		return data.getPercentageDone();
	}
	
	public String toString(){
		String result = "";
		result += getName() + "\n";
		result += getData();
		return result;
	}
	
	public void reset(){
		// Calling getData for every difficulty also creates any missing entries before they are
		// reset; one save follows.
		Difficulty[] values = Difficulty.values();
		for( Difficulty value : values ){
			getData( value ).reset();
		}
		
		save();
	}

	public Class getClassTag() {
		return getClass();
	}

	private int version = 1;
	
	public void read( JMEImporter importer ) throws IOException {
		InputCapsule cin = importer.getCapsule( this );

		// A missing version reads as 0 and triggers the IOException in the default case.
		int formatVersion = cin.readInt( "version", 0 );
		if ( formatVersion != version ) {
			logger.warning( "Loading a different version of " + getClassTag() + ". Version on file: " + formatVersion + " current version: " + version );
		}

		read( formatVersion, cin );
	}

	private void read( int formatVersion, InputCapsule cin ) throws IOException {
		switch ( formatVersion ) {
		case 1:
			// Difficulty.valueOf throws IllegalArgumentException for a stored name that is not a
			// constant.
			difficulty = Difficulty.valueOf( cin.readString( "difficulty", Difficulty.Arcade.name() ) );
			
			// Comes back null when write skipped a null list.
			datalist = ( ArrayList<ProfileData> ) cin.readSavableArrayList( "datalist", null );
			
			// The stored name may differ from the file name; loadProfile then applies the file
			// name through setName.
			name = cin.readString( "name", defaultName );
			demoVersionProfile = cin.readBoolean( "demoVersionProfile", true );
		break;

		default:
			throw new IOException( "Do not know how to load version " + formatVersion + " of " + getClassTag() );
		}

	}
	
	private static final String backupSuffix = ".bak"; 
		
	public void write( JMEExporter exporter ) throws IOException {
		OutputCapsule cin = exporter.getCapsule( this );

		cin.write( version, "version", 0 );
		
		cin.write( getName(), "name", defaultName );
		// The difficulty is stored by constant name, so renaming an enum constant breaks reading
		// older files.
		cin.write( difficulty.name(), "difficulty", Difficulty.Arcade.name() );
		
		// A null list is not written at all.
		if( datalist != null ){
			cin.writeSavableArrayList( datalist, "datalist", null );
		}
		
		cin.write( demoVersionProfile, "demoVersionProfile", true );
	}
}
