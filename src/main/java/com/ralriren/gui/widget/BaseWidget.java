package com.ralriren.gui.widget;

import com.jme.bounding.BoundingBox;
import com.jme.bounding.BoundingVolume;
import com.jme.math.Ray;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Node;
import com.jme.scene.SceneElement;
import com.jme.scene.Spatial;
import com.ralriren.gui.GuiHandler;
import com.ralriren.msm.gui.turbogui.listeners.IMouseOverListener;
import com.ralriren.utils.controllers.SpatialFadeController;
import com.ralriren.utils.controllers.SpatialScaleController;
import com.ralriren.utils.controllers.SpatialTranslationController;

import java.util.ArrayList;
import java.util.Properties;

/**
 * A Node that drives its own fade, translation and scale controllers and forwards order, enabled
 * and visible state to its child widgets in layers.
 */
public abstract class BaseWidget extends Node implements IWidget {

	protected ArrayList<IWidget> layers;
	protected SpatialFadeController fader;
	protected SpatialTranslationController mover;
	protected SpatialScaleController scaler;
	
	private GuiHandler guiHandler;
	private boolean focusable = false, activatable = false, mouseOver = false, focused = false, active = false,
			visible = true;
	private int order = 0;
	protected IMouseOverListener<BaseWidget> mouseOverListener;
	private boolean enabled = true;
	private Vector2f tempPos = new Vector2f();
	
	// Default colors and sizes
	protected static final ColorRGBA defaultColor = new ColorRGBA(1, 1, 1, 1),
		mouseOverColor = new ColorRGBA(0.8f, 0, 0, 0.7f), mouseDownColor = new ColorRGBA(0.5f, 0, 0, 0.8f),
		focusedColor = new ColorRGBA(0.2f, 0, 0, 0.5f);
	protected static ColorRGBA noAlpha = new ColorRGBA(1, 1, 1, 0);
	protected static final Vector3f 
		defaultScale = new Vector3f(1, 1, 1), mouseOverScale = new Vector3f(1.2f, 1.2f, 1),
		mouseDownScale = new Vector3f(1.15f, 1.15f, 1);
	protected static final float scaleTime = 4.8f, scaleDamp = 0.1f, fadeTime = .2f,
		moveTime = 4.8f, moveDamp = 0.1f;
	
	// Jme specific content loader properties
	private final Properties loaderProperties = new Properties();

	public BaseWidget(String name) {
		super(name);
		layers = new ArrayList<IWidget>();
		setModelBound(new BoundingBox());
		// Widgets are never culled.
		setCullMode(SceneElement.CULL_NEVER);

		// Initialize controllers
		fader = new SpatialFadeController(this);
		fader.initRenderStates();
		this.addController(fader);
		mover = new SpatialTranslationController(this);
		this.addController(mover);
		scaler = new SpatialScaleController(this);
		this.addController(scaler);
		// Initialize widget states
		fader.setColor(defaultColor);
		scaler.setScale(defaultScale);
		scaler.setDamping(scaleDamp);
		setOrder(order);
		// Computes world data at once so bounds exist before the first frame.
		updateWorldData(0);

		// Default texture filters for the content loader
		loaderProperties.setProperty("textureMinFilter", "5");
		loaderProperties.setProperty("textureMagFilter", "1");
	}

	/** Adds a new layer which belongs to this widget. */
	public void addLayer(IWidget layer) {
		layers.add(layer);
		attachChild(layer.getSpatial());
		// A new layer takes this widget's order, forced through its own layers too.
		layer.setOrder(order, true);
	}

	public void setGuiHandler(GuiHandler guiHandler) {
		this.guiHandler = guiHandler;
	}
	
	@Override
	public int attachChild(Spatial child) {
		// Children without a world bound get a BoundingBox, so bound-based pointer tests and sizes
		// have something to measure.
		if (child.getWorldBound() == null) {
			child.setModelBound(new BoundingBox());
			child.updateWorldBound();
		}
		return super.attachChild(child);
	}
	
	// Utility methods
	
	protected void takeFocus() {
		if (guiHandler != null) {
			guiHandler.focusWidget(this);
		}
	}
	
	protected void releaseFocus() {
		// Clears the handler's focus only if this widget holds it, so another widget's focus is
		// left alone.
		if (guiHandler != null && isFocused() && guiHandler.getFocusedWidget() == this) {
			guiHandler.focusWidget(null);
		}
	}
	
	protected void forceDeactivate() {
		if (guiHandler != null) {
			guiHandler.activateWidget(null);
		}
	}
	
	public Spatial getSpatial() {
		return getNode();
	}

	public boolean isInside(Vector3f pointer) {
		updateModelBound();
		updateWorldBound();
		BoundingVolume bound = getWorldBound();
		// Falls back to getBoundingBox, which replaces a missing bound with a fresh box.
		if (bound == null) {
			bound = getBoundingBox();
			if (bound == null) {
				return false;
			}
		}
				
		// The ray starts at the pointer's x,y at the far +z end and points along -z, so the
		// pointer's own z is ignored.
		rayOrigin.set(pointer.x, pointer.y, Float.MAX_VALUE);
		ray.setOrigin(rayOrigin);
		ray.setDirection(rayDirection);
		return bound.intersects(ray);
	}

