/*
 * Dispatches mouse and keyboard input to a tree of widgets, where each widget can hold child
 * widgets in its layers, and tracks which widget has focus, which is active, and which modal
 * widget fences off all others. Raw button, key and position updates arrive through
 * updatedMouseButton, updatedKey and updatedMousePosition. These compare each update with stored
 * per-button and per-key state to derive down, up, click, double-click, typed and move events.
 * Each event goes first to a widget found by hit-testing or focus, then to an optional listener
 * that is told whether a widget received it. Unconsumed arrow, tab, return and space keys move
 * focus or activate the focused widget, and added widgets are attached to one orthographic scene
 * node.
 */
package com.ralriren.gui;

import com.jme.bounding.BoundingBox;
import com.jme.input.InputHandler;
import com.jme.input.KeyInput;
import com.jme.input.MouseInput;
import com.jme.math.FastMath;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.SceneElement;
import com.jme.util.GameTaskQueueManager;
import com.ralriren.Updatable;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.IWidget;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.lwjgl.input.Cursor;
import org.lwjgl.input.Mouse;

/**
 * Implements Updatable so that each update call advances the cursor and keyboard, unless the
 * handler is paused.
 */
public class GuiHandler implements Updatable {

    private GuiAbsoluteMouse cursor;
    private GuiKeyboard keyboard;
    private Node node;
    private InputHandler input;
    /**
     * Screen extent used to size the cursor and to scale relative positions in addWidget;
     * setMouseLimit changes this vector in place.
     */
    private Vector2f mouseLimit;

    /**
     * Top-level widgets in insertion order; hit-testing scans this list from the end, so among
     * widgets of equal order the later entry wins.
     */
    private ArrayList<IWidget> widgets;

	private boolean snapToGrid = false;
    private int gridSpacingX = 30;
    private int gridSpacingY = 30;
   
    private IGuiListener listener = null;
    
    /**
     * Distance a pointer move must exceed before a full move event fires; it is compared squared,
     * so 3 means a squared length above 9.
     */
    private float minMouseActivation = 3f;
    /**
     * Last recorded action for each mouse button, indexed 0 to 2; each new action is compared with
     * it to detect presses and releases.
     */
    public TriggerAction[] mouseButtonStatus = new TriggerAction[3];
    /**
     * Indexed directly by key code in updatedKey, so key codes there must lie between 0 and 255.
     */
    public TriggerAction[] keyStatus = new TriggerAction[256];
    /**
     * Character captured when a key goes down, reused on release so that the typed event carries
     * the character of the press.
     */
    private char[] keyTyped = new char[256];

    /**
     * Seconds allowed between two clicks for them to count as a double click; converted to
     * nanoseconds when tested.
     */
    private double doubleClickTime = 0.3;
    /**
     * System.nanoTime of the last click per button; resetStatus writes -1 here to mean that no
     * click has been recorded.
     */
    private long[] timeOfLatestClick = new long[3]; 

    /**
     * Receives key events and is the starting point for keyboard traversal.
     */
    private IWidget focusedWidget = null;
    /**
     * Set on left press; while set, it gets left releases wherever the pointer is and is the only
     * tree that receives moves.
     */
    private IWidget activeWidget = null;
    /**
     * When non-null, only this widget and its descendants can receive events, focus or activation.
     */
    private IWidget modalWidget = null;
    
    /**
     * Index for activating or focusing widgets
     */
    private int leftMouseButtonIndex = 0;

    /**
     * Position of the last full move event; smaller moves do not update it, so drift accumulates
     * until it passes the threshold.
     */
    private Vector3f previousMousePosition = new Vector3f();
	
    /**
     * A null initial position places the cursor at the origin; the cursor size is the floor of the
     * limit. resetStatus must run before any update arrives, because the status arrays hold nulls
     * until it fills them.
     */
    public GuiHandler(Vector2f mouseLimit, InputHandler input, URL cursorpath, Vector3f initialpos) {
    	
    	this.input = input;
    	this.mouseLimit = mouseLimit;
    	
    	this.widgets = new ArrayList<IWidget>();

    	// Create cursor widget
    	if (initialpos == null) initialpos = new Vector3f();
    	cursor = new GuiAbsoluteMouse("cursor", (int)FastMath.floor(mouseLimit.x), (int)FastMath.floor(mouseLimit.y), this, cursorpath, (int)initialpos.x, (int)initialpos.y);
        
        // Register the handler with mouse input
        cursor.registerWithInputHandler(input);
        
        // Save the native cursor
        customCursor = org.lwjgl.input.Mouse.getNativeCursor();

    	node = new Node();
    	
        // Create the keyboard handler
        keyboard = new GuiKeyboard(this);
        
        // Register with the keyboard input
        keyboard.registerWithInputHandler(input);
        
        // Initialize the gui node so that it is not culled
        node.setRenderQueueMode(Renderer.QUEUE_ORTHO);
        node.setCullMode(SceneElement.CULL_NEVER);
        node.updateRenderState();

        node.setModelBound(new BoundingBox());
        node.updateWorldBound();
        
        resetStatus();
    }
	
