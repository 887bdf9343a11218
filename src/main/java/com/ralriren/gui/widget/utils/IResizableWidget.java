package com.ralriren.gui.widget.utils;

import com.jme.math.Vector2f;

/**
 * Marks a widget as a resizable (by it's parent), interface used by ILayout instances.
 */
public interface IResizableWidget {

	/**
	 * Sets the size for this layout
	 * @param width
	 * @param height
	 */
	public abstract void setSize(float width, float height);

	/**
	 * Gets the width of this layout.
	 */
	public abstract float getWidth();

	/**
	 * Gets the height of this layout.
	 */
	public abstract float getHeight();

	/**
	 * Sets the position of this layout.
	 * @param position
	 */
	public abstract void setPosition(Vector2f position);

	/**
	 * Returns the position of this layout.
	 */
	public abstract Vector2f getPosition();

	/**
	 * Sets the visible state for this resizable.
	 * @param visible
	 */
	public abstract void setVisible(boolean visible);

}
