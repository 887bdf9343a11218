/*
 * A dropdown for picking one item. Two overlapping header labels (normal and focused font) and two
 * arrow images crossfade to show hover or focus. Each added item is a hidden layer parked at the
 * header; rolling down fades items in and moves them into rows below, and rolling up reverses
 * that. Input handlers set rolledDown and call updateLook, which compares it with wasRolledDown so
 * a roll animation starts only on a change. The package-private item methods decide which item is
 * highlighted, with keyboard navigation briefly suppressing mouse hover.
 */
package com.ralriren.msm.gui.turbogui.combobox;

import com.jme.input.KeyInput;
import com.jme.math.Vector3f;
import com.jme.util.Timer;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.utils.IResizableWidget;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;

import java.util.ArrayList;

/**
 * A ComboBox is a dropdown box to choose one value from a list of values.
 *
 */
public class ComboBox<E> extends BaseWidget implements IResizableWidget {

	static String defaultBackground = "combobox";
	static String selectedBackground = "buttonnormal";
	static String defaultButtonImage = "combobuttonnormal";
	static String mouseOverButtonImage = "combobuttonover";

	static float rollMoveTime = 5f;
	static float rollDownFadeTime = 0.8f;
	static float rollUpFadeTime = 0.5f;
	static float selectFadeTime = 0.6f;

	/**
	 * Applied to each item's mover in addItem.
	 */
	static float rollDamping = 0.14f;

	Label defaultChosen;
	Label focusedChosen;
	ArrayList<ComboBoxItem<E>> items;
	ComboBoxButton defaultButton;
	ComboBoxButton mouseOverButton;
	/**
	 * Starts at 0 even with no items; the first addItem selects index 0 explicitly.
	 */
	int chosenIndex = 0;
	float width;
	float height;

	/** Constructor for a new ComboBox widget.
	 * 
	 * @param name Name of the ComboBox.
	 * @param width The width of the ComboBox.
	 * @param height The height of the ComboBox.
	 * @param normalFont The name of the font used for default text.
	 * @param focusedFont The name of the font used when the widget is focused.
	 * @param otherFont Not used.
	 */
	public ComboBox(String name, float width, float height, String normalFont, String focusedFont, String otherFont) {
		super(name);
		setFocusable(true);
		setActivatable(true);
		this.width = width;
		this.height = height;

		// Both header labels share one position. The focused one starts transparent, and
		// updateLook crossfades between them.
		defaultChosen = new Label(name + ":chosen", "", width, height, normalFont, "corner", "edge", "combobox", 0.2f);
		addLayer(defaultChosen);
		defaultChosen.getFader().setColor(MenuButton.fullAlpha);
		defaultChosen.setHorisontalAlignment(HorisontalAlignment.LEFT);
		focusedChosen = new Label(name + ":chosen", "", width, height, focusedFont, "corner", "edge", "combobox", 0.4f);
		addLayer(focusedChosen);
		focusedChosen.getFader().setColor(MenuButton.noAlpha);
		focusedChosen.setHorisontalAlignment(HorisontalAlignment.LEFT);

		items = new ArrayList<ComboBoxItem<E>>();

		// Arrow buttons are 1.1 times the header height; their width follows the texture's aspect
		// ratio.
		defaultButton = new ComboBoxButton(name + ":defaultButton", defaultButtonImage, height*1.1f);
		defaultButton.getFader().setColor(MenuButton.fullAlpha);
		addLayer(defaultButton);
		mouseOverButton = new ComboBoxButton(name + ":mouseOverButton", mouseOverButtonImage, height*1.1f);
		mouseOverButton.getFader().setColor(MenuButton.noAlpha);
		addLayer(mouseOverButton);

		// The button is placed from the header's translation. x moves right by half the header
		// width minus 0.3 of the button width, and y rises by half the extra button height.
		// Example: width 4, height 1, button 1.1 by 1.1 gives x += 2 - 0.33 = 1.67 and y += 0.05.
		tempVec.set(defaultChosen.getLocalTranslation());
		tempVec.x += width/2f-defaultButton.getWidth()*0.6f/2f;
		tempVec.y += (defaultButton.getHeight() - height)/2f;
		defaultButton.getMover().setPosition(tempVec);
		mouseOverButton.getMover().setPosition(tempVec);

		setOrder(-100, true);
		defaultChosen.updateGeometricState(0, true);
		focusedChosen.updateGeometricState(0, true);
	}