    /**
     * While a left-button press is active, the release goes to the active widget even if the
     * pointer has left it; other buttons hit-test for the topmost activatable widget. The listener
     * hears every release, flagged with whether a widget got it.
     */
    void onMouseUp(int button, Vector3f worldMousePos) {

    	IWidget widget = null; 
		// Get the currently active widget
		if (button == leftMouseButtonIndex && activeWidget != null) { 
			widget = activeWidget;
		}
		// Or get the widget for the current position
		else widget = getWidgetForPosition(worldMousePos, true, false);

    	
        // Buttons outside 0 to 2 reach no widget or listener, though a left-button release still
        // clears activation below.
        switch (button) {
        
        case 0:
        	if (widget != null) {
        		widget.onLeftMouseUp(worldMousePos); 
            	if (getListener() != null) getListener().onLeftMouseUp(worldMousePos, true); 
        	}
        	else if (getListener() != null) getListener().onLeftMouseUp(worldMousePos, false); 
        	break;
        	
        case 1:
        	if (widget != null) {
        		widget.onRightMouseUp(worldMousePos); 
            	if (getListener() != null) getListener().onRightMouseUp(worldMousePos, true); 
        	}
        	else if (getListener() != null) getListener().onRightMouseUp(worldMousePos, false); 
        	break;
        	
        case 2:
        	if (widget != null) {
        		widget.onMiddleMouseUp(worldMousePos); 
            	if (getListener() != null) getListener().onMiddleMouseUp(worldMousePos, true);
        	}
        	else if (getListener() != null) getListener().onMiddleMouseUp(worldMousePos, false);
        	break;
        }
        
        // Deactivate the active widget when the left mouse button is released
        if (button == leftMouseButtonIndex) {
        	// Runs after the widget's release handler, so that handler still sees itself as
        	// active.
        	activateWidget(null);
        }
    }
    
    /**
     * Sends the press to the topmost activatable widget under the pointer; for the left button it
     * then updates focus and activation.
     */
    void onMouseDown(int button, Vector3f worldMousePos) {

    	IWidget widget = getWidgetForPosition(worldMousePos, true, false);
    	
        switch (button) {
        
        case 0:
        	if (widget != null) {
        		widget.onLeftMouseDown(worldMousePos); 
            	if (getListener() != null) getListener().onLeftMouseDown(worldMousePos, true); 
        	}
        	else if (getListener() != null) getListener().onLeftMouseDown(worldMousePos, false); 
        	break;
        	
        case 1:
        	if (widget != null) {
        		widget.onRightMouseDown(worldMousePos); 
            	if (getListener() != null) getListener().onRightMouseDown(worldMousePos, true); 
        	}
        	else if (getListener() != null) getListener().onRightMouseDown(worldMousePos, false); 
        	break;
        	
        case 2:
        	if (widget != null) {
        		widget.onMiddleMouseDown(worldMousePos); 
            	if (getListener() != null) getListener().onMiddleMouseDown(worldMousePos, true); 
        	}
        	else if (getListener() != null) getListener().onMiddleMouseDown(worldMousePos, false); 
        	break;
        }
        
        // Focus or activate the widget when the left mouse button is pressed
        if (button == leftMouseButtonIndex) {
			
			// If the widget is focusable, make it focused
        	if (widget != null && widget.isFocusable()) {
        		focusWidget(widget);
        	}
        	// Otherwise focus the topmost widget under the mouse that is focusable
        	else focusWidget(getWidgetForPosition(worldMousePos, false, true));
        	
        	if (widget != null && widget.isActivatable()) activateWidget(widget);
        	else activateWidget(getWidgetForPosition(worldMousePos, true, false));
        }
     
    }

    /**
     * A left click reaches a widget only if it is the one activated on press, so pressing on one
     * widget and releasing over another gives no widget click. This check works because
     * updatedMouseButton calls it before onMouseUp clears activation.
     */
    void onMouseClicked(int button, Vector3f worldMousePos) {

    	IWidget widget = getWidgetForPosition(worldMousePos, true, false);
    	
    	if (widget != null 
    			&& (button != leftMouseButtonIndex || widget == activeWidget)) {
	        switch (button) {
	        
	        case 0:
	        	widget.onLeftMouseClicked(worldMousePos); 
            	if (getListener() != null) getListener().onLeftMouseClicked(worldMousePos, true); 
	        	break;
	        	
	        case 1:
	        	widget.onRightMouseClicked(worldMousePos); 
            	if (getListener() != null) getListener().onRightMouseClicked(worldMousePos, true); 
	        	break;
	        	
	        case 2:
	        	widget.onMiddleMouseClicked(worldMousePos); 
            	if (getListener() != null) getListener().onMiddleMouseClicked(worldMousePos, true); 
	        	break;
	        }
    	} else {
	        switch (button) {
	        case 0:
            	if (getListener() != null) getListener().onLeftMouseClicked(worldMousePos, false); 
	        	break;
	        case 1:
            	if (getListener() != null) getListener().onRightMouseClicked(worldMousePos, false); 
	        	break;
	        case 2:
            	if (getListener() != null) getListener().onMiddleMouseClicked(worldMousePos, false); 
	        	break;
	        }
    	}
        
    }
    
