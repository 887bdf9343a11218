package com.ralriren.msm.gui.turbogui.listeners;

import com.jme.math.Vector3f;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;

/**
 * To be implemented by anyone wanting to be notified of any click interactions
 * with specific MenuButtons.
 * 
 * 
 */
public interface IButtonClickedListener {

	/**
	 * Called only while the button is enabled, in the order listeners were added.
	 */
	public void onClick(MenuButton button, Vector3f point);
}
