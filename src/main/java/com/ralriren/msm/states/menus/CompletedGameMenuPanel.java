/*
 * Panel named CompletedGame showing a caption, two blank column slots and an Ok button that fires
 * ButtonPressed named quitToMenuButton rather than the button's own name. handleEscape returns
 * true, so the menu state never falls back to goBack and Ok is the way out.
 */
package com.ralriren.msm.states.menus;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.ILayout;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;

public class CompletedGameMenuPanel extends BaseMenuPanel
{
    ILayout layout;
    
    public CompletedGameMenuPanel(float width, float height, GuiHandler gui, GameSettings settings)
    {
        super("CompletedGame", width, height, gui, settings);
        layout = new ColumnLayout(new Vector2f(), width, height, 0.024f, 0.25f);
        initGUI();
    }
    
    private void initGUI()
    {
        final Label completedLabel = new Label("caption", "You have completed Mad Skills Motocross", 1, 1, "menufontover", null);
        addWidget(completedLabel);
        layout.add(completedLabel);
        
        // Two null entries leave blank slots between the caption and the button.
        layout.add(null);
        layout.add(null);

        final MenuButton continueButton = new MenuButton("MainMenuButton", "Ok", 1, 1, textSize);
        addWidget(continueButton);
        layout.add(continueButton);

        continueButton.addListener(new IButtonClickedListener()
            {
                public void onClick(MenuButton button, Vector3f position)
                {
                    // The event uses quitToMenuButton, so listeners react as if a quit-to-menu
                    // button had been pressed.
                    getEventManager().fireEvent("ButtonPressed", new String[][] { { "name" }, { "quitToMenuButton" } });
                }
            });

        layout.doLayout();
    }

    /**
     * Consumes escape so the menu state does not go back to a previous panel.
     */
    @Override
    protected boolean handleEscape()
    {
        return true;
    }
}