	/** Adds a new item to the ComboBox.
	 * 
	 * @param item The generic item object.
	 * @param text The label to be shown, or null to use the item's toString().
	 */
	public void addItem(E item, String text) {

		// Items are slightly smaller than the header (width/1.15, height/1.1). When text is null,
		// item must be non-null because its toString is used.
		ComboBoxItem itemLabel = new ComboBoxItem<E>(getName() + ":itemlabel(" + item + ")",
				"",
				width/1.15f,
				height/1.1f,
				"menufont",
				"corner_small",
				"edge_small",
				"combobox",
				0.5f,
				this);
		itemLabel.item = item;
		if (text != null) {
			itemLabel.string = text;
		}
		else {
			itemLabel.string = item.toString();
		}
		itemLabel.setText(itemLabel.string);
		// New items start invisible; only rollDown makes them appear.
		itemLabel.getFader().setColor(MenuButton.noAlpha);
		itemLabel.setHorisontalAlignment(HorisontalAlignment.LEFT);
		itemLabel.getMover().setDamping(rollDamping);

		items.add(itemLabel);
		addLayer(itemLabel);

		// The first item added becomes the chosen one so the header has text. Later additions
		// leave the selection alone.
		if (items.size() == 1) {
			setChosenIndex(0);
		}
	}

	/**
	 * Row i goes (i+1)*height below the header, so item 0 sits directly beneath it. Example:
	 * height 1 puts item 2 three units down. Items become focusable and are ordered just above the
	 * combobox.
	 */
	private void rollDown() {
		for (int i = 0; i < items.size(); i++) {
			ComboBoxItem item = items.get(i);
			tempVec.set(defaultChosen.getLocalTranslation());
			tempVec.y -= (i+1)*height;
			item.getFader().fadeTo(ComboBoxItem.defaultColor, rollDownFadeTime);
			item.getFader().add(item.getFinishedRollingListener());
			item.getMover().translateTo(tempVec, rollMoveTime, rollMoveTime);
			item.setFocusable(true);
			item.setOrder(getOrder() + 1);
		}
	}

	/**
	 * Static, so all comboboxes share one scratch vector; each use sets it fully before reading
	 * it.
	 */
	private static Vector3f tempVec = new Vector3f();

	/**
	 * Moves every item back onto the header position, fades it out and makes it unfocusable.
	 */
	private void rollUp() {
		for (int i = 0; i < items.size(); i++) {
			ComboBoxItem item = items.get(i);
			tempVec.set(defaultChosen.getLocalTranslation());
			item.getFader().fadeTo(MenuButton.noAlpha, rollUpFadeTime);
			item.getFader().add(item.getFinishedRollingListener());
			item.getMover().translateTo(tempVec, rollMoveTime, rollMoveTime);
			item.setFocusable(false);
			item.setOrder(getOrder() + 1);
		}
	}

	private boolean rolledDown = false;
	private boolean wasRolledDown = false;
	
	ComboBoxItem<E> itemMouseOver;
	
