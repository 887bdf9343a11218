/*
 * Holds one player's saved state: progress, rewards, input settings, chosen difficulty and every
 * race run. Races are kept in a list and also indexed in two maps keyed by division*100+track. One
 * map holds all finished races per track and the other the fastest finished race per track.
 * addRaceData keeps the maps current, and they are rebuilt from the list after reset and after
 * loading from a capsule, since only the list is written out. Each call to getProgressData pushes
 * the current difficulty into the progress object so it loads the matching division layout.
 */
package com.ralriren.msm.profile;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;
import com.ralriren.msm.division.DivisionDescriptor;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.logging.Logger;

public class ProfileData implements Serializable, Savable {

    private static final long serialVersionUID = 6191752917151037170L;

    private ProgressData progressData;
    private RewardData rewardData;
    private InputData inputData;
    /**
     * Every race added, finished or not, in insertion order; optimizeGetRaces rebuilds both maps
     * from this list.
     */
    private ArrayList<RaceData> races;
    /**
     * Stays null until set or loaded; getProgressData passes a null on as is, and write stores
     * Arcade in its place.
     */
    private Difficulty difficulty;

    public ProfileData() {
        races = new ArrayList<RaceData>();
    }

    /**
     * Unfinished races are kept in the list only, because putInOptimizeMap returns early for them.
     */
    public void addRaceData(RaceData raceData) {
        this.races.add(raceData);
        putInOptimizeMap(raceData);
    }

    public RaceData[] getRaces() {
        return races.toArray(new RaceData[0]);
    }

    /**
     * Get all races related to a specific track.
     *
     * @param divisionIndex
     * @param trackIndex
     * @return all races with the given division and track index
     */
    public RaceData[] getRaces(int divisionIndex, int trackIndex) {
        // A miss inserts an empty list into raceDataMap, so queries alone can add empty entries to
        // the map.
        ArrayList<RaceData> races = getFromOptimizeMap(divisionIndex, trackIndex);
        // An empty result gives null rather than an empty array, so callers must check for null.
        if (races.size() <= 0) {
            return null;
        }
        // Sorting a copied array leaves the map's list in insertion order.
        RaceData[] resultArray = races.toArray(new RaceData[0]);
        Arrays.sort(resultArray, new Comparator<RaceData>() {

            @Override
            public int compare(RaceData o1, RaceData o2) {
                // Ascending by finish time, so element 0 is the fastest; for example times 61.2
                // and 58.7 come back as 58.7, 61.2.
                if (o1.getPassedFinishlineAtTime() < o2.getPassedFinishlineAtTime()) {
                    return -1;
                } else if (o1.getPassedFinishlineAtTime() > o2.getPassedFinishlineAtTime()) {
                    return 1;
                }
                return 0;
            }
        });
        return resultArray;
    }

    public RaceData getBestRace(int divisionIndex, int trackIndex) {
        // Same key as putInOptimizeMap; for example division 2, track 5 gives 205. Returns null
        // when that track has no finished race.
        Integer index = (divisionIndex * 100) + trackIndex;
        return bestRaceMap.get(index);
    }
    /**
     * Both maps are derived from races and not serialized; they are refilled by optimizeGetRaces
     * and added to by addRaceData.
     */
    private HashMap<Integer, ArrayList<RaceData>> raceDataMap = new HashMap<Integer, ArrayList<RaceData>>();
    private HashMap<Integer, RaceData> bestRaceMap = new HashMap<Integer, RaceData>();

    private void optimizeGetRaces() {
        // Clearing first keeps a rebuild from adding every race a second time to lists already
        // filled.
        raceDataMap.clear();
        bestRaceMap.clear();
        for (int i = 0; i < races.size(); i++) {
            putInOptimizeMap(races.get(i));
        }
    }

    private void putInOptimizeMap(RaceData raceData) {
        if (!raceData.isFinishedRace()) {
            return;
        }
        Integer index = (raceData.getDivisionIndex() * 100) + raceData.getTrackIndex();
        ArrayList<RaceData> list = raceDataMap.get(index);
        if (list == null) {
            list = new ArrayList<RaceData>();
            raceDataMap.put(index, list);
        }
        list.add(raceData);

        //best race:
        RaceData best = bestRaceMap.get(index);
        // Strictly greater keeps the earlier race on a tie, so the first race to reach a time
        // stays the best one.
        if (best == null || best.getPassedFinishlineAtTime() > raceData.getPassedFinishlineAtTime()) {
            bestRaceMap.put(index, raceData);
        }
    }

    private ArrayList<RaceData> getFromOptimizeMap(int divisionIndex, int trackIndex) {
        Integer index = (divisionIndex * 100) + trackIndex;
        ArrayList<RaceData> list = raceDataMap.get(index);
        if (list == null) {
            list = new ArrayList<RaceData>();
            raceDataMap.put(index, list);
        }
        return list;
    }

    public String toString() {
        String result = "Progress:\n";
        result += getProgressData();
        return result;
    }

    public void reset() {
        // The getters create missing objects first, so reset works on a fresh profile. Difficulty
        // and input data are kept across a reset.
        getProgressData().reset();
        getRewardData().reset();
        this.races = new ArrayList<RaceData>();
        optimizeGetRaces();
    }

    public RewardData getRewardData() {
        if (rewardData == null) {
            rewardData = new RewardData();
        }
        return rewardData;
    }

    public ProgressData getProgressData() {
        if (progressData == null) {
            progressData = new ProgressData();
        }
        // This runs on every call, not only on creation, so a difficulty changed through
        // setDifficulty reaches the progress object before it next loads a division descriptor.
        progressData.setDifficulty(getDifficulty());
        return progressData;
    }

