package com.ralriren.msm.gui.turbogui.listeners;

import com.jme.math.Vector3f;
import com.ralriren.gui.widget.BaseWidget;

/**
 * To be implemented by anyone wanting to know if the right mouse button was
 * pressed down over a widget
 * 
 * 
 */
public interface IRightMouseDownListener {

	/**
	 * Receives the widget pressed and the point where the press happened.
	 */
	public void onRightMouseDown(BaseWidget widget, Vector3f point);
}