    /**
     * Fires instead of a click when the release falls within doubleClickTime of the previous
     * click, using the same active-widget rule for the left button.
     */
    void onMouseDoubleClicked(int button, Vector3f worldMousePos) {
    	
    	IWidget widget = getWidgetForPosition(worldMousePos, true, false);
    	
    	if (widget != null 
    			&& (button != leftMouseButtonIndex || widget == activeWidget)) {
	        switch (button) {
	        
	        case 0:
	        	widget.onLeftMouseDoubleClicked(worldMousePos); 
            	if (getListener() != null) getListener().onLeftMouseDoubleClicked(worldMousePos, true); 
	        	break;
	        	
	        case 1:
	        	widget.onRightMouseDoubleClicked(worldMousePos); 
            	if (getListener() != null) getListener().onRightMouseDoubleClicked(worldMousePos, true); 
	        	break;
	        	
	        case 2:
	        	widget.onMiddleMouseDoubleClicked(worldMousePos); 
            	if (getListener() != null) getListener().onMiddleMouseDoubleClicked(worldMousePos, true); 
	        	break;
	        }
    	} else {
	        switch (button) {
	        case 0:
            	if (getListener() != null) getListener().onLeftMouseDoubleClicked(worldMousePos, false); 
	        	break;
	        case 1:
            	if (getListener() != null) getListener().onRightMouseDoubleClicked(worldMousePos, false); 
	        	break;
	        case 2:
            	if (getListener() != null) getListener().onMiddleMouseDoubleClicked(worldMousePos, false); 
	        	break;
	        }
    	}
        
    }
    
    /**
     * Sends move, over and out events to one widget, then recurses into its layers if it is
     * enabled. isTopmost is true for the widget that matches topmost, or for every widget when
     * topmost is null. The mouse-over flag makes onMouseOver and onMouseOut fire only when that
     * state changes. updateFocus also sends moves while the pointer is outside the widget, so the
     * active widget keeps getting them.
     */
    private void insideOutsideWidget(IWidget widget, Vector3f worldMousePos, boolean updateFocus, IWidget topmost) {
        if (widget == null) return;
        
        if (isBlockedByModal(widget)) return;
        
        boolean isTopmost = topmost == null || topmost == widget ? true : false;
        
        if (widget.isInside(worldMousePos)) {
            widget.onMouseMove(worldMousePos, isTopmost);
            if (!widget.isMouseOver()) {
            	widget.setMouseOver(true);
            	widget.onMouseOver(isTopmost);
            }
        }
        else {
        	if (updateFocus) widget.onMouseMove(worldMousePos, isTopmost);
            if (widget.isMouseOver()) {
            	widget.setMouseOver(false);
            	widget.onMouseOut();
            }
        }
        
        if (widget.isEnabled()) insideOutsideWidgetList(widget.getLayers(), worldMousePos, topmost);
    }
    
    /**
     * Children always get updateFocus false, so only the widget passed directly from onMouseMove
     * receives moves while outside.
     */
    private void insideOutsideWidgetList(ArrayList<IWidget> widgets, Vector3f worldMousePos, IWidget topmost) {
    	for (int i = 0; i < widgets.size(); i++) {
    		insideOutsideWidget(widgets.get(i), worldMousePos, false, topmost);
    	}
    }
    
    /**
     * With no active widget, every top-level tree gets over and out processing; while one is
     * active, only its tree does, so other widgets see no over or out events until release.
     */
    void onMouseMove(Vector3f worldMousePos) { 
    	
    	if (activeWidget == null) {
    		insideOutsideWidgetList(widgets, worldMousePos, getWidgetForPosition(worldMousePos, false, true));
    		if (getListener() != null) getListener().onMouseMove(worldMousePos, false); 
    	}
    	else {
    		insideOutsideWidget(activeWidget, worldMousePos, true, getWidgetForPosition(worldMousePos, false, true));
    		if (getListener() != null) getListener().onMouseMove(worldMousePos, true); 
    	}
    	
    }
    
    /**
     * The focused widget reports whether it consumed the key. The listener is always called and
     * told that result, and the method returns true if either claimed the key; a true result
     * suppresses special-key handling in updatedKey.
     */
    boolean onKeyDown(int keyCode, char keyChar) {
    	boolean handledEvent = false;
		
    	if (focusedWidget != null) handledEvent = focusedWidget.onKeyDown(keyCode, keyChar);
    	if (getListener() != null) handledEvent = getListener().onKeyDown(keyCode, keyChar, handledEvent) || handledEvent;
    	return handledEvent;
    }
    
    /**
     * Same combination rule as onKeyDown: the widget first, then the listener with the widget's
     * result.
     */
    boolean onKeyUp(int keyCode, char keyChar) {
    	boolean handledEvent = false;
		
    	if (focusedWidget != null) handledEvent = focusedWidget.onKeyUp(keyCode, keyChar);
    	if (getListener() != null) handledEvent = getListener().onKeyUp(keyCode, keyChar, handledEvent) || handledEvent;
    	return handledEvent;
    }
    
