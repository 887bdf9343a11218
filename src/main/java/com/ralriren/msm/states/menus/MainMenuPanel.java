/*
 * Builds the main menu: a column of Play, Options, Editor, Quit and an optional extra button, plus
 * a Credits button and a logo image that sit outside the column. Play and Options switch menus
 * directly, while Editor, Quit and Credits fire ButtonPressed events named after the button.
 * Escape fires Quit. GameSettings values for version and display flags decide whether the extra
 * button is a purchase button, a website button or absent. For three listed versions, each frame
 * update watches the keyboard for a typed key sequence that unlocks all progress and briefly
 * enlarges every widget.
 */
package com.ralriren.msm.states.menus;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.IWidget;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.ILayout;
import com.ralriren.msm.Game;
import com.ralriren.msm.gui.turbogui.Image;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.BuyMenuButton;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.ProgressData;
import com.ralriren.utils.Font;
import com.ralriren.utils.controllers.SpatialTranslationController;

import java.io.IOException;
import java.util.Properties;

import org.lwjgl.Sys;
import org.lwjgl.input.Keyboard;

/**
 * main menu.
 * handles transitions to the play menu, the editor, the options menu and the credits.
 * handles exit/cancel events.
 */
public class MainMenuPanel extends BaseMenuPanel
{
	/**
	 * Set only in the constructor from the version setting; it gates the key-sequence check in
	 * updateGeometricState.
	 */
	private boolean cheatEnabled = false;

	private ILayout layout;

	/**
	 * Credits is not part of the column layout, so setSize sizes and places it by hand.
	 */
	private MenuButton creditsButton;
	private MenuButton editorButton;

	@Override
	public SpatialTranslationController getMover()
	{
		return super.getMover();
	}

	public MainMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("Main", width, height, guiHandler, settings);

		// A missing version setting is treated as "Demo", which leaves the key sequence disabled.
		final String version = settings.get("version", "Demo");
		if("Review".equals(version) || "InternalTest".equals(version) || "ExternalTest".equals(version))
			cheatEnabled = true;

