/*
 * Keeps a player's best star count per named reward, plus the highest star total earned in any
 * single race, and saves both through jME capsules. Rewards live in an unsorted list that is
 * searched linearly by identifier. setNumberOfStars creates an entry on first use and only ever
 * raises its count. The nested Reward type is the saved element of that list. The fixed array of
 * available identifiers is neither saved nor used by the lookups.
 */
package com.ralriren.msm.profile;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.logging.Logger;

public class RewardData implements Serializable, Savable {

	private static final long serialVersionUID = -4534053450897417640L;
	private static final Logger logger = Logger.getLogger(RewardData.class.getCanonicalName());

	private ArrayList<Reward> rewards;
	private int mostStarsInOneRace = 0;

	private String[] availableRewardIdentifiers = new String[] { "Backflip", "Double Backflip", "Frontflip", "Big Air", "Wheelie", "Stoppie" };

	public RewardData() {
		rewards = new ArrayList<Reward>();
	}

	/**
	 * Unknown identifiers yield 0 without creating an entry.
	 */
	public int getNumberOfStars(String rewardIdentifier) {
		Reward reward = findReward(rewardIdentifier);
		if (reward != null)
			return reward.getNumberOfStars();

		return 0;
	}

	/**
	 * Make note of the number of earned stars for the particular reward. If the
	 * earned number of stars is higher than the previous best, note it.
	 * 
	 * @param rewardIdentifier
	 * @param numberOfStars
	 * @return The number of stars that was earned previously, 0 if none earned
	 *         previously
	 */
	public int setNumberOfStars(String rewardIdentifier, int numberOfStars) {
		// Example: with 2 stored, a call with 3 stores 3 and returns 2, while a call with 1 keeps
		// 2 and still returns 2. A first call creates the entry even when numberOfStars is 0 or
		// negative, and returns 0.
		int previousStars = 0;
		Reward r = findReward(rewardIdentifier);

		if (r != null) {
			previousStars = r.getNumberOfStars();
		} else {
			r = new Reward(rewardIdentifier);
			rewards.add(r);
		}

		if (numberOfStars > previousStars) {
			r.setNumberOfStars(numberOfStars);
		}
		return previousStars;
	}

	public void reset() {
		rewards.clear();
		mostStarsInOneRace = 0;
	}

	/**
	 * Linear scan comparing identifiers with equals that returns the first match or null, so
	 * setNumberOfStars never adds a second entry for an identifier.
	 */
	private Reward findReward(String rewardIdentifier) {
		Reward r = null;

		for (int i = 0; i < rewards.size(); i++) {
			if (rewards.get(i).getRewardIdentifier().equals(rewardIdentifier)) {
				r = rewards.get(i);
				break;
			}
		}

		return r;
	}

	public String[] getAvailableRewardsIdentifiers() {
		return availableRewardIdentifiers;
	}

	/**
	 * One saved list entry holding an identifier and its best star count; the no-argument
	 * constructor lets the importer re-create it.
	 */
	public static class Reward implements Serializable, Savable {
		private static final long serialVersionUID = -9054231316742222790L;

		private String rewardIdentifier;
		private int numberOfStars = 0;

		public Reward() {
		}

		public Reward(String rewardIdentifier) {
			this.rewardIdentifier = rewardIdentifier;
		}

		public int getNumberOfStars() {
			return numberOfStars;
		}

		public void setNumberOfStars(int numberOfStars) {
			this.numberOfStars = numberOfStars;
		}

		public String getRewardIdentifier() {
			return rewardIdentifier;
		}

		public Class getClassTag() {
			return this.getClass();
		}

		private int version = 1;

		public void read(JMEImporter im) throws IOException {
			InputCapsule ic = im.getCapsule(this);
			int fileVersion = ic.readInt("version", 0);
			if (fileVersion != version)
				logger.warning("Loading a different version of " + getClassTag() + ". Version on file: " + fileVersion + " current version: "
						+ version);
			read(fileVersion, ic);
		}

		private void read(int fileVersion, InputCapsule ic) throws IOException {
			switch (fileVersion) {
			case 1:
				// A missing identifier reads as the empty string, which is also the default write
				// uses.
				rewardIdentifier = ic.readString("rewardIdentifier", "");
				numberOfStars = ic.readInt("numberOfStars", 0);
				break;
			default:
				throw new IOException("Do not know how to load version " + fileVersion + " of " + getClassTag());
			}
		}

		public void write(JMEExporter ex) throws IOException {
			OutputCapsule oc = ex.getCapsule(this);
			oc.write(version, "version", 0);
			oc.write(rewardIdentifier, "rewardIdentifier", "");
			oc.write(numberOfStars, "numberOfStars", 0);
		}

	}

	public Class getClassTag() {
		return this.getClass();
	}

	private int version = 1;

	public void read(JMEImporter im) throws IOException {
		InputCapsule ic = im.getCapsule(this);
		int fileVersion = ic.readInt("version", 0);
		if (fileVersion != version)
			logger.warning("Loading a different version of " + getClassTag() + ". Version on file: " + fileVersion + " current version: " + version);
		read(fileVersion, ic);
	}

	private void read(int fileVersion, InputCapsule ic) throws IOException {
		switch (fileVersion) {
		case 1:
			// If the file holds no rewards entry, rewards is left null; write skips a null list.
			rewards = ic.readSavableArrayList("rewards", null);
			mostStarsInOneRace = ic.readInt("mostStars", 0);
			break;
		default:
			throw new IOException("Do not know how to load version " + fileVersion + " of " + getClassTag());
		}
	}

	public void write(JMEExporter ex) throws IOException {
		OutputCapsule oc = ex.getCapsule(this);
		oc.write(version, "version", 0);
		if (rewards != null)
			oc.writeSavableArrayList(rewards, "rewards", null);
		oc.write(mostStarsInOneRace, "mostStars", 0);
	}

	/**
	 * Returns the difference from the previous record and stores stars only when that difference
	 * is positive. Example: with a record of 4, stars 6 returns 2 and records 6, while stars 3
	 * returns -1 and leaves 4.
	 */
	public int checkAndRecordMostStars(int stars) {
		int diff = stars - mostStarsInOneRace;
		if (diff > 0) {
			mostStarsInOneRace = stars;
		}
		return diff;
	}

	public int getMostStarsInOneRace() {
		return mostStarsInOneRace;
	}

}
