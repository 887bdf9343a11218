/*
 * Tracks career progress as a list of divisions, each holding tracks that carry unlocked and
 * accomplished flags, with race counts kept per track. The division list is built lazily from a
 * DivisionDescriptor resource chosen by difficulty, with one Division per descriptor division and
 * one Track per descriptor track. getCurrentDivision and Division.getCurrentTrack pick the
 * player's current position and unlock entries as a side effect. Difficulty is not saved, so
 * ProfileData sets it before divisions are used. Each class writes a version number and reads
 * through a switch on it.
 */
package com.ralriren.msm.profile;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.loaders.ResourceManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * The progress data keeps track of the player's accomplishments in the career.
 * <br>Profiledata holds meta information inside the track information, ie. time, points...
 */
public class ProgressData implements Serializable, Savable {

    private static final long serialVersionUID = 9206193439259319063L;
    private ArrayList<Division> divisions;
    /**
     * This flag is shared by all instances. When true, every Division and Track reports unlocked,
     * while the stored flags and what write saves stay unchanged.
     */
    public static boolean cheatAllUnlocked = false;
    /**
     * Not part of read or write; it starts as Arcade and is reapplied by
     * ProfileData.getProgressData on each access.
     */
    private Difficulty difficulty = Difficulty.Arcade;
    private boolean finishedGame = false;

    public boolean isFinishedGame() {
        return finishedGame;
    }

