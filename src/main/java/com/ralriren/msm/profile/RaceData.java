/*
 * Stores one race's result for a player profile and persists it through the jME Savable capsule
 * mechanism: division and track indices, start and finish times, whether the race was finished,
 * place, crash count and time of race. saveReplay attaches a replay by weak reference only. When
 * write runs and that replay is still reachable, the replay goes to its own file in the replay
 * folder, and only its base filename is stored in the capsule. loadReplay later rebuilds the path
 * from that name and imports the replay. read dispatches on the stored version number and accepts
 * only version 1.
 */
package com.ralriren.msm.profile;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;
import com.jme.util.export.binary.BinaryExporter;
import com.jme.util.export.binary.BinaryImporter;
import com.ralriren.msm.replay.ReplayMetaData;
import com.ralriren.msm.utils.TimeFunctions;
import com.ralriren.utils.folders.SystemFolder;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Class holding race specific profile data. This includes success and failure data, as well as
 * a reference to a replay of the race.
 * 
 */
public class RaceData implements Savable {

	private int divisionIndex;
	private int trackIndex;

	private float passedStartlineAtTime;
	private float passedFinishlineAtTime;
	private boolean finishedRace;
	private int finishingPlace;
	private int numberOfCrashes;
	private String replayFilename;
	private Date timeOfRace;
	/**
	 * Weak, so holding race data does not keep a replay alive. If the replay is collected before
	 * write, no replay file is written and replayFilename keeps whatever value it had.
	 */
	private WeakReference<ReplayMetaData> replayData;

	public RaceData() {

	}

	/**
	 * Load the replay from disk. (The race data only keeps a filename-reference)
	 */
	public ReplayMetaData loadReplay() throws IOException {
		// Null when no replay was ever written for this race, so callers get null back and must
		// handle it.
		if (replayFilename == null) {
			return null;
		} else {
			File replayFolder = new File(SystemFolder.getReplayFolder(null));
			// The stored name carries no extension, so the same suffix used in saveReplay is
			// appended here.
			File fileToLoad = new File(replayFolder, replayFilename + ".msmreplay");
			return (ReplayMetaData) BinaryImporter.getInstance().load(fileToLoad);
		}
	}

	/**
	 * Mark the raceData to point at the specified replay. The replay is written to a file on
	 * the disk when this race data is written.
	 */
	public void saveReplay(ReplayMetaData replay) throws IOException {
		saveReplay(replay, false);
	}

	public void saveReplay(ReplayMetaData replay, boolean saveToFile) throws IOException {
		replayData = new WeakReference<ReplayMetaData>(replay);

		// Without saveToFile the replay is only remembered, and the file is written later from
		// write.
		if (!saveToFile)
			return;

		File replayFolder = new File(SystemFolder.getReplayFolder(null));
		File fileToSave = null;

		// The race time doubles as the replay file name, so it is fixed here if still unset and
		// reused by later saves, which replace the same file.
		if (timeOfRace == null) {
			timeOfRace = new Date();
		}
		// Colons and spaces from Date.toString become hyphens so the text can serve as a file
		// name.
		String timeNowString = timeOfRace.toString().replace(':', '-').replace(' ', '-');
		fileToSave = new File(replayFolder, timeNowString + ".msmreplay");
		if (fileToSave.exists()) {
			fileToSave.delete();
		}
		BinaryExporter.getInstance().save(replay, fileToSave);
		// Assigned only after the export returns, so a failed save leaves the previous name in
		// place.
		replayFilename = timeNowString;

	}

	public float getPassedStartlineAtTime() {
		return passedStartlineAtTime;
	}

	public void setPassedStartlineAtTime(float passedStartlineAtTime) {
		this.passedStartlineAtTime = passedStartlineAtTime;
	}

	public float getPassedFinishlineAtTime() {
		return passedFinishlineAtTime;
	}

	public void setPassedFinishlineAtTime(float passedFinishlineAtTime) {
		this.passedFinishlineAtTime = passedFinishlineAtTime;
	}

	public boolean isFinishedRace() {
		return finishedRace;
	}

