package com.ralriren.gui.widget.utils;

import com.jme.math.Vector2f;

/**
 * Implements a horisontal (row) layout.
 */
public class RowLayout extends BaseLayout {

	/**
	 * maximum width for any cell in this layout. No limit if not positive. 
	 */
	public float maximumWidth = -1;
	/**
	 * These are public, but doLayout recomputes maximumWidth from the factor on every call, so
	 * setting maximumWidth directly has no lasting effect.
	 */
	public float maximumWidthFactor = 1;

	public RowLayout() {
		super();
	}

	public RowLayout(float width, float height) {
		super(width,height);
	}

	public RowLayout(Vector2f position, float width, float height,
			float margin) {
		this(position, width, height, margin, 1);
	}

	public RowLayout(Vector2f position, float width, float height,
			float margin, float maximumWidhtFactor) {
		super(position, width, height, margin);
		this.maximumWidthFactor = maximumWidhtFactor;
	}

	public void doLayout() {
		// Maximum width is a factor of this layout's width.
		maximumWidth = width*maximumWidthFactor;

		// Each cell gets an equal share of the width. For example, width 9 with 3 widgets gives
		// cells of 3 centred at x-3, x and x+3. With no widgets the loop does not run.
		float cellWidth = width/widgets.size();
		if(maximumWidth > 0) {	// limited
			if( cellWidth > maximumWidth )
				cellWidth = maximumWidth;
		}
		
		// matters for widget size:
		float contentWidth = cellWidth-width*xPadding;
		float contentHeight = height-height*yPadding;
		
		// Left edge of first cell
		float currentX = position.x - width*0.5f;
		
		// Vertical center of the row.
		float y = position.y;
		
		// Cells run left to right from the left edge. A capped cell width leaves space at the
		// right end.
		for(int i=0;i<widgets.size();++i) {
		
			IResizableWidget widget = widgets.get(i);
			
			// center of this cell
			float widgetX = currentX + cellWidth*0.5f;

			if(widget != null) {
				// Only change y and x position.
				tempVec.set(widget.getPosition());
				tempVec.x = widgetX;
				tempVec.y = y;
				widget.setPosition(tempVec);
				// The content width subtracts padding taken from the whole layout width: cell 3,
				// width 9 and xPadding 0.1 give 2.1.
				widget.setSize(contentWidth,contentHeight);
			}
			currentX = widgetX + cellWidth*0.5f;
		}
	}

	/**
	 * Per-instance, and it hides the static BaseLayout.tempVec.
	 */
	private Vector2f tempVec = new Vector2f();
}
