package com.ralriren.msm.states.game;

import com.ralriren.msm.track.Track1D;
import com.ralriren.msm.track.challenges.IChallenge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Holds the results of a race. Most importantly, it holds all the BikeResults.
 * @see BikeResult
 */
public class RaceResults implements Serializable {

   /**
    * This is the caller's list itself, not a copy, so reset changes the caller's BikeResult
    * objects.
    */
   private ArrayList<BikeResult> bikeResults;

   private boolean everyBikePastFinishline;

   private int divisionIndex;

   private int trackIndex;

   private Track1D track;

   /**
    * Constructor taking a list of already initialized BikeResults as parameter.
    * <p>
    * The BikeResult objects are not initialized in any way; they are just stored and reset in this constructor.
    * </p>
    * @param bikeResults A list of BikeResult objects previously initialized
    * @param track The track the race is driven on
    */
   public RaceResults(ArrayList<BikeResult> bikeResults, Track1D track) {
      this.bikeResults = bikeResults;
      this.track = track;
      // Results passed in are always cleared here, whatever state they were in.
      reset();
   }

   /**
    * Resets all the BikeResult objects stored.
    * @see BikeResult#reset()
    */
   public void reset() {
      for (int i = 0; i < bikeResults.size(); i++)
         bikeResults.get(i).reset();
      everyBikePastFinishline = false;
   }

   /**
    * Looks up and returns a BikeResult by player name.
    * @param name Name of the player which the BikeResult belongs to
    * @return BikeResult belonging to name, or null if no such name was found
    */
   public BikeResult getBikeResult(String name) {
      BikeResult returnBikeResult = null;
      for (int i = 0; i < bikeResults.size(); i++) {
         // When several results match the name, the first one in list order is returned.
         if (bikeResults.get(i).is(name)) {
            returnBikeResult = bikeResults.get(i);
            break;
         }
      }
      return returnBikeResult;
   }

   /**
    * Returns an array copy of all the BikeResult objects, sorted in order of their finish. The entry at position 0
    * will be the BikeResult of the first person to finish.
    * @return An array copy of the BikeResult objects, sorted in finishing order
    */
   public BikeResult[] getInOrderOfFinish() {
      // The sort works on a copy, so the stored list keeps its order.
      BikeResult[] bikeResultsArray = bikeResults.toArray(new BikeResult[0]);
      Arrays.sort(bikeResultsArray, BikeResult.finishOrderComparator);
      return bikeResultsArray;
   }

   public boolean isEveryBikePastFinishline() {
      return everyBikePastFinishline;
   }

   /**
    * Package-private, so only classes in this package can mark the race as finished.
    */
   void setEveryBikePastFinishline(boolean everyBikePastFinishline) {
      this.everyBikePastFinishline = everyBikePastFinishline;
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
   public String toString() {
      String s = "";
      s += "Race Results:\n";
      for (BikeResult bikeResult : getInOrderOfFinish()) {
         s += "--------------------------------------\n";
         s += bikeResult;
         s += "--------------------------------------\n";
      }
      return s;
   }

   /**
    * Iterates all challenges of the track and checks whether they are achieved.
    * 
    * @return true if every challenge is achieved, or if there are none
    */
   public boolean isChallengesAchieved() {
      boolean result = true;
      // A null iterator is treated as a track with no challenges, so the method returns true.
      for (Iterator iterator = track.getChallengeIterator(); iterator != null && iterator.hasNext();) {
         IChallenge challenge = (IChallenge) iterator.next();
         if (!challenge.isAchieved()) {
            result = false;
            break;
         }
      }
      return result;
   }
}
