/*
 * Lays widgets side by side in columns whose widths are fractions of the layout width. setColumns
 * normalises the weights to sum to one and lays out again right away. doLayout then walks left to
 * right, centring each widget at the running left edge plus half its cell width.
 */
package com.ralriren.gui.widget.utils;

import com.jme.math.Vector2f;

/**
 * Simple column layout which allows to set arbitrary width ratios between columns
 */
public class VariableColumnLayout extends BaseLayout {

	private float[] columns;
	
	public VariableColumnLayout() {
		
		super();
	}
	
	public VariableColumnLayout(float width, float height) {

		super(width, height);
	}

	public VariableColumnLayout(Vector2f position, float width, float height, float margin) {
		
		super(position, width, height, margin);
	}

	@Override
	public void doLayout() {

		if(columns == null) {
			return;
		}
		
		float height = this.height - this.height * margin - this.height * yPadding;
		
		float left = position.x - width * 0.5f;
		float top = position.y;
		
		
		// Pairs widgets with columns by index; any extra widgets or extra columns are ignored.
		for(int i = 0, count = Math.min(widgets.size(), columns.length); i < count; i++) {

			IResizableWidget widget = widgets.get(i);
			
			float cellWidth = width * columns[i];
			
			float currentCenterX = left + cellWidth * 0.5f;
			
			if(widget != null) {
				tempVec.set(widget.getPosition());
				tempVec.x = currentCenterX;
				tempVec.y = top;
				widget.setPosition(tempVec);
				// xPadding is taken from the whole layout width, not the cell width.
				widget.setSize(cellWidth - width * xPadding, height);
			}
			
			
			left = currentCenterX + cellWidth * 0.5f;
			
		}
	}

	private Vector2f tempVec = new Vector2f();
	
	public void setColumns(float... columns) {
		
		float total = 0;
		
		for(int i = 0; i < columns.length; i++) {
			total += columns[i];
		}
		
		this.columns = new float[columns.length];
		
		for(int i = 0; i < columns.length; i++) {
			// Weights 1, 2, 1 become 0.25, 0.5, 0.25.
			this.columns[i] = columns[i]/total;
		}
		
		doLayout();
	}
}
