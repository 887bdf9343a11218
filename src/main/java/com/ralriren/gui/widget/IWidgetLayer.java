/*
 * Defines the contract for one widget layer: scene-graph child management, access to its fade,
 * move and scale controllers, alignment and position, mouse callbacks, and a hit test.
 * BaseWidgetLayer implements it on top of a scene node. Mouse code calls onMouseOver and
 * onMouseOut on transitions and passes button actions as TriggerAction.
 */
package com.ralriren.gui.widget;

import com.jme.bounding.BoundingBox;
import com.jme.math.Vector3f;
import com.jme.scene.Spatial;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.TriggerAction;
import com.ralriren.gui.VerticalAlignment;
import com.ralriren.utils.controllers.SpatialFadeController;
import com.ralriren.utils.controllers.SpatialScaleController;
import com.ralriren.utils.controllers.SpatialTranslationController;

public interface IWidgetLayer {

	/**
	 * Implementations return the layer's world bound as a box, or null when no box can be
	 * produced.
	 */
	public abstract BoundingBox getBoundingBox();

	public abstract int attachChild(Spatial spatial);

	public abstract void detachAllChildren();

	public abstract int detachChild(Spatial spatial);

	public abstract Spatial getChild(String name);

	public abstract String getName();

	/**
	 * Callers animate or hit-test through this spatial. BaseWidgetLayer returns the layer node
	 * itself.
	 */
	public abstract Spatial getSpatial();

	public abstract SpatialFadeController getFader();

	public abstract SpatialTranslationController getMover();

	public abstract SpatialScaleController getScaler();

	/**
	 * Sets the horisontal alignment for this widget. 
	 */
	public abstract void setHorisontalAlignment(
			HorisontalAlignment horisontalAlignment);

	/**
	 * Sets the vertical alignment for this widget.
	 */
	public abstract void setVerticalAlignment(VerticalAlignment verticalAlignment);

	public abstract HorisontalAlignment getHorisontalAlignment();

	public abstract VerticalAlignment getVerticalAlignment();

	/**
	 * 
	 * @param verticalPosition		Vertical position of widget from it's 0 position
	 */
	public abstract void setVerticalPosition(float verticalPosition);

	/**
	 * Offset from the layer's aligned zero position, as described for the vertical setter.
	 */
	public abstract void setHorisontalPosition(float horisontalPosition);

	public abstract float getVerticalPosition();

	public abstract float getHorisontalPosition();

	public abstract void onMouseOver();

	public abstract void onMouseOut();

	/**
	 * Receives both press and release. The action value tells them apart.
	 */
	public abstract void onLeftMouse(TriggerAction action);

	public abstract void onRightMouse(TriggerAction action);

	public abstract void onMiddleMouse(TriggerAction action);

	public abstract void onMouseMove(Vector3f position);

	/**
	 * @return the mouseOver
	 */
	public abstract boolean isMouseOver();

	/**
	 * @param mouseOver the mouseOver to set
	 */
	public abstract void setMouseOver(boolean mouseOver);

	/**
	 * @return the leftMouseDown
	 */
	public abstract boolean isLeftMouseDown();

	/**
	 * @param leftMouseDown the leftMouseDown to set
	 */
	public abstract void setLeftMouseDown(boolean leftMouseDown);

	/**
	 * True when the position's x and y fall inside the layer's bound.
	 */
	public abstract boolean isInside(Vector3f position);

}
