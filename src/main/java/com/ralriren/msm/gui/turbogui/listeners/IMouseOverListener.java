package com.ralriren.msm.gui.turbogui.listeners;

import com.ralriren.gui.widget.IWidget;

/**
 * To be implemented by anyone receiving information on mouse over effects on
 * Widgets
 * 
 * 
 * @param <E> a concrete subclass of IWidget
 */
public interface IMouseOverListener<E extends IWidget> {

	/**
	 * Called when the pointer enters the widget; paired with onMouseOut below.
	 */
	public void onMouseOver(E widget);

	public void onMouseOut(E widget);
}