    /**
     * Same combination rule as onKeyDown, applied to the typed event that updatedKey derives on
     * release.
     */
    boolean onKeyTyped(int keyCode, char keyChar) {
    	boolean handledEvent = false;
		
    	if (focusedWidget != null) handledEvent = focusedWidget.onKeyTyped(keyCode, keyChar);
    	if (getListener() != null) handledEvent = getListener().onKeyTyped(keyCode, keyChar, handledEvent) || handledEvent;
    	return handledEvent;
    }
    
    /**
     * Example with threshold 3: a move from (0,0,0) to (2,2,0) has squared length 8, which is not
     * above 9, so only moving widgets update; a later move to (3,2,0) gives 13, which fires a move
     * and records the new position.
     */
    void updatedMousePosition(Vector3f worldMousePos) {
        if (!worldMousePos.equals(previousMousePosition)) {
        	// Uses the shared tempVec as scratch, so no vector is allocated per call.
        	if (tempVec.set(worldMousePos).subtractLocal(previousMousePosition).lengthSquared() > minMouseActivation * minMouseActivation) {
        		previousMousePosition.set(worldMousePos);
        		onMouseMove(worldMousePos);
        	}
        	else {
        		// Small movements only update widgets that are being moved
                for (int i = 0; i < widgets.size(); i++) {
                	onMouseMoveIfWidgetIsMoving(widgets.get(i), worldMousePos);
                }
        	}
        }
        
    }
    
    /**
     * Walks the tree depth-first and skips disabled subtrees; a widget reporting isMoving gets
     * over, out and move processing with its layers, and the search does not descend further below
     * it.
     */
    void onMouseMoveIfWidgetIsMoving(IWidget widget, Vector3f worldMousePos) {
    	if (!widget.isEnabled()) return;
    	if (widget.isMoving()) {
    		// topmost focusable widget under the mouse
    		IWidget topmost = getWidgetForPosition(worldMousePos, false, true);
    		// widget itself
    		insideOutsideWidget(widget, worldMousePos, false, topmost);
    		// layers of widget
    		insideOutsideWidgetList(widget.getLayers(), worldMousePos, topmost);
    	}
    	else {
    		ArrayList<IWidget> layers = widget.getLayers();
            for (int i = 0; i < layers.size(); i++) {
            	onMouseMoveIfWidgetIsMoving(layers.get(i), worldMousePos);
            }
    	}
    }
    
    /**
     * Scratch vector reused by updatedMousePosition.
     */
    private Vector3f tempVec = new Vector3f();
	private boolean handleSpecialKeys = true;

	@Override
	public void update(float tpf) {
		// While paused, neither the cursor nor the keyboard is advanced.
		if (paused) return;
		cursor.update(tpf);
		keyboard.update(tpf);
	}
	
	/**
	 * A DOWN arriving over a stored UP fires a press. An UP over a stored DOWN fires a click or
	 * double-click and then the release. An UP with no recorded press fires only the release. The
	 * button must index mouseButtonStatus (0 to 2).
	 */
	void updatedMouseButton(int button, TriggerAction action) {
		
		// Copies into the stored vector instead of keeping the caller's reference.
		if (action.worldMousePos != null) mouseButtonStatus[button].worldMousePos.set(action.worldMousePos);
		
    	if (action.action == TriggerAction.Action.DOWN && mouseButtonStatus[button].action == TriggerAction.Action.UP) {
    		onMouseDown(button, action.worldMousePos);
    	}
    	if (action.action == TriggerAction.Action.UP) {

    		if (mouseButtonStatus[button].action == TriggerAction.Action.DOWN) {

    			long currentTime = System.nanoTime();
        		// Check for double click
        		if (timeOfLatestClick[button] > 0 && (currentTime - timeOfLatestClick[button] < (long)(doubleClickTime * 1e9))) {
        			onMouseDoubleClicked(button, action.worldMousePos);
        		}
        		// Otherwise, treat as simple mouse click
        		else {
        			onMouseClicked(button, action.worldMousePos);
        		}
        		timeOfLatestClick[button] = currentTime;
    		}
    		
    		onMouseUp(button, action.worldMousePos);
    		
    	}
    	
    	// Stored last, so each handler above sees the state from before this change.
    	mouseButtonStatus[button].action = action.action;

	}
	
