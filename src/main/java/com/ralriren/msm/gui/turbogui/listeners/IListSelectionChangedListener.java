package com.ralriren.msm.gui.turbogui.listeners;

import com.ralriren.msm.gui.turbogui.panel.ScrollableLabelList;

/**
 * To be implemented by anyone wanting to know if selection of an object in a
 * list changes.
 * 
 * 
 */
public interface IListSelectionChangedListener<E> {

	/**
	 * Receives the list together with the object that is now selected in it.
	 */
	public void onSelectionChanged(ScrollableLabelList<E> list, E selectedObject);
}
