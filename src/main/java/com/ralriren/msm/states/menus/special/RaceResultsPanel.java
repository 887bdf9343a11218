/*
 * Shows the end-of-race results screen: the top two finishers with their positions, names and
 * times, two lines of stats for the human rider, a won or lost title, and a row of buttons whose
 * clicks are sent out as "ButtonPressed" events. updateResults fills the labels through updateText
 * and, when animations are requested, rebuilds the buttons and queues reward reveals on a shared
 * Scheduling object. updateGeometricState advances that schedule every frame, so the reveals
 * appear in turn. Each reward line shows a label with star textures, a sound, and for improved
 * rewards a particle effect on each newly lit star. onActivate focuses the button chosen by the
 * last animated update, and onDeactivate drops any reveals still waiting.
 */
package com.ralriren.msm.states.menus.special;

import com.jme.image.Texture;
import com.jme.math.Vector3f;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.VerticalAlignment;
import com.ralriren.gui.VerticalLabelList;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.utils.BaseLayout;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.gui.widget.utils.VariableColumnLayout;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.gameobjects.ParticleFXGameObject;
import com.ralriren.msm.gui.turbogui.label.AlternatingLabel;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProgressData;
import com.ralriren.msm.rewards.CollectedReward;
import com.ralriren.msm.rewards.LabelAndStarsEntry;
import com.ralriren.msm.rewards.RewardDisplayer;
import com.ralriren.msm.states.game.BikeResult;
import com.ralriren.msm.states.game.RaceResults;
import com.ralriren.msm.states.menus.BaseMenuPanel;
import com.ralriren.msm.utils.TimeFunctions;
import com.ralriren.sound.SFX;
import com.ralriren.utils.Font;
import com.ralriren.utils.Scheduling;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * A panel whose layout is built once in the constructor; later calls only change texts, buttons
 * and the scheduled reward display.
 */
public class RaceResultsPanel extends BaseMenuPanel {
    
    /**
     * Sets how many finisher rows are built and filled; only indices 0 and 1 get a position text,
     * so rows beyond the second would show a null position.
     */
    private int numberOfNames = 2;
    private Label[] nameLabels;
    private Label[] posLabels;
    /**
     * Each time label can cycle through several texts, which updateText uses for a personal best.
     */
    private AlternatingLabel[] timeLabels;
    private Label[] statLabels;

    private Label titleLabel;

    private ParticleFXGameObject fxGameObject;
    /**
     * Holds the reward lines; it is attached straight to the panel's node rather than to the
     * widget layout.
     */
    private VerticalLabelList rewardLabelList;

    private Texture starOnTexture;
    private Texture starOffTexture;
    private RowLayout buttonLayout;

    /**
     * Kept so updateRewards can read the same results that updateText just used.
     */
    private RaceResults raceResults;

    private String wonMessage = "WELL DONE!";
    private String lostMessage = "ALMOST! Try again...";

    private Font rewardLabelFont;

    private SFX showSFX;
    private SFX showNewSFX;

    public RaceResultsPanel(float width, float height, GuiHandler guiHandler,
            GameSettings gameSettings) {
        
        super("RaceResults", width, height, guiHandler, gameSettings);
        
        VariableRowLayout layout = new VariableRowLayout();
        layout.setRows(0.8f, 2.5f);
        setLayout(layout);
        
        // The schedule must exist before initGUI and before any update, since updateRewards,
        // onDeactivate and updateGeometricState all use it without a null check.
        schedule = new Scheduling();
        
        initGUI();
    }

