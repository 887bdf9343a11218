/*
 * Settings panel with an empty first row and a bottom row holding Cancel then Ok. Ok saves the
 * profile built from the current settings and returns to the previous menu. Cancel calls reset and
 * then returns to the previous menu. Activation also calls reset before the base activation runs.
 */
package com.ralriren.msm.states.menus;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.ILayout;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.profile.Profile;

/**
 * MenuPanel for setting most basic game-related options
 */
public class GameMenuPanel extends BaseMenuPanel
{
	public GameMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("Game", width, height, guiHandler, settings);
		// The cast on the next line relies on getLayout returning this VariableRowLayout.
		setLayout(new VariableRowLayout());

		((VariableRowLayout)getLayout()).setRows(4, 1);
		initGUI();
		// Sizing and layout run after initGUI, so they cover both rows that initGUI adds.
		getLayout().setSize(getWidth(), getHeight());
		getLayout().doLayout();
	}

	private void initGUI()
	{
		// A null entry leaves the first row empty above the button row.
		getLayout().add(null);

		ILayout okCancelLayout = new RowLayout(new Vector2f(), 1, 1, 0.1f);
		getLayout().add(okCancelLayout);

		final MenuButton cancelButton = new MenuButton("CancelButton", "Cancel", 1, 1, textSize);
		addWidget(cancelButton, new Vector2f(), true, true);
		okCancelLayout.add(cancelButton);
		cancelButton.addListener(new IButtonClickedListener()
		{
			@Override
			public void onClick(MenuButton button, Vector3f clickPosition)
			{
				cancel();
			}
		});

		final MenuButton okButton = new MenuButton("OkButton", "Ok", 1, 1, textSize);
		addWidget(okButton, new Vector2f(), true, true);
		okCancelLayout.add(okButton);
		okButton.addListener(new IButtonClickedListener()
		{
			@Override
			public void onClick(MenuButton button, Vector3f clickPosition)
			{
				apply();
			}
		});

		reset();
	}

	private void reset()
	{
		//TODO: update using current settings
	}

	private void apply()
	{
		// The profile is looked up from this panel's GameSettings and saved before leaving the
		// menu.
		Profile.getCurrentProfile(getSettings()).save();
		getEventManager().fireEvent("PreviousMenu");
	}

	private void cancel()
	{
		//TODO: apply saved settings
		reset();
		getEventManager().fireEvent("PreviousMenu");
	}

	@Override
	public void onActivate()
	{
		reset();
		super.onActivate();
	}

}
