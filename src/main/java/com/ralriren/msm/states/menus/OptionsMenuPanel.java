/*
 * Shows the options menu: a column of four buttons (Controls, Video, Audio, Back) that each fire a
 * menu event on the panel's event manager. The layout is set before initGUI adds the buttons to
 * it, and setSize re-runs the layout so the column fits a new panel size.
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

public class OptionsMenuPanel extends BaseMenuPanel {

    public OptionsMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings) {
        super("Options", width, height, guiHandler, settings);
        // Must exist before initGUI, which adds every button to it.
        this.layout = new ColumnLayout(new Vector2f(), width, height, 0.024f, 0.25f);
        initGUI();
    }

    private void initGUI() {
        MenuButton controlsButton = new MenuButton("controlsButton", "Controls", 200, 50, textSize);
        // The position given here is only a starting point; layout.doLayout() at the end places
        // each button in the column in the order it was added.
        addWidget(controlsButton, new Vector2f(0.5f, 0.5f), true, true);
        controlsButton.addListener(new IButtonClickedListener() {

            @Override
            public void onClick(MenuButton button, Vector3f clickLocation) {
                // A missing setting counts as "true", so the combined Controls menu is the default
                // and ArcadeControls is used only when the setting is explicitly something other
                // than true.
                if (Boolean.parseBoolean(getSettings().get("simulationModeAvailable", "true"))) {
                    // The two-row array gives the key "menu" and its value, the name of the menu
                    // to show.
                    getEventManager().fireEvent("SwitchMenu", new String[][] {{"menu"}, {"Controls"}});
                } else {
		    getEventManager().fireEvent("SwitchMenu", new String[][] {{"menu"}, {"ArcadeControls"}});
		}
            }

        });
        layout.add(controlsButton);

        MenuButton videoButton = new MenuButton("videoButton", "Video", 200, 50, textSize);
        addWidget(videoButton, new Vector2f(0.5f, 0.5f), true, true);
        videoButton.addListener(new IButtonClickedListener() {

            @Override
            public void onClick(MenuButton button, Vector3f clickLocation) {
                getEventManager().fireEvent("SwitchMenu", new String[][] {{"menu"}, {"Video"}});
            }

        });
        layout.add(videoButton);

        MenuButton audioButton = new MenuButton("audioButton", "Audio", 200, 50, textSize);
        addWidget(audioButton, new Vector2f(0.5f, 0.5f), true, true);
        audioButton.addListener(new IButtonClickedListener() {

            @Override
            public void onClick(MenuButton button, Vector3f clickLocation) {
                getEventManager().fireEvent("SwitchMenu", new String[][] {{"menu"}, {"Audio"}});
            }

        });
        layout.add(audioButton);

        MenuButton backButton = new MenuButton("backButton", "Back", 200, 50, textSize);
        addWidget(backButton, new Vector2f(0.5f, 0.5f), true, true);
        backButton.addListener(new IButtonClickedListener() {

            @Override
            public void onClick(MenuButton button, Vector3f clickLocation) {
                // No menu name is given; the event only asks to return to the menu shown before.
                getEventManager().fireEvent("PreviousMenu");
            }

        });
        layout.add(backButton);

        layout.doLayout();
    }

    @Override
    public void setSize(float width, float height) {
        // The parent is resized first, then the column is resized and laid out again so the
        // buttons are spread over the new size.
        super.setSize(width, height);
        layout.setSize(width, height);
        layout.doLayout();
    }

    private ILayout layout;

}