	/**
	 * A press fires onKeyDown and stores its character. A release fires onKeyTyped only if a press
	 * was recorded, then always fires onKeyUp. specialKeyStatus ends true if any of these calls
	 * consumed the key.
	 */
	void updatedKey(int key, char keyChar, TriggerAction action) {
		boolean specialKeyStatus = false;
		
    	if (action.action == TriggerAction.Action.DOWN && keyStatus[key].action == TriggerAction.Action.UP) {
    		specialKeyStatus = specialKeyStatus || onKeyDown(key, keyChar);
    		keyTyped[key] = keyChar;
    	}
    	if (action.action == TriggerAction.Action.UP) {
    		
    		if (keyStatus[key].action == TriggerAction.Action.DOWN) {
    			// Use the character stored when the key was pressed
    			keyChar = keyTyped[key];
    			specialKeyStatus = specialKeyStatus || onKeyTyped(key, keyChar);
    		}
    		
    		// The call comes first so that onKeyUp runs even when the typed event was already
    		// consumed.
    		specialKeyStatus = onKeyUp(key, keyChar) || specialKeyStatus;
    	}
    	
    	
    	// Stored after the handlers, as with the mouse buttons, so a repeated DOWN fires no second
    	// onKeyDown.
    	keyStatus[key].action = action.action;
    	
    	// Navigation runs only for keys that no widget or listener consumed.
    	if (handleSpecialKeys) {
	    	// Check special keys
	    	if (specialKeyStatus == false && action.action == TriggerAction.Action.DOWN) {
		
	    		switch (key) {
		    	
		    	case KeyInput.KEY_UP:
		    	case KeyInput.KEY_LEFT:
		    		// Tab always moves forward. If traversal returns a widget that is not
		    		// focusable or enabled, focusWidget rejects it and focus stays; with a modal
		    		// widget set, both directions return the modal widget.
		    		focusWidget(getPreviousTraversableWidget(getFocusedWidget()));
		    		break;
		    	
		    	case KeyInput.KEY_DOWN:
		    	case KeyInput.KEY_RIGHT:
		    	case KeyInput.KEY_TAB:	
		    		focusWidget(getNextTraversableWidget(getFocusedWidget()));
		    		break;
		    	
		    	case KeyInput.KEY_RETURN:
		    	case KeyInput.KEY_NUMPADENTER:
		    	case KeyInput.KEY_SPACE:	
		    		// Activation here is refused for widgets that are not activatable, but the
		    		// release branch below still sends the click.
		    		if (focusedWidget != null) activateWidget(focusedWidget);
		    		break;
	    		}
	    	}
	    	else if (specialKeyStatus == false && action.action == TriggerAction.Action.UP) {
	    		
	    		switch (key) {
	    		
		    	case KeyInput.KEY_RETURN:
		    	case KeyInput.KEY_NUMPADENTER:
		    	case KeyInput.KEY_SPACE:	
		    		if (focusedWidget != null) {
		    			// The click position is the widget's local translation, not the pointer
		    			// position. Activation is then cleared, pairing with the activation made
		    			// on press.
		    			focusedWidget.onLeftMouseClicked(focusedWidget.getSpatial().getLocalTranslation());
		    			activateWidget(null);
		    		}
		    		break;
	    		}
	    	}
    	}
	}
	
	public IWidget getFocusedWidget() {
		return focusedWidget;
	}
	
	/**
	 * Null clears focus; a widget that is not focusable, is disabled, or is blocked by a modal
	 * widget is ignored and the current focus kept. On a change, the old widget is unfocused and
	 * blurred before the new one is focused, and the listener hears each step; refocusing the same
	 * widget fires nothing.
	 */
	public void focusWidget(IWidget widget) {
		if (widget != null && (!widget.isFocusable() || !widget.isEnabled())) return;
		
		if (isBlockedByModal(widget)) return;
		
		if (focusedWidget != widget) {
			if (focusedWidget != null) {
				focusedWidget.setFocused(false);
				focusedWidget.onBlur();
				if (getListener() != null) getListener().onBlur(focusedWidget);
			}
			focusedWidget = widget;
			if (focusedWidget != null) {
				focusedWidget.setFocused(true);
				focusedWidget.onFocus();
				if (getListener() != null) getListener().onFocus(focusedWidget);
			}
		}
		
	}
	
	/**
	 * The current active widget can refuse deactivation by returning false from setActive(false).
	 * In that case the new widget is not activated and the old one stays active, so it keeps
	 * receiving moves and left releases. The result of setActive(true) is ignored.
	 */
	public void activateWidget(IWidget widget) {
		if (widget != null && (!widget.isActivatable() || !widget.isEnabled())) return;

		if (isBlockedByModal(widget)) return;
		
		if (activeWidget != widget) {
			boolean deactivated = true;
			if (activeWidget != null) {
				deactivated = activeWidget.setActive(false);
				if (deactivated) {
					activeWidget.onDeactivate();
					if (getListener() != null) getListener().onDeactivate(activeWidget);
				}
			}
			if (deactivated) {
				activeWidget = widget;
				if (activeWidget != null) {
					activeWidget.setActive(true);
					activeWidget.onActivate();
					if (getListener() != null) getListener().onActivate(activeWidget);
				}
			}
		}
	}
	
	/**
	 * Order of preference: the modal widget, null for an empty list, the first focusable widget
	 * when nothing is focused, then the widget's explicit next link. After that comes the next
	 * focusable, enabled sibling in its parent's layers or in the top-level list, and the first
	 * top-level widget when no parent is found.
	 */
	private IWidget getNextTraversableWidget(IWidget widget) {
		
		if (modalWidget != null) return modalWidget;
		
		if (widgets.size() <= 0) return null;
		
		if (widget == null) return findFirstFocusableWidget(widgets);

		if (widget.getNextWidget() != null) return widget.getNextWidget();
		else if (widgets.contains(widget)) return getNextTraversableWidget(widgets, widget);
		else {
			IWidget widgetContainingWidget = findWidgetThatContainsWidget(widgets, widget);
			if (widgetContainingWidget == null) return widgets.get(0);
			else {
				return getNextTraversableWidget(widgetContainingWidget.getLayers(), widget);
			}
		}
	}
	