	/**
	 * A roll runs only when rolledDown differs from its value at the previous call. If rolledDown
	 * flips and flips back between calls, no roll runs.
	 */
	void updateLook() {
		if (rolledDown && !wasRolledDown) {
			rollDown();
		}
		else if (!rolledDown && wasRolledDown) {
			rollUp();
		}

		if (rolledDown || isMouseOver() || isFocused() || isActive()) {
			mouseOverButton.getFader().fadeTo(MenuButton.fullAlpha, MenuButton.fadeTime);	
			focusedChosen.getFader().fadeTo(MenuButton.fullAlpha, MenuButton.fadeTime);				
			defaultChosen.getFader().fadeTo(MenuButton.noAlpha, MenuButton.fadeTime);
		}
		else {
			mouseOverButton.getFader().fadeTo(MenuButton.noAlpha, MenuButton.fadeTime);	
			focusedChosen.getFader().fadeTo(MenuButton.noAlpha, MenuButton.fadeTime);				
			defaultChosen.getFader().fadeTo(MenuButton.fullAlpha, MenuButton.fadeTime);
		}

		// Recorded last so the next call sees no transition unless rolledDown changes again.
		wasRolledDown = rolledDown;
	}

	void updateItemLook() {
		for (int i=0; i< items.size(); i++) {
			items.get(i).updateLook();
		}
	}

	private float timeOfLastKeyPress = 0;
	private float mouseOverLimitSinceLastKeyPress = 0.2f;

	/**
	 * Hover is ignored within 0.2 s of a key press, so an item under a still cursor does not take
	 * the highlight from keyboard navigation. Example: a key at 10.0 s means hover at 10.1 is
	 * dropped and hover at 10.3 is accepted.
	 */
	void mouseOverItem(ComboBoxItem<E> item) {
		if (Timer.getTimer().getTimeInSeconds() - timeOfLastKeyPress > mouseOverLimitSinceLastKeyPress) {
			itemMouseOver = item;
			updateItemLook();
		}
	}

	/**
	 * Clears only when this item is the hovered one, so a late mouse-out from a previous item does
	 * not cancel a newer hover.
	 */
	void mouseOutItem(ComboBoxItem<E> item) {
		if (itemMouseOver == item) itemMouseOver = null;
		updateItemLook();
	}

	boolean isMouseOverItem(ComboBoxItem<E> item) {
		return item == itemMouseOver;
	}

	/**
	 * No bounds check: the list must be non-empty and the index valid, or get throws. Hover is
	 * cleared so the chosen item gets the highlight.
	 */
	public void setChosenIndex(int chosenIndex) {
		this.chosenIndex = chosenIndex;
		
		defaultChosen.setText(items.get(chosenIndex).string);
		defaultChosen.setOrder(getOrder(), true);
		focusedChosen.setText(items.get(chosenIndex).string);
		focusedChosen.setOrder(getOrder(), true);

		itemMouseOver = null;
		updateItemLook();
	}

	private boolean dragging = false;

	/**
	 * A press on the header or the button toggles the list open or closed.
	 */
	public void onLeftMouseDown(Vector3f position) {
		if (defaultChosen.isInside(position) || defaultButton.isInside(position)) {
			if (rolledDown) {
				rolledDown = false;
				dragging = false;
			}
			else {
				rolledDown = true;
				dragging = true;
			}
			updateLook();
		}
	}

	/**
	 * Only a release outside the header is matched against items, so the release from the opening
	 * click keeps the list open. A release on an item selects it and closes the list; a release
	 * elsewhere leaves the list as it is.
	 */
	public void onLeftMouseUp(Vector3f position) {
		int i = -1;
		if (!defaultChosen.isInside(position) && !defaultButton.isInside(position)) {
			i = getItemIndexForPosition(position);
		}
		if (i >= 0 ) {
			setChosenIndex(i);
			rolledDown = false;
		}
		updateLook();
	}

