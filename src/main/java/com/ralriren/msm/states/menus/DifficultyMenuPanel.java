/*
 * Lets the player pick a difficulty. There is one button per difficulty the current profile
 * offers, each with the difficulty's description as its tooltip. A click stores the choice in the
 * current profile, saves it and switches to the main menu.
 */
package com.ralriren.msm.states.menus;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.ILayout;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;

public class DifficultyMenuPanel extends BaseMenuPanel {

    ILayout layout;
    Difficulty chosenDifficulty = null;

    public DifficultyMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings) {
        super("Difficulty", width, height, guiHandler, settings);

        layout = new ColumnLayout(new Vector2f(), width, height, 0.024f, 0.25f);

        initGUI();
    }

    private void initGUI() {
        final Profile profile = Profile.getCurrentProfile(getSettings());

        // The buttons are built once, in the constructor, from the difficulties the profile
        // offered at that time.
        for (final Difficulty difficulty : profile.getAvailableDifficulties()) {
            MenuButton button = new MenuButton(difficulty.getName() + "Button", difficulty.getName(), 1f, 1f, textSize);
            addWidget(button);
            layout.add(button);

            button.addListener(new IButtonClickedListener() {
                @Override
                public void onClick(MenuButton clickedButton, Vector3f position) {
                    chosenDifficulty = difficulty;
                    // The profile is looked up again at click time, so the choice goes to
                    // whichever profile is current when the button is clicked.
                    Profile currentProfile = Profile.getCurrentProfile(getSettings());
                    currentProfile.setDifficulty(chosenDifficulty);
                    currentProfile.save();
                    getEventManager().fireEvent("SwitchMenu", new String[][]{{"menu"}, {"Main"}});
                }
            });
            
            toolTip(button, difficulty.getDescription());
        }

        layout.doLayout();
    }

    @Override
    public void onActivate() {
        super.onActivate();

        // Refreshed on each activation from the stored difficulty.
        chosenDifficulty = Profile.getCurrentProfile(getSettings()).getDifficulty();
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);

        // Re-lays out the buttons to match the new panel size.
        layout.setSize(width, height);
        layout.doLayout();
    }
}