	/**
	 * Pre-order depth-first search that tests a parent before its layers; enabled state is not
	 * checked here.
	 */
	private IWidget findFirstFocusableWidget(ArrayList<IWidget> widgets) {
		for (int i = 0; i < widgets.size(); i++) {
			IWidget testWidget = widgets.get(i);
			if (testWidget.isFocusable()) return testWidget;
			else {
				IWidget focusableWidget = findFirstFocusableWidget(testWidget.getLayers());
				if (focusableWidget != null) return focusableWidget;
			}
		}
		return null;
	}
	
	/**
	 * Scans each list from the end but still tests a parent before its layers, so a focusable
	 * parent is returned ahead of its children.
	 */
	private IWidget findLastFocusableWidget(ArrayList<IWidget> widgets) {
		
		for (int i = widgets.size()-1; i >= 0; i--) {
			IWidget testWidget = widgets.get(i);
			if (testWidget.isFocusable()) return testWidget;
			else {
				IWidget focusableWidget = findLastFocusableWidget(testWidget.getLayers());
				if (focusableWidget != null) return focusableWidget;
			}
		}
		return null;
	}
	
	/**
	 * Searches after the widget's index, then wraps from the start up to and including it.
	 * Example: siblings A, B and C with only A focusable and B focused; the first loop tests C,
	 * the second tests A and returns it. If the widget is absent, the index becomes 0 and the
	 * whole list is searched.
	 */
	private IWidget getNextTraversableWidget(ArrayList<IWidget> widgets, IWidget widget) {
		if (widgets.isEmpty()) return null;
		int index = widgets.indexOf(widget);
		for (int i = index+1; i < widgets.size(); i++) {
			IWidget testWidget = widgets.get(i);
			if (testWidget.isFocusable() && testWidget.isEnabled()) return testWidget;
		}
		if (index == -1) index = 0;
		for (int i = 0; i <= index; i++) {
			IWidget testWidget = widgets.get(i);
			if (testWidget.isFocusable() && testWidget.isEnabled()) return testWidget;
		}
		
		// Reached when no sibling qualifies; returns the widget itself when it was found,
		// otherwise the first entry.
		return widgets.get(index);
	}
	
	/**
	 * Returns the widget whose layers directly contain the given widget, searching depth-first, or
	 * null when it appears only at top level or not at all.
	 */
	private IWidget findWidgetThatContainsWidget(ArrayList<IWidget> widgets, IWidget widget) {
		if (widgets.size() <= 0) return null;
		for (int i = 0; i < widgets.size(); i++) {
			IWidget testWidget = widgets.get(i);
			if (testWidget.getLayers().size() > 0) {
				if (testWidget.getLayers().contains(widget)) return testWidget;
				else {
					IWidget testWidget2 = findWidgetThatContainsWidget(testWidget.getLayers(), widget);
					if (testWidget2 != null) return testWidget2;
				}
			}
		}
		return null;
	}

	/**
	 * Mirrors getNextTraversableWidget, using the previous link and the last focusable widget when
	 * nothing is focused.
	 */
	private IWidget getPreviousTraversableWidget(IWidget widget) {

		if (modalWidget != null) return modalWidget;
		
		if (widgets.size() <= 0) return null;
		
		if (widget == null) return findLastFocusableWidget(widgets);

		if (widget.getPreviousWidget() != null) return widget.getPreviousWidget();
		else if (widgets.contains(widget)) return getPreviousTraversableWidget(widgets, widget);
		else {
			IWidget widgetContainingWidget = findWidgetThatContainsWidget(widgets, widget);
			if (widgetContainingWidget == null) return widgets.get(0);
			else {
				return getPreviousTraversableWidget(widgetContainingWidget.getLayers(), widget);
			}
		}
	}
	
	/**
	 * Scans before the index, then wraps from the end down to and including the index; an absent
	 * widget makes the second loop cover the whole list.
	 */
	private IWidget getPreviousTraversableWidget(ArrayList<IWidget> widgets, IWidget widget) {
		if (widgets.isEmpty()) return null;
		int index = widgets.indexOf(widget);
		for (int i = index-1; i >= 0; i--) {
			IWidget testWidget = widgets.get(i);
			if (testWidget.isFocusable() && testWidget.isEnabled()) return testWidget;
		}
		if (index == -1) index = 0;
		for (int i = widgets.size()-1; i >= index; i--) {
			IWidget testWidget = widgets.get(i);
			if (testWidget.isFocusable() && testWidget.isEnabled()) return testWidget;
		}
		
		return widgets.get(index);
	}
	
	/**
	 * Starting at Integer.MAX_VALUE lets a widget of any order qualify at the top level.
	 */
	private IWidget getWidgetForPosition(Vector3f worldMousePos, boolean activatableOnly, boolean focusableOnly) {
		return getWidgetForPosition(widgets, worldMousePos, activatableOnly, focusableOnly, Integer.MAX_VALUE);
	}
	
