/*
 * A mutable record of one race: which division and track it was on, start and finish times,
 * whether it finished, its place and its crash count. ProfileData keeps these in a list via
 * addRaceData. No setter validates its input, and every field stays 0 or false until set.
 */
package com.obrato.xbike.profile;

import java.io.Serializable;

public class RaceData implements Serializable{
	private static final long serialVersionUID = -5399324902052274578L;
	
	
	private int divisionIndex;
	private int trackIndex;
	
	/**
	 * Start and finish times are stored separately; nothing here computes their difference.
	 */
	private float passedStartlineAtTime;
	private float passedFinishlineAtTime;
	/**
	 * finishedRace and finishingPlace are independent; neither setter checks the other.
	 */
	private boolean finishedRace;
	private int finishingPlace;
	private int numberOfCrashes;
	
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
}
