/*
 * Shows a welcome line with the current profile's name, plus Change and View buttons, stacked by
 * one column layout. Clicks are forwarded as events through an EventManager set from outside, and
 * until setEventManager is called the buttons do nothing. update re-reads the name from the
 * settings, so the owner must call it after the current profile changes.
 */
package com.ralriren.msm.states.menus;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.ILayout;
import com.ralriren.gui.widget.utils.Panel;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.profile.Profile;

public class ProfilePanel extends Panel {
	GameSettings settings;
	String currentProfile;
	ILayout layout;
	private Label nameLabel;
	private float textSize;
	private EventManager eventManager;

	public ProfilePanel(String name, float width, float height, GuiHandler guiHandler, 
			GameSettings settings, float textSize) {
		super(name, width, height, guiHandler);
		this.settings = settings;
		this.textSize = textSize;
		this.layout = new ColumnLayout(new Vector2f(), width, height, 0.024f);
		initGUI();
		// Needs nameLabel, so it runs only after initGUI has created it.
		update();
	}

	private void initGUI() {
		Label label = new Label("WelcomeLabel", "Welcome,", 1.0f, 1.0f, "menufont", null);
		label.setTextSizeFactor(textSize);
		label.setHorisontalAlignment(HorisontalAlignment.CENTERED);
		addWidget(label, new Vector2f(), true, true);
		layout.add(label);

		nameLabel = new Label("NameLabel", "", 1.0f, 1.0f, "menufontover", null);
		nameLabel.setTextSizeFactor(textSize);
		nameLabel.setHorisontalAlignment(HorisontalAlignment.CENTERED);
		addWidget(nameLabel, new Vector2f(), true, true);
		layout.add(nameLabel);

		MenuButton button = new MenuButton("changeButton", "Change", 1.0f, 1.0f, textSize);
		addWidget(button, new Vector2f(), true, true);
		layout.add(button);
		button.addListener(new IButtonClickedListener() {
			public void onClick(MenuButton widget, Vector3f contactPoint) {
				if (getEventManager() != null) {
					// A missing FirstProfile key counts as true, so the first click goes to
					// EnterName and stores false, and every later click opens ChooseProfile. The
					// flag is only written when an event manager is set.
					if (!Boolean.parseBoolean(settings.get("FirstProfile", "true"))) {
						getEventManager().fireEvent("SwitchMenu", new String[][]{{"menu"}, {"ChooseProfile"}});
					}
					else {
						settings.set("FirstProfile", "false");
						getEventManager().fireEvent("SwitchMenu", new String[][]{{"menu"}, {"EnterName"}});
					}
				}
			}
		});

		button = new MenuButton("profileStatsButton", "View", 1.0f, 1.0f, textSize);
		addWidget(button, new Vector2f(), true, true);
		layout.add(button);
		button.addListener(new IButtonClickedListener() {
			public void onClick(MenuButton widget, Vector3f contactPoint) {
				if (getEventManager() != null) {
					// Sends the button's own name, profileStatsButton, which lets the receiver
					// tell which button fired.
					getEventManager().fireEvent("ButtonPressed", new String[][]{{"name"}, {widget.getName()}});
				}
			}
		});
		
		layout.doLayout();
	}

	public void update() {
		// Kept in a field as well as shown. The label shows whatever name the settings hold at the
		// time of the call.
		currentProfile = Profile.getCurrentProfileName(settings);
		nameLabel.setText(currentProfile);
	}

	/**
	 * @see com.ralriren.gui.widget.utils.Panel#setSize(float, float)
	 */
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		// Only the layout is resized here; doLayout then places the four widgets within the new
		// size.
		layout.setSize(width, height);
		layout.doLayout();
	}

	public EventManager getEventManager() {
		return eventManager;
	}

	public void setEventManager(EventManager eventManager) {
		this.eventManager = eventManager;
	}

}