    /**
     * Builds the whole widget tree and loads textures, font, particle effect and sounds; each load
     * failure is caught separately, so a missing resource leaves only that field null.
     */
    private void initGUI() {
        //Results
        final Label title = new Label("Results", "", 1.0f, 1.0f, "textfont", null);
        addWidget(title);
        getLayout().add(title);
        
        titleLabel = title;
        
        // Inner rows, top to bottom: finisher rows, an empty spacer, the stat lines and the button
        // row, with heights in the ratio 1.0 : 0.73 : 0.22 : 0.15.
        final VariableRowLayout layout = new VariableRowLayout();
        layout.setRows(1.0f, 0.73f, 0.22f, 0.15f);
        getLayout().add(layout);
        
        final ColumnLayout nameColumns = new ColumnLayout();
        layout.add(nameColumns);
        
        nameLabels = new Label[numberOfNames];
        posLabels = new Label[nameLabels.length];
        timeLabels = new AlternatingLabel[nameLabels.length];
        
        for (int i = 0; i < nameLabels.length; i++) {
            VariableColumnLayout vLayout = new VariableColumnLayout();
            vLayout.setColumns(2.0f, 5.5f, 2.5f);
            nameColumns.add(vLayout);

            // Position text is set here as well as in updateText, so the rows read "1st" and "2nD"
            // even before any results arrive.
            String posText = null;
            if(i == 0) {
                posText = "1st";
            }
            if(i == 1) {
                posText = "2nD";
            };
            posLabels[i] = new Label("PosLabel" + i, posText, 1.0f, 1.0f, "menufont", null);
            nameLabels[i] = new Label("Name" + i + "Label", "", 1.0f, 1.0f, "menufontover", null);
            timeLabels[i] = new AlternatingLabel("Time" + i + "Label", "", 1.0f, 1.0f, "menufontover", null);
            
            posLabels[i].setHorisontalAlignment(HorisontalAlignment.RIGHT);
            nameLabels[i].setHorisontalAlignment(HorisontalAlignment.LEFT);
            timeLabels[i].setHorisontalAlignment(HorisontalAlignment.LEFT);
            
            // Name and time labels sit inside padded layouts so they keep a margin in their
            // columns, while the position label fills its column directly.
            final BaseLayout namePadLayout = new BaseLayout();
            final BaseLayout timePadLayout = new BaseLayout();
            
            namePadLayout.setPadding(0.1f, 0.5f);
            timePadLayout.setPadding(0.0f, 0.5f);
            
            addWidget(posLabels[i]);
            addWidget(nameLabels[i]);
            addWidget(timeLabels[i]);
            
            vLayout.add(posLabels[i]);
            namePadLayout.add(nameLabels[i]);
            timePadLayout.add(timeLabels[i]);
            
            vLayout.add(namePadLayout);
            vLayout.add(timePadLayout);
        }
        
        // Leaves the second inner row empty as a spacer.
        layout.add(null);
        
        //Add Stats
        final ColumnLayout statLayout = new ColumnLayout();
        layout.add(statLayout);
        // The negative vertical padding draws the stat lines closer to the rows around them.
        statLayout.setPadding(0.0f, -0.15f);
        
        statLabels = new Label[2];
        for (int i = 0; i < statLabels.length; i++) {
            statLabels[i] = new Label("Stat" + i + "Label", "", 1.0f, 1.0f, "textfont", null);
            addWidget(statLabels[i]);
            statLayout.add(statLabels[i]);
        }
        
        buttonLayout = new RowLayout();
        buttonLayout.setPadding(0.04f, 0.0f);
        layout.add(buttonLayout);

        // Sized and laid out once here; the button row is laid out again in makeButtons whenever
        // its buttons change.
        getLayout().setSize(getWidth(), getHeight());
        getLayout().doLayout();
        
        {
            // Start and end positions are fractions of the screen size, so the reward list keeps
            // its place at any resolution; new lines slide in from the enter position with the
            // given damping.
            final DisplaySystem ds = DisplaySystem.getDisplaySystem();
            rewardLabelList = new VerticalLabelList(
                    new Vector3f(ds.getWidth() * -0.033f, ds.getHeight() * -0.31f, 0.0f),
                    new Vector3f(ds.getWidth() * -0.033f, ds.getHeight() * -0.01f, 0.0f));
            rewardLabelList.setNewLinesEnterPosition(new Vector3f(
                    ds.getWidth() * 0.4f, ds.getHeight() * 0.65f, 0.0f));
            rewardLabelList.setVerticalAlignment(VerticalAlignment.TOP);
            rewardLabelList.setMoveDamping(0.29f);
            getNode().attachChild(rewardLabelList.getNode());
        }

        //stars
        try {
            // If either texture fails to load it stays null and only a log line is written.
            starOnTexture = (Texture) ResourceManager.getInstance().load(
                    "texture", "star_on", getLoaderProperties());
            starOffTexture = (Texture) ResourceManager.getInstance().load(
                    "texture", "star_off", getLoaderProperties());
        }
        catch (IOException ex) {
            Logger.getLogger(RewardDisplayer.class.getCanonicalName()).severe(
                    "Could not load \"star\" texture.");
        }
        
        try {
            rewardLabelFont = (Font) ResourceManager.getInstance().load("font", "kimberley_italic_gradient", null);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        
        {
            // A load or setup failure sets the effect to null so that it is not added to the game
            // object handler.
            fxGameObject = new ParticleFXGameObject("starFX", 10);
            try {
                fxGameObject.load("light_star");
                fxGameObject.setRepeat(false);
                fxGameObject.setOrtho();
            }
            catch (Exception ex) {
                fxGameObject = null;
            }
            
            if(fxGameObject != null && getGameObjectHandler() != null) {
                getGameObjectHandler().addGameObject(fxGameObject);
            }
        }

        //sfx
        try {
            // A failure here is ignored, so one or both sounds may stay null.
            showSFX = (SFX) ResourceManager.getInstance().load("sfx", "show_reward", null);
            showNewSFX = (SFX) ResourceManager.getInstance().load("sfx", "show_new_reward", null);
        }
        catch (IOException ex) {
            //ignore
        };

    }

    /**
     * Buttons made by the last makeButtons call, kept so they can be removed as widgets before new
     * ones are added.
     */
    private ArrayList<BaseWidget> buttons = new ArrayList<BaseWidget>();

    /**
     * Takes pairs of widget name and caption, e.g. six strings make three buttons; an odd last
     * string is dropped by the integer division.
     */
    private void makeButtons(final String ... buttonData) {
        removeButtons();

        for (int i = 0; i < buttonData.length / 2; i++) {
            MenuButton button = new MenuButton(buttonData[i * 2],
                    buttonData[i * 2 + 1], 200.0f, 50.0f,
                    textSize);
            addWidget(button);
            // Every button shares this listener, which reports only the clicked button's name, so
            // receivers must tell buttons apart by the names passed in here.
            button.addListener(new IButtonClickedListener() {

                public void onClick(MenuButton b, Vector3f position) {
                    getEventManager().fireEvent("ButtonPressed",
                            new String[][]{
                                //fill the buttons names
                                new String[]{"name"},
                                new String[]{b.getName()}
                            });
                }
            });
            buttonLayout.add(button);
            buttons.add(button);
        }
        
        buttonLayout.doLayout();
    }

    /**
     * Removes each old button from the panel's widgets before emptying both the list and the row
     * layout, so no stale button stays drawn or focusable.
     */
    private void removeButtons() {
        final Iterator<BaseWidget> iter = buttons.iterator();
        while(iter != null && iter.hasNext()) {
            final BaseWidget widget = iter.next();
            if(widget != null) {
                removeWidget(widget);
            }
        }
        buttons.clear();
        buttonLayout.clear();
    }

    /**
     * With runAnimations false only the texts are refreshed; the schedule, buttons, focus action
     * and reward lines are left as they were.
     */
    public void updateResults(RaceResults raceResults, boolean runAnimations) {
        this.raceResults = raceResults;
        if(runAnimations) {
            // Clearing first drops reveals from any earlier call so they don't mix with the new
            // ones.
            schedule.clearSchedule();
        }

        updateText(runAnimations);
        if(runAnimations) {
            updateRewards();
        }
    }

    /**
     * Queues one reveal per reward: not-improved rewards first, then improved ones, each a second
     * after the one before.
     */
    private void updateRewards() {
        ArrayList<CollectedReward> improved = null;
        ArrayList<CollectedReward> notImproved = null;

        // With no results, fixed reward lists and stat texts are used so the reveal sequence can
        // still be shown.
        if(raceResults == null) {
            
            improved = new ArrayList<CollectedReward>();
            notImproved = new ArrayList<CollectedReward>();

            {
                final CollectedReward rewardToAdd = new CollectedReward();
                rewardToAdd.rewardIdentifier = "Big Air";
                rewardToAdd.oldNumberOfStars = 2;
                rewardToAdd.newNumberOfStars = 3;
                improved.add(rewardToAdd);
            }

            {
                final CollectedReward rewardToAdd = new CollectedReward();
                rewardToAdd.rewardIdentifier = "Wheelie";
                rewardToAdd.oldNumberOfStars = 0;
                rewardToAdd.newNumberOfStars = 5;
                improved.add(rewardToAdd);
            }

            {
                final CollectedReward rewardToAdd = new CollectedReward();
                rewardToAdd.rewardIdentifier = "Stoppie";
                rewardToAdd.oldNumberOfStars = 2;
                rewardToAdd.newNumberOfStars = 4;
                improved.add(rewardToAdd);
            }

            {
                final CollectedReward rewardToAdd = new CollectedReward();
                rewardToAdd.rewardIdentifier = "backflip";
                rewardToAdd.oldNumberOfStars = 5;
                rewardToAdd.newNumberOfStars = 3;
                notImproved.add(rewardToAdd);
            }

            {
                final CollectedReward rewardToAdd = new CollectedReward();
                rewardToAdd.rewardIdentifier = "frontflip";
                rewardToAdd.oldNumberOfStars = 3;
                rewardToAdd.newNumberOfStars = 3;
                notImproved.add(rewardToAdd);
            }

            {
                final CollectedReward rewardToAdd = new CollectedReward();
                rewardToAdd.rewardIdentifier = "double backflip";
                rewardToAdd.oldNumberOfStars = 1;
                rewardToAdd.newNumberOfStars = 1;
                notImproved.add(rewardToAdd);
            }

            {
                final CollectedReward rewardToAdd = new CollectedReward();
                rewardToAdd.rewardIdentifier = "double frontflip";
                rewardToAdd.oldNumberOfStars = 4;
                rewardToAdd.newNumberOfStars = 2;
                notImproved.add(rewardToAdd);
            }

            statLabels[0].setText("This is label 1 This is label 1 This is label 1 This is label 1 ");
            statLabels[1].setText("You passed the starting line 2 seconds after green light");
        }
        else {
            // Rewards come from the player's bike result, not the first finisher's.
            final BikeResult player = findPlayer(raceResults);
            if(player == null) {
                return;//just as a fail save
            }

            improved = player.getImprovedRewards();
            notImproved = player.getNotImprovedRewards();
            if(improved == null && notImproved == null) {
                return;
            }
        }

        // Clears the old lines before the new reveals start adding to the list.
        rewardLabelList.clear();
        // The first reveal waits half a second; e.g. three not-improved and two improved rewards
        // start at 0.5, 1.5, 2.5, 3.5 and 4.5.
        float totalDelay = 0.5f;

        final int size = 2;
        // Two passes pick the lists in a fixed order; a null list is skipped and the other is
        // still shown.
        for (int i = 0; i < size; i++) {
            ArrayList<CollectedReward> list;
            if(i == 0) {
                list = notImproved;
            } else {
                list = improved;
            }

            if(list == null) {
                continue;
            }

            for (int j = 0; j < list.size(); j++) {
                final CollectedReward reward = list.get(j);
                // Equal or fewer stars count as not improved; e.g. backflip going from 5 to 3
                // stars is not improved.
                final boolean improvedReward = reward.newNumberOfStars > reward.oldNumberOfStars;
                // Improved rewards start from the old count so the new stars can light one by one;
                // others show the new count at once, e.g. backflip shows 3 lit.
                final int showNumberOfStars = improvedReward ? reward.oldNumberOfStars : reward.newNumberOfStars;

                if(improvedReward == false) {
                    schedule.add(new Runnable() {

                        public void run() {
                            // getOrCreateLabel is given the reward identifier as key and text, so
                            // a second reward with the same identifier reuses its line.
                            final LabelAndStarsEntry rewardLabel = LabelAndStarsEntry.getOrCreateLabel(
                                    reward.rewardIdentifier, reward.rewardIdentifier, rewardLabelList,
                                    rewardLabelFont, starOnTexture, starOffTexture);

                            rewardLabel.getStars().setNumberOfLit(showNumberOfStars);
                            showSFX.play();
                        }
                    }, totalDelay);
                    // The delay grows by one second per reward, so the lines appear one at a time.
                    totalDelay += 1.0f;
                }
                else {
                    schedule.add(new Runnable() {

                        public void run() {
                            final LabelAndStarsEntry rewardLabel = LabelAndStarsEntry.getOrCreateLabel(
                                    reward.rewardIdentifier, reward.rewardIdentifier, rewardLabelList,
                                    rewardLabelFont, starOnTexture, starOffTexture);

                            rewardLabel.getStars().setNumberOfLit(showNumberOfStars);
                            showSFX.play();

                            // Queues one step per gained star from inside the reveal itself, so
                            // these steps are only added once the line exists; e.g. Wheelie going
                            // 0 to 5 queues five steps lighting 1 to 5 stars at delays 0.6, 0.8,
                            // 1.0, 1.2 and 1.4.
                            for (int i = 0; i < reward.newNumberOfStars - reward.oldNumberOfStars; i++) {
                                final int noOfStars = showNumberOfStars + (i + 1);
                                
                                schedule.add(new Runnable() {

                                    public void run() {
                                        // Passing the effect object lets the star row start
                                        // particles; the returned array holds particle node
                                        // indices, and negative entries are skipped.
                                        final int[] lit = rewardLabel.getStars()
                                                .setNumberOfLit(noOfStars, fxGameObject);
                                        
                                        for (int i = 0; i < lit.length; i++) {
                                            final int index = lit[i];
                                            if(index >= 0) {
                                                fxGameObject.getNode(index).setLocalScale(
                                                        new Vector3f(45.0f, 45.0f, 0.1f));
                                            }
                                        }
                                        showNewSFX.play();
                                    }
                                }, 0.2f * (3 + i));
                            }
                        }
                    }, totalDelay);
                    totalDelay += 1.0f;
                }
            }
        }
    }
    
    /**
     * Fills the rows from the finish order, sets the title and stat texts, and, only when
     * animating, rebuilds the buttons and picks which button gets focus.
     */
    private void updateText(boolean runAnimations) {
        if(raceResults == null) {
            return;
        }

        final BikeResult[] finished = raceResults.getInOrderOfFinish();

        boolean won = false;

        Profile profile = null;

        // Rows past the number of finishers are blanked; a null entry leaves its row's earlier
        // texts as they were.
        for (int i = 0; i < numberOfNames; i++) {
            final BikeResult result;
            if (i >= finished.length) {
                nameLabels[i].setText("");
                posLabels[i].setText("");
                timeLabels[i].setText("");
                continue;
            } else {
                result = finished[i];
            }

            if(result == null) {
                continue;
            }

            boolean human = false;
            String name = "Computer";
            // A result with a profile is treated as human; the last human row seen supplies the
            // profile used further down.
            if(result.getProfile() != null) {
                name = result.getProfile().getName();
                human = true;
                profile = result.getProfile();


                // The race counts as won only if a human finished first and the challenges were
                // achieved; a first-placed computer leaves it lost.
                if(i == 0) {
                    won = raceResults.isChallengesAchieved();
                }
            }

            String posText = null;
            if(i == 0) {
                posText = "1st";
            }
            if(i == 1) {
                posText = "2nD";
            }

            posLabels[i].setText(posText);
            nameLabels[i].setText(name);

            if(result.hasFinishedRace()) {
                // A personal best cycles the time label through the finish time, "New record" and
                // the time shaved off prefixed by a minus sign.
                if(result.isPersonalBest()) {
                    timeLabels[i].setText(TimeFunctions.getMinSecHundredths(result.getPassedFinishlineAtTime()),
                            "New record",
                            "-" + TimeFunctions.getMinSecHundredths(result.getShavedTime()));
                }
                else {
                    timeLabels[i].setText(TimeFunctions.getMinSecHundredths(result.getPassedFinishlineAtTime()));
                }
            }
            else {
                timeLabels[i].setText("Still racing");
            }

            // Both stat lines are written per human row, so with two humans the second row's texts
            // remain.
            if(human) {
                String statLabel = null;
                // Zero or fewer crashes give the no-crash text; more than two give a count, e.g. 5
                // gives "You crashed 5 times".
                if(result.getNumberOfCrashes() <= 0) {
                    statLabel = "You did not crash even once!";
                }
                else if(result.getNumberOfCrashes() == 1) {
                    statLabel = "You crashed only once";
                }
                else if(result.getNumberOfCrashes() == 2) {
                    statLabel = "You crashed twice";
                }
                else {
                    statLabel = "You crashed " + result.getNumberOfCrashes() + " times";
                }
                statLabels[0].setText(statLabel);

                statLabels[1].setText("You passed the starting line " +
                        TimeFunctions.getSecHundreths(result.getPassedStartlineAtTime()) +
                        " seconds after green light");
            }
        }

        if(won) {
            titleLabel.setText(wonMessage);
        }
        else {
            titleLabel.setText(lostMessage);
        }

        // Looks at the track after this one: e.g. track 4 of a five-track division moves to track
        // 0 of the next division, and if there is no next division it stays false.
        boolean enabledReplay = false;
        if(profile != null) {
            int divisionIndex = raceResults.getDivisionIndex();
            int trackIndex = raceResults.getTrackIndex() + 1;

            final ProgressData.Division[] divisions = profile.getData().getProgressData().getDivisions();

            if(trackIndex >= divisions[divisionIndex]
                    .getTracks().length) {
                trackIndex = 0;
                divisionIndex++;
            }

            if(divisionIndex < divisions.length) {
                enabledReplay = divisions[divisionIndex].getTracks()[trackIndex]
                    .isUnlocked();
            }
        }
        
        // Buttons and the focus action change only on animated updates, so plain text refreshes
        // leave the current buttons in place.
        if(runAnimations) {
            if(won) {
                makeButtons(
                        "replayButton", "Watch replay",
                        "retryButton", "Race again",
                        "continueButton", "Continue");

                // The focus is applied on the next activation, not now, because the panel may not
                // be active yet.
                runOnActivate = new Runnable() {

                    public void run() {
                        getGuiHandler().focusWidget(getGuiHandler().getWidget("continueButton"));
                    }
                };
            }
            else {
                makeButtons(
                        "replayButton", "Watch replay",
                        "retryButton", "Try again",
                        "continueButton", "Continue");

                runOnActivate = new Runnable() {

                    public void run() {
                        getGuiHandler().focusWidget(getGuiHandler().getWidget("retryButton"));
                    }
                };
            }
        }
    }

    /**
     * Returns the first result in finish order whose bike is the player's, or null if there is
     * none.
     */
    private BikeResult findPlayer(RaceResults raceResults) {
        BikeResult toFind = null;
        // Find the player's result
        final BikeResult[] results = raceResults.getInOrderOfFinish();
        for (final BikeResult bikeResult : results) {
            if (bikeResult.getBike().isPlayer()) {
                toFind = bikeResult;
                break;
            }
        }
        return toFind;
    }

    @Override
    public void onActivate() {
        // Runs the focus action after the base activation, once the panel's widgets are active.
        super.onActivate();
        if(runOnActivate != null) {
            runOnActivate.run();
        }
    }

    private Runnable runOnActivate = null;

    @Override
    public void onDeactivate() {
        super.onDeactivate();
        // Dropping the schedule stops pending reward reveals and star steps from running while the
        // panel is hidden.
        schedule.clearSchedule();
    }

    private Scheduling schedule;

    @Override
    public void updateGeometricState(float tpf, boolean initiator) {
        // The schedule is advanced before the base update, so any reward lines or star changes it
        // makes are included in this frame's update.
        schedule.update(tpf);
        super.updateGeometricState(tpf, initiator);
    }

}
