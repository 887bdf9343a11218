package com.ralriren.msm.gui.turbogui.listeners;

import com.jme.math.Vector3f;
import com.ralriren.gui.widget.BaseWidget;

/**
 * To be implemented by anyone wanting to know if the left mouse button was
 * pressed down over a widget
 * 
 * 
 */
public interface ILeftMouseDownListener {

	/**
	 * Receives the widget pressed and the point where the press happened.
	 */
	public void onLeftMouseDown(BaseWidget widget, Vector3f point);
}
