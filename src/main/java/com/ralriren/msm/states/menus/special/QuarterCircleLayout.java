/*
 * Places its widgets at evenly spaced angles along a quarter of an ellipse, with the quarter
 * chosen by the Quarter enum. doLayout derives one square widget size from the chord between
 * neighbouring positions. It then shrinks the radii by half a widget plus padding, asks the
 * Quarter for the ellipse centre, and asks it again for each widget's point. The reverse flag
 * decides whether the first widget sits at angle 0 or at a right angle.
 */
package com.ralriren.msm.states.menus.special;

import com.jme.math.FastMath;
import com.jme.math.Vector2f;
import com.ralriren.gui.widget.utils.BaseLayout;
import com.ralriren.gui.widget.utils.IResizableWidget;

public class QuarterCircleLayout extends BaseLayout {
	/**
	 * Each constant places the ellipse centre relative to the layout position and maps an angle
	 * between 0 and HALF_PI to a point on its own quarter. For Northwest, angle 0 gives (cx, cy +
	 * height) and HALF_PI gives (cx - width, cy).
	 */
	public enum Quarter {
		Northwest {
			@Override
			public void setCircleCenter(Vector2f circleCenter, Vector2f position, float width, float height) {
				circleCenter.set(position.x + 0.5f * width, position.y - 0.5f * height);
			}

			@Override
			public void getPosition(Vector2f circleCenter, float angle, float width, float height, Vector2f dest) {
				dest.x = -FastMath.sin(angle) * width + circleCenter.x;
				dest.y = FastMath.cos(angle) * height + circleCenter.y;
			}
		},
		Northeast {
			@Override
			public void setCircleCenter(Vector2f circleCenter, Vector2f position, float width, float height) {
				circleCenter.set(position.x - 0.5f * width, position.y - 0.5f * height);
			}

			@Override
			public void getPosition(Vector2f circleCenter, float angle, float width, float height, Vector2f dest) {
				dest.x = FastMath.cos(angle) * width + circleCenter.x;
				dest.y = FastMath.sin(angle) * height + circleCenter.y;
			}
		},
		Southeast {
			@Override
			public void setCircleCenter(Vector2f circleCenter, Vector2f position, float width, float height) {
				circleCenter.set(position.x - 0.5f * width, position.y + 0.5f * height);
			}

			@Override
			public void getPosition(Vector2f circleCenter, float angle, float width, float height, Vector2f dest) {
				dest.x = FastMath.cos(angle) * width + circleCenter.x;
				dest.y = -FastMath.sin(angle) * height + circleCenter.y;
			}
		},
		Southwest {
			@Override
			public void setCircleCenter(Vector2f circleCenter, Vector2f position, float width, float height) {
				circleCenter.set(position.x + 0.5f * width, position.y + 0.5f * height);
			}

			@Override
			public void getPosition(Vector2f circleCenter, float angle, float width, float height, Vector2f dest) {
				dest.x = -FastMath.sin(angle) * width + circleCenter.x;
				dest.y = -FastMath.cos(angle) * height + circleCenter.y;
			}
		};

		public abstract void setCircleCenter(Vector2f circleCenter, Vector2f position, float width, float height);
		public abstract void getPosition(Vector2f circleCenter, float angle, float width, float height, Vector2f dest);
	}
	
	public QuarterCircleLayout() {
		super();
	}

	public QuarterCircleLayout(Quarter quarter) {
		this.quarter = quarter;
	}
	
	public QuarterCircleLayout(Quarter quarter, boolean reverse) {
		this.quarter = quarter;
		this.reverse = reverse;
	}
	
	public QuarterCircleLayout(float xPadding, float yPadding) {
		super(xPadding, yPadding);
	}

	public QuarterCircleLayout(Vector2f position, float width, float height, float alpha) {
		super(position, width, height, alpha);
	}

	@Override
	public void doLayout() {
		// Widget size is the chord length between two neighbouring positions on the arc
		final int steps = Math.max(widgets.size() - 1, 1);
		// This is the distance between the points at angles 0 and HALF_PI/steps on an ellipse with
		// radii width and height. For example, 3 widgets with width = height = 100 give steps 2
		// and a chord of sqrt(29.29² + 70.71²) ≈ 76.5.
		final float defaultWidgetWidth = FastMath.sqrt( FastMath.sqr(width - FastMath.cos(FastMath.HALF_PI/steps)*width)
													  + FastMath.sqr(FastMath.sin(FastMath.HALF_PI/steps)*height) );
		final float defaultWidgetHeight = defaultWidgetWidth;
		
		final float halfWidgetWidth = defaultWidgetWidth * 0.5f;
		final float halfWidgetHeight = defaultWidgetHeight * 0.5f;
		
		// Each radius is reduced by half a widget and increased by the padding fraction of a
		// widget.
		final float xDiff = width - halfWidgetWidth + defaultWidgetWidth * xPadding;
		final float yDiff = height - halfWidgetHeight + defaultWidgetHeight * yPadding;

		quarter.setCircleCenter(circleCenter, this.position, xDiff, yDiff);

		for( int i = 0 ; i < widgets.size() ; i++ ) {
			final IResizableWidget w = widgets.get(i);
			final float angle;
			if( isReverse() ) {
				// In reverse, widget 0 is at angle 0 and the last is at HALF_PI; otherwise the
				// order is flipped.
				angle = (float)i / (float)steps * FastMath.HALF_PI;
			} else {
				angle = (float)(widgets.size() - 1 - i) / (float)steps * FastMath.HALF_PI;
			}

			// A null entry is skipped but still occupies its angle slot, which leaves a gap on the
			// arc.
			if( w != null ) {
				quarter.getPosition(circleCenter, angle, xDiff, yDiff, tempVec);
				
				w.setPosition(tempVec);
				// The padding fraction is taken off the chord size; for example, a padding of 0.1
				// on 76.5 gives 68.9.
				w.setSize(defaultWidgetWidth - defaultWidgetWidth * xPadding,
						  defaultWidgetHeight - defaultWidgetHeight * yPadding);
			}
		}
	}

	private Quarter quarter = Quarter.Northwest;
	private boolean reverse = false;

	/**
	 * This vector is shared by all instances; each doLayout overwrites it before reading it.
	 */
	private static Vector2f circleCenter = new Vector2f();

	public Quarter getQuarter() {
		return quarter;
	}

	public void setQuarter(Quarter quarter) {
		this.quarter = quarter;
	}

	public boolean isReverse() {
		return reverse;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}
}
