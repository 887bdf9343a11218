package com.ralriren.msm.replay;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.states.game.BikeResult;
import com.ralriren.msm.track.Track1D;
import com.ralriren.replay.nioreplay.NioReplay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * A class containing a set of individual replays for each player/bike in a game.
 *
 */
public class ReplayMetaData implements Savable
{
	private static final Logger logger = Logger.getLogger(ReplayMetaData.class.getCanonicalName());
	/** The track the game was played on */
	private Track1D track;

	/** Race properties. */
	private Properties raceProperties;

	/**
	 * Null until the first participant is added or read from file; the methods below handle that.
	 */
	private ArrayList<ReplayParticipant> participants;
	/** Track hash respresenting a track. */
	private String trackHash;
	
	/**
	 * Constructor
	 * @param track The track the game was played on
	 * @param raceProperties Properties set as the race rules 
	 */
	public ReplayMetaData(Track1D track, Properties raceProperties)
	{
		this.track = track;
		this.raceProperties = raceProperties;
		// The hash is kept so a track loaded later by name can be checked against it.
		if (this.track != null)
			this.trackHash = track.getHash();
	}
	
	/**
	 * Default constructor for streamed/reflective loading.
	 */
	public ReplayMetaData()
	{
		// Do nothing
	}
	
	/**
	 * Add replay data for a participant in this game.
	 * @param specialAbility The special ability this participant used
	 * @param bikeResult The ranking of the player in the game
	 * @param replayData The replay data from playing the game
	 */
	public void addParticipant(String specialAbility, BikeResult bikeResult, NioReplay replayData)
	{
		if (participants == null)
			participants = new ArrayList<ReplayParticipant>();
		participants.add(new ReplayParticipant(specialAbility, bikeResult, replayData));
	}

	/**
	 * Get the replay participants that played this replay
	 * @return Array of participants
	 */
	public ReplayParticipant[] getParticipants()
	{
		if (participants == null)
			return new ReplayParticipant[0];
		
		// Returns a new array, so changes to it do not alter the participant list.
		return participants.toArray(new ReplayParticipant[0]);
	}
	
	/**
	 * Get the track the replay was recorded on.
	 * @return The track the replay was recorded on.
	 */
	public Track1D getTrack()
	{
		// When the race properties name a track, it is loaded again on every call and replaces any
		// track passed in. Only without a "track" property is the stored track returned.
		String trackName = getTrackName();
		if (trackName != null) {
			try {
				track = (Track1D)ResourceManager.getInstance().load("track", trackName, null);
			} catch (IOException e) {
				// On a load failure null is returned and the field keeps its earlier track.
				logger.severe("Could not load track \""+trackName+"\" due to "+e);
				return null;
			}
			// A differing hash is only logged; the loaded track is still returned.
			if (trackHash != null && !trackHash.equals(track.getHash()))
				logger.severe("Track hash is not the same, track name: "+trackName);
		}
		
		return track;
	}

	/**
	 * Gets the name of the track of this replay.
	 * @return String The name of said track.
	 */
	public String getTrackName()
	{
		String trackName = null;
		if (raceProperties != null)
			trackName = raceProperties.getProperty("track", null);
		return trackName;
	}

	/* (non-Javadoc)
	 * @see com.jme.util.export.Savable#getClassTag()
	 */
	public Class getClassTag()
	{
		return this.getClass();
	}

	/**
	 * The version of this object, stored and checked when reading from file.
	 * This is to make sure that the reader understands the version of the object found in the file. 
	 */
	private int version = 1;

	/* (non-Javadoc)
	 * @see com.jme.util.export.Savable#read(com.jme.util.export.JMEImporter)
	 */
	public void read(JMEImporter e) throws IOException
	{
		InputCapsule capsule = e.getCapsule(this);
		
		// A missing version field reads as 1.
		int tempVersion = capsule.readInt("version", 1);
		if (tempVersion != version)
			Logger.getLogger(getClassTag().getName()).warning("Loading a different version of " + getClassTag() + ". Version on file: " + tempVersion + " current version: " + version);
		
		// The stored version, not the current one, picks the layout, so subclasses can extend the
		// reading.
		this.read(tempVersion, capsule);
	}
	
	/**
	 * The loading method that must be overridden by derived classes if these add more data to the object that needs to be read, in which case they
	 * have to call this method as the base class version when they have read this version's data.  
	 */
	protected void read(int tempVersion, InputCapsule capsule) throws IOException
	{
		switch (tempVersion)
		{
			case 1:
				// Read basic game data
				participants = capsule.readSavableArrayList("participants", null);
				// Properties are stored as rows of key and value, and rebuilt into a new
				// Properties object on reading.
				String[][] propertyArray = capsule.readStringArray2D("propertyArray", (String[][])null);
				if (propertyArray != null)
				{
					raceProperties = new Properties();
					for (int i=0; i<propertyArray.length; i++)
						raceProperties.setProperty(propertyArray[i][0], propertyArray[i][1]);
				}
				trackHash = capsule.readString("trackHash", null);
				break;
			default:
				throw new IOException("Do not know how to load version " + tempVersion + " of " + getClassTag());
		}
	}

	/* (non-Javadoc)
	 * @see com.jme.util.export.Savable#write(com.jme.util.export.JMEExporter)
	 */
	public void write(JMEExporter e) throws IOException
	{
		OutputCapsule capsule = e.getCapsule(this);
		
		// The version is written first so that reading can choose the matching layout.
		capsule.write(version, "version", 1);

		capsule.writeSavableArrayList(participants, "participants", null);
		String[][] propertyArray = null;
		if (raceProperties != null)
		{
			Set keys = raceProperties.keySet();
			// The array is sized for all keys, but only String keys are copied into it.
			propertyArray =  new String[keys.size()][2];
			int i=0;
			for (Object object : keys)
			{
				if (object instanceof String)
				{
					propertyArray[i][0] = (String)object;
					propertyArray[i][1] = raceProperties.getProperty((String)object);
					i++;
				}
			}
		}
		// Null when no properties were set; reading it back then leaves raceProperties untouched.
		capsule.write(propertyArray, "propertyArray", (String[][])null);
		capsule.write(trackHash, "trackHash", null);
	}

	/**
	 * @param track the track to set
	 */
	public void setTrack(Track1D track)
	{
		this.track = track;
		// Setting a null track keeps the previous hash.
		if (this.track != null)
			this.trackHash = track.getHash();
	}

	/**
	 * @return the raceProperties
	 */
	public Properties getRaceProperties()
	{
		return raceProperties;
	}

	/**
	 * @param raceProperties the raceProperties to set
	 */
	public void setRaceProperties(Properties raceProperties)
	{
		// This also decides which track getTrack loads, through the "track" property.
		this.raceProperties = raceProperties;
	}

	
	/**
	 * @return the trackHash
	 */
	public String getTrackHash()
	{
		return trackHash;
	}
}
