/*
 * Runs the between-races screen where the player picks a division and a track, in either Career or
 * Time Attack mode. Accomplished and Unlocked events collect division and track indices in four
 * lists. onEnter passes those lists to the panels so they can play reveal effects, and onLeave
 * empties them. A picked track is stored in one of two TransitionWorkWithTrack objects, which the
 * state machine runs on the transition to Countdown or TimeAttackCountdown to prepare the race
 * through GameState. The selected division is kept separately for each difficulty and is reseeded
 * from the profile's progress whenever the current profile object changes.
 */
package com.ralriren.msm.statemachine;

import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.Event;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.RaceData;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.game.RaceResults;
import com.ralriren.msm.states.menus.special.BetweenRacesGUIState;
import com.ralriren.msm.states.menus.special.ChooseDivisionPanel;
import com.ralriren.msm.states.menus.special.ChooseTrackPanel;
import com.ralriren.statemachine.StateMachine;
import com.ralriren.statemachine.TransitionWork;
import com.ralriren.utils.Utils;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;

import java.io.IOException;
import java.util.ArrayList;

public class ChooseTrack extends AbstractState {

    private GameState gameState;

    private BetweenRacesGUIState guiState;

    private GameSettings settings;

    /**
     * Indices reported by Accomplished and Unlocked events since the last onLeave, split by
     * element type. onEnter hands them to the panels, and the last unlocked division is
     * auto-selected after the effects.
     */
    private ArrayList<Integer> divisionsToAccomplish;

    private ArrayList<Integer> divisionsToUnlock;

    private ArrayList<Integer> tracksToAccomplish;

    private ArrayList<Integer> tracksToUnlock;

    /**
     * Overwritten on every getDivisionDescriptor call, so it only holds the most recently loaded
     * descriptor.
     */
    private DivisionDescriptor divisionDescriptor;

    /**
     * One selected division per difficulty, so switching between Arcade and Simulation keeps each
     * mode's own choice.
     */
    private int chosenArcadeDivisionIndex = 0;

    private int chosenSimulationDivisionIndex = 0;

    /**
     * Profile whose progress seeded the two division indices; getChosenDivisionIndex compares it
     * by identity to spot a profile switch.
     */
    private Profile chosenDivisionTakenFrom = null;

    private ChooseTrackMode chooseTrackMode = ChooseTrackMode.Career;

    /**
     * The lists start empty; profile-dependent setup waits until registerEvents, when the state
     * machine is available.
     */
    public ChooseTrack(GameState gameState, BetweenRacesGUIState guiState, GameSettings settings) {
        this.setName("ChooseTrack");

        this.gameState = gameState;
        this.guiState = guiState;
        this.settings = settings;

        this.divisionsToAccomplish = new ArrayList<Integer>();
        this.divisionsToUnlock = new ArrayList<Integer>();
        this.tracksToAccomplish = new ArrayList<Integer>();
        this.tracksToUnlock = new ArrayList<Integer>();
    }