	public void setFinishedRace(boolean finishedRace) {
		this.finishedRace = finishedRace;
	}

	public int getFinishingPlace() {
		return finishingPlace;
	}

	public void setFinishingPlace(int finishingPlace) {
		this.finishingPlace = finishingPlace;
	}

	public int getNumberOfCrashes() {
		return numberOfCrashes;
	}

	public void setNumberOfCrashes(int numberOfCrashes) {
		this.numberOfCrashes = numberOfCrashes;
	}

	public int getDivisionIndex() {
		return divisionIndex;
	}

	public void setDivisionIndex(int divisionIndex) {
		this.divisionIndex = divisionIndex;
	}

	public int getTrackIndex() {
		return trackIndex;
	}

	public void setTrackIndex(int trackIndex) {
		this.trackIndex = trackIndex;
	}

	@Override
	public Class getClassTag() {
		return this.getClass();
	}

	private int version = 1;
	private static final Logger logger = Logger.getLogger(RaceData.class.getCanonicalName());

	@Override
	public void read(JMEImporter im) throws IOException {
		InputCapsule ic = im.getCapsule(this);
		// A record without a version entry reads as 0, which falls to the default branch and
		// throws IOException.
		int fileVersion = ic.readInt("version", 0);
		if (fileVersion != version)
			logger.warning("Loading a different version of " + getClassTag() + ". Version on file: " + fileVersion + " current version: "
					+ version);
		read(fileVersion, ic);
	}

	private void read(int fileVersion, InputCapsule ic) throws IOException {
		switch (fileVersion) {
		case 1:
			divisionIndex = ic.readInt("divisionIndex", 0);
			trackIndex = ic.readInt("trackIndex", 0);
			passedStartlineAtTime = ic.readFloat("passedStartlineAtTime", 0f);
			passedFinishlineAtTime = ic.readFloat("passedFinishlineAtTime", 0f);
			finishedRace = ic.readBoolean("finishedRace", false);
			finishingPlace = ic.readInt("finishingPlace", 0);
			numberOfCrashes = ic.readInt("numberOfCrashes", 0);
			replayFilename = ic.readString("replayFilename", null);

			// Zero or a negative value means no time was stored and leaves timeOfRace null.
			long timeLong = ic.readLong("timeOfRace", 0);
			if (timeLong > 0) {
				timeOfRace = new Date(timeLong);
			} else
				timeOfRace = null;
			break;
		default:
			throw new IOException("Do not know how to load version " + fileVersion + " of " + getClassTag());
		}
	}

	@Override
	public void write(JMEExporter ex) throws IOException {
		// The replay file is written first so that the replayFilename written below already names
		// it.
		if (replayData != null) {
			ReplayMetaData replay = replayData.get();
			if (replay != null) {
				saveReplay(replay, true);
			}
		}

		OutputCapsule oc = ex.getCapsule(this);
		oc.write(version, "version", 0);
		oc.write(divisionIndex, "divisionIndex", 0);
		oc.write(trackIndex, "trackIndex", 0);
		oc.write(passedStartlineAtTime, "passedStartlineAtTime", 0f);
		oc.write(passedFinishlineAtTime, "passedFinishlineAtTime", 0f);
		oc.write(finishedRace, "finishedRace", false);
		oc.write(finishingPlace, "finishingPlace", Integer.MAX_VALUE);
		oc.write(numberOfCrashes, "numberOfCrashes", 0);
		oc.write(replayFilename, "replayFilename", null);
		// Fills in the current time when none is set, so a saved record always carries a timestamp
		// and this object itself is changed by writing.
		if (timeOfRace == null) {
			timeOfRace = new Date();
		}
		oc.write(timeOfRace.getTime(), "timeOfRace", 0);
	}

	@Override
	public String toString() {
		return "Racetime: " + TimeFunctions.getSecHundreths(passedFinishlineAtTime) + " Crashes: " + numberOfCrashes + " When: " + timeOfRace;
	}

	public void setTimeOfRace(Date timeOfRace) {
		this.timeOfRace = timeOfRace;
	}

	public Date getTimeOfRace() {
		return timeOfRace;
	}
}