    public void setFinishedGame(boolean finishedGame) {
        this.finishedGame = finishedGame;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * Synchronized on the instance, together with getDivisions, so two threads cannot build the
     * list at the same time.
     */
    public synchronized Division getCurrentDivision() {
        // Freshly built divisions and tracks all start locked; the steps below unlock division 0.
        if (divisions == null || divisions.size() == 0) {
            DivisionDescriptor divisionDescriptor = getDivisionDescriptor();
            divisions = new ArrayList<Division>();
            for (int iDivision = 0; iDivision < divisionDescriptor.getNumberOfDivisions(); iDivision++) {
                Division division = new Division(iDivision);
                for (int iTrack = 0; iTrack < divisionDescriptor.getNumberOfTracks(iDivision); iTrack++) {
                    Division.Track track = new Division.Track(iTrack);
                    division.add(track);
                }
                divisions.add(division);
            }
        }

        // Works on a sorted copy, so the stored list's order does not matter and the list itself
        // is not reordered.
        Division[] divs = divisions.toArray(new Division[0]);
        Arrays.sort(divs);
        Division current = divs[0];
        // Division 0 always ends unlocked, which makes the backward scan below stop at i == 0 at
        // the latest.
        if (!divs[0].isUnlocked()) {
            divs[0].setUnlocked(true);
        }

        // Returns the highest-index unlocked division; for example, with divisions 0 and 1
        // unlocked and 2 locked, it returns division 1.
        for (int i = divs.length - 1; i >= 0; i--) {
            current = divs[i];
            if (!current.isUnlocked() && i != 0) {
                continue;
            }
            if (!current.isUnlocked()) {
                current.setUnlocked(true);
            }
            break;
        }
        return current;
    }

    /**
     * Package-private so ProfileData.getPercentageDone can read the same layout that
     * getCurrentDivision builds from.
     */
    DivisionDescriptor getDivisionDescriptor() {
        String res = null;
        // Any difficulty other than Arcade, including null, loads the simulation layout.
        if (difficulty == Difficulty.Arcade) {
            res = "arcade_divisions";
        } else {
            res = "simulation_divisions";
        }
        DivisionDescriptor divisionDescriptor;
        try {
            divisionDescriptor = (DivisionDescriptor) ResourceManager.getInstance().load("divisiondescriptor", res, null);
        } catch (IOException e) {
            // The IOException is rethrown as MsmProfileException, which callers such as
            // getCurrentDivision and getDivisions do not declare.
            throw new MsmProfileException(e);
        }
        // Rejecting an empty layout here means getCurrentDivision can always read divs[0].
        if (divisionDescriptor.getNumberOfDivisions() <= 0) {
            throw new MsmProfileException("Bad DivisionDescriptor: divisions.size = " + divisionDescriptor.getNumberOfDivisions());
        }
        return divisionDescriptor;
    }

    /**
     * Only null triggers a build; an empty list comes back as an empty array. The build also
     * unlocks division 0 through getCurrentDivision.
     */
    public synchronized Division[] getDivisions() {
        if (divisions == null) {
            getCurrentDivision();
        }
        Division[] result = divisions.toArray(new Division[0]);
        Arrays.sort(result);
        return result;
    }

    public static class Division implements Serializable, Comparable<Division>, Savable {

        private static final long serialVersionUID = 711057013720058242L;
        private int index;
        private boolean unlocked = false;
        private boolean accomplished = false;
        private ArrayList<Division.Track> tracks;

        /**
         * The importer needs this no-argument constructor to create the object before read fills
         * it; until then tracks is null.
         */
        public Division() {
        }

        public Division(int index) {
            this.tracks = new ArrayList<Division.Track>();
            this.index = index;
        }

        /**
         * The division must hold at least one track, because t[0] is read directly.
         */
        public Track getCurrentTrack() {
            Track current = null;
            Track[] t = getTracks();
            current = t[0];
            // Once the division counts as unlocked, its first track is unlocked as well.
            if (isUnlocked() && !t[0].isUnlocked()) {
                t[0].setUnlocked(true);
            }
            boolean fallback = true;
            // The first choice is the lowest-index track that is unlocked but not yet
            // accomplished.
            for (int i = 0; i < t.length; i++) {
                if (!t[i].isUnlocked() || t[i].isAccomplished()) {
                    continue;
                }
                current = t[i];
                fallback = false;
                break;
            }
            if (fallback) {
                // Otherwise the scan runs from the end and takes the track after the highest
                // accomplished one, unlocking it. For example, tracks 0 and 1 accomplished with
                // track 2 locked gives track 2; with every track accomplished it gives the last
                // track.
                for (int i = t.length - 1; i >= 1; i--) {
                    if (t[i - 1].isAccomplished()) {
                        current = t[i];
                        current.setUnlocked(true);
                        fallback = false;
                        break;
                    }
                }
            }
            // This is reached when no track before the last is accomplished, such as a one-track
            // division whose only track is done; track 0 is returned and unlocked.
            if (fallback) {
                current = t[0];
                current.setUnlocked(true);
            }
            return current;
        }

        /**
         * Returns a copy sorted by index, so the stored list is left as it is.
         */
        public Track[] getTracks() {
            Track[] t = this.tracks.toArray(new Track[0]);
            Arrays.sort(t);
            return t;
        }

        public String toString() {
            String result = "----------------------\n";
            result += "Division index: " + getIndex() + "\n";
            result += "unlocked: " + isUnlocked() + "\n";
            result += "accomplished: " + isAccomplished() + "\n";
            result += "tracks:\n" + tracks;
            return result;
        }

        public static class Track implements Serializable, Comparable<Track>, Savable {

            private static final long serialVersionUID = -73221454469891319L;
            private int index;
            private boolean unlocked = false;
            private boolean accomplished = false;
            /**
             * numberOfRaces counts every race, while numberOfRacesBeforeAccomplished stops growing
             * once the track is accomplished.
             */
            private int numberOfRaces = 0;
            private int numberOfRacesBeforeAccomplished = 0;

            public Track() {
            }

            public Track(int index) {
                this.index = index;
            }

            /**
             * For example, three races, then setAccomplished(true), then two more races leave the
             * counts at 5 and 3.
             */
            public void increaseNumberOfRaces() {
                ++this.numberOfRaces;
                if (!accomplished) {
                    numberOfRacesBeforeAccomplished++;
                }
            }

            public int getNumberOfRaces() {
                return numberOfRaces;
            }

            public String toString() {
                String result = "----------------------\n";
                result += "Track index: " + getIndex() + "\n";
                result += "unlocked: " + isUnlocked() + "\n";
                result += "accomplished: " + isAccomplished() + "\n";
                return result;
            }

            public boolean isUnlocked() {
                return unlocked || cheatAllUnlocked;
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

            /**
             * Ordering and equality depend on index alone, so two tracks with the same index sort
             * as equal.
             */
            public int compareTo(Track t) {
                if (this.index < t.index) {
                    return -1;
                } else if (this.index > t.index) {
                    return 1;
                }
                return 0;
            }

            // <editor-fold defaultstate="collapsed" desc="Import/export code">
            @Override
            public Class getClassTag() {
                return this.getClass();
            }
            private int version = 1;

            @Override
            public void read(JMEImporter in) throws IOException {
                InputCapsule capsule = in.getCapsule(this);
                // A missing version reads as 0 and ends in the IOException of the default branch.
                int foundVersion = capsule.readInt("version", 0);
                if (foundVersion != version) {
                    logger.warning("Loading a different version of " + getClassTag() + ". Version on file: " + foundVersion + " current version: " + version);
                }
                read(foundVersion, capsule);
            }

            private void read(int importVersion, InputCapsule capsule) throws IOException {
                switch (importVersion) {
                    case 1: {
                        index = capsule.readInt("index", 0);
                        unlocked = capsule.readBoolean("unlocked", false);
                        accomplished = capsule.readBoolean("accomplished", false);
                        numberOfRaces = capsule.readInt("numberOfRaces", 0);
                        numberOfRacesBeforeAccomplished = capsule.readInt("numberOfRacesBeforeAccomplished", 0);
                        break;
                    }
                    default:
                        throw new IOException("Do not know how to load version " + importVersion + " of " + getClassTag());
                }
            }

            @Override
            public void write(JMEExporter ex) throws IOException {
                OutputCapsule capsule = ex.getCapsule(this);
                capsule.write(version, "version", 0);
                capsule.write(index, "index", 0);
                capsule.write(unlocked, "unlocked", false);
                capsule.write(accomplished, "accomplished", false);
                capsule.write(numberOfRaces, "numberOfRaces", 0);
                capsule.write(numberOfRacesBeforeAccomplished, "numberOfRacesBeforeAccomplished", 0);
            }
            // </editor-fold>
        }

        public boolean isUnlocked() {
            return unlocked || cheatAllUnlocked;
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

        public boolean add(Division.Track track) {
            return tracks.add(track);
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int compareTo(Division d) {
            if (this.index < d.index) {
                return -1;
            } else if (this.index > d.index) {
                return 1;
            }
            return 0;
        }

        // <editor-fold defaultstate="collapsed" desc="Import/export code">
        @Override
        public Class getClassTag() {
            return this.getClass();
        }
        private int version = 1;

        @Override
        public void read(JMEImporter in) throws IOException {
            InputCapsule capsule = in.getCapsule(this);
            int foundVersion = capsule.readInt("version", 0);
            if (foundVersion != version) {
                logger.warning("Loading a different version of " + getClassTag() + ". Version on file: " + foundVersion + " current version: " + version);
            }
            read(foundVersion, capsule);
        }

        private void read(int importVersion, InputCapsule capsule) throws IOException {
            switch (importVersion) {
                case 1: {
                    // The loaded list replaces tracks wholesale; if the file has no tracks entry,
                    // tracks becomes null.
                    index = capsule.readInt("index", 0);
                    unlocked = capsule.readBoolean("unlocked", false);
                    accomplished = capsule.readBoolean("accomplished", false);
                    tracks = capsule.readSavableArrayList("tracks", null);
                    break;
                }
                default:
                    throw new IOException("Do not know how to load version " + importVersion + " of " + getClassTag());
            }
        }

        @Override
        public void write(JMEExporter ex) throws IOException {
            OutputCapsule capsule = ex.getCapsule(this);
            capsule.write(version, "version", 0);
            capsule.write(index, "index", 0);
            capsule.write(unlocked, "unlocked", false);
            capsule.write(accomplished, "accomplished", false);
            // A null list writes no entry, so reading it back gives null again.
            if (tracks != null) {
                capsule.writeSavableArrayList(tracks, "tracks", null);
            }
        }
        // </editor-fold>
    }

    public String toString() {
        // getCurrentDivision may build the list and unlock entries, so printing this object can
        // change its state.
        String result = "Currentdivision: " + getCurrentDivision() + "\n";
        if (getCurrentDivision() != null) {
            result += "Currenttrack: " + getCurrentDivision().getCurrentTrack() + "\n";
        }
        result += "Divisions and tracks: \n" + divisions;
        return result;
    }

    public void reset() {
        // Dropping the list makes getCurrentDivision build a fresh layout for the current
        // difficulty, with only division 0 unlocked.
        this.divisions = null;
        getCurrentDivision();
    }

    // <editor-fold defaultstate="collapsed" desc="Import/export code">
    private static final Logger logger = Logger.getLogger(ProgressData.class.getCanonicalName());

    @Override
    public Class getClassTag() {
        return this.getClass();
    }
    private int version = 1;

    @Override
    public void read(JMEImporter in) throws IOException {
        InputCapsule capsule = in.getCapsule(this);
        int foundVersion = capsule.readInt("version", 0);
        if (foundVersion != version) {
            logger.warning("Loading a different version of " + getClassTag() + ". Version on file: " + foundVersion + " current version: " + version);
        }
        read(foundVersion, capsule);
    }

    private void read(int importVersion, InputCapsule capsule) throws IOException {
        switch (importVersion) {
            case 1: {
                // Difficulty is not restored here; it keeps its current value until ProfileData
                // sets it.
                divisions = capsule.readSavableArrayList("divisions", null);
                finishedGame = capsule.readBoolean("finishedGame", false);
                break;
            }
            default:
                throw new IOException("Do not know how to load version " + importVersion + " of " + getClassTag());
        }
    }

    @Override
    public void write(JMEExporter ex) throws IOException {
        OutputCapsule capsule = ex.getCapsule(this);
        capsule.write(version, "version", 0);
        // When divisions is null no entry is written, and read then leaves divisions null until
        // getCurrentDivision or getDivisions builds it.
        if (divisions != null) {
            capsule.writeSavableArrayList(divisions, "divisions", null);
        }
        capsule.write(finishedGame, "finishedGame", false);
    }
    // </editor-fold>
}
