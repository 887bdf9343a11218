/*
 * Serializable record of one race for AI use: track and profile identity, mode, timing, crash
 * count, creation time, and two raw sample lists for the countdown and the race itself. toString
 * dumps every field and every sample, one line per sample, with values separated by semicolons.
 */
package com.ralriren.msm.replay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class AIRecordData implements Serializable{
	private static final long serialVersionUID = 606380226495599510L;
	public String trackName;
	public String profileName;
	public String mode;
	public long trackHash;
	public float trackLength;
	public float passedStartlineAt;
	public float passedFinishlineAt;
	public int numberOfCrashes;
	
	public Date timeStamp;

	/**
	 * Raw lists; toString casts each element to double[], so any other element type makes it throw
	 * ClassCastException.
	 */
	public ArrayList countdownData = new ArrayList(30);
	public ArrayList raceData = new ArrayList(100);

	public AIRecordData() {
		timeStamp = new Date();
	}

	@Override
	public String toString() {
		String res = "";

		res += "trackName: " + trackName + "\n";
		res += "profileName: " + profileName + "\n";
		res += "mode: " + mode + "\n";
		res += "trackHash: " + trackHash + "\n";
		res += "trackLength: " + trackLength + "\n";
		res += "passedStartlineAt: " + passedStartlineAt + "\n";
		res += "passedFinishlineAt: " + passedFinishlineAt + "\n";
		res += "numberOfCrashes: " + numberOfCrashes + "\n";
		res += "timeStamp: " + timeStamp + "\n";


		res += "CountdownData: elements: " + countdownData.size() + "\n";

		Iterator itr = countdownData.iterator();
		while (itr.hasNext()) {
			double[] arr = (double[]) itr.next();
			for (double d : arr) {
				res += d + ";";
			}
			res += "\n";
		}

		res += "raceData: elements: " + raceData.size() + "\n";
		itr = raceData.iterator();
		while (itr.hasNext()) {
			double[] arr = (double[]) itr.next();
			for (double d : arr) {
				res += d + ";";
			}
			res += "\n";
		}
		return res;
	}
	
	/**
	 * Drops the spare capacity left over from the initial sizes of 30 and 100.
	 */
	public void trim(){
		countdownData.trimToSize();
		raceData.trimToSize();
	}
}