		layout = new ColumnLayout(new Vector2f(), width, height, 0.024f, 0.25f);
		initGUI();
	}

	private void initGUI()
	{
		Properties font2Props = new Properties();
		// The same spacing property is passed to all four font loads below.
		font2Props.setProperty("charSpacingFactor", "0.65");

		// preload the menu fonts; load failures are ignored
		try
		{
			Font font = (Font)ResourceManager.getInstance().load("font", "menufont", font2Props);
			font = (Font)ResourceManager.getInstance().load("font", "menufontover", font2Props);
			font = (Font)ResourceManager.getInstance().load("font", "textfont", font2Props);
			font = (Font)ResourceManager.getInstance().load("font", "textfontblack", font2Props);
		}
		catch(IOException e)
		{
		}

		final MenuButton playButton = new MenuButton("playButton", "Play", 200, 50, textSize);
		addWidget(playButton, new Vector2f(0.50f, 0.50f), true, true);
		playButton.addListener(new IButtonClickedListener()
		{
			@Override
			public void onClick(MenuButton button, Vector3f clickPosition)
			{
				// The payload's first row holds parameter names and its second row holds their
				// values, here menu set to Play.
				getEventManager().fireEvent("SwitchMenu", new String[][]{{"menu"}, {"Play"}});
			}
		});
		layout.add(playButton);

		MenuButton optionsButton = new MenuButton("optionsButton", "Options", 200, 50, textSize);
		addWidget(optionsButton, new Vector2f(0.5f, 0.5f), true, true);
		optionsButton.addListener(new IButtonClickedListener()
		{
			@Override
			public void onClick(MenuButton button, Vector3f clickPosition)
			{
				getEventManager().fireEvent("SwitchMenu", new String[][] { {"menu"}, {"Options"} });
			}
		});
		layout.add(optionsButton);

		MenuButton editorMenuButton = new MenuButton("editorButton", "Editor", 200, 50, textSize);
		addWidget(editorMenuButton, new Vector2f(0.5f, 0.3f), true, true);
		editorMenuButton.addListener(new IButtonClickedListener()
		{
			@Override
			public void onClick(MenuButton button, Vector3f clickPosition)
			{
				// This button sends its name as a literal string rather than through
				// button.getName().
				getEventManager().fireEvent("ButtonPressed", new String[][] { {"name"}, {"editorButton"} });
			}
		});
		layout.add(editorMenuButton);
		editorButton = editorMenuButton;

		MenuButton quitButton = new MenuButton("exitButton", "Quit", 200, 50, textSize);
		addWidget(quitButton, new Vector2f(0.5f, 0.5f), true, true);
		quitButton.addListener(new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f clickPosition)
			{
				// The event name comes from the widget, so it is "exitButton" and not "Quit".
				getEventManager().fireEvent("ButtonPressed", new String[][]{{"name"}, {button.getName()}});
			}
		});
		layout.add(quitButton);

		// webButton starts out as the Quit button and the listener starts out null. A branch below
		// replaces both only when its flag is set, and only then is an extra button added.
		MenuButton webButton = quitButton;
		IButtonClickedListener buttonClickListener = null;
		if("Demo".equals(getSettings().get("version", "Demo")))
		{
			// Boolean.parseBoolean treats any value other than a case-insensitive "true" as false,
			// so a missing or misspelled flag hides the button.
			if(Boolean.parseBoolean(getSettings().get("showBuyButtons", "false")))
			{
				// Integer.parseInt throws NumberFormatException here if demoVariant holds a
				// non-numeric value, and that aborts construction.
				if(Integer.parseInt(getSettings().get("demoVariant", "0")) == 4)
					webButton = new BuyMenuButton("webButton", "get Full Version", 200, 50, textSize * 0.8f);
				else
					webButton = new BuyMenuButton("webButton", "get Full Version", 200, 50, textSize * 0.8f);
				buttonClickListener = new IButtonClickedListener()
				{
					public void onClick(MenuButton button, Vector3f clickPosition)
					{
						getGuiHandler().focusWidget(null);
						Game.buy("mainmenu");
					}
				};
			}
		}
		else
		{
			// Outside the demo version, the website button follows the same flag-parsing rule as
			// the purchase button.
			if(Boolean.parseBoolean(getSettings().get("showRalrirenLinks", "false")))
			{
				webButton = new MenuButton("webButton", "Visit website", 200, 50, textSize);
				buttonClickListener = new IButtonClickedListener()
				{
					public void onClick(MenuButton button, Vector3f clickPosition)
					{
						getGuiHandler().focusWidget(null);
						Sys.openURL("http://www.game-website.example/");
					}
				};
			}
		}

		// without a web button, the quit button wraps around to the play button
		if(buttonClickListener != null)
		{
			addWidget(webButton, new Vector2f(0.5f, 0.5f), true, true);
			webButton.addListener(buttonClickListener);
			layout.add(webButton);
		}
		else
			layout.add(null);
		// The last column button links forward to Play, and Play links back to it, so keyboard
		// navigation cycles through the column.
		webButton.setNextWidget(playButton);
		playButton.setPreviousWidget(webButton);

		creditsButton = new MenuButton("creditsButton", "Credits", 1, 1, textSize);
		addWidget(creditsButton, new Vector2f(0.5f, 0.5f), true, true);
		creditsButton.addListener(new IButtonClickedListener()
		{
			@Override
			public void onClick(MenuButton button, Vector3f clickPosition)
			{
				getEventManager().fireEvent("ButtonPressed", new String[][] { {"name"}, {button.getName()} });
			}
		});

		// The logo gets no layout slot; setSize sizes and places it relative to the panel height.
		developedBy = new Image("developedBy");
		developedBy.editLoaderProperties().setProperty("textureMinFilter", "6");
		developedBy.setImage("developed_by_ralriren");
		addWidget(developedBy);

		// This call must come after creditsButton and developedBy are created, because the
		// overridden setSize works on both.
		setSize(getWidth(), getHeight());
	}

	@Override
	public void onActivate()
	{
		super.onActivate();
		// The Play button is looked up by its widget name so that it receives focus each time the
		// menu opens.
		getGuiHandler().focusWidget(getLayer("playButton"));
	}

	@Override
	protected boolean handleEscape()
	{
		// Escape on the main menu fires Quit instead of going back to a previous menu.
		getEventManager().fireEvent("Quit");
		return true;
	}

	@Override
	public void setSize(float width, float height)
	{
		super.setSize(width, height);
		layout.setSize(width, height);
		layout.doLayout();
		// Both extras scale with height only. For example, at height 600, Credits is 240 by 60 at
		// (720, -330), and the logo is 300 by 60 at (-660, -270).
		creditsButton.setSize(height * 0.4f, height * 0.1f);
		creditsButton.setPosition(new Vector2f(height * 1.2f, -height * 0.55f));
		developedBy.setSize(height * 0.5f, height * 0.1f);
		developedBy.setPosition(new Vector2f(-height * 1.1f, -height * 0.45f));
	}

	@Override
	public void updateGeometricState(float time, boolean initiator)
	{
		super.updateGeometricState(time, initiator);

		if(!cheatEnabled)
			return;

		// Key codes are scanned from 0 upward, and both breaks below stop the scan at the first
		// key found down, so only one pressed key is considered per frame.
		for(int i = 0 ; i < Keyboard.getKeyCount() ; i++)
		{
			if(Keyboard.isKeyDown(i))
			{
				// A match advances to the next expected key. Completing all five sets the unlock
				// flag and resets the index so the sequence can be entered again.
				if(i == cheatKeys[cheatKeyIndex])
				{
					cheatKeyIndex++;
					if(cheatKeyIndex == cheatKeys.length)
					{
						// The flag is a static field on ProgressData, so the unlock applies
						// globally.
						ProgressData.cheatAllUnlocked = true;
						cheatKeyIndex = 0;
						System.out.println("cheat");
						// do a funny transform
						for(IWidget widget : getLayers())
						{
							if(widget instanceof BaseWidget)
							{
								BaseWidget baseWidget = (BaseWidget)widget;
								// Clearing the queue keeps repeated triggers from stacking. Each
								// widget scales to 1.3 times its size and then returns to a clone
								// of its scale taken at trigger time.
								baseWidget.getScaler().clearScalingQueue();
								baseWidget.getScaler().scaleTo(baseWidget.getLocalScale().mult(1.3f), 1.0f, 1.0f);
								baseWidget.getScaler().addScalingToQueue(baseWidget.getLocalScale().clone(), 0.2f, 0.2f);
							}
						}
					}
					break;
				}
				else if(cheatKeyIndex > 0)
				{
					// While the previous correct key is still held across frames, the index is
					// kept; any other key restarts the sequence from the first key.
					if(i != cheatKeys[cheatKeyIndex - 1])
						cheatKeyIndex = 0;
				}
				break;
			}
		}
	}

	/**
	 * The expected sequence is C, H, E, A, T as LWJGL key codes, and cheatKeyIndex is the position
	 * of the next key expected.
	 */
	private int[] cheatKeys = new int[]{Keyboard.KEY_C, Keyboard.KEY_H, Keyboard.KEY_E, Keyboard.KEY_A, Keyboard.KEY_T};
	private int cheatKeyIndex = 0;

	private Image developedBy;
}
