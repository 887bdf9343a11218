/*
 * Bundles a recorded opponent run with the name and hash of the track it was driven on, so it can
 * be saved through jME capsules and later replayed as an AI opponent. The accessors for race time,
 * collected rewards, bike result, replay data and special ability all forward to the wrapped
 * ReplayParticipant, so each needs it to be non-null.
 */
package com.ralriren.msm.replay;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;
import com.ralriren.msm.rewards.CollectedReward;
import com.ralriren.msm.states.game.BikeResult;
import com.ralriren.msm.track.Track1D;
import com.ralriren.replay.nioreplay.NioReplay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

public class ReplayAI implements Savable {

	private String trackName;
	private String trackHash;
	private ReplayParticipant opponentReplay;

	public ReplayAI() {
	}

	/**
	 * Name and hash are copied from the track at construction, so later changes to the track are
	 * not reflected.
	 */
	public ReplayAI(Track1D track, ReplayParticipant participantToSave) {
		this(track.getName(), track.getHash(), participantToSave);
	}

	public ReplayAI(String trackName, String trackHash, ReplayParticipant opponentReplay) {
		this.trackName = trackName;
		this.trackHash = trackHash;
		this.opponentReplay = opponentReplay;
	}

	public float getRaceTime() {
		return getOpponentReplay().getBikeResult().getPassedFinishlineAtTime();
	}

	public ArrayList<CollectedReward> getCollectedRewards() {
		return getOpponentReplay().getBikeResult().getImprovedRewards();
	}

	public Class getClassTag() {
		return this.getClass();
	}

	private int version = 1;

	public void read(JMEImporter im) throws IOException {
		InputCapsule ic = im.getCapsule(this);
		// Unlike the profile records, a missing version entry defaults to 1 here, so the record
		// loads as the current format.
		int fileVersion = ic.readInt("version", 1);
		if (fileVersion != version)
			Logger.getLogger(getClassTag().getName()).warning("Loading a different version of " + getClassTag() + ". Version on file: " + fileVersion + " current version: "
					+ version);
		read(fileVersion, ic);
	}

	/**
	 * Protected so a subclass can extend the version dispatch; any version other than 1 throws
	 * IOException.
	 */
	protected void read(int fileVersion, InputCapsule ic) throws IOException {
		switch (fileVersion) {
		case 1:
			trackName = ic.readString("trackName", null);
			trackHash = ic.readString("trackHash", null);
			// The participant is restored as a nested Savable and cast; a missing entry yields
			// null.
			opponentReplay = (ReplayParticipant) ic.readSavable("opponentReplay", null);
			break;
		default:
			throw new IOException("Do not know how to load version " + fileVersion + " of " + getClassTag());
		}
	}

	public void write(JMEExporter ex) throws IOException {
		OutputCapsule oc = ex.getCapsule(this);
		oc.write(version, "version", 1);
		oc.write(trackName, "trackName", null);
		oc.write(trackHash, "trackHash", null);
		oc.write(opponentReplay, "opponentReplay", null);
	}

	public String getTrackName() {
		return trackName;
	}

	public String getTrackHash() {
		return trackHash;
	}

	public ReplayParticipant getOpponentReplay() {
		return opponentReplay;
	}

	public BikeResult getBikeResult() {
		return opponentReplay.getBikeResult();
	}

	public NioReplay getReplayData() {
		return opponentReplay.getReplayData();
	}

	public String getSpecialAbility() {
		return opponentReplay.getSpecialAbility();
	}
	
}
