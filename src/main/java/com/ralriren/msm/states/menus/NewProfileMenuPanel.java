/*
 * Reuses the rename panel's name field and apply step to create a new profile instead of renaming
 * one: the field is emptied and focused on activation, and a non-empty name becomes the current
 * profile before returning to the main menu.
 */
package com.ralriren.msm.states.menus;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.profile.Profile;

/**
 * This class represents the new profile menu panel. It is used when creating new profiles.
 */
public class NewProfileMenuPanel extends RenameProfileMenuPanel {

    public NewProfileMenuPanel(float width, float height, GuiHandler gui, GameSettings settings) {
	super(width, height, gui, settings);
	setName("NewProfile");
    }

    @Override
    public void onActivate() {
        // Unlike renaming, the field starts empty, with the caret at 0.
        nameField.setText("");
        getGuiHandler().focusWidget(nameField);
        nameField.setCaretPosition(0);
    }

    @Override
    protected void apply() {
	String newName = nameField.getText();
	// A null or empty name does nothing, so the panel stays open.
	if (newName != null && newName.length() > 0) {
	    Profile newProfile = new Profile(newName);
	    Profile.setCurrentProfile(getSettings(), newName);
	    getEventManager().fireEvent("SwitchMenu", new String[][]{
		{"menu"}, {"Main"}
	    });
	}
    }

}
