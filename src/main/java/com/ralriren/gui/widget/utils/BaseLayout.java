package com.ralriren.gui.widget.utils;

import com.jme.math.Vector2f;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base class for basic in game/menu layoutting of widgets.
 */
public class BaseLayout implements ILayout {
	
	/**
	 * position  - position of this layout
	 */
	protected Vector2f position;

	/**
	 * width  - width used to calculate layout
	 */
	protected float width;
	
	/**
	 * height  - height used to calculate layout
	 */
	protected float height;
	
	/**
	 * Margin between widgets.
	 */
	protected float margin;
	
	/**
	 * Padding between element edges and contained elements.
	 */
	protected float xPadding = 0.0f;
	protected float yPadding = 0.0f;
	
	/**
	 * Stores the position by reference. setPosition later copies into this same vector, so the
	 * caller's vector changes with it.
	 */
	public void set(Vector2f position, float width, float height, float margin) {
		this.position = position;
		this.width = width;
		this.height = height;
		this.margin = margin;
	}
	
	/**
	 * Kept in insertion order, which is the cell order in the subclasses. Null entries are allowed
	 * and are skipped by doLayout and setVisible.
	 */
	protected ArrayList<IResizableWidget> widgets;
	
	/**
	 * Default constructor:
	 * - initializes with default one to one size.
	 */
	public BaseLayout() {
		// Defaults to 1 x 1 at the origin with no margin.
		this(1,1);
	}
	public BaseLayout(float width, float height) {
		this(new Vector2f(),width,height,0.0f);
	}
	
	public BaseLayout(Vector2f position, float width, float height, float margin) {
		set(position, width, height, margin);
		
		widgets = new ArrayList<IResizableWidget>();
	}
	
	public boolean add(IResizableWidget widget) {
		return widgets.add(widget);
	}
	
	public void add(int index, IResizableWidget widget) {
		widgets.add(index, widget);
	}

	public void clear() {
		widgets.clear();
	}

	public int indexOf(IResizableWidget widget) {
		return widgets.indexOf(widget);
	}

	/**
	 * Returns an iterator over the widgets of this layout.
	 */
	public Iterator<IResizableWidget> getWidgetIterator() {
		return widgets.iterator();
	}

	/**
	 * Removes the widget at the given index; returns null if the index is out of range.
	 */
	public IResizableWidget remove(int index) {
		// Out-of-range indices return null instead of throwing.
		if(index >= 0 && index < widgets.size())
			return widgets.remove(index);
		return null;
	}
	
	public boolean remove(IResizableWidget widget) {
		return widgets.remove(widget);
	}
	
	/**
	 * Gets the width of this layout.
	 */
	public float getWidth() {
		return width;
	}
	
	public void setWidth(float width) {
		this.width = width;
	}

	/**
	 * Gets the height of this layout.
	 */
	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	/**
	 * Sets the size for this layout
	 * @param width
	 * @param height
	 */
	public void setSize(float width, float height) {
		// Lays out again on every call, even when the size is unchanged.
		boolean sizeChanged = width != this.width || height != this.height; 
		this.width = width;
		this.height = height;
		doLayout();
	}
	
	/**
	 * Returns the live vector, not a copy.
	 */
	public Vector2f getPosition() {
		return position;
	}

	public void setPosition(Vector2f position) {
		this.position.set(position);
	}

	public float getMargin() {
		return margin;
	}

	public void setMargin(float margin) {
		this.margin = margin;
	}

	/**
	 * Returns the padding of this layout.
	 * @return Padding for x and y in relation to parents width and height.
	 */
	public float getXPadding() {
		return xPadding;
	}
	/**
	 * Returns the padding of this layout.
	 * @return Padding for x and y in relation to parents width and height.
	 */
	public float getYPadding() {
		return yPadding;
	}
	/**
	 * Sets the padding for this layout.
	 * @param xPadding Padding in x (applied to each side) = xPadding * parentWidth
	 * @param yPadding Padding in y (applied to each side) = yPadding * parentHeight
	 */
	public void setPadding(float xPadding, float yPadding) {
		this.xPadding = xPadding;
		this.yPadding = yPadding;
	}
	/**
	 * Places every widget at the layout position and gives it the padded layout size.
	 */
	public void doLayout() {
		// Every widget gets the same position and the same padded size. Padding is subtracted once
		// in total: width 10 with xPadding 0.1 gives 9.
		tempVec.set(position);
		for(int i=0;i<widgets.size();++i) {
			IResizableWidget widget = widgets.get(i);
			if(widget != null) {
				widget.setPosition(tempVec);
				widget.setSize(width-width*xPadding, height-height*yPadding);
			}
		}
	}
	/**
	 * Static, so it is shared by all BaseLayout instances, and each widget is handed this same
	 * vector object.
	 */
	protected static Vector2f tempVec = new Vector2f();

	/**
	 * Notifies childwidgets that the visible state of this layout has changed.
	 * @param visible
	 * @see IResizableWidget#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		for(int i=0;i<widgets.size();++i) {
			if(widgets.get(i) != null)
				widgets.get(i).setVisible(visible);
		}
	}
	
}
