/*
 * Tracks a player's progress through numbered divisions, each holding numbered tracks with
 * unlocked and accomplished flags. The structure is built from a DivisionDescriptor loaded through
 * ResourceManager the first time getCurrentDivision runs. getDivisions and getTracks return
 * index-sorted copies. The current division and track are found by scanning down from the highest
 * index, and the pick is marked unlocked. The cheatAllUnlocked flag overrides every unlocked
 * check.
 */
package com.obrato.xbike.profile;

import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.loaders.ResourceManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class contains information of the current progression of the user.
 * The progression is a container of divisions and tracks.
 * */
public class ProgressData implements Serializable {
	private static final long serialVersionUID = 9206193439259319063L;
	
	private ArrayList<Division> divisions; //One division is a collection of tracks
	
	/**
	 * Set to true, which makes every Division.isUnlocked and Track.isUnlocked return true
	 * regardless of the stored flags.
	 */
	static final boolean cheatAllUnlocked = true;

	/**
	 * Ordered by index through compareTo; the tracks list keeps insertion order and is sorted only
	 * in copies.
	 */
	public class Division implements Serializable, Comparable<Division>{
		private static final long serialVersionUID = 711057013720058242L;
		private int index;
		private boolean unlocked = false;
		private boolean accomplished = false;

		private ArrayList<Track> tracks = new ArrayList<ProgressData.Division.Track>();
		
		/**
		 * A non-static inner class: each Track is bound to the Division that created it
		 * (division.new Track) and reads that division's state in isUnlocked. Serializing a track
		 * also serializes its division.
		 */
		public class Track implements Serializable, Comparable<Track>{
			private static final long serialVersionUID = -73221454469891319L;
			private int index;
			private boolean unlocked = false;
			private boolean accomplished = false;
			
			public Track(int index){
				this.index = index;
			}
			
			public String toString(){
				String string = "";
				string += "----------------------\n";
				string += "Track index: " + this.getIndex() + "\n";
				string += "unlocked: " + this.isUnlocked() + "\n";
				string += "accomplished: " + this.isAccomplished() + "\n";
				return string;
			}

			public boolean isUnlocked() {
				// Returns false only when the track flag, the owning division and cheatAllUnlocked
				// are all false; e.g. a locked track in an unlocked division counts as unlocked.
				if (((!unlocked) && (!Division.this.isUnlocked())) && (!ProgressData.cheatAllUnlocked))
					return false;
				return true;
			}
			public void setUnlocked(boolean unlocked) {
				this.unlocked = unlocked;
			}
			public boolean isAccomplished() {
				return accomplished;
			}
			public void setAccomplished(boolean accomplished) {
				this.accomplished = accomplished;
			}
			public int getIndex() {
				return index;
			}
			public void setIndex(int index) {
				this.index = index;
			}
			@Override
			public int compareTo(Track o) {
				if(this.index < o.index)
					return -1;
				else if(this.index > o.index)
					return 1;
				else
					return 0;
			}
		}
		
		public Division(int index){
			this.index = index;
		}

		/**
		 * Scans from the highest index down and picks the first track that is unlocked but not
		 * accomplished, falling back to index 0. For example, tracks 0, 1 and 2 with only 2
		 * accomplished give track 1. The chosen track is marked unlocked as a side effect, and a
		 * division with no tracks gives null.
		 */
		public Track getCurrentTrack() {
			Track currentTrack = null;
			Track[] tracks = this.getTracks();
			for (int i = tracks.length-1; i >= 0; i--) {
				if((tracks[i].isUnlocked() && !tracks[i].isAccomplished()) || i == 0) {
					currentTrack = tracks[i];
					currentTrack.setUnlocked(true);
					break;
				}
			}
			return currentTrack;
		}

		public Track[] getTracks() {
			// A sorted copy; sorting it leaves the stored list order unchanged.
			Track[] tracksArray = tracks.toArray(new Track[0]);
			Arrays.sort(tracksArray);
			return tracksArray;
		}

		public String toString() {
			String string = "";
			string += "----------------------\n";
			string += "Division index: " + this.getIndex() + "\n";
			string += "unlocked: " + this.isUnlocked() + "\n";
			string += "accomplished: " + this.isAccomplished() + "\n";
			string += "tracks:\n" + tracks;
			return string;
		}

		public boolean isUnlocked() {
			if (!this.unlocked)
				if(!ProgressData.cheatAllUnlocked) {
					return false;
				}
			return true;
		}

		public void setUnlocked(boolean unlocked) {
			this.unlocked = unlocked;
		}

		public boolean isAccomplished() {
			return accomplished;
		}

		public void setAccomplished(boolean accomplished) {
			this.accomplished = accomplished;
		}

		/**
		 * Tracks are appended unsorted, and a repeated index is not rejected.
		 */
		public boolean add(Track track) {
			return tracks.add(track);
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		@Override
		public int compareTo(Division o) {
			if(this.index < o.index)
				return -1;
			else if(this.index > o.index)
				return 1;
			else
				return 0;
		}
	}
	
	public Division getCurrentDivision() {
		// The list is built once from the descriptor's division and track counts, with indices
		// running from 0 upward.
		if(divisions == null){
			try {
				DivisionDescriptor descriptor = (DivisionDescriptor) 
				ResourceManager.getInstance().load("divisiondescriptor", "divisions", null);
				// The field is assigned only after the descriptor has loaded.
				divisions = new ArrayList<Division>();
				for(int i = 0; i < descriptor.getNumberOfDivisions(); i++){
					Division division = new Division(i);
					for(int j = 0; j < descriptor.getNumberOfTracks(i); j++){
						Division.Track track = division.new Track(j);
						division.add(track);
					}
					divisions.add(division);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Division currentDivision = null;
		// This local sorted copy shadows the field of the same name.
		Division[] divisions = getDivisions();
		for (int i = divisions.length-1; i >= 0; i--) {
			// The highest unlocked division wins, with index 0 as the fallback; with
			// cheatAllUnlocked true, the last division is chosen. The chosen division is marked
			// unlocked in passing.
			if(divisions[i].isUnlocked() || i == 0) {
				currentDivision = divisions[i];
				currentDivision.setUnlocked(true);
				break;
			}
		}
		return currentDivision;
	}
	
	/**
	 * Relies on the list that getCurrentDivision or reset builds.
	 */
	public Division[] getDivisions(){
		Division[] divisionsArray = divisions.toArray(new Division[0]);
		Arrays.sort(divisionsArray);
		return divisionsArray;
	}

	public String toString() {
		String string = "";
		string += "Currentdivision: " + this.getCurrentDivision() + "\n";
		if(this.getCurrentDivision() != null){
			string += "Currenttrack: " + this.getCurrentDivision().getCurrentTrack() + "\n";
		}
		// Prints the field list in insertion order, not sorted.
		string += "Divisions and tracks: \n" + this.divisions;
		return string;
	}

	public void reset() {
		// Dropping the list discards every unlocked and accomplished flag; getCurrentDivision then
		// rebuilds fresh divisions from the descriptor.
		this.divisions = null;
		this.getCurrentDivision();//Initializes a new state
	}
}
