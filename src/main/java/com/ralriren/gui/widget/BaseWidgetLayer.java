/*
 * Provides the base for one visual layer of a GUI widget: a scene-graph node that owns a fade, a
 * translation and a scale controller and uses them to animate colour and size in response to mouse
 * events. The constructor attaches all three controllers, gives the node a bounding box and
 * applies the default colour, scale and damping. Hit testing in isInside and getBoundingBox relies
 * on that box. Alignment, position and mouse state are plain fields for layout and event code to
 * read and write.
 */
package com.ralriren.gui.widget;

import com.jme.bounding.BoundingBox;
import com.jme.bounding.BoundingVolume;
import com.jme.math.Ray;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.TriggerAction;
import com.ralriren.gui.VerticalAlignment;
import com.ralriren.utils.controllers.SpatialFadeController;
import com.ralriren.utils.controllers.SpatialScaleController;
import com.ralriren.utils.controllers.SpatialTranslationController;

import java.util.logging.Logger;

/**
 * Declared abstract even though every IWidgetLayer method has a body here, so subclasses supply
 * the actual geometry as children.
 */
public abstract class BaseWidgetLayer extends Node implements IWidgetLayer {
	
	/**
	 * Drives the layer's colour and opacity; each mouse handler fades toward one of the colour
	 * constants below.
	 */
	protected SpatialFadeController fader;
	protected SpatialTranslationController mover;
	protected SpatialScaleController scaler;
	
	/**
	 * Horisontal alignment of this widget.
	 */
	protected HorisontalAlignment horisontalAlignment = HorisontalAlignment.CENTERED;
	/**
	 * Vertical alignment of this widget.
	 */
	protected VerticalAlignment verticalAlignment = VerticalAlignment.MIDDLE;
	
	/**
	 * Vertical and horisontal position of this widget.
	 */
	protected float verticalPosition = 0.0f, horisontalPosition = 0.0f;

	/**
	 * True if mouse pointer is over widget
	 */
	protected boolean mouseOver = false;
	
	/**
	 * Holds information if left mouse button down has been registered on widget
	 */
	protected boolean leftMouseDown = false;

	/**
	 * Default color used by mouse listeners.
	 */
	protected final static ColorRGBA defaultColor = new ColorRGBA(0,0,0,0.5f);
	/**
	 * Hover and pressed colours; both are redder and more opaque than the translucent black
	 * default.
	 */
	protected final static ColorRGBA mouseOverColor = new ColorRGBA(0.8f,0,0,0.7f);
	protected final static ColorRGBA mouseDownColor = new ColorRGBA(0.5f,0,0,0.8f);
	protected final static Vector3f defaultScale = new Vector3f(1.0f, 1.0f, 1);
	/**
	 * Hover enlarges the layer by 20 percent and pressed by 15 percent, in x and y only, so z
	 * depth stays unchanged.
	 */
	protected final static Vector3f mouseOverScale = new Vector3f(1.2f, 1.2f, 1);
	protected final static Vector3f mouseDownScale = new Vector3f(1.15f, 1.15f, 1);
	protected final static float scaleTime = 4.8f;
	protected final static float scaleDamp = 0.1f;
	protected final static float fadeTime = 0.2f;
	protected final static float moveTime = 4.8f;
	protected final static float moveDamp = 0.1f;

	
	public BaseWidgetLayer(String name) {
		super(name);

		// Render states are initialised before the first setColor call at the end of the
		// constructor.
		fader = new SpatialFadeController(this);
		fader.initRenderStates();
		addController(fader);

		mover = new SpatialTranslationController(this);
		addController(mover);

		scaler = new SpatialScaleController(this);
		addController(scaler);
		
		// Gives the node a bounding box at construction, so isInside can usually find a world
		// bound without falling back.
		setModelBound(new BoundingBox());
		updateModelBound();

		fader.setColor(defaultColor);
		scaler.setScale(defaultScale);
		scaler.setDamping(scaleDamp);		
	}

