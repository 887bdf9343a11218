package com.ralriren.gui.widget.utils;

import com.jme.math.Vector2f;

/**
 * Implements a vertical (column) layout.
 */
public class ColumnLayout extends BaseLayout {

	/**
	 * maximum height for any cell in this layout. No limit if not positive. 
	 */
	private float maximumHeight = -1;
	/**
	 * Cells are capped at height * maximumHeightFactor. With the default factor of 1 the cap never
	 * applies, and a non-positive result means no cap.
	 */
	private float maximumHeightFactor = 1;

	public ColumnLayout() {
		super();
	}

	public ColumnLayout(float width, float height) {
		super(width,height);
	}

	public ColumnLayout(Vector2f position, float width, float height,
			float margin) {
		this(position, width, height, margin, 1);
	}

	public ColumnLayout(Vector2f position, float width, float height,
			float margin, float maximumHeightFactor) {
		super(position, width, height, margin);
		this.maximumHeightFactor = maximumHeightFactor;
	}

	public void doLayout() {
		// Maximum height is a factor of this layout's height.
		maximumHeight = height*maximumHeightFactor;
		
		// Each cell gets an equal share of the height. For example, height 6 with 3 widgets gives
		// cells of 2 centred at y+2, y and y-2. With no widgets the loop below does not run.
		float cellHeight = height/widgets.size();
		if(maximumHeight > 0) {	// limited
			if( cellHeight > maximumHeight )
				cellHeight = maximumHeight;
		}
		
		// matters for widget size:
		float contentHeight = cellHeight-height*yPadding;
		float contentWidth = width-width*xPadding;
		
		// Horisontal center of cells.
		float x = position.x;
		
		// Top edge of first cell.
		float currentY = position.y + height*0.5f;
		
		// Cells stack downward from the top edge. When they are capped, they no longer fill the
		// height and leave space at the bottom.
		for(int i=0;i<widgets.size();++i) {
		
			IResizableWidget widget = widgets.get(i);
			float widgetY = currentY - cellHeight*0.5f;

			if(widget != null) {
				// Only change y and x position.
				tempVec.set(widget.getPosition());
				tempVec.x = x;
				tempVec.y = widgetY;
				widget.setPosition(tempVec);
				// The content height subtracts padding taken from the whole layout height, not the
				// cell: cell 2, height 6 and yPadding 0.1 give 1.4.
				widget.setSize(contentWidth,contentHeight);
			}
			currentY = widgetY - cellHeight*0.5f;
		}
	}

	/**
	 * Per-instance, and it hides the static BaseLayout.tempVec.
	 */
	private Vector2f tempVec = new Vector2f();

}