	/**
	 * Returns the first item in list order whose area contains the point, or -1.
	 */
	int getItemIndexForPosition(Vector3f position) {
		for (int i = 0 ; i < items.size(); i++) {
			if (items.get(i).isInside(position)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onKeyTyped(int keyCode, char character) {
		// consume the keys that onKeyDown handles for rolling
		switch (keyCode) {
		case KeyInput.KEY_RETURN:
		case KeyInput.KEY_NUMPADENTER:
		case KeyInput.KEY_SPACE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Enter or Space toggles the list, and closing takes focus. Left and Right always step the
	 * selection with wrap-around; example: 3 items at index 0, Left gives 2. Up and Down act only
	 * while the list is open. When it is closed they return false, leaving the key to the caller.
	 */
	public boolean onKeyDown(int keyCode, char character) {
		boolean handled = false;
		int i = chosenIndex;
		int oldIndex = chosenIndex;

		switch (keyCode) {
		case KeyInput.KEY_SPACE:
		case KeyInput.KEY_NUMPADENTER:
		case KeyInput.KEY_RETURN:
			if (rolledDown) {
				takeFocus();
				rolledDown = false;
			}
			else {
				rolledDown = true;
			}
			handled = true;
			break;
		case KeyInput.KEY_UP:
			// Falls through to the Left handling when the list is open.
			if (!rolledDown) break;
		case KeyInput.KEY_LEFT:
			i--;
			if (i<0) i = items.size() - 1;
			if (!items.isEmpty()) setChosenIndex(i);
			if (rolledDown) {
				// The previously chosen item gets a mouse-out so its highlight is dropped.
				if (oldIndex >= 0 && oldIndex < items.size()) {
					items.get(oldIndex).onMouseOut();
				}
			}
			handled = true;
			break;
		case KeyInput.KEY_DOWN:
			// Falls through to the Right handling when the list is open.
			if (!rolledDown) break;
		case KeyInput.KEY_RIGHT:
			i++;
			if (i>=items.size()) i = 0;
			if (!items.isEmpty()) setChosenIndex(i);
			if (rolledDown) {
				if (oldIndex >= 0 && oldIndex < items.size()) {
					items.get(oldIndex).onMouseOut();
				}
			}
			handled = true;
			break;
		default:
			break;
		}

		// Any handled key clears hover and stamps the time that mouseOverItem checks.
		if (handled) {
			itemMouseOver = null;
			timeOfLastKeyPress = Timer.getTimer().getTimeInSeconds();
			updateLook();
			updateItemLook();
		}
		return handled;
	}

	/**
	 * Losing focus always closes the list.
	 */
	public void onBlur() {
		rolledDown = false;
		updateLook();
	}

	public void onFocus() {
		updateLook();
	}

	public void onMouseOver(boolean firstOver) {
		updateLook();
	}

	public void onMouseOut() {
		updateLook();
	}

	/**
	 * Needs a valid chosenIndex while the list is open.
	 */
	void focusTheChosen() {
		if (rolledDown) items.get(chosenIndex).onMouseOver(false);
	}

	public boolean isRolledDown() {
		return rolledDown;
	}

	void setRolledDown(boolean rolledDown) {
		this.rolledDown = rolledDown;
	}

	/**
	 * True only when no item is hovered, so hover and selection highlights never show on two items
	 * at once.
	 */
	boolean isItemChosen(ComboBoxItem<E> item) {
		if (chosenIndex >= 0 && chosenIndex < items.size() && itemMouseOver == null) {
			return item == items.get(chosenIndex);
		}
		else return false;
	}

	/**
	 * While the list is open and the pointer is over the widget, a deactivation is refused and
	 * false is returned without calling super.
	 */
	@Override
	public boolean setActive(boolean active) {
		if (!active && isMouseOver() && rolledDown) {
			return false;
		}
		return super.setActive(active);
	}

	/**
	 * Items are given the full width and height here, unlike the reduced sizes used in addItem.
	 * The button repositioning repeats the constructor's formula.
	 */
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		defaultChosen.setSize(width, height);
		focusedChosen.setSize(width, height);
		for (int i =0; i < items.size(); i++) {
			items.get(i).setSize(width, height);
		}
		defaultButton.setSize(width, height);
		mouseOverButton.setSize(width, height);

		tempVec.set(defaultChosen.getLocalTranslation());
		tempVec.x += width/2f-defaultButton.getWidth()*0.6f/2f;
		tempVec.y += (defaultButton.getHeight() - height)/2f;
		defaultButton.getMover().setPosition(tempVec);
		mouseOverButton.getMover().setPosition(tempVec);
	}
}
