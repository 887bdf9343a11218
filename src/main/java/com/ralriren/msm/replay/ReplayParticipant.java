package com.ralriren.msm.replay;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;
import com.ralriren.msm.states.game.BikeResult;
import com.ralriren.replay.nioreplay.NioReplay;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Class describing one participant in a game/replay.
 *
 */
public class ReplayParticipant implements Savable
{
	/** The special ability this participant used */
	protected String specialAbility;
	/** The ranking of the player in the game */
	protected BikeResult bikeResult;
	/** The replay data from playing the game */
	protected NioReplay replayData;
	
	/**
	 * Constructor for filling out all stats needed for a participant.
	 * @param specialAbility The special ability this participant used
	 * @param bikeResult The ranking of the player in the game
	 * @param replayData The replay data from playing the game
	 */
	public ReplayParticipant(String specialAbility, BikeResult bikeResult, NioReplay replayData)
	{
		// Holds what was recorded for one bike: its ability name, result and replay data.
		super();
		this.specialAbility = specialAbility;
		this.bikeResult = bikeResult;
		this.replayData = replayData;
	}
	
	/**
	 * Default constructor for streamed/reflective loading.
	 */
	public ReplayParticipant()
	{
		// Do nothing
	}
	
	/* (non-Javadoc)
	 * @see com.jme.util.export.Savable#getClassTag()
	 */
	public Class getClassTag()
	{
		// The runtime class is returned, so a subclass is tagged as itself and recreated through
		// its no-argument constructor when loading.
		return this.getClass();
	}

	/**
	 * The version of this object, stored and checked when reading from file. 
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
		// A mismatch is only logged. The stored version still picks the layout, and unknown
		// versions throw in read(int, capsule).
		if (tempVersion != version)
			Logger.getLogger(getClassTag().getName()).warning("Loading a different version of " + getClassTag() + ". Version on file: " + tempVersion + " current version: " + version);
		
		this.read(tempVersion, capsule);
	}
	
	/**
	 * The loading method that must be overridden by derived classes if these add more data to the object that needs to be read, in which case they
	 * have to call this method as the base class version when they have read this version's data.  
	 * @param tempVersion The version of this object, stored and checked when reading from file. 
	 * @param capsule The capsule used to read the object.
	 * @throws IOException If reading was not succesful.
	 */
	protected void read(int tempVersion, InputCapsule capsule) throws IOException
	{
		// The field names here must match those used in write.
		switch (tempVersion)
		{
			case 1:
				// Read basic participant data
				specialAbility = capsule.readString("specialAbility", null);
				// These casts throw ClassCastException if the file holds another type under that
				// name; a missing entry gives null.
				bikeResult = (BikeResult)capsule.readSavable("bikeResult", null); 
				replayData = (NioReplay)capsule.readSavable("replayData", null);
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
		
		// The version is written first so reading can choose the matching layout.
		capsule.write(version, "version", 1);

		capsule.write(specialAbility, "specialAbility", null);
		capsule.write(bikeResult, "bikeResult", null);
		// The replay data is written as a Savable nested in this participant's record.
		capsule.write(replayData, "replayData", null);
	}

	/**
	 * @return the specialAbility
	 */
	public String getSpecialAbility()
	{
		return specialAbility;
	}

	/**
	 * @param specialAbility the specialAbility to set
	 */
	public void setSpecialAbility(String specialAbility)
	{
		this.specialAbility = specialAbility;
	}

	/**
	 * @return the bikeResult
	 */
	public BikeResult getBikeResult()
	{
		return bikeResult;
	}

	/**
	 * @param bikeResult the bikeResult to set
	 */
	public void setBikeResult(BikeResult bikeResult)
	{
		this.bikeResult = bikeResult;
	}

	/**
	 * @return the replayData
	 */
	public NioReplay getReplayData()
	{
		return replayData;
	}

	/**
	 * @param replayData the replayData to set
	 */
	public void setReplayData(NioReplay replayData)
	{
		this.replayData = replayData;
	}

}