	/**
	 * Checks whether the given position lies within this widget by casting a ray along -z.
	 */
	public boolean isInside(Vector3f position) {
		// Refreshes the world bound first so a recent move or scale is reflected in the hit test.
		getSpatial().updateWorldBound();
		BoundingVolume worldBound = getSpatial().getWorldBound();
		if(worldBound == null) {
			worldBound = getBoundingBox();
			if(worldBound == null) {
				Logger.getLogger(BaseWidgetLayer.class.getName()).severe("BaseWidgetLayer \""+getName()+"\" has no bounding volume. Cannot check for isInsideWidget()");
				return false;
			}
		}
		// Casts from the far +z end along -z, so only x and y decide a hit. For example, (3, 4,
		// anything) tests the line x = 3, y = 4 through every depth. The ray fields are static and
		// shared, and each call overwrites the origin before using it.
		rayOrigin.set(position.x,position.y,Float.MAX_VALUE);
		ray.setOrigin(rayOrigin);
		ray.setDirection(rayDirection);

		return worldBound.intersects(ray);
	}
	private static Ray ray = new Ray();
	private static Vector3f rayOrigin = new Vector3f();
	private static Vector3f rayDirection = new Vector3f(0,0,-1);
	/**
	 * @return the mouseOver
	 */
	public boolean isMouseOver() {
		return mouseOver;
	}
	/**
	 * @param mouseOver the mouseOver to set
	 */
	public void setMouseOver(boolean mouseOver) {
		this.mouseOver = mouseOver;
	}
	
	@Override
	public int attachChild(Spatial spatial) {
		// A child without a world bound gets a BoundingBox before attaching, so the layer's own
		// bound can take it into account.
		if(spatial.getWorldBound() == null) {
			spatial.setModelBound(new BoundingBox());
			spatial.updateModelBound();
			spatial.updateWorldBound();
		}
		return super.attachChild(spatial);
	}
	
	/**
	 * Recomputes bounds, and if the world bound is some other volume type, replaces the model
	 * bound with a box and recomputes. Returns null only if the result is still not a box.
	 */
	public BoundingBox getBoundingBox() {
		updateModelBound();
		updateWorldBound();
		if(!( getWorldBound() instanceof BoundingBox)) {
			setModelBound(new BoundingBox());
			updateModelBound();
			updateWorldBound();
		}
		BoundingVolume bound = getWorldBound();
		return (bound instanceof BoundingBox) ? (BoundingBox)bound : null;
	}
	public SpatialFadeController getFader() {
		return fader;
	}

	public SpatialTranslationController getMover() {
		return mover;
	}

	public SpatialScaleController getScaler() {
		return scaler;
	}
	
	public Spatial getSpatial() {
		return this;
	}
	
	/**
	 * Sets the horisontal alignment for this widget. 
	 */
	public void setHorisontalAlignment(HorisontalAlignment horisontalAlignment) {
		this.horisontalAlignment = horisontalAlignment;
	}
	/**
	 * Sets the vertical alignment for this widget.
	 */
	public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}
	
	public HorisontalAlignment getHorisontalAlignment() {
		return horisontalAlignment;
	}

	public VerticalAlignment getVerticalAlignment() {
		return verticalAlignment;
	}
	
	public float getHorisontalPosition() {
		return horisontalPosition;
	}
	
	public void setHorisontalPosition(float horisontalPosition) {
		this.horisontalPosition = horisontalPosition;
	}
	
	public float getVerticalPosition() {
		return verticalPosition;
	}

	public void setVerticalPosition(float verticalPosition) {
		this.verticalPosition = verticalPosition;
	}

	public void onMiddleMouse(TriggerAction action) {
	}
	
	protected void onLeftMouseDown() {
		fader.fadeTo(mouseDownColor,fadeTime);
		scaler.scaleTo(mouseDownScale, scaleTime, scaleTime);
	}
	
	protected void onLeftMouseUp() {
		fader.fadeTo(mouseOverColor,fadeTime);
		scaler.scaleTo(mouseOverScale, scaleTime, scaleTime);
	}
	
	/**
	 * DOWN shows the pressed look and UP restores the hover look, assuming the pointer is still
	 * over the layer. Any other action is ignored.
	 */
	public void onLeftMouse(TriggerAction action) {
		if(action.action == TriggerAction.Action.DOWN) {
			setLeftMouseDown(true);
			onLeftMouseDown();
		}
		else
		if(action.action == TriggerAction.Action.UP) {
			setLeftMouseDown(false);
			onLeftMouseUp();
		}
	}

	/**
	 * Fades back to the default colour and scale, undoing both the hover and the pressed look.
	 */
	public void onMouseOut() {
		fader.fadeTo(defaultColor,fadeTime);
		scaler.scaleTo(defaultScale, scaleTime, scaleTime);
	}

	public void onMouseOver() {
		fader.fadeTo(mouseOverColor,fadeTime);
		scaler.scaleTo(mouseOverScale, scaleTime, scaleTime);		
	}

	public void onMouseMove(Vector3f position) {

	}

	public void onRightMouse(TriggerAction action) {
	}
	/**
	 * @return the leftMouseDown
	 */
	public boolean isLeftMouseDown() {
		return leftMouseDown;
	}
	/**
	 * @param leftMouseDown the leftMouseDown to set
	 */
	public void setLeftMouseDown(boolean leftMouseDown) {
		this.leftMouseDown = leftMouseDown;
	}
	
	
}
