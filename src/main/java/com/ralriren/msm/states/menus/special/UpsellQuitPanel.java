package com.ralriren.msm.states.menus.special;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;

/**
 * The demo's upsell screen on quitting (menu "UpsellQuit"); "maybeLaterButton" quits the game.
 */
public class UpsellQuitPanel extends Upsell1Panel
{
	public UpsellQuitPanel(float width, float height, GuiHandler gui, GameSettings settings)
	{
		super("UpsellQuit", "Before you go...", new String[] {
				"The full version has more tracks and divisions"}, width, height, gui, settings);
	}
}
