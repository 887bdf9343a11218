/*
 * Lets the player pick the current profile from a list of all profiles. New and Edit switch to
 * other menus, and Cancel and Ok return to the previous menu. Selecting a list item makes it the
 * current profile at once, so onActivate first records that profile and its name for Cancel to
 * restore. Ok and Edit are enabled only while an item is selected, and a double-click on the list
 * acts as a click on Ok.
 */
package com.ralriren.msm.states.menus;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.ILayout;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.listeners.IListSelectionChangedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.gui.turbogui.panel.ScrollableLabelList;
import com.ralriren.msm.profile.Profile;

public class ProfileMenuPanel extends BaseMenuPanel {
	/**
	 * Holds profile names. Its selection, not a separate field, is the pending choice read by
	 * apply and refresh.
	 */
	private ScrollableLabelList<String> profileList;
	private ILayout columnLayout;
	private MenuButton okButton;
	private MenuButton renameButton;
	private String wasCurrentProfileName;
	private Profile wasCurrentProfile;

	public ProfileMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings) {
		super("ChooseProfile", width, height, guiHandler, settings);
		// The buttons sit in the lower part of the panel, offset by -0.3 of the height and 0.4 of
		// it tall. For height 600 the layout is at y -180 with height 240, and setSize repeats
		// these factors.
		columnLayout = new ColumnLayout(new Vector2f(0, -height * 0.5f * 0.6f), width, height * 0.4f,
				0.024f, 0.45f);
		initGUI();
	}

	private void initGUI() {
		profileList = new ScrollableLabelList<String>("ChooseProfile:FileList", getWidth() * 0.6f,
				getHeight() * 0.4f, getGuiHandler(), "normal_small_black", "corner", "edge", "combobox",
				0.3f, DisplaySystem.getDisplaySystem().getHeight() * 0.0325f);
		addWidget(profileList, new Vector2f(0.5f, 0.75f), true, true);
		// Runs before okButton and renameButton exist, which is why toggleEnabledButtons returns
		// early while either is null.
		this.refresh();

		RowLayout buttonRow = new RowLayout(new Vector2f(), 1.0f, 1.0f, 0.1f);
		buttonRow.setPadding(0.1f, 0.0f);
		MenuButton button = new MenuButton("newButton", "New", 1.0f, 1.0f, textSize);
		addWidget(button);
		button.addListener(new IButtonClickedListener() {
			public void onClick(MenuButton widget, Vector3f contactPoint) {
				newProfile();
			}
		});
		buttonRow.add(button);
		renameButton = new MenuButton("changeButton", "Edit", 1.0f, 1.0f, textSize);
		addWidget(renameButton);
		renameButton.addListener(new IButtonClickedListener() {
			public void onClick(MenuButton widget, Vector3f contactPoint) {
				rename();
			}
		});
		buttonRow.add(renameButton);
		columnLayout.add(buttonRow);

		buttonRow = new RowLayout(new Vector2f(), 1.0f, 1.0f, 0.1f);
		buttonRow.setPadding(0.1f, 0.0f);
		button = new MenuButton("cancelButton", "Cancel", 1.0f, 1.0f, textSize);
		addWidget(button);
		button.addListener(new IButtonClickedListener() {
			public void onClick(MenuButton widget, Vector3f contactPoint) {
				cancel();
			}
		});
		buttonRow.add(button);
		okButton = new MenuButton("applyButton", "Ok", 1.0f, 1.0f, textSize);
		addWidget(okButton);
		okButton.addListener(new IButtonClickedListener() {
			public void onClick(MenuButton widget, Vector3f contactPoint) {
				apply();
			}
		});
		buttonRow.add(okButton);
		columnLayout.add(buttonRow);
		columnLayout.doLayout();

		profileList.setSelectionChangedListener(new IListSelectionChangedListener<String>() {
			public void onSelectionChanged(ScrollableLabelList<String> widget, String item) {
				// A null item (selection cleared) leaves the current profile unchanged but still
				// disables Ok and Edit.
				if (item != null) {
					Profile.setCurrentProfile(getSettings(), item);
				}
				toggleEnabledButtons();
			}
		});

		profileList.setSimulateClickWidgetOnDoubleClick(okButton);
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		columnLayout.setPosition(new Vector2f(0, -height * 0.5f * 0.6f));
		columnLayout.setSize(width, height * 0.4f);
		columnLayout.doLayout();
		profileList.setSize(width * 0.6f, height * 0.4f);
		profileList.setPosition(new Vector2f(0, 0.25f * getHeight()));
	}

	private void newProfile() {
		getEventManager().fireEvent("SwitchMenu", new String[][]{{"menu"}, {"NewProfile"}});
	}

	private void rename() {
		getEventManager().fireEvent("SwitchMenu", new String[][]{{"menu"}, {"EnterName"}});
	}

	private void cancel() {
		if (wasCurrentProfile != null) {
			// Edit renames the current profile, which after a list click may be a different one.
			// Only the profile that was current on activation gets its old name back here.
			if (wasCurrentProfile.getName().equals(wasCurrentProfileName) == false) {
				wasCurrentProfile.setName(wasCurrentProfileName);
			}
			// Switches back by the recorded name, undoing any selection made while this menu was
			// open.
			Profile.setCurrentProfile(getSettings(), wasCurrentProfileName);
		}
		getEventManager().fireEvent("PreviousMenu");
	}

	private void apply() {
		String name = profileList.getSelected();
		if (name != null) {
			Profile.setCurrentProfile(getSettings(), name);
		}
		getEventManager().fireEvent("PreviousMenu");
	}

	private void refresh() {
		// An existing selection survives the reload. After onActivate clears it, the current
		// profile name stored in the settings is used instead.
		String currentProfileName = profileList.getSelected();
		if (currentProfileName == null) {
			currentProfileName = Profile.getCurrentProfileName(getSettings());
		}
		profileList.clear();
		for (String profileName : Profile.getAllProfiles()) {
			profileList.addItem(profileName);
		}
		if (currentProfileName != null) {
			profileList.setSelectedItem(currentProfileName);
		}
		toggleEnabledButtons();
	}

	private void toggleEnabledButtons() {
		if (okButton == null || renameButton == null) {
			return;
		}
		if (profileList.getSelected() == null) {
			okButton.setEnabled(false);
			renameButton.setEnabled(false);
		} else {
			okButton.setEnabled(true);
			renameButton.setEnabled(true);
		}
	}

	@Override
	public void onActivate() {
		wasCurrentProfile = Profile.getCurrentProfile(getSettings());
		wasCurrentProfileName = wasCurrentProfile.getName();
		// Clears the selection so refresh reselects the profile named in the settings rather than
		// whatever was chosen last time.
		profileList.setSelectedItem(null);
		refresh();
	}
}
