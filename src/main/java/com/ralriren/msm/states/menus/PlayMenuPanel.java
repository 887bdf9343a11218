/*
 * Shows the play menu: a bordered career box with the current profile's title, per-difficulty
 * completion percentages and Play buttons, then a Time attack button and a Back button. The
 * simulationModeAvailable setting (true when missing) decides, when the panel is built, whether
 * the simulation row is laid out, how the row weights are set and how keyboard focus moves between
 * buttons. onActivate refreshes the title and percentages from the current profile and focuses the
 * Play button that matches its difficulty. Play and time-attack clicks do not start anything
 * directly; they fire ButtonPressed events naming the button.
 */
package com.ralriren.msm.states.menus;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.widget.utils.BaseLayout;
import com.ralriren.gui.widget.utils.VariableColumnLayout;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.gui.turbogui.panel.BorderPanel;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;

public class PlayMenuPanel extends BaseMenuPanel {

    public PlayMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings) {
        super("Play", width, height, guiHandler, settings);
        // The layout must be set before initGUI, which adds every part to getLayout(); sizing and
        // doLayout follow only once all parts are in.
        VariableRowLayout rowLayout = new VariableRowLayout(width, height);
        if (Boolean.parseBoolean(settings.get("simulationModeAvailable", "true"))) {
            rowLayout.setRows(3f, 0.5f, 1f, 1f);
        } else {
            // Without simulation the five weights match, in order, the five entries initGUI adds:
            // career box, spacer, time attack, spacer and back.
            rowLayout.setRows(1.5f, 0.5f, 1f, 1.5f, 1f);
        }
        setLayout(rowLayout);
        initGUI(guiHandler);
        getLayout().setSize(getWidth(), getHeight());
        getLayout().doLayout();
    }

    private void initGUI(GuiHandler guiHandler) {
        BorderPanel careerBox = new BorderPanel("careerPanel", getWidth(), getHeight(), guiHandler,
            "corner", "edge", "combobox", 0.4f);
        addWidget(careerBox);
        getLayout().add(careerBox);

        // Rows within the career box: the title, the arcade row and, when available, the
        // simulation row, with each difficulty row twice the title's height.
        VariableRowLayout careerBoxLayout = new VariableRowLayout();
        if (Boolean.parseBoolean(getSettings().get("simulationModeAvailable", "true"))) {
            careerBoxLayout.setRows(1f, 2f, 2f);
        } else {
            careerBoxLayout.setRows(1f, 2f);
        }
        careerBox.setLayout(careerBoxLayout);

        BaseLayout careerTitleLayout = new BaseLayout();
        careerTitleLayout.setPadding(0f, 0.2f);
        // Starts empty; onActivate sets the text from the profile name.
        careerTitle = new Label("careerTitle", "", 1f, 1f, "normal_small_black", null);
        careerBox.addWidget(careerTitle);
        careerTitleLayout.add(careerTitle);
        careerBoxLayout.add(careerTitleLayout);

        VariableColumnLayout arcadeRow = new VariableColumnLayout();
        // Each difficulty row splits 5:3 between its stats (name and percentage) and its Play
        // button.
        arcadeRow.setColumns(5f, 3f);
        VariableColumnLayout simulationRow = new VariableColumnLayout();
        simulationRow.setColumns(5f, 3f);
        careerBoxLayout.add(arcadeRow);
        // When simulation is unavailable the simulation row is not laid out, although its labels
        // and button are still created and added to the box below.
        if (Boolean.parseBoolean(getSettings().get("simulationModeAvailable", "true"))) {
            careerBoxLayout.add(simulationRow);
        }

        VariableColumnLayout arcadeStats = new VariableColumnLayout();
        VariableColumnLayout simulationStats = new VariableColumnLayout();
        // Within the stats, the difficulty name takes 3 parts and the percentage 2, left- and
        // right-aligned so they sit at the two ends.
        arcadeStats.setColumns(3f, 2f);
        simulationStats.setColumns(3f, 2f);
        arcadeStats.setPadding(0.1f, 0.6f);
        simulationStats.setPadding(0.1f, 0.6f);
        arcadeRow.add(arcadeStats);
        simulationRow.add(simulationStats);

        Label arcadeLabel = new Label("arcadeLabel", Difficulty.Arcade.name(), 1f, 1f, "italic_small_black", null);
        Label simulationLabel = new Label("simulationLabel", Difficulty.Simulation.name(), 1f, 1f,
            "italic_small_black", null);
        careerBox.addWidget(arcadeLabel);
        careerBox.addWidget(simulationLabel);
        arcadeStats.add(arcadeLabel);
        simulationStats.add(simulationLabel);
        arcadeLabel.setHorisontalAlignment(HorisontalAlignment.LEFT);
        simulationLabel.setHorisontalAlignment(HorisontalAlignment.LEFT);

        arcadeCompletionLabel = new Label("arcadeCompletionLabel", "0%", 1f, 1f, "italic_small_black", null);
        simulationCompletionLabel = new Label("simulationCompletionLabel", "0%", 1f, 1f, "italic_small_black", null);
        careerBox.addWidget(arcadeCompletionLabel);
        careerBox.addWidget(simulationCompletionLabel);
        arcadeStats.add(arcadeCompletionLabel);
        simulationStats.add(simulationCompletionLabel);
        arcadeCompletionLabel.setHorisontalAlignment(HorisontalAlignment.RIGHT);
        simulationCompletionLabel.setHorisontalAlignment(HorisontalAlignment.RIGHT);

        arcadePlayButton = new MenuButton("arcadePlayButton", "Play", 1f, 1f);
        simulationPlayButton = new MenuButton("simulationPlayButton", "Play", 1f, 1f);
        BaseLayout arcadePlayLayout = new BaseLayout();
        arcadePlayLayout.setPadding(0f, 0.2f);
        BaseLayout simulationPlayLayout = new BaseLayout();
        simulationPlayLayout.setPadding(0f, 0.2f);
        careerBox.addWidget(arcadePlayButton);
        careerBox.addWidget(simulationPlayButton);
        arcadePlayLayout.add(arcadePlayButton);
        simulationPlayLayout.add(simulationPlayButton);
        arcadeRow.add(arcadePlayLayout);
        simulationRow.add(simulationPlayLayout);

        arcadePlayButton.addListener(new IButtonClickedListener() {

            @Override
            public void onClick(MenuButton button, Vector3f clickLocation) {
                // Either Play click marks that the first profile has been used before firing the
                // event that names the button pressed.
                getSettings().set("FirstProfile", "false");
                getEventManager().fireEvent("ButtonPressed", new String[][] {{"name"}, {"arcadePlayButton"}});
            }

        });

        simulationPlayButton.addListener(new IButtonClickedListener() {

            @Override
            public void onClick(MenuButton button, Vector3f clickLocation) {
                getSettings().set("FirstProfile", "false");
                getEventManager().fireEvent("ButtonPressed", new String[][] {{"name"}, {"simulationPlayButton"}});
            }

        });

        // A null entry leaves an empty row as spacing between the career box and Time attack.
        getLayout().add(null);

        MenuButton timeAttackButton = new MenuButton("timeAttackButton", "Time attack", 1f, 1f);
        timeAttackButton.setPadding(0f, 0.2f);
        addWidget(timeAttackButton);
        getLayout().add(timeAttackButton);

        timeAttackButton.addListener(new IButtonClickedListener() {

            @Override
            public void onClick(MenuButton button, Vector3f clickLocation) {
                // With both modes available the player chooses a mode on another menu; otherwise
                // the profile is switched to Arcade and time attack is started at once through the
                // same ButtonPressed event.
                if (Boolean.parseBoolean(getSettings().get("simulationModeAvailable", "true"))) {
                    getEventManager().fireEvent("SwitchMenu", new String[][] {
                        {"menu"}, {"ChooseTimeAttackMode"}
                    });
                } else {
                    Profile.getCurrentProfile(getSettings()).setDifficulty(Difficulty.Arcade);
                    getEventManager().fireEvent("ButtonPressed", new String[][] {{"name"}, {"playTimeAttackButton"}});
                }
            }

        });

        getLayout().add(null);

        BaseLayout backButtonLayout = new BaseLayout();
        backButtonLayout.setPadding(0.5f, 0.2f);
        MenuButton backButton = new MenuButton("backButton", "Back", 200, 50, textSize);
        addWidget(backButton, new Vector2f(0.5f, 0.5f), true, true);
        backButton.addListener(new IButtonClickedListener() {

            @Override
            public void onClick(MenuButton button, Vector3f clickLocation) {
                getEventManager().fireEvent("PreviousMenu");
            }

        });
        backButtonLayout.add(backButton);
        getLayout().add(backButtonLayout);

        // Sets focus order: with simulation, next goes simulation Play, Time attack, arcade Play
        // and previous runs the other way; without it, arcade Play, Time attack and Back form a
        // closed loop in both directions.
        if (Boolean.parseBoolean(getSettings().get("simulationModeAvailable", "true"))) {
            simulationPlayButton.setNextWidget(timeAttackButton);
            timeAttackButton.setPreviousWidget(simulationPlayButton);
            timeAttackButton.setNextWidget(arcadePlayButton);
            arcadePlayButton.setPreviousWidget(timeAttackButton);
        } else {
            timeAttackButton.setPreviousWidget(arcadePlayButton);
            timeAttackButton.setNextWidget(backButton);
            arcadePlayButton.setPreviousWidget(backButton);
            arcadePlayButton.setNextWidget(timeAttackButton);
            backButton.setPreviousWidget(timeAttackButton);
            backButton.setNextWidget(arcadePlayButton);
        }
    }

    @Override
    public void onActivate() {
        super.onActivate();
        Profile profile = Profile.getCurrentProfile(getSettings());
        String name = Profile.getCurrentProfileName(getSettings());
        // A name ending in s or S gets only an apostrophe, so "Bikes" gives "Bikes' career" and
        // "Bike" gives "Bike's career".
        if (name.charAt(name.length() - 1) == 's' || name.charAt(name.length() - 1) == 'S') {
            careerTitle.setText(name + "' career");
        } else {
            careerTitle.setText(name + "'s career");
        }
        // The completion fraction is scaled to a whole percent, e.g. 0.456 becomes 45.6, which
        // rounds to "46%".
        arcadeCompletionLabel.setText(Math.round(profile.getCompletionPercentage(Difficulty.Arcade)*100f) + "%");
        if (Boolean.parseBoolean(getSettings().get("simulationModeAvailable", "true"))) {
            simulationCompletionLabel.setText(Math.round(profile.getCompletionPercentage(Difficulty.Simulation)*100f)
                + "%");
        }
        // Focus goes to the Play button of the profile's difficulty; any difficulty other than
        // Simulation focuses the arcade button.
        if (profile.getDifficulty() == Difficulty.Simulation) {
            getGuiHandler().focusWidget(simulationPlayButton);
        } else {
            getGuiHandler().focusWidget(arcadePlayButton);
        }
    }

    private Label careerTitle;
    private Label arcadeCompletionLabel;
    private Label simulationCompletionLabel;
    private MenuButton arcadePlayButton;
    private MenuButton simulationPlayButton;

}
