/*
 * A focusable checkbox made of three stacked box images (normal, hover, checked) and a text label.
 * State is shown by fading images between full and zero alpha rather than swapping them. layout
 * places the square box at one end and the label in the remaining width. Mouse, focus, keyboard,
 * setChecked and setSize changes all end in updateLook, which picks fades from the enabled,
 * hover/focus and checked state. toggleChecked notifies the listener; setChecked only changes the
 * look.
 */
package com.ralriren.msm.gui.turbogui.checkbox;

import com.jme.input.KeyInput;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.utils.IResizableWidget;
import com.ralriren.msm.gui.turbogui.Image;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.ICheckBoxChanged;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;

public class CheckBox extends BaseWidget implements IResizableWidget {

	private float height;
	private float width;
	private String text;
	private Label label;
	private Image normalImage;
	private Image mouseOverImage;
	private Image checkedImage;
	
	/**
	 * When true the box sits at the left and the text is left-aligned to its right. When false the
	 * layout is mirrored.
	 */
	private boolean textOnTheRight = true;
	/**
	 * Gap between box and label, as a fraction of height.
	 */
	private float labelMargin = 0.3f;

	private boolean checked = false;
	/**
	 * When false, a checked box cannot be cleared by toggleChecked, though setChecked(false) still
	 * clears it.
	 */
	private boolean uncheckable = true;
	
	/**
	 * Static, so every checkbox shares this dim colour for the disabled state.
	 */
	private static ColorRGBA disabled = new ColorRGBA(0.3f, 0.3f, 0.3f, 1);

	private ICheckBoxChanged checkedListener;
	
	public CheckBox(String name, float width, float height, String text, boolean textOnTheRight) {
		this(name, width, height, text, textOnTheRight, 0.3f);
	}
	public CheckBox(String name, float width, float height, String text, boolean textOnTheRight, float labelMargin) {
		super(name);
		
		this.width = width;
		this.height = height;
		this.text = text;
		this.textOnTheRight = textOnTheRight;
		this.labelMargin = labelMargin;

		setActivatable(true);
		setFocusable(true); 
		
		// Only the normal image starts visible; the hover and checked images start transparent
		// until updateLook fades them in.
		normalImage = new Image("CheckBoxNormalImage", "checkbuttonnormal", height);
		normalImage.getFader().initRenderStates();
		normalImage.getFader().setColor(MenuButton.fullAlpha);
		mouseOverImage = new Image("CheckBoxMouseOverImage", "checkbuttonover", height);
		mouseOverImage.getFader().initRenderStates();
		mouseOverImage.getFader().setColor(MenuButton.noAlpha);
		checkedImage = new Image("CheckBoxCheckedImage", "checkbuttonchecked", height);
		checkedImage.getFader().initRenderStates();
		checkedImage.getFader().setColor(MenuButton.noAlpha);
		// The label gets width minus height, leaving a square of side height for the box.
		label = new Label("CheckBoxLabel", text, width-height, height, "menufont", null);
		
		addLayer(normalImage);
		addLayer(mouseOverImage);
		addLayer(checkedImage);
		addLayer(label);
		
		layout();
	}