	// Cached for testing pointer
	private static Ray ray = new Ray();
	private static Vector3f rayOrigin = new Vector3f();
	private static Vector3f rayDirection = new Vector3f(0, 0, -1);

	public BoundingBox getBoundingBox() {
		updateModelBound();
		updateWorldBound();
		BoundingVolume bound = getWorldBound();
		// Any non-box bound is replaced by a BoundingBox, so the cast below holds.
		if (bound == null || !(bound instanceof BoundingBox)) {
			setModelBound(new BoundingBox());
			updateModelBound();
			updateWorldBound();
		}
		return (BoundingBox) getWorldBound();
	}

	public float getWidth() {
		float width = 0;
		// Uses the world bound, so scale is included: xExtent 40 gives width 80.
		width = getBoundingBox().xExtent * 2;
		return width;
	}

	public float getHeight() {
		float height = 0;
		height = getBoundingBox().yExtent * 2;
		return height;
	}

	public IWidget getLayer(String name) {
		for (int i = 0; i < layers.size(); i++) {
			IWidget layer = layers.get(i);
			if (name.equals(layer.getName())) {
				return layer;
			}
		}
		return null;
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
	
	protected Node getNode() {
		return this;
	}

	private ArrayList<IWidget> getLayersInside(Vector3f pointer) {
		tempList.clear();
		for (int i = 0; i < layers.size(); i++) {
			IWidget layer = layers.get(i);
			if (layer.isInside(pointer)) {
				tempList.add(layer);
			}
		}
		return tempList;
	}

	// Cached for temporary lookups
	private static ArrayList<IWidget> tempList = new ArrayList<IWidget>();

	public boolean isFocusable() {
		return focusable;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public boolean isMouseOver() {
		return mouseOver;
	}

	public void setMouseOver(boolean mouseOver) {
		this.mouseOver = mouseOver;
		// The listener is notified on every call, even when the value does not change.
		if (mouseOverListener != null) {
			if (mouseOver) {
				mouseOverListener.onMouseOver(this);
			} else {
				mouseOverListener.onMouseOut(this);
			}
		}
	}

	public ArrayList<IWidget> getLayers() {
		return layers;
	}

	public boolean isActivatable() {
		return activatable;
	}

	public void setActivatable(boolean activatable) {
		this.activatable = activatable;
	}

	public boolean isMoving() {
		return getMover().isTranslating();
	}

	public void onActivate() {	}
	public void onBlur() {	}
	public void onDeactivate() {	}
	public void onFocus() {	}
	public boolean onKeyDown(int keyCode, char keyChar) {
		return false;
	}
	public boolean onKeyTyped(int keyCode, char keyChar) {
		return false;
	}
	public boolean onKeyUp(int keyCode, char keyChar) {
		return false;
	}
	public void onLeftMouseClicked(Vector3f pointer) {	}
	public void onLeftMouseDown(Vector3f pointer) {	}
	public void onLeftMouseUp(Vector3f pointer) {	}
	public void onMiddleMouseClicked(Vector3f pointer) {	}
	public void onMiddleMouseDown(Vector3f pointer) {	}
	public void onMiddleMouseUp(Vector3f pointer) {	}
	public void onMouseMove(Vector3f pointer, boolean resetPosition) {	}
	public void onMouseOut() {	}
	
	public void onMouseOver(boolean gotFocus) {	
	}
	public void onRightMouseClicked(Vector3f pointer) {	}
	public void onRightMouseDown(Vector3f pointer) {	}
	public void onRightMouseUp(Vector3f pointer) {	}
	public void onDisable() {
	}
	public void onEnable() {	}
	
	public boolean isActive() {
		return active;
	}
	
	public boolean isFocused() {
		return focused;
	}
	
	public boolean setActive(boolean active) {
		this.active = active;
		return true;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		setOrder(order, false);
	}
	
	public void setOrder(int order, boolean forced) {
		this.order = order;
		// getChildren() may be null on a node with nothing attached, hence the guard.
		if (getChildren() != null) {
			setZOrder(order, true);
		} else {
			setZOrder(order);
		}
		
		// Only a forced call pushes the same order down through all layers.
		if (forced && layers != null) {
			for (int i = 0; i < layers.size(); i++) {
				layers.get(i).setOrder(order, forced);
			}				
		}
	}
	
	public IMouseOverListener getMouseOverListener() {
		return mouseOverListener;
	}
	
	// States saved while disabled or hidden, restored afterwards
	boolean wasFocusable = false, wasActivatable = false, wasEnabled = true;
	
	/** Sets this widget enabled or disabled. Disabled widgets can't gain focus or be activated.
	 * Disabled widgets are still visible and continue their processing. This will also disable/enable all child widgets.
	 * onDisable or onEnable is called accordingly. Overriding onDisable and onEnable is recommended,
	 * if any common preparation needs to be done. To disable/enable only this widget, use setEnabled(enabled, false).
	 * @param enabled True to enable widget.
	 */
	public void setEnabled(boolean enabled) {
		setEnabled(enabled, true);
	}
	
	/** Sets this widget enabled or disabled. Disabled widgets can't gain focus or be activated.
	 * Disabled widgets are still visible and continue their processing.
	 * onDisable or onEnable is called accordingly. Overriding onDisable and onEnable is recommended,
	 * if any common preparation needs to be done.
	 * @param enabled True to enable widget.
	 * @param recursive True to affect also to all child widgets.
	 */
	public void setEnabled(boolean enabled, boolean recursive) {
		// Focusable and activatable are saved only on an enabled-to-disabled change, so disabling
		// twice keeps the first snapshot. On re-enable the snapshot overwrites any setFocusable or
		// setActivatable made while disabled.
		if (this.enabled && !enabled) {
			wasFocusable = focusable;
			wasActivatable = activatable;
		} else if (!this.enabled && enabled) {
			setFocusable(wasFocusable);
			setActivatable(wasActivatable);
		}
		this.enabled = enabled;
		if (!enabled) {
			// Focus and activation are dropped before onDisable runs. onEnable and onDisable also
			// run when the state does not change.
			releaseFocus();
			if (isActive()) {
				forceDeactivate();
			}
			// This will disable any input actions
			setFocusable(false);
			setActivatable(false);
			onDisable();
		} else {
			onEnable();
		}
		if (recursive) {
			ArrayList<IWidget> layers = getLayers();
			for (int i = 0; i < layers.size(); i++) {
				layers.get(i).setEnabled(enabled);
			}
		}
	}
	
	public void setMouseOverListener(IMouseOverListener mouseOverListener) {
		this.mouseOverListener = mouseOverListener;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public Vector2f getPosition() {
		// Returns this widget's one reused vector; the next call overwrites it, so callers keep a
		// copy.
		return tempPos.set(getLocalTranslation().x, getLocalTranslation().y);
	}

	public void setPosition(Vector2f position) {
		// Goes through the mover and keeps the current z.
		getMover().setPosition(position.x, position.y, getLocalTranslation().z);
	}
	
	// Keyboard handling
	private IWidget nextWidget = null;
	private IWidget previousWidget = null;

	public IWidget getNextWidget() {
		return nextWidget;
	}

	public void setNextWidget(IWidget nextWidget) {
		this.nextWidget = nextWidget;
	}

	public IWidget getPreviousWidget() {
		return previousWidget;
	}

	public void setPreviousWidget(IWidget previousWidget) {
		this.previousWidget = previousWidget;
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
	public void onLeftMouseDoubleClicked(Vector3f pointer) {	}
	public void onMiddleMouseDoubleClicked(Vector3f pointer) {	}
	public void onRightMouseDoubleClicked(Vector3f pointer) {	}

	private Node parent;
	
	/** Sets this widget visible or hidden. Hidden widgets are detached from their parent and disabled;
	 * showing them again reattaches them and restores their previous enabled state.
	 * This will also show/hide all child widgets. To show/hide only this widget, use setVisible(visible, false).
	 * @param visible True to make widget visible.
	 */
	public void setVisible(boolean visible) {
		setVisible(visible, true);
	}
	
	/** Sets this widget visible or hidden. Hidden widgets are detached from their parent and disabled;
	 * showing them again reattaches them and restores their previous enabled state.
	 * @param visible True to make widget visible.
	 * @param recursive True to affect also to all child widgets.
	 */
	public void setVisible(boolean visible, boolean recursive) {
		// Detaching, reattaching and the enabled snapshot happen only on a real change, but
		// recursion into layers always runs.
		if (this.visible != visible) {
			if (!visible) {
				// The parent is remembered so showing can reattach; a widget hidden while
				// unattached is not attached when shown.
				parent = getParent();
				if (parent != null) {
					parent.detachChild(this);	
				}
				wasEnabled = isEnabled();
				if (wasEnabled) {
					// Non-recursive: layers are handled by the recursive setVisible below.
					setEnabled(false, false);
				}
			} else {
				if (parent != null) {
					parent.attachChild(this);
				}
				if (wasEnabled != isEnabled()) {
					setEnabled(wasEnabled, false);
				}
			}
		}
		this.visible = visible;
		if (recursive) {
			ArrayList<IWidget> layers = getLayers();
			for (int i = 0; i < layers.size(); i++) {
				layers.get(i).setVisible(visible);
			}
		}
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	/** Get properties for JME specific content loader. */
	protected Properties getLoaderProperties() {
		// The copy uses loaderProperties as defaults: changes to the copy stay local, while later
		// edits to the original still show through keys the copy has not set.
		return new Properties(loaderProperties);
	}

	/** Get modifiable properties. */
	public Properties editLoaderProperties() {
		// This is the live object used for every later getLoaderProperties call.
		return loaderProperties;
	}
}