    // <editor-fold defaultstate="collapsed" desc="Import/export code">
    private static final Logger logger = Logger.getLogger(ProgressData.class.getCanonicalName());

    @Override
    public Class getClassTag() {
        return this.getClass();
    }
    /**
     * Version 2 is the version 1 layout plus inputData; read switches on the number found in the
     * file, not on this one.
     */
    private int version = 2;

    @Override
    public void read(JMEImporter in) throws IOException {
        InputCapsule capsule = in.getCapsule(this);
        // A file without a version reads as 0, which falls to the default branch and fails with an
        // IOException.
        int foundVersion = capsule.readInt("version", 0);
        if (foundVersion != version) {
            logger.warning("Loading a different version of " + getClassTag() + ". Version on file: " + foundVersion + " current version: " + version);
        }
        read(foundVersion, capsule);
    }

    private void read(int importVersion, InputCapsule capsule) throws IOException {
        switch (importVersion) {
            case 1: {
                progressData = (ProgressData)capsule.readSavable("progressData", null);
                rewardData = (RewardData) capsule.readSavable("rewardData", null);
                String diffString = capsule.readString("difficulty", Difficulty.Arcade.name());
                this.difficulty = Difficulty.valueOf(diffString);
                races = capsule.readSavableArrayList("races", null);
                break;
            }
            case 2: {
                // The shared fields are read through the version 1 branch, which also runs
                // optimizeGetRaces; the rebuild then runs again at the end of this call.
                read(1, capsule);
                inputData = (InputData) capsule.readSavable("inputData", null);
                break;
            }
            default:
                throw new IOException("Do not know how to load version " + importVersion + " of " + getClassTag());
        }
        // Rebuilds both race maps from the list just loaded, because the maps themselves are never
        // written.
        optimizeGetRaces();
    }

    @Override
    public void write(JMEExporter ex) throws IOException {
        OutputCapsule capsule = ex.getCapsule(this);
        capsule.write(version, "version", 0);
        capsule.write(progressData, "progressData", null);
        capsule.write(rewardData, "rewardData", null);
        // Matches the read side, where a missing difficulty also defaults to Arcade.
        capsule.write(difficulty != null ? difficulty.name() : Difficulty.Arcade.name(), "difficulty", Difficulty.Arcade.name());
        if (races != null) {
            capsule.writeSavableArrayList(races, "races", null);
        }
        capsule.write(inputData, "inputData", null);
    }
    // </editor-fold>

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public InputData getInputData() {
        if (inputData == null) {
            inputData = new InputData();
            // The device is picked only when the object is first created; a later difficulty
            // change does not alter it.
            if(difficulty == Difficulty.Simulation)
                inputData.setDevice(InputData.Device.Mouse);
            else
                inputData.setDevice(InputData.Device.Keyboard);
        }
        return inputData;
    }

    public void setInputData(InputData data) {
        this.inputData = data;
    }
    /**
     * Get the percentage of the progress that has been done, accomplishments,
     * rewards, stars.
     * @return the progress done as a fraction
     */
    public float getPercentageDone() {
        int totalTracks = 0;
        int totalAccomplishedTracks = 0;
        
        // Both calls go through getProgressData, which applies the current difficulty, so the
        // arcade or simulation layout decides the track totals.
        DivisionDescriptor divisionDescriptor = getProgressData().getDivisionDescriptor();
        ProgressData.Division[] divisions = getProgressData().getDivisions();
        int nrOfDivisions = divisionDescriptor.getNumberOfDivisions();
        
        for (int iDivision = 0; iDivision < nrOfDivisions; iDivision++) {
            int nrOfTracks = divisionDescriptor.getNumberOfTracks(iDivision);
            totalTracks += nrOfTracks;
            // Tracks listed in the descriptor but missing from saved progress still count toward
            // the total, but never as accomplished.
            if (iDivision >= divisions.length) {
                continue;
            }

            ProgressData.Division.Track[] tracks = divisions[iDivision].getTracks();
            
            for (int iTrack = 0; iTrack < nrOfTracks; iTrack++) {
                if (iTrack >= tracks.length) {
                    continue;
                }
                if(tracks[iTrack].isAccomplished())
                    totalAccomplishedTracks++;
            }
            
        }
        
        String[] rewardsIdentifiers = getRewardData().getAvailableRewardsIdentifiers();
        int nrOfRewards = rewardsIdentifiers.length;
        int totalStars = nrOfRewards * 5; // Each reward has 5 stars.
        int totalStarsAchievedInRewards = 0;
        
        for(int iReward = 0; iReward < nrOfRewards; iReward++) {
            totalStarsAchievedInRewards += getRewardData().getNumberOfStars(rewardsIdentifiers[iReward]);
        }
        
        // rewardData is non-null here because getRewardData already ran above.
        int starsInOneRace = rewardData.getMostStarsInOneRace();
        starsInOneRace = (int)(Math.floor((float)starsInOneRace / 5f)); //starsInOneRace is treated as another reward.
        
        // For example, 10 tracks with 4 accomplished, 3 rewards (15 stars) with 7 stars earned,
        // and a best of 12 stars in one race (floor to 2) give (7+4+2)/(15+10+3) = 13/28, about
        // 0.46.
        float percentage = ( (float)totalStarsAchievedInRewards + (float)totalAccomplishedTracks + (float)starsInOneRace ) / ((float)totalStars + (float)totalTracks + (float)nrOfRewards);
        
        return percentage;
    }
}