    /**
     * Besides subscribing to events, wires both transitions. IngameMenu to TimeAttackCountdown
     * shares the same work object, so that transition reuses whatever track and replay were last
     * set here.
     */
    protected void registerEvents(StateMachine stateMachine) {
        stateMachine.registerForEvent("ButtonPressed", this);
        stateMachine.registerForEvent("EscapePressed", this);

        stateMachine.getEventManager().registerListener("Accomplished", this);
        stateMachine.getEventManager().registerListener("Unlocked", this);

        getStateMachine().addTransition(this.getName(), "Countdown", fromChooseTrackToCountdown);
        getStateMachine().addTransition(this.getName(), "TimeAttackCountdown", fromChooseTrackToTimeAttackCountdown);
        getStateMachine().addTransition("IngameMenu", "TimeAttackCountdown", fromChooseTrackToTimeAttackCountdown);

        chosenDivisionTakenFrom = Profile.getCurrentProfile(settings);
        chosenArcadeDivisionIndex = chosenDivisionTakenFrom.getData(Difficulty.Arcade).getProgressData().getCurrentDivision().getIndex();
        // When simulationModeAvailable is absent or not "true", the simulation index stays at 0.
        if (Boolean.parseBoolean(settings.get("simulationModeAvailable", "false"))) {
            chosenSimulationDivisionIndex = chosenDivisionTakenFrom.getData(Difficulty.Simulation).getProgressData().getCurrentDivision().getIndex();
        }

        // Installs the chosen-track listener for the initial mode, Career.
        setChooseTrackMode(chooseTrackMode);
        guiState.getChooseDivisionPanel().setChosenDivisionListener(new ChooseDivisionPanel.IChosenDivisionListener() {

            // Stores the pick for the current difficulty and rebuilds the track buttons with null
            // accomplish and unlock lists, so this rebuild carries none of the pending reveal
            // data.
            public void chosenDivision(int index) {
                setChosenDivisionIndex(index);
                Profile currentProfile = Profile.getCurrentProfile(settings);
                guiState.getChooseTrackPanel().buildTrackButtons(index, getDivisionDescriptor(), currentProfile, null, null, getChooseTrackMode());
            }
        });
    }

    @Override
    public void onEnter(String fromState) {
        // Only arrivals from the Time Attack menu or results switch to Time Attack; every other
        // source state, including null, means Career.
        if ("TimeAttackMenu".equals(fromState) || "TimeAttackResults".equals(fromState)) {
            setChooseTrackMode(ChooseTrackMode.TimeAttack);
        } else {
            setChooseTrackMode(ChooseTrackMode.Career);

        }

        // Coming back from Time Attack results goes straight to the info panel. It skips the panel
        // rebuild, GUI activation and effects, and the pending lists stay as they are.
        if ("TimeAttackResults".equals(fromState)) {
            getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{{"menu"}, {"TimeAttackInfo"}});
            return;
        }

        RaceResults raceResults = gameState.getRaceResults();
        // After a race, the Countdown work object is preset to the division and track just raced.
        if (raceResults != null) {
            fromChooseTrackToCountdown.setTrack(raceResults.getDivisionIndex(), raceResults.getTrackIndex());
        }

