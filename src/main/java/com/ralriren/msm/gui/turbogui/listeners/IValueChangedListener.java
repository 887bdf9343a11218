package com.ralriren.msm.gui.turbogui.listeners;

import com.ralriren.msm.gui.turbogui.slider.Slider;

/**
 * To be implemented by anyone wanting to know if the value of a slider changes.
 * 
 * 
 */
public interface IValueChangedListener {

	/**
	 * No value is passed, so the current value must be read from the slider.
	 */
	public void onValueChanged(Slider slider);
}
