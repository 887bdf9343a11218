package com.ralriren.gui.widget;

import com.jme.math.Vector3f;
import com.jme.scene.Spatial;

import java.util.ArrayList;

/**
 * Contract for a GUI widget that receives pointer, key, focus and activation events. Panel treats
 * getLayers() as its list of child widgets. It iterates that list to enable or disable children
 * and removes children from it directly, so the returned list has to be the live one.
 */
public interface IWidget {
	/**
	 * Called when mouse cursor moves over Widget
	 */
	public abstract void onMouseOver(boolean onlyLastLayer);
	/**
	 * Called when mouse cursor moves out from Widget
	 */
	public abstract void onMouseOut();
	/**
	 * Called when left mouse button is down and is over widget
	 */
	public abstract void onLeftMouseDown(Vector3f position);
	/**
	 * Called when right mouse button is down and is over widget
	 */
	public abstract void onRightMouseDown(Vector3f position);
	/**
	 * Called when middle mouse button is down and is over widget
	 */
	public abstract void onMiddleMouseDown(Vector3f position);
	/**
	 * Called when left mouse button is released and is over widget
	 */
	public abstract void onLeftMouseUp(Vector3f position);
	/**
	 * Called when right mouse button is released and is over widget
	 */
	public abstract void onRightMouseUp(Vector3f position);
	/**
	 * Called when middle mouse button is released and is over widget
	 */
	public abstract void onMiddleMouseUp(Vector3f position);
	/**
	 * Called when left mouse button is clicked and is over the widget
	 */
	public abstract void onLeftMouseClicked(Vector3f position);
	/**
	 * Called when right mouse button is clicked and is over the widget
	 */
	public abstract void onRightMouseClicked(Vector3f position);
	/**
	 * Called when middle mouse button is clicked and is over the widget
	 */
	public abstract void onMiddleMouseClicked(Vector3f position);
	/**
	 * Called when a key is pressed and the widget is focused
	 * @return true/false depending if the event was handled
	 */
	public abstract boolean onKeyDown(int keyCode, char character);
	/**
	 * Called when a key is released and the widget is focused
	 * @return true/false depending if the event was handled
	 */
	public abstract boolean onKeyUp(int keyCode, char character);
	/**
	 * Called when a key is typed (pressed and released) and the widget is focused
	 * @return true/false depending if the event was handled
	 */
	public abstract boolean onKeyTyped(int keyCode, char character);
	/**
	 * Called when the widget is focused
	 */
	public abstract void onFocus();
	/**
	 * Called when the widget is activated
	 */
	public abstract void onActivate();
	/**
	 * Called when focus has been removed
	 */
	public abstract void onBlur();
	/**
	 * Called when the widget is removed by a activation of another widget.
	 */
	public abstract void onDeactivate();
	
	/**
	 * Called when widget is enabled
	 */
	public abstract void onEnable();

	/**
	 * Called when widget is disabled
	 */
	public abstract void onDisable();
	/**
	 * Inserts the specified gui layer at the specified position in this GUI widget. Shifts the gui layer currently at that position 
	 * (if any) and any subsequent gui layers to the right (adds one to their indices).
	 * @param index index at which the specified layer is to be inserted
	 * @param deleteLayerAfterThis If set to true all layers after this one on the stack will be deleted.
	 */
	public abstract void setOrder(int index, boolean deleteLayerAfterThis);
	/**
	 * Returns the current index on the GUI widget list.
	 */
	public abstract int getOrder();
	/**
	 * Acces to the GUI widget pane. Possible to alter the pane if wanted.
	 */
	public abstract ArrayList<IWidget> getLayers();
	
	/**
	 * Called when mouse moves (even when it's outside the widget.)
	 * @param position World space position of mousePointer
	 * @param mouseWasOver Previous was mouse in side this widget.
	 */
	public abstract void onMouseMove(Vector3f position, boolean mouseWasOver);

	/**
	 * The widget stores the mouse-over state, but it is set from outside. onMouseMove receives the
	 * previous value as mouseWasOver.
	 */
	public abstract boolean isMouseOver();

	public abstract void setMouseOver(boolean mouseOver);

	public abstract boolean isMoving();
	
	/**
	 * Is used by many gui listeners to set opacity/color/move vector
	 */
	public abstract Spatial getSpatial();
	
	/**
	 * Takes the same world-space position as onMouseMove. Panel passes getSpatial() to detachChild
	 * when removing a widget, so it must return the node the widget is attached by.
	 */
	public abstract boolean isInside(Vector3f position);
	
	/**
	 * Returns the name for this widget. Useful for textual debugging & searching.
	 * @return name for this widget
	 */
	public abstract String getName();
	
	/**
	 * Returns true if this widget is activated.
	 * @return whether this widget is activated
	 */
	public abstract boolean isActive();
	/**
	 * Sets the activation state of this widget.
	 */
	public abstract boolean setActive(boolean active);
	
	/**
	 * Returns whether this widget is focused.
	 * @return the focus state
	 */
	public abstract boolean isFocused();
	/**
	 * Sets the focus state of this widget.
	 * @param focus true if we want to focus this widget
	 */
	public abstract void setFocused(boolean focus);
	
	/**
	 * Sets the enabled state for this widget.
	 * @param enabled true for enabled, false for disabled. A disabled widget does not receive OS events or activation events.
	 */
	public abstract void setEnabled(boolean enabled);
	
	/**
	 * Returns the enabled state for this widget.
	 * @return the enabled state for this widget
	 */
	public abstract boolean isEnabled();
	
	/**
	 * Sets this widget to visible if we really want to be visible.
	 */
	public abstract void setVisible(boolean visible);
	/**
	 * Returns true if we are visible
	 */
	public abstract boolean isVisible();
	
	/**
	 * Indicates if this widget is focusable.
	 * @return true if it is possible to focus this widget
	 */
	public abstract boolean isFocusable();
	/**
	 * Sets if this widget is focusable.
	 * @param focusable true if it is possible to focus this widget
	 */
	public abstract void setFocusable(boolean focusable);
	
	/**
	 * Panel starts out activatable but not focusable, so these two flags are set independently.
	 */
	public abstract boolean isActivatable();
	public abstract void setActivatable(boolean activatable);

	public abstract void setNextWidget(IWidget nextWidget);
	
	public abstract void setPreviousWidget(IWidget previousWidget);
	
	public abstract IWidget getNextWidget();
	
	public abstract IWidget getPreviousWidget();
	
	/**
	 * The double-click variants take the pointer position, like the single-click ones.
	 */
	public abstract void onLeftMouseDoubleClicked(Vector3f vec3f);

	public abstract void onMiddleMouseDoubleClicked(Vector3f vec3f);

	public abstract void onRightMouseDoubleClicked(Vector3f vec3f);
	
	
}