	/**
	 * Returns the enabled, unblocked widget containing the point that meets the filters and has
	 * the lowest getOrder value. Layers are searched only inside hit widgets, even when the parent
	 * itself fails the filters. Example: a parent of order 5 with a qualifying layer of order 5
	 * sets the bound to 5, then 5 < 5 fails, so the layer wins; a layer of order 7 would lose to
	 * the parent.
	 */
	private IWidget getWidgetForPosition(ArrayList<IWidget> widgets, Vector3f worldMousePos, boolean activatableOnly, boolean focusableOnly, int widgetOrder) {
    	IWidget topmostWidget = null;
		int newWidgetOrder = widgetOrder;
    	for (int i = widgets.size(); i > 0; i--) {
            IWidget widget = widgets.get(i-1);
            if (isBlockedByModal(widget)) continue;
            
            if (widget.isEnabled() && widget.isInside(worldMousePos)) {
            	
            	IWidget newWidget = getWidgetForPosition(widget.getLayers(), worldMousePos, activatableOnly, focusableOnly, newWidgetOrder);
            	if (newWidget != null) {
            		topmostWidget = newWidget;
            		newWidgetOrder = newWidget.getOrder();
            	}
            	if ((!activatableOnly || widget.isActivatable()) 
            			&& (!focusableOnly || widget.isFocusable()) 
            			&& widget.getOrder() < newWidgetOrder) {
            		topmostWidget = widget;
            		newWidgetOrder = widget.getOrder();
            	}
            }
        }
        return topmostWidget;
    }
	
	/**
	 * Relative coordinates are fractions of mouseLimit: with a limit of 800 by 600 and relative x,
	 * a position x of 0.5 becomes 400. The widget keeps its current z and joins the end of the
	 * list, so it wins equal-order hit tests against earlier widgets.
	 */
	public void addWidget(BaseWidget widget, Vector2f position, boolean relativeX, boolean relativeY) {
		float x = relativeX ? position.x*mouseLimit.x : position.x;
		float y = relativeY ? position.y*mouseLimit.y : position.y;
		node.attachChild(widget.getSpatial());
		widget.getMover().setPosition(new Vector3f(x, y, widget.getSpatial().getLocalTranslation().z));
		widgets.add(widget);
		widget.setGuiHandler(this);
		widget.getSpatial().updateRenderState();
	}
	
	/**
	 * Registers the widget for input and traversal without this handler attaching its spatial to
	 * the node.
	 */
	public void addWidgetToHandlerButNotToNode(BaseWidget widget) {
		widgets.add(widget);
		widget.setGuiHandler(this);
	}
	
	public IWidget getWidget(String name) {
		return getWidget(widgets, name);
	}
	
	/**
	 * Pre-order depth-first search returning the first widget whose name matches; name must not be
	 * null because equals is called on it.
	 */
	private IWidget getWidget(ArrayList<IWidget> widgets, String name) {
		IWidget widget = null;
		for (int i = 0; i < widgets.size(); i++) {
            if (name.equals(widgets.get(i).getName())) {
                widget = widgets.get(i);
            } else {
                widget = getWidget(widgets.get(i).getLayers(), name);
            }
            if (widget != null) return widget;
		}
		return null;
	}
	
	
	/**
	 * Works on the top-level list only; returns whether the widget was found there, while the
	 * spatial is detached either way.
	 */
	public boolean removeWidget(BaseWidget widget) {
		node.detachChild(widget.getSpatial());
		return widgets.remove(widget);
	}
	
	public void clearWidgets() {
		for (int i = 0; i < widgets.size(); i++) {
			node.detachChild(widgets.get(i).getSpatial());
		}
		widgets.clear();
	}
	
	private boolean paused = false;
	private static Cursor customCursor;
	/**
	 * Static mouse position saved on pause; -1 means no position has been saved yet.
	 */
	private static int mouseX = -1;
	private static int mouseY = -1;
	
	/**
	 * Pausing re-registers the cursor and keyboard with no input handler, detaches the cursor, and
	 * queues a task that saves the absolute mouse position and hides the cursor. Resuming reverses
	 * each step. These tasks go on the game task queue's update queue, so they run when that queue
	 * executes rather than inside this call.
	 */
	public void setPaused(boolean pause) {
		this.paused = pause;
		if (paused) {
			cursor.registerWithInputHandler(null);
			keyboard.registerWithInputHandler(null);
            node.detachChild(cursor);
            GameTaskQueueManager.getManager().update(new Callable<Object>() {
				public Object call() throws Exception {
					mouseX = MouseInput.get().getXAbsolute();
					mouseY = MouseInput.get().getYAbsolute();
		            MouseInput.get().setCursorVisible(false);
					return null;
				}
	        });
		} else {
			cursor.registerWithInputHandler(input);
			keyboard.registerWithInputHandler(input);
            node.attachChild(cursor);
            GameTaskQueueManager.getManager().update(new Callable<Object>() {
				public Object call() throws Exception {
		            MouseInput.get().setCursorVisible(true);
		            if (customCursor != null) org.lwjgl.input.Mouse.setNativeCursor(customCursor);
		            // Until the first pause saves a position, mouseX stays -1 and the cursor
		            // position is left alone.
		            if (mouseX >= 0) MouseInput.get().setCursorPosition(mouseX, mouseY);
					return null;
				}
	        });
		}
	}
	
