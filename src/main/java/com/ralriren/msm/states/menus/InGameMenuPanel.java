/*
 * In-race pause menu: a column of six buttons laid out once and laid out again on every resize.
 * Options switches menus directly, and Quit fires a Quit event. Restart, End race, Main Menu and
 * Continue fire a ButtonPressed event carrying the button's name, so another handler decides what
 * each one does. Escape sends the same event as Continue. Focus goes to Restart each time the
 * panel activates.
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

/**
 * class for handling the inGameMenu menu.
 */
public class InGameMenuPanel extends BaseMenuPanel
{
	/**
	 * The layout is kept as a field so that setSize can resize it and lay it out again.
	 */
	private ILayout layout;
	/**
	 * Restart is held here only so that onActivate can focus it.
	 */
	private MenuButton restartButton;

	public InGameMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("InGame", width, height, guiHandler, settings);
		// The column spans the whole panel, and buttons appear in the order they are added.
		layout = new ColumnLayout(new Vector2f(), width, height, 0.024f, 0.25f);
		initGUI();
	}

	private void initGUI()
	{
		final MenuButton optionsButton = new MenuButton("optionsButton", "Options", 200, 50, textSize);
		addWidget(optionsButton, new Vector2f(0.50f, 0.50f), true, true);
		optionsButton.addListener(new IButtonClickedListener()
		{
			@Override
			public void onClick(MenuButton button, Vector3f clickPosition)
			{
				// The payload's first row holds parameter names and its second row holds their
				// values, here menu set to Options.
				getEventManager().fireEvent("SwitchMenu", new String[][] {{"menu"}, {"Options"}});
			}
		});
		layout.add(optionsButton);

		final MenuButton restartBtn = new MenuButton("restartButton", "Restart", 200, 50, textSize);
		addWidget(restartBtn, new Vector2f(0.5f, 0.5f), true, true);
		restartBtn.addListener(new IButtonClickedListener()
		{
			@Override
			public void onClick(MenuButton button, Vector3f clickPosition)
			{
				// getName returns the name given to the constructor, "restartButton", so renaming
				// that string changes the event that listeners see.
				getEventManager().fireEvent("ButtonPressed", new String[][]{{"name"}, {button.getName()}});
			}
		});
		layout.add(restartBtn);
		restartButton = restartBtn;

		final MenuButton endRaceButton = new MenuButton("quitRaceButton", "End race", 200, 50, textSize);
		addWidget(endRaceButton, new Vector2f(0.5f, 0.5f), true, true);
		endRaceButton.addListener(new IButtonClickedListener()
		{
			@Override
			public void onClick(MenuButton button, Vector3f clickPosition)
			{
				getEventManager().fireEvent("ButtonPressed", new String[][]{{"name"}, {button.getName()}});
			}
		});
		layout.add(endRaceButton);

		final MenuButton mainMenuButton = new MenuButton("quitToMenuButton", "Main Menu", 200, 50, textSize);
		addWidget(mainMenuButton, new Vector2f(0.5f, 0.5f), true, true);
		mainMenuButton.addListener(new IButtonClickedListener()
		{
			@Override
			public void onClick(MenuButton button, Vector3f clickPosition)
			{
				getEventManager().fireEvent("ButtonPressed", new String[][]{{"name"}, {button.getName()}});
			}
		});
		layout.add(mainMenuButton);

		final MenuButton quitButton = new MenuButton("quitButton", "Quit to desktop", 200, 50, textSize);
		addWidget(quitButton, new Vector2f(0.5f, 0.5f), true, true);
		quitButton.addListener(new IButtonClickedListener()
		{
			@Override
			public void onClick(MenuButton button, Vector3f clickPosition)
			{
				getEventManager().fireEvent("Quit");
			}
		});
		layout.add(quitButton);

		final MenuButton resumeButton = new MenuButton("resumeButton", "Continue race", 200, 50, textSize);
		addWidget(resumeButton, new Vector2f(0.5f, 0.5f), true, true);
		resumeButton.addListener(new IButtonClickedListener()
		{
			@Override
			public void onClick(MenuButton button, Vector3f clickPosition)
			{
				getEventManager().fireEvent("ButtonPressed", new String[][]{{"name"}, {button.getName()}});
			}
		});
		layout.add(resumeButton);

		// Layout runs once, after all six buttons have been added.
		layout.doLayout();
	}

	@Override
	public void onActivate()
	{
		super.onActivate();
		// Focus is set after the base activation, so Restart is the button selected when the menu
		// opens.
		getGuiHandler().focusWidget(restartButton);
	}

	@Override
	protected boolean handleEscape()
	{
		// The name must match the Continue button's name "resumeButton", so that Escape and
		// Continue produce identical events.
		getEventManager().fireEvent("ButtonPressed", new String[][]{{"name"}, {"resumeButton"}});
		// Returning true marks Escape as handled by this panel.
		return true;
	}

	@Override
	public void setSize(float width, float height)
	{
		super.setSize(width, height);
		// The column is resized with the panel and laid out again so the buttons follow the new
		// size.
		layout.setSize(width, height);
		layout.doLayout();
	}
}
