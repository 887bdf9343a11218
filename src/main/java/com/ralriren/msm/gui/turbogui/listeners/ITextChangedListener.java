package com.ralriren.msm.gui.turbogui.listeners;

import com.ralriren.msm.gui.turbogui.textfield.TextField;

/**
 * To be implemented by anyone wanting to know if the text content of a TextField
 * changes
 * 
 * 
 */
public interface ITextChangedListener {

	/**
	 * oldText is the text before the change, not the new text.
	 */
	public void onTextChanged(TextField widget, String oldText);
}