	public com.jme.input.Mouse getCursor() {
		return cursor;
	}
	
	/**
	 * Replaces only the reference; the new cursor is not registered with input or attached to the
	 * node here.
	 */
	public void setCursor(GuiAbsoluteMouse cursor) {
		this.cursor = cursor;
	}
	
	public Node getNode() {
		return node;
	}

	public int getGridSpacingX() {
		return gridSpacingX;
	}

	public void setGridSpacingX(int gridSpacingX) {
		this.gridSpacingX = gridSpacingX;
	}

	public int getGridSpacingY() {
		return gridSpacingY;
	}

	public void setGridSpacingY(int gridSpacingY) {
		this.gridSpacingY = gridSpacingY;
	}

	public boolean isSnapToGrid() {
		return this.snapToGrid;
	}
	
	public void setSnapToGrid(boolean snap) {
		this.snapToGrid = snap;
	}
	
	/**
	 * Fresh TriggerAction objects discard every recorded press, and the -1 click times keep the
	 * next click from counting as a double click.
	 */
	public void resetStatus() {
		for (int i = 0; i < mouseButtonStatus.length; i++) mouseButtonStatus[i] = new TriggerAction();
		for (int i = 0; i < keyStatus.length; i++) keyStatus[i] = new TriggerAction();
		for (int i = 0; i < timeOfLatestClick.length; i++) timeOfLatestClick[i] = -1;
	}
	
	public IWidget getModalWidget() {
		return modalWidget;
	}

	/**
	 * Clearing activation before focusing keeps a widget outside the modal tree from staying
	 * active. Setting null only lifts the restriction and leaves focus and activation as they are.
	 */
	public void setModalWidget(IWidget widget) {
		this.modalWidget = widget;
		if (widget != null) {
			activateWidget(null);
			focusWidget(widget);
		}
	}
	
	public boolean isBlockedByModal(IWidget testWidget) {
		boolean value = false;
		// A null widget is never blocked; with a modal widget set, anything outside its subtree is
		// blocked.
		if (modalWidget != null && testWidget != null) value = !isInWidgetTree(modalWidget, testWidget);
		return value;
	}
	
	/**
	 * Depth-first identity search through layers; parentWidget must not be null.
	 */
	public boolean isInWidgetTree(IWidget parentWidget, IWidget testWidget) {
		boolean value = false;
		if (parentWidget == testWidget) value = true;
		else {
			for (int i = 0; i < parentWidget.getLayers().size(); i++) {
				value = isInWidgetTree(parentWidget.getLayers().get(i), testWidget);
				if (value) break;
			}
		}
		return value;
	}
	
	/**
	 * Get the gui listener
	 */
	public IGuiListener getListener() {
		return listener;
	}

	/**
	 * Set the gui listener
	 * 
	 * @param listener
	 */
	public void setListener(IGuiListener listener) {
		this.listener = listener;
	}

	/**
	 * Get the status of a keyboard key
	 * 
	 * @param key key code
	 */
	public boolean isKeyDown(int key) {
		// Codes at or above 256 read as not down; a negative code would index outside the array.
		if (key >= keyStatus.length) return false;
		else return keyStatus[key].action == TriggerAction.Action.DOWN; 
	}

	/**
	 * Get the mouse limit coordinates
	 */
	public Vector2f getMouseLimit() {
		return mouseLimit;
	}

	/**
	 * Set the mouse limit coordinates
	 * @param limit a Vector2f to represent mouse limit (x, y)
	 */
	public void setMouseLimit(Vector2f limit) {
		// Copies into the existing vector; the cursor limit is truncated by the cast, and
		// positions of widgets already added are not recomputed.
		this.mouseLimit.set(limit);
		this.cursor.setLimit((int)limit.x, (int)limit.y);
	}

	/**
	 * Get whether gui handler is paused
	 */
	public boolean isPaused() {
		return paused;
	}

	/**
	 * Get the keyboard listener for gui
	 */
	public GuiKeyboard getKeyboard() {
		return keyboard;
	}

	/**
	 * Get whether joystick is enabled in the keyboard listener
	 */
	public boolean isJoystickEnabled() {
		return getKeyboard().isJoystickEnabled();
	}

	/**
	 * Set whether joystick is enabled in the keyboard listener
	 * 
	 * @param enable true to enable joystick
	 */
	public void setJoystickEnabled(boolean enable) {
		getKeyboard().setJoystickEnabled(enable);
	}

	/**
	 * Get whether special keys, 
	 * like tab, arrow keys, enter etc. are handled
	 */
	public boolean isHandleSpecialKeys() {
		return handleSpecialKeys;
	}

	/**
	 * Set whether special keys, 
	 * like tab, arrow keys, enter etc. are handled
	 * 
	 * @param handleSpecialKeys true to enable
	 */
	public void setHandleSpecialKeys(boolean handleSpecialKeys) {
		this.handleSpecialKeys = handleSpecialKeys;
	}

}
