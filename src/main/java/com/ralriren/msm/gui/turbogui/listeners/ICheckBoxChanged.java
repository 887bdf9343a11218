package com.ralriren.msm.gui.turbogui.listeners;

import com.ralriren.msm.gui.turbogui.checkbox.CheckBox;

/*
 * The listener interface for receiving value changes for
 * CheckBoxes.
 *
 *
 */
public interface ICheckBoxChanged {

	/**
	 * Receives the box that changed together with its checked state.
	 */
	public void onCheckBoxChanged(CheckBox checkBox, boolean checked);
}
