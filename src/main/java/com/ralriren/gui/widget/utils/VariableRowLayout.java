/*
 * Stacks widgets top to bottom in rows whose heights are fractions of the layout height. setRows
 * normalises the weights to sum to one and lays out again right away. doLayout moves a running top
 * edge down by each cell height and centres each widget vertically in its cell.
 */
package com.ralriren.gui.widget.utils;

import com.jme.math.Vector2f;

/**
 * Simple row layout which allows to set arbitrary height ratios between rows
 */
public class VariableRowLayout extends BaseLayout {

	private float[] rows;
	
	public VariableRowLayout() {
		
		super();
	}
	
	public VariableRowLayout(float width, float height) {

		super(width, height);
	}

	public VariableRowLayout(Vector2f position, float width, float height, float margin) {
		
		super(position, width, height, margin);
	}

	@Override
	public void doLayout() {

		if(rows == null) {
			return;
		}
		
		float width = this.width - this.width * margin - this.width * xPadding;
		
		float left = position.x;
		
		// The walk starts at the top edge, half the height above the centre.
		float top = position.y + height * 0.5f;
		
		// Only as many rows as there are both widgets and weights are placed.
		for(int i = 0, count = Math.min(widgets.size(), rows.length); i < count; i++) {

			IResizableWidget widget = widgets.get(i);
			
			float cellHeight = height * rows[i];
			
			float currentCenterX = left;
			float currentCenterY = top - cellHeight * 0.5f;
			
			if(widget != null) {
				tempVec.set(widget.getPosition());
				tempVec.x = currentCenterX;
				tempVec.y = currentCenterY;
				widget.setPosition(tempVec);
				// yPadding is taken from the whole layout height, not the cell height.
				widget.setSize(width, cellHeight - height * yPadding);
			}
			
			
			top = currentCenterY - cellHeight * 0.5f;
			
		}
	}

	private Vector2f tempVec = new Vector2f();
	
	public void setRows(float... rows) {
		
		float total = 0;
		
		for(int i = 0; i < rows.length; i++) {
			total += rows[i];
		}
		
		this.rows = new float[rows.length];
		
		for(int i = 0; i < rows.length; i++) {
			// Weights 1, 3 become 0.25, 0.75.
			this.rows[i] = rows[i]/total;
		}
		
		doLayout();
	}
}
