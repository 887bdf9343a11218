/*
 * Builds a menu panel that stacks a caption, one text label per line and two buttons in a column.
 * Clicking either button fires "ButtonPressed" with that button's own name, so a single listener
 * serves both. The protected constructor lets a subclass give its own panel name, caption and
 * lines. When the panel is activated, focus goes to the buy button, and escape does nothing.
 */
package com.ralriren.msm.states.menus.special;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.BuyMenuButton;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.states.menus.BaseMenuPanel;

/**
 * The demo's upsell screen (menu "Upsell1"), shown while a ghost replay plays behind it. Its
 * buttons fire "ButtonPressed" with the name "buyNowButton" or "maybeLaterButton"; the state
 * machine decides what they do.
 */
public class Upsell1Panel extends BaseMenuPanel
{
	/**
	 * Kept as a field so that onActivate can focus it after construction.
	 */
	private MenuButton buyNowButton;

	public Upsell1Panel(float width, float height, GuiHandler gui, GameSettings settings)
	{
		this("Upsell1", "Thanks for playing the demo!", new String[] {
				"Get the full version for more tracks and divisions"}, width, height, gui, settings);
	}

	protected Upsell1Panel(String panelName, String caption, String[] lines, float width, float height,
			GuiHandler gui, GameSettings settings)
	{
		super(panelName, width, height, gui, settings);
		ColumnLayout layout = new ColumnLayout(new Vector2f(), width, height, 0.024f, 0.25f);

		Label captionLabel = new Label("caption", caption, 1, 1, "menufontover", null);
		addWidget(captionLabel);
		layout.add(captionLabel);
		// An empty lines array adds no text labels; the caption and both buttons still appear.
		for (int i = 0; i < lines.length; i++)
		{
			Label line = new Label("upsellLine" + i, lines[i], 1, 1, "textfont", null);
			addWidget(line);
			layout.add(line);
		}
		layout.add(null);

		IButtonClickedListener firesButtonPressed = new IButtonClickedListener()
		{
			public void onClick(MenuButton button, Vector3f position)
			{
				// Pairs "name" with the clicked button's name, so a handler can tell
				// "buyNowButton" from "maybeLaterButton" although both share this listener.
				getEventManager().fireEvent("ButtonPressed", new String[][] {{"name"}, {button.getName()}});
			}
		};

		// Added to the layout before "Maybe later", and it is the widget focused on activation.
		buyNowButton = new BuyMenuButton("buyNowButton", "Buy now", 1, 1, textSize);
		addWidget(buyNowButton);
		layout.add(buyNowButton);
		buyNowButton.addListener(firesButtonPressed);

		MenuButton maybeLaterButton = new MenuButton("maybeLaterButton", "Maybe later", 1, 1, textSize);
		addWidget(maybeLaterButton);
		layout.add(maybeLaterButton);
		maybeLaterButton.addListener(firesButtonPressed);

		setLayout(layout);
	}

	@Override
	public void onActivate()
	{
		// The base activation runs first, and only then is focus moved to the buy button.
		super.onActivate();
		getGuiHandler().focusWidget(buyNowButton);
	}

	@Override
	protected boolean handleEscape()
	{
		// Always returns true and takes no other action, so escape does not leave this screen.
		return true;
	}
}
