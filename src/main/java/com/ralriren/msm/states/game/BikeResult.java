package com.ralriren.msm.states.game;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;
import com.ralriren.msm.gameobjects.BikeGameObject;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.rewards.CollectedReward;
import com.ralriren.msm.utils.TimeFunctions;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * The result of one bike in one race: when it passed the start and the finish line (race time in
 * seconds), how often it crashed, whether it set a personal best (and by how much) and the rewards
 * it collected. Replays store it; the live bike is not stored, so a result read back from a file has
 * no bike and no profile.
 */
public class BikeResult implements Savable, Serializable, Comparable<BikeResult>
{
	private static final long serialVersionUID = 1L;

	/** Finished bikes first, by ascending finish time; bikes still racing after them. */
	public static final Comparator<BikeResult> finishOrderComparator = new FinishOrderComparator();

	private transient BikeGameObject bike;
	private String name;
	private float passedStartlineAtTime;
	private float passedFinishlineAtTime;
	private boolean finishedRace;
	private int numberOfCrashes;
	private boolean personalBest;
	private float shavedTime;
	private ArrayList<CollectedReward> improvedRewards = new ArrayList<CollectedReward>();
	private ArrayList<CollectedReward> notImprovedRewards = new ArrayList<CollectedReward>();

	private int version = 1;

	/** For loading from a file. */
	public BikeResult()
	{
	}

	public BikeResult(BikeGameObject bike)
	{
		this.bike = bike;
		this.name = bike.getName();
	}

	/** Clears the times, crashes, record and rewards; keeps the bike. */
	public void reset()
	{
		passedStartlineAtTime = 0;
		passedFinishlineAtTime = 0;
		finishedRace = false;
		numberOfCrashes = 0;
		personalBest = false;
		shavedTime = 0;
		improvedRewards = new ArrayList<CollectedReward>();
		notImprovedRewards = new ArrayList<CollectedReward>();
	}

	/** @return true if this is the result of the bike (game object) with the given name */
	public boolean is(String bikeName)
	{
		return name != null && name.equals(bikeName);
	}

	public BikeGameObject getBike()
	{
		return bike;
	}

	/** @return the profile of the bike's rider, null for computer and replay bikes */
	public Profile getProfile()
	{
		return bike != null ? bike.getProfile() : null;
	}

	public boolean hasFinishedRace()
	{
		return finishedRace;
	}

	public float getPassedFinishlineAtTime()
	{
		return passedFinishlineAtTime;
	}

	/** Sets the finish time, which marks the race as finished. */
	public void setPassedFinishlineAtTime(float time)
	{
		passedFinishlineAtTime = time;
		finishedRace = true;
	}

	public float getPassedStartlineAtTime()
	{
		return passedStartlineAtTime;
	}

	public void setPassedStartlineAtTime(float time)
	{
		passedStartlineAtTime = time;
	}

	public int getNumberOfCrashes()
	{
		return numberOfCrashes;
	}

	public void incNumberOfCrashes()
	{
		numberOfCrashes++;
	}

	public boolean isPersonalBest()
	{
		return personalBest;
	}

	public void setPersonalBest(boolean personalBest)
	{
		this.personalBest = personalBest;
	}

	/** @return the seconds taken off the old personal best */
	public float getShavedTime()
	{
		return shavedTime;
	}

	public void setShavedTime(float shavedTime)
	{
		this.shavedTime = shavedTime;
	}

	public void setCollectedRewards(ArrayList<CollectedReward> improved, ArrayList<CollectedReward> notImproved)
	{
		improvedRewards = improved != null ? improved : new ArrayList<CollectedReward>();
		notImprovedRewards = notImproved != null ? notImproved : new ArrayList<CollectedReward>();
	}

	public ArrayList<CollectedReward> getImprovedRewards()
	{
		return improvedRewards;
	}

	public ArrayList<CollectedReward> getNotImprovedRewards()
	{
		return notImprovedRewards;
	}

	public int compareTo(BikeResult other)
	{
		return finishOrderComparator.compare(this, other);
	}

	private static class FinishOrderComparator implements Comparator<BikeResult>, Serializable
	{
		private static final long serialVersionUID = 1L;

		public int compare(BikeResult a, BikeResult b)
		{
			if (a.finishedRace != b.finishedRace)
			{
				return a.finishedRace ? -1 : 1;
			}
			return a.finishedRace ? Float.compare(a.passedFinishlineAtTime, b.passedFinishlineAtTime) : 0;
		}
	}

	@Override
	public String toString()
	{
		return "Bike: " + name + "\n"
				+ "Start line: " + TimeFunctions.getSecHundreths(passedStartlineAtTime) + "\n"
				+ "Finish line: " + (finishedRace ? TimeFunctions.getMinSecHundredths(passedFinishlineAtTime) : "-") + "\n"
				+ "Crashes: " + numberOfCrashes + "\n"
				+ (personalBest ? "Personal best by " + TimeFunctions.getSecHundreths(shavedTime) + "\n" : "");
	}

	public Class getClassTag()
	{
		return this.getClass();
	}

	@SuppressWarnings("unchecked")
	public void read(JMEImporter im) throws IOException
	{
		InputCapsule ic = im.getCapsule(this);
		int fileVersion = ic.readInt("version", 0);
		switch (fileVersion)
		{
			case 1:
				name = ic.readString("name", null);
				passedStartlineAtTime = ic.readFloat("passedStartlineAtTime", 0f);
				passedFinishlineAtTime = ic.readFloat("passedFinishlineAtTime", 0f);
				finishedRace = ic.readBoolean("finishedRace", false);
				numberOfCrashes = ic.readInt("numberOfCrashes", 0);
				personalBest = ic.readBoolean("personalBest", false);
				shavedTime = ic.readFloat("shavedTime", 0f);
				setCollectedRewards(ic.readSavableArrayList("improvedRewards", null),
						ic.readSavableArrayList("notImprovedRewards", null));
				break;
			default:
				throw new IOException("Do not know how to load version " + fileVersion + " of " + getClassTag());
		}
	}

	public void write(JMEExporter ex) throws IOException
	{
		OutputCapsule oc = ex.getCapsule(this);
		oc.write(version, "version", 0);
		oc.write(name, "name", null);
		oc.write(passedStartlineAtTime, "passedStartlineAtTime", 0f);
		oc.write(passedFinishlineAtTime, "passedFinishlineAtTime", 0f);
		oc.write(finishedRace, "finishedRace", false);
		oc.write(numberOfCrashes, "numberOfCrashes", 0);
		oc.write(personalBest, "personalBest", false);
		oc.write(shavedTime, "shavedTime", 0f);
		oc.writeSavableArrayList(improvedRewards, "improvedRewards", null);
		oc.writeSavableArrayList(notImprovedRewards, "notImprovedRewards", null);
	}
}
