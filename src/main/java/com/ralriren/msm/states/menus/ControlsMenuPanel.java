/*
 * Controls hub. Two buttons fire SwitchMenu events that open the arcade or the simulation controls
 * menu, and Back fires PreviousMenu. On activation, focus goes to the button that matches the
 * current profile's difficulty.
 */
package com.ralriren.msm.states.menus;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.ILayout;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;

public class ControlsMenuPanel extends BaseMenuPanel {

    public ControlsMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings) {
        super("Controls", width, height, guiHandler, settings);

        VariableRowLayout layout = new VariableRowLayout();
        // The button column takes four fifths of the height and the Back row takes the rest.
        layout.setRows(4f, 1f);
        setLayout(layout);

        initGUI();

        getLayout().setSize(getWidth(), getHeight());
        getLayout().doLayout();
    }

    private void initGUI() {
        // Controls button
        ColumnLayout layout = new ColumnLayout();
        getLayout().add(layout);

        MenuButton arcadeButton = new MenuButton("ArcadeControlsButton", "Arcade controls", 1f, 1f);
        addWidget(arcadeButton);
        layout.add(arcadeButton);

        arcadeButton.addListener(new IButtonClickedListener() {
            @Override
            public void onClick(MenuButton clickedButton, Vector3f position) {
                arcade();
            }
        });

        MenuButton simulationButton = new MenuButton("SimulationControlsButton", "Simulation controls", 1f, 1f);
        addWidget(simulationButton);
        layout.add(simulationButton);
        
        simulationButton.addListener(new IButtonClickedListener() {
            @Override
            public void onClick(MenuButton clickedButton, Vector3f position) {
                simulation();
            }
        });

        // A null entry after the two buttons leaves an empty slot at the bottom of the column.
        layout.add(null);

        // Ok button
        ILayout buttonLayout = new RowLayout(new Vector2f(), 1f, 1f, 0.1f);
        getLayout().add(buttonLayout);
        buttonLayout.setPadding(0.45f, 0.05f);

        MenuButton backButton = new MenuButton("OkButton", "Back", 1f, 1f, textSize);
        addWidget(backButton, new Vector2f(), true, true);
        buttonLayout.add(backButton);

        backButton.addListener(new IButtonClickedListener() {
            @Override
            public void onClick(MenuButton clickedButton, Vector3f position) {
                apply();
            }
        });

        reset();
    }
    
    protected void simulation() {
        // The parameter table pairs the key "menu" with the name of the target menu.
        getEventManager().fireEvent("SwitchMenu", new String [][]{{"menu"}, {"SimulationControls"}});
    }
    
    protected void arcade() {
        getEventManager().fireEvent("SwitchMenu", new String [][]{{"menu"}, {"ArcadeControls"}});
    }

    private void reset() {
        
    }

    private void apply() {
        getEventManager().fireEvent("PreviousMenu");
    }

    private void cancel() {
        reset();
        getEventManager().fireEvent("PreviousMenu");
    }
    
    /**
     * Focus is chosen before super.onActivate runs. getLayer looks the button up by the names
     * given in initGUI, so those names must stay in step. For any other difficulty, no button is
     * focused here.
     */
    @Override
    public void onActivate() {
        reset();
        
        if(Profile.getCurrentProfile(getSettings()).getDifficulty() == Difficulty.Simulation) {
            getGuiHandler().focusWidget(getLayer("SimulationControlsButton"));
        } else if(Profile.getCurrentProfile(getSettings()).getDifficulty() == Difficulty.Arcade) {
            getGuiHandler().focusWidget(getLayer("ArcadeControlsButton"));
        }
        
        super.onActivate();
    }
}