	private void layout() {
		normalImage.setSize(height, height);
		mouseOverImage.setSize(height, height);
		checkedImage.setSize(height, height);
		label.setSize(width-height, height);
		
		Vector2f vector2f = new Vector2f();
		if (textOnTheRight) {
			// Positions are relative to the widget centre. Example: width 4, height 1, margin 0.3
			// puts the box at -2 + 0.5 = -1.5, spanning -2 to -1. The label centre is -2 + 1.5 + 1
			// + 0.3 = 0.8, so its left edge is 0.8 - 1.5 = -0.7, leaving 0.3 after the box.
			vector2f.set(-(width*0.5f)+height*0.5f, 0.5f);
			normalImage.setPosition(vector2f);
			mouseOverImage.setPosition(vector2f);
			checkedImage.setPosition(vector2f);
			
			vector2f.set(-(width*0.5f) + (width-height)*0.5f + height + height*labelMargin, 0.5f);
			label.setPosition(vector2f);
			label.setHorisontalAlignment(HorisontalAlignment.LEFT);
		} else {
			// Mirror of the branch above: the box goes at the right edge and the label's right
			// edge sits height*labelMargin left of the box.
			vector2f.set(width*0.5f - height*0.5f, 0.5f);
			normalImage.setPosition(vector2f);
			mouseOverImage.setPosition(vector2f);
			checkedImage.setPosition(vector2f);

			vector2f.set(width*0.5f - (width-height)*0.5f - height - height*labelMargin, 0.5f);
			label.setPosition(vector2f);
			label.setHorisontalAlignment(HorisontalAlignment.RIGHT);
		}
	}
	
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		layout();
		updateLook();
	}

	/**
	 * When enabled, the hover image shows on mouse-over or focus. The checked image shows whenever
	 * checked, independent of hover. When disabled, the label, normal image and a checked box all
	 * fade to the dim colour, and the hover image is hidden.
	 */
	private void updateLook() {
		if (isEnabled()) {
			label.getFader().fadeTo(MenuButton.fullAlpha, MenuButton.fadeTime);
			
			if (!isMouseOver() && !isFocused()) {
				mouseOverImage.getFader().fadeTo(MenuButton.noAlpha, MenuButton.fadeTime);	
			} else {
				mouseOverImage.getFader().fadeTo(MenuButton.fullAlpha, MenuButton.fadeTime);				
			}
			if (isChecked()) {
				checkedImage.getFader().fadeTo(MenuButton.fullAlpha, MenuButton.fadeTime);
			} else {
				checkedImage.getFader().fadeTo(MenuButton.noAlpha, MenuButton.fadeTime);				
			}
		} else {
			label.getFader().fadeTo(disabled, MenuButton.fadeTime);
			normalImage.getFader().fadeTo(disabled, MenuButton.fadeTime);
			mouseOverImage.getFader().fadeTo(MenuButton.noAlpha, MenuButton.fadeTime);	
			if (isChecked()) {
				checkedImage.getFader().fadeTo(disabled, MenuButton.fadeTime);
			} else {
				checkedImage.getFader().fadeTo(MenuButton.noAlpha, MenuButton.fadeTime);				
			}
		}
	}
	
	public void setChecked(boolean checked) {
		this.checked  = checked;
		updateLook();
	}
	/**
	 * A checked box that may not be unchecked returns early, so the listener is not called.
	 * Otherwise the state flips, the look refreshes, and the listener gets the new value.
	 */
	public void toggleChecked() {
		if (checked && !isUncheckable()) return;
		checked = !checked;
		updateLook();
		fireCheckBoxChanged();
	}
	public boolean isChecked() {
		return checked;
	}

	public void onBlur() {
		updateLook();
	}

	public void onFocus() {
		updateLook();
	}

	/**
	 * Enter, numpad Enter and Space toggle and report the key as handled; every other key returns
	 * false for the caller to process.
	 */
	public boolean onKeyTyped(int keyCode, char character) {
		boolean handled = false;
		switch (keyCode) {
		case KeyInput.KEY_NUMPADENTER:
		case KeyInput.KEY_RETURN:
		case KeyInput.KEY_SPACE:
			toggleChecked();
			handled = true;
			break;
		default:
			break;
		}
		return handled;
	}

	public void onLeftMouseClicked(Vector3f position) {
		toggleChecked();
	}
	
	public void onMouseOut() {
		updateLook();
	}

	public void onMouseOver(boolean firstOver) {
		updateLook();
	}
	public ICheckBoxChanged getCheckedListener() {
		return checkedListener;
	}
	public void setCheckedListener(ICheckBoxChanged checkedListener) {
		this.checkedListener = checkedListener;
	}
	public boolean isUncheckable() {
		return uncheckable;
	}
	public void fireCheckBoxChanged() {
		// Passes the current checked value. Without a listener nothing happens.
		if (checkedListener != null) checkedListener.onCheckBoxChanged(this, checked);
	}

	public void setUncheckable(boolean uncheckable) {
		this.uncheckable = uncheckable;
	}
}
