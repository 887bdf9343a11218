/*
 * Panel named ChooseTimeAttackMode with a title and two buttons, Arcade and Simulation; clicking
 * either stores that difficulty in the current profile and then fires ButtonPressed carrying the
 * button's name. Both buttons are named playTimeAttackButton, so listeners see the same name for
 * either choice and only the stored difficulty tells them apart. Widgets are added in initGUI, and
 * the layout is sized and run once afterwards in the constructor.
 */
package com.ralriren.msm.states.menus;

import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;

public class ChooseTimeAttackModeMenuPanel extends BaseMenuPanel
{
    public ChooseTimeAttackModeMenuPanel(
        float width, float height, GuiHandler gui, GameSettings settings)
    {
        super("ChooseTimeAttackMode", width, height, gui, settings);
        
        VariableRowLayout layout = new VariableRowLayout();
        // Four row weights, filled in initGUI in this order: the title, an empty gap, Arcade and
        // then Simulation.
        layout.setRows(1.5f, 0.5f, 1f, 1f);
        setLayout(layout);
        
        initGUI();
        // Sizing and layout come after initGUI so they cover every widget it added.
        getLayout().setSize(getWidth(), getHeight());
        getLayout().doLayout();
    }
    
    private void initGUI()
    {
        final Label timeAttackLabel = new Label("label", "Time Attack", 1, 1, "menufont", null, null, null, 1);
        addWidget(timeAttackLabel);
        getLayout().add(timeAttackLabel);
        
        // A null entry leaves the 0.5 row empty as a gap between the title and the buttons.
        getLayout().add(null);

        final MenuButton arcadeButton = new MenuButton("playTimeAttackButton", "Arcade", 1, 1);
        arcadeButton.setPadding(0, 0.2f);
        addWidget(arcadeButton);
        getLayout().add(arcadeButton);
        arcadeButton.addListener(
            new IButtonClickedListener()
            {
                public void onClick(MenuButton button, Vector3f position)
                {
                    // The difficulty is stored before the event fires, so a listener reading the
                    // profile sees the new choice.
                    Profile.getCurrentProfile(getSettings()).setDifficulty(Difficulty.Arcade);
                    getEventManager().fireEvent("ButtonPressed", new String[][] { { "name" }, { button.getName() } });
                }
            });

        final MenuButton simulationButton = new MenuButton("playTimeAttackButton", "Simulation", 1, 1);
        simulationButton.setPadding(0, 0.2f);
        addWidget(simulationButton);
        getLayout().add(simulationButton);
        simulationButton.addListener(
            new IButtonClickedListener()
            {
                public void onClick(MenuButton button, Vector3f position)
                {
                    Profile.getCurrentProfile(getSettings()).setDifficulty(Difficulty.Simulation);
                    getEventManager().fireEvent("ButtonPressed", new String[][] { { "name" }, { button.getName() } });
                }
            });
    }
}