        final Profile currentProfile = Profile.getCurrentProfile(settings);
        // The panels receive the pending lists so they can mark and animate newly accomplished or
        // unlocked entries.
        guiState.getChooseTrackPanel().buildTrackButtons(getChosenDivisionIndex(), getDivisionDescriptor(), currentProfile, tracksToAccomplish, tracksToUnlock, getChooseTrackMode());
        guiState.getChooseDivisionPanel().buildDivisionButtons(getChosenDivisionIndex(), getDivisionDescriptor(), currentProfile, divisionsToAccomplish, divisionsToUnlock);
        getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{{"menu"}, {"ChooseTrack"}});

        getStateMachine().getEventManager().fireEvent(new Event("ActivateState", new String[][]{{"stateName"}, {"BetweenRacesGUIState"}}));

        //handle effects
        final IControllerListener unPauseGUIWhenDone = new IControllerListener() {

            public void controllerTaskFinished(AbstractSpatialController controller) {
                guiState.getGui().setPaused(false);
            }
        };

        // Reached only on the branch where divisionsToUnlock is non-empty, so reading its last
        // element cannot go out of range. That division's button is clicked after a 0.5 delay,
        // which selects it as if the player had.
        final IControllerListener returnWhenDivisionEffectsDone = new IControllerListener() {

            public void controllerTaskFinished(AbstractSpatialController controller) {
                //Automatically select the most recently unlocked division
                final MenuButton button = guiState.getChooseDivisionPanel().getDivisionButton(divisionsToUnlock.get(divisionsToUnlock.size() - 1));
                if (button != null) {
                    getStateMachine().getTaskManager().add(new Runnable() {

                        public void run() {
                            button.onLeftMouseClicked(new Vector3f());
                        }
                    }, 0.5f);
                }

                // Unpauses immediately, without waiting for the delayed click.
                unPauseGUIWhenDone.controllerTaskFinished(null);
            }
        };
        // Chains the two effect phases: track effects finish, the menu switches to ChooseDivision,
        // and 0.8 later the division effects start.
        final IControllerListener switchToDivisionsWhenTrackEffectsDone = new IControllerListener() {

            public void controllerTaskFinished(AbstractSpatialController controller) {
                getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{{"menu"}, {"ChooseDivision"}});
                getStateMachine().getTaskManager().add(new Runnable() {

                    public void run() {
                        guiState.getChooseDivisionPanel().startEffects(returnWhenDivisionEffectsDone);
                    }
                }, 0.8f);
            }
        };

        // The GUI stays paused while effects play. With unlocked divisions the chain is track
        // effects, then division effects, then auto-select, then unpause. Otherwise it is track
        // effects, then unpause.
        if (divisionsToUnlock.size() > 0) {
            getStateMachine().getTaskManager().add(new Runnable() {

                public void run() {
                    guiState.getGui().setPaused(true);
                    guiState.getChooseTrackPanel().startEffects(switchToDivisionsWhenTrackEffectsDone);
                }
            }, 0.8f);

        } else {
            getStateMachine().getTaskManager().add(new Runnable() {

                public void run() {
                    guiState.getGui().setPaused(true);
                    guiState.getChooseTrackPanel().startEffects(unPauseGUIWhenDone);
                }
            }, 0.8f);
        }
    }

    @Override
    public void onLeave() {
        // Emptied on leave so the next entry only reveals what was reported since then.
        tracksToAccomplish.clear();
        tracksToUnlock.clear();
        divisionsToAccomplish.clear();
        divisionsToUnlock.clear();
    }

    public void handleEvent(ReceivedEvent event) {
        // Escape and the back-to-main-menu button do the same thing: hide the between-races GUI
        // and go to Menu.
        if (event.is("EscapePressed")) {
            getStateMachine().getEventManager().fireEvent(new Event("DeactivateState", new String[][]{{"stateName"}, {"BetweenRacesGUIState"}}));
            getStateMachine().transitionToState("Menu");
        } else if (event.is("Accomplished")) {
            if (event.getArgumentValue("elementType").equals("division")) {
                divisionsToAccomplish.add(Integer.parseInt(event.getArgumentValue("index")));
            } else if (event.getArgumentValue("elementType").equals("track")) {
                tracksToAccomplish.add(Integer.parseInt(event.getArgumentValue("index")));
            }
        } else if (event.is("Unlocked")) {
            if (event.getArgumentValue("elementType").equals("division")) {
                divisionsToUnlock.add(Integer.parseInt(event.getArgumentValue("index")));
            } else if (event.getArgumentValue("elementType").equals("track")) {
                tracksToUnlock.add(Integer.parseInt(event.getArgumentValue("index")));
            }
        } else if (event.is("ButtonPressed") && event.argumentIs("name", "backToMainMenuButton")) {
            getStateMachine().getEventManager().fireEvent(new Event("DeactivateState", new String[][]{{"stateName"}, {"BetweenRacesGUIState"}}));
            getStateMachine().transitionToState("Menu");
        } else if (event.is("ButtonPressed") && event.argumentIs("name", "attackButton")) {
            // The replay chosen on the info panel is stored before the transition, because the
            // transition's during step reads it.
            fromChooseTrackToTimeAttackCountdown.setChosenReplayToAttack(guiState.getTimeAttackInfoPanel().getChosenReplayRaceData());
            getStateMachine().getEventManager().fireEvent(new Event("DeactivateState", new String[][]{{"stateName"}, {"BetweenRacesGUIState"}}));
            getStateMachine().transitionToState("TimeAttackCountdown");
        } else if (event.is("ButtonPressed") && event.argumentIs("name", "backToChooseTrackButton")) {
            // Leaves the Time Attack info panel and shows the track list again without changing
            // state.
            getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{{"menu"}, {"ChooseTrack"}});
        }
    }

    /**
     * Builds the race properties from the division descriptor. A track whose "challenge" property
     * is not "true" gets two bikes, human against computer. A challenge track gets one human bike
     * only. Both pass the profile difficulty's name as controlMode, plus the track's "special"
     * property. Division and track are then written onto the race results, which onEnter reads
     * back after the race.
     */
    private void prepareRace(int divisionIndex, int trackIndex) throws IOException {
        Object network = null;
        Object dlc = null;

        DivisionDescriptor divisionDescriptor = getDivisionDescriptor();
        String track = divisionDescriptor.getTrack(divisionIndex, trackIndex);
        if (!Boolean.parseBoolean(divisionDescriptor.getTrackProperty(divisionIndex, trackIndex, "challenge", "false"))) {
            gameState.prepareNewRace(
                    Utils.getProperties(new String[][]{
                                {"environment", "track", "numberOfLaps", "numberOfBikes", "bike0", "bike1", "cameraFollowBikeNumber", "startsequence", "finishline", "controlMode", "specialAbility"},
                                {divisionDescriptor.getEnvironment(divisionIndex, null), track, "" + divisionDescriptor.getLaps(divisionIndex, trackIndex), "2", "human", "computer", "0",
                                    "true", "true", Profile.getCurrentProfile(getStateMachine().getSettings()).getDifficulty().getName(), divisionDescriptor.getTrackProperty(divisionIndex, trackIndex, "special", null)}}),
                    divisionDescriptor, divisionIndex, trackIndex);
        } else {
            gameState.prepareNewRace(
                    Utils.getProperties(new String[][]{
                                {"environment", "track", "numberOfLaps", "numberOfBikes", "bike0", "cameraFollowBikeNumber", "startsequence", "finishline", "controlMode", "specialAbility"},
                                {divisionDescriptor.getEnvironment(divisionIndex, null), track, "" + divisionDescriptor.getLaps(divisionIndex, trackIndex), "1", "human", "0",
                                    "true", "true", Profile.getCurrentProfile(getStateMachine().getSettings()).getDifficulty().getName(), divisionDescriptor.getTrackProperty(divisionIndex, trackIndex, "special", null)}}),
                    divisionDescriptor, divisionIndex, trackIndex);
        }

        gameState.getRaceResults().setDivisionIndex(divisionIndex);
        gameState.getRaceResults().setTrackIndex(trackIndex);
    }

    /**
     * Same as prepareRace, except the second bike is "replay" and timeAttack is "true". The chosen
     * replay is loaded here, and null is passed when no replay was chosen.
     */
    private void prepareTimeAttackRace(int divisionIndex, int trackIndex, RaceData chosenReplayToAttack) throws IOException {
        Object network = null;
        Object dlc = null;

        DivisionDescriptor divisionDescriptor = getDivisionDescriptor();
        String track = divisionDescriptor.getTrack(divisionIndex, trackIndex);

        gameState.prepareNewRace(
                Utils.getProperties(new String[][]{
                            {"environment", "track", "numberOfLaps", "numberOfBikes", "bike0", "bike1", "cameraFollowBikeNumber", "startsequence", "finishline", "controlMode", "specialAbility", "timeAttack"},
                            {divisionDescriptor.getEnvironment(divisionIndex, null), track, "" + divisionDescriptor.getLaps(divisionIndex, trackIndex), "2", "human", "replay", "0", "true",
                                "true", Profile.getCurrentProfile(getStateMachine().getSettings()).getDifficulty().getName(), divisionDescriptor.getTrackProperty(divisionIndex, trackIndex, "special", null), "true"}}),
                divisionDescriptor, divisionIndex, trackIndex, chosenReplayToAttack != null ? chosenReplayToAttack.loadReplay() : null);

        gameState.getRaceResults().setDivisionIndex(divisionIndex);
        gameState.getRaceResults().setTrackIndex(trackIndex);
    }

    /**
     * Carries the track chosen on screen into the transition. during hides the menu without a
     * transition effect, deactivates the GUI and prepares the race. An IOException is rethrown
     * wrapped in MsmStateMachineException.
     */
    private class TransitionWorkWithTrack implements TransitionWork {

        protected int divisionIndex;

        protected int trackIndex;

        /**
         * Set only through setChosenReplayToAttack from the attack button; only the time-attack
         * subclass reads it.
         */
        protected RaceData chosenReplayToAttack = null;

        public void setTrack(int divisionIndex, int trackIndex) {
            this.divisionIndex = divisionIndex;
            this.trackIndex = trackIndex;
        }

        public void before() {
        }

        public boolean during(float interpolation) {
            getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{{"menu", "noTransition"}, {"Empty", "true"}});
            getStateMachine().getEventManager().fireEvent(new Event("DeactivateState", new String[][]{{"stateName"}, {"BetweenRacesGUIState"}}));

            try {
                prepareRace(divisionIndex, trackIndex);
            } catch (IOException e) {
                throw new MsmStateMachineException(e);
            }

            return true;
        }

        public void after() {
        }

        public RaceData getChosenReplayToAttack() {
            return chosenReplayToAttack;
        }

        public void setChosenReplayToAttack(RaceData chosenReplayToAttack) {
            this.chosenReplayToAttack = chosenReplayToAttack;
        }
    }
    private TransitionWorkWithTrack fromChooseTrackToCountdown = new TransitionWorkWithTrack();
    /**
     * Overrides during so it prepares a time-attack race against the stored replay instead of a
     * normal race.
     */
    private TransitionWorkWithTrack fromChooseTrackToTimeAttackCountdown = new TransitionWorkWithTrack() {

        public void before() {
        }

        public boolean during(float interpolation) {
            getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{{"menu", "noTransition"}, {"Empty", "true"}});
            getStateMachine().getEventManager().fireEvent(new Event("DeactivateState", new String[][]{{"stateName"}, {"BetweenRacesGUIState"}}));

            try {
                prepareTimeAttackRace(divisionIndex, trackIndex, getChosenReplayToAttack());
            } catch (IOException e) {
                throw new MsmStateMachineException(e);
            }

            return true;
        }

        public void after() {
        }
    };

    /**
     * Arcade difficulty loads "arcade_divisions"; every other difficulty loads
     * "simulation_divisions". The load goes through ResourceManager on every call, and IOException
     * is wrapped in MsmStateMachineException.
     */
    private DivisionDescriptor getDivisionDescriptor() {
        try {
            if (Profile.getCurrentProfile(getStateMachine().getSettings()).getDifficulty() == Difficulty.Arcade) {
                divisionDescriptor = (DivisionDescriptor) ResourceManager.getInstance().load("divisiondescriptor", "arcade_divisions", null);
            } else {
                divisionDescriptor = (DivisionDescriptor) ResourceManager.getInstance().load("divisiondescriptor", "simulation_divisions", null);
            }
        } catch (IOException e) {
            throw new MsmStateMachineException(e);
        }
        return divisionDescriptor;
    }

    public int getChosenDivisionIndex() {
        Profile currentProfile = Profile.getCurrentProfile(this.settings);
        // A different profile object discards both stored selections and reseeds them from that
        // profile's current progress divisions.
        if (currentProfile != chosenDivisionTakenFrom) {
            chosenDivisionTakenFrom = currentProfile;

            chosenArcadeDivisionIndex = chosenDivisionTakenFrom.getData(Difficulty.Arcade).getProgressData().getCurrentDivision().getIndex();
            if (Boolean.parseBoolean(settings.get("simulationModeAvailable", "false"))) {
                chosenSimulationDivisionIndex = chosenDivisionTakenFrom.getData(Difficulty.Simulation).getProgressData().getCurrentDivision().getIndex();
            }
        }

        // Any difficulty other than Arcade uses the simulation slot.
        if (currentProfile.getDifficulty() == Difficulty.Arcade) {
            return chosenArcadeDivisionIndex;
        } else {
            return chosenSimulationDivisionIndex;
        }

    }

    /**
     * Writes only the slot for the current profile's difficulty; the other difficulty's selection
     * is untouched.
     */
    public void setChosenDivisionIndex(int chosenDivisionIndex) {
        if (Profile.getCurrentProfile(this.settings).getDifficulty() == Difficulty.Arcade) {
            this.chosenArcadeDivisionIndex = chosenDivisionIndex;
        } else {
            this.chosenSimulationDivisionIndex = chosenDivisionIndex;
        }
    }

    public static enum ChooseTrackMode {

        Career,
        TimeAttack
    };

    public ChooseTrackMode getChooseTrackMode() {
        return chooseTrackMode;
    }

    /**
     * Replaces the track panel's listener each time; onEnter calls this on every entry, so the
     * listener always matches the current mode.
     */
    public void setChooseTrackMode(ChooseTrackMode chooseTrackMode) {
        this.chooseTrackMode = chooseTrackMode;

        if (chooseTrackMode == ChooseTrackMode.Career) {
            guiState.getChooseTrackPanel().setChosenTrackListener(new ChooseTrackPanel.IChosenTrackListener() {

                public void chosenTrack(int divisionIndex, int trackIndex) {
                    boolean showUpsell = false;

                    // A missing version setting counts as "Demo". In that mode, any track index of
                    // 10 or more, or any division above 0, triggers the upsell and resets the
                    // counter to 4.
                    if ("Demo".equals(settings.get("version", "Demo"))) {

                        if (trackIndex >= 10 || divisionIndex > 0) {
                            showUpsell = true;
                            settings.set("timesUntilUpsell2", "" + 4);
                        } else {
                            // The counter is read through gameState's settings with a default of
                            // 30 and written to this state's settings. Example: counter 1 gives a
                            // race and stores 0; the next pick reads 0, shows the upsell and
                            // stores 4.
                            int timesUntilUpsell = Integer.parseInt(gameState.getSettings().get("timesUntilUpsell2", "30"));
                            if (timesUntilUpsell <= 0) {
                                showUpsell = true;
                                settings.set("timesUntilUpsell2", "" + 4);
                            } else {
                                showUpsell = false;
                                settings.set("timesUntilUpsell2", "" + (timesUntilUpsell - 1));
                            }
                        }
                    }

                    if (showUpsell) {
                        // The upsell replaces the race with a transition to GameOver.
                        getStateMachine().transitionToState("GameOver");
                    } else {
                        fromChooseTrackToCountdown.setTrack(divisionIndex, trackIndex);
                        getStateMachine().transitionToState("Countdown");
                    }
                }
            });
        } else if (chooseTrackMode == ChooseTrackMode.TimeAttack) {
            guiState.getChooseTrackPanel().setChosenTrackListener(new ChooseTrackPanel.IChosenTrackListener() {

                public void chosenTrack(int divisionIndex, int trackIndex) {
                    // Time Attack does not start a race here; it opens the info panel, and the
                    // race starts only from attackButton.
                    gotoTimeAttackInfo(divisionIndex, trackIndex);
                }
            });
        }
    }

    private void gotoTimeAttackInfo(int divisionIndex, int trackIndex) {
        // Sets the track on both the transition work object and the info panel so the panel shows
        // the same track that attackButton will start.
        fromChooseTrackToTimeAttackCountdown.setTrack(divisionIndex, trackIndex);
        guiState.getTimeAttackInfoPanel().setTrack(divisionIndex, trackIndex);
        getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{{"menu", "noTransition"}, {"TimeAttackInfo", "false"}});
    }
}
