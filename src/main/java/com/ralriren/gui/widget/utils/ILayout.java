package com.ralriren.gui.widget.utils;

import com.jme.math.Vector2f;

/**
 * A layout is itself resizable, so layouts can be added to other layouts and nested.
 */
public interface ILayout extends IResizableWidget {

	public abstract void set(Vector2f position, float width, float height,
			float margin);

	/**
	 * BaseLayout.setSize calls this itself after storing the new size.
	 */
	public abstract void doLayout();

	public abstract boolean add(IResizableWidget widget);

	public abstract void add(int index, IResizableWidget widget);

	public abstract void clear();

	public abstract int indexOf(IResizableWidget widget);

	public abstract IResizableWidget remove(int index);

	public abstract boolean remove(IResizableWidget widget);

	/**
	 * Gets the width of this layout.
	 */
	public abstract float getWidth();

	public abstract void setWidth(float width);

	/**
	 * Gets the height of this layout.
	 */
	public abstract float getHeight();

	public abstract void setHeight(float height);

	public abstract float getMargin();

	public abstract void setMargin(float margin);

	/**
	 * Returns the padding of this layout.
	 * @return Padding for x and y in relation to parents width and height.
	 */
	public abstract float getXPadding();

	/**
	 * Returns the padding of this layout.
	 * @return Padding for x and y in relation to parents width and height.
	 */
	public abstract float getYPadding();

	/**
	 * Sets the padding for this layout.
	 * @param xPadding Padding in x (applied to each side) = xPadding * parentWidth
	 * @param yPadding Padding in y (applied to each side) = yPadding * parentHeight
	 */
	public abstract void setPadding(float xPadding, float yPadding);
	
}
