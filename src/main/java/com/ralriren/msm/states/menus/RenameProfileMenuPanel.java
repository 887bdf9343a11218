/*
 * Asks for a name and renames the current profile to it. onActivate fills the text field with the
 * current name, focuses it and puts the caret at the end, and pressing Enter in the field is
 * passed on to the Ok button. Ok renames and returns to the previous menu, while Cancel returns
 * without changes.
 */
package com.ralriren.msm.states.menus;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.ILayout;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.gui.turbogui.textfield.TextField;
import com.ralriren.msm.profile.Profile;

public class RenameProfileMenuPanel extends BaseMenuPanel {
	protected ILayout layout;
	protected TextField nameField;

	public RenameProfileMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings) {
		super("EnterName", width, height, guiHandler, settings);
		this.layout = new ColumnLayout(new Vector2f(), width, height, 0.024f, 0.25f);
		initGUI();
	}

	private void initGUI() {
		// From top down...
		Label label = new Label("EnterNameLabel", "Enter name", 1.0f, 1.0f, "menufont", null);
		addWidget(label);
		layout.add(label);

		ILayout rowLayout = new RowLayout();
		layout.add(rowLayout);

		TextField field = new TextField("NameTextField", "", 370.0f, 70.0f, 16, "menufont", "menufontover");
		// Limits input to the characters listed here.
		field.setValidChars("abcdefghijklmnopqrstuvwxyz\u00c3\u00a5\u00c3\u00a4\u00c3\u00b6ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c3\u2026\u00c3\u201e\u00c3\u20130123456789 _-.!()[]{}$");
		addWidget(field);
		rowLayout.add(field);
		nameField = field;

		// A null entry keeps an empty row between the text field and the buttons.
		layout.add(null);

		ColumnLayout buttonsLayout = new ColumnLayout(new Vector2f(), 1.0f, 1.0f, 0.024f, 0.7f);
		rowLayout = new RowLayout(new Vector2f(), 1.0f, 1.0f, 0.1f);
		buttonsLayout.add(rowLayout);
		layout.add(buttonsLayout);

		MenuButton b = new MenuButton("CancelButton", "Cancel", 1.0f, 1.0f, textSize);
		addWidget(b, new Vector2f(), true, true);
		rowLayout.add(b);
		b.addListener(new IButtonClickedListener() {
			public void onClick(MenuButton widget, Vector3f contactPoint) {
				cancel();
			}
		});
		b = new MenuButton("OkButton", "Ok", 1.0f, 1.0f, textSize);
		addWidget(b, new Vector2f(), true, true);
		rowLayout.add(b);
		b.addListener(new IButtonClickedListener() {
			public void onClick(MenuButton widget, Vector3f contactPoint) {
				apply();
			}
		});
		nameField.setEnterPassedOnToWidget(b);

		layout.doLayout();
	}

	@Override
	public void onActivate() {
		nameField.setText(Profile.getCurrentProfileName(getSettings()));
		getGuiHandler().focusWidget(nameField);
		// For a current name of five characters, the caret lands at index 5, after the last one.
		nameField.setCaretPosition(nameField.getText().length());
	}

	private void cancel() {
		getEventManager().fireEvent("PreviousMenu");
	}

	protected void apply() {
		String desiredName = nameField.getText();
		// An empty field leaves this menu open and the profile untouched.
		if (desiredName == null || desiredName.length() <= 0) {
			return;
		}
		Profile profile = Profile.getCurrentProfile(getSettings());
		if (profile != null) {
			profile.setName(desiredName);
			// The settings locate the current profile by name, so it is set again under the new
			// name right after the rename.
			Profile.setCurrentProfile(getSettings(), desiredName);
			getEventManager().fireEvent("PreviousMenu");
		} else {
			// With no current profile there is nothing to rename, so the field is cleared and the
			// menu stays open.
			nameField.setText("");
		}
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		layout.setSize(width, height);
		layout.doLayout();
	}
}
