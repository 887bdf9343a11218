package com.ralriren.msm.input;

import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.jme.math.Vector2f;
import com.ralriren.msm.components.GyroComponent;
import com.ralriren.msm.components.LeaningComponent;

/**
 * Controls the leaning of the bike rider system from axis input.
 *
 */
public class LeaningAction extends InputAction {

	LeaningComponent leaningComponent;
	GyroComponent gyroComponent;

	/**
	 * Creates a LeaningAction.
	 * @param leaningComponent The component being controlled by this action.
	 */
	public LeaningAction(LeaningComponent leaningComponent) {

		this.leaningComponent = leaningComponent;
		this.gyroComponent = null;
		// The default ranges are -1 to 1 on both axes, giving both inverse ranges as 0.5.
		setLeanInputRanges(-1,-1,1,1);
	}

	/**
	 * Shared by all instances, and set again for each x or y event.
	 */
	private static Vector2f delta = new Vector2f();

	private float invrangeX;
	private float invrangeY;

	private boolean relative = false;

	/**
	 * @param relative true if the input deltas are summed into a position instead of using the trigger position
	 */
	public void setRelative(boolean relative) {
		this.relative = relative;
	}

	/**
	 * Adjust the lean of the leaningComponent depending on the input.
	 */
	@Override
	public void performAction(InputActionEvent event) {
		if (!relative) {  //	continuous joysticks
			float triggerPosition = event.getTriggerPosition();
			if (event.getTriggerIndex() == xAxisIndex) {

				delta.set(event.getTriggerDelta(), 0);

				// Clamps the position to the range, then maps it to [-1, 1]. With range -1 to 1,
				// position 0.5 gives 1.5 * 0.5 * 2 - 1 = 0.5.
				float lean = (Math.max(Math.min(triggerPosition,leanInputMax.x),leanInputMin.x)-leanInputMin.x)*invrangeX*2-1;

				leaningComponent.setLeanX(lean);

			} else if (event.getTriggerIndex() == yAxisIndex) {
				delta.set(0, event.getTriggerDelta());

				float lean = (Math.max(Math.min(triggerPosition,leanInputMax.y),leanInputMin.y)-leanInputMin.y)*invrangeY*2-1;
				leaningComponent.setLeanY(lean);
			}
			if (gyroComponent != null) {
				// Only the x delta tilts the gyro. A y event has just set delta.x to 0.
				gyroComponent.addTilt(delta.x);
			}


		} else {  //	relative ranges

			if (event.getTriggerIndex() == xAxisIndex) {

				delta.set(event.getTriggerDelta(), 0);
				// Relative input sums deltas into pos, clamped to the range. pos starts at (0.5,
				// 0.5) and persists across events.
				pos.x+=delta.x;
				pos.x=Math.min(pos.x, leanInputMax.x);
				pos.x=Math.max(pos.x, leanInputMin.x);

				float lean = (pos.x-leanInputMin.x)*invrangeX*2-1;

				if (!accumulative) {
					leaningComponent.setLeanX(lean);
				} else {
					leaningComponent.addLean(lean, 0);
					// Dead zone of ±0.25. Outside it the permanent tilt is the excess divided by
					// 10, e.g. lean 0.45 gives 0.02. Inside it 0 is passed.
					if (gyroComponent!= null && ( lean > 0.25f || lean < -0.25f)) {
						if (lean > 0) {
							gyroComponent.addPermanentTilt((lean-0.25f)/10);
						} else {
							gyroComponent.addPermanentTilt((lean+0.25f)/10);
						}
					} else if (gyroComponent != null) {
						gyroComponent.addPermanentTilt(0f);
					}
				}

			} else if (event.getTriggerIndex() == yAxisIndex) {

				delta.set(0,event.getTriggerDelta());
				pos.y+=delta.y;
				pos.y=Math.min(pos.y, leanInputMax.y);
				pos.y=Math.max(pos.y, leanInputMin.y);

				float lean = (pos.y-leanInputMin.y)*invrangeY*2-1;

				leaningComponent.setLeanY(lean);
			}

			if (gyroComponent!= null ) {
				if (event.getTriggerIndex() == xAxisIndex) {
					// In accumulative mode x tilt goes through addPermanentTilt above instead.
					if (!accumulative) {
						gyroComponent.addTilt(delta.x);
					}
				}
			}
		}
	}


	/**
	 * Per instance, unlike delta.
	 */
	private Vector2f pos = new Vector2f(0.5f, 0.5f);
	/**
	 * @param gyroComponent the gyroComponent to set
	 */
	public void setGyroComponent(GyroComponent gyroComponent) {
		this.gyroComponent = gyroComponent;
	}


	/**
	 * @return the xAxisIndex
	 */
	public int getXAxisIndex() {
		return xAxisIndex;
	}


	/**
	 * @param axisIndex the axisIndex to set
	 */
	public void setXAxisIndex(int axisIndex) {
		this.xAxisIndex = axisIndex;
	}


	/**
	 * @return the yAxisIndex
	 */
	public int getYAxisIndex() {
		return yAxisIndex;
	}


	/**
	 * @param axisIndex the axisIndex to set
	 */
	public void setYAxisIndex(int axisIndex) {
		this.yAxisIndex = axisIndex;
	}


	int xAxisIndex = 0;
	int yAxisIndex = 1;
	private Vector2f leanInputMin = new Vector2f(-1,-1);
	private Vector2f leanInputMax = new Vector2f(1,1);
	public void setLeanInputRanges(float minX,float minY,float maxX,float maxY) {
		leanInputMax.set(maxX,maxY);
		leanInputMin.set(minX,minY);

		// Minimum and maximum must differ on each axis, or the inverse range becomes infinite.
		invrangeX = 1/(leanInputMax.x-leanInputMin.x);
		invrangeY = 1/(leanInputMax.y-leanInputMin.y);
	}

	/**
	 * @return accumulative true if the lean is not centered after action is over but
	 * 									placed according to accumulations of previous inputs
	 */
	public boolean isAccumulative() {
		return accumulative;
	}

	/**
	 * @param accumulative if enabled the the lean is not centered after action is over
	 * 									places the lean according to accumulations of previous inputs
	 */
	public void setAccumulative(boolean accumulative) {
		this.accumulative = accumulative;
	}

	private boolean accumulative = false;

}
