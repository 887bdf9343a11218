package com.ralriren.gui.widget.utils;

import com.jme.bounding.BoundingBox;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.IWidget;

import java.util.ArrayList;

/**
 * Widget container that places child widgets by panel-relative coordinates and can size an
 * optional layout to the panel.
 */
public class Panel extends BaseWidget implements IResizableWidget {
	
	private GuiHandler guiHandler;
	
	private ILayout layout;
	
	private float width = 0,height = 0;
	
	public Panel(String name, float width, float height, GuiHandler guiHandler) {
		super(name);
		
		this.width = width;
		this.height = height;

		this.guiHandler = guiHandler;
		
		// Panels can be activated but do not take focus by default.
		setActivatable(true);
		setFocusable(false);
	}
		
	/**
	 * Adds a widget to this panel, placed at relative position (0,0) of the panel.
	 * @param widget
	 */
	public void addWidget(BaseWidget widget) {
		addWidget(widget, new Vector2f(),true,true);
	}

	/**
	 * Adds a widget to this panel. The position is calculated in panels width and height, and
	 * the resulting position is centered.
	 * @param widget
	 * @param relPosition Position in relative coordinates (0-1), the resulting position is centered
	 * @param relativeX True if position is in relation to panel width (0-1).
	 * @param relativeY True if position is in relation to panel height (0-1).
	 */
	public void addWidget(BaseWidget widget, Vector2f relPosition, boolean relativeX, boolean relativeY) {
		// Relative coordinates map 0..1 onto -size/2..size/2 around the panel centre, so width 200
		// with x 0.75 gives 50. The overload without a position therefore places a widget at
		// (-width/2, -height/2).
		float x = (relativeX ? relPosition.x*width-width*0.5f : relPosition.x);
		float y = (relativeY ? relPosition.y*height-height*0.5f : relPosition.y);
		
		// Keeps the widget's current z.
		widget.getMover().setPosition(new Vector3f(x,y,widget.getSpatial().getLocalTranslation().z));

		addLayer(widget);
		widget.setGuiHandler(guiHandler);
		widget.updateRenderState();
	}
	
	/**
	 * Removes a widget from this pane.
	 * @param widget
	 */
	public void removeWidget(BaseWidget widget) {
		detachChild(widget.getSpatial());
		getLayers().remove(widget);
 		
		// Only this overload clears the widget's GuiHandler. The IWidget overload leaves the
		// handler and refreshes the panel's render state instead.
		widget.setGuiHandler(null);
		
		widget.updateRenderState();
	}

	/**
	 * Removes a widget from this pane.
	 * @param widget
	 */
	public void removeWidget(IWidget widget) {
		detachChild(widget.getSpatial());
		getLayers().remove(widget);
		
		updateRenderState();
	}
	
	/**
	 * Returns the height of this Panel
	 */
	public float getHeight() {
		return height;
	}


	/**
	 * Width of pane
	 */
	public float getWidth() {
		return width;
	}


	/**
	 * Falls back to a box built from the size/location of this pane when no bound is available.
	 */
	public BoundingBox getBoundingBox() {
		BoundingBox boundingBox = super.getBoundingBox();
		if(boundingBox == null) {
			// The fallback box is a single object per panel and is overwritten on each call. It is
			// centred at the local translation and is flat in z.
			boundingBox = this.boundingBox;
			boundingBox.getCenter().set(getLocalTranslation());
			boundingBox.xExtent = width*0.5f;
			boundingBox.yExtent = height*0.5f;
			boundingBox.zExtent = 0;
		}
		return boundingBox;
	}
	
	private BoundingBox boundingBox = new BoundingBox();

	private ArrayList<IWidget> wasEnabled;
	/**
	 * Returns the GuiHandler
	 */
	public GuiHandler getGuiHandler() {
		return guiHandler;
	}
	
	/**
	 * Sets the width and height of this container.
	 * @param width
	 * @param height
	 */
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;

		if(layout != null) {
			layout.setSize(width, height);
			layout.doLayout();
		}
	}
	
	/**
	 * Disables (temporarily) all sub-widgets. A temporarily disabled widget will be possible
	 * to explicitly enable when calling enableFromTemporaryDisable()
	 * 
	 * Only enabled widgets will have their enabled state stored.
	 */
	public void disableTemporarily() {
		// only disable enabled widgets.
		if(!isEnabled() && wasEnabled != null)
			return;
		
		// A panel that is already disabled and has a recorded list returns above. This keeps a
		// repeated call from overwriting the stored states with all-disabled ones.
		if(wasEnabled == null)
			wasEnabled = new ArrayList<IWidget>();
		
		wasEnabled.clear();

		for(int i=0; i<getLayers().size(); ++i) {
			IWidget widget = getLayers().get(i);
			if(widget.isEnabled())
				wasEnabled.add(widget);

			// Nested panels are recorded here if enabled, then recursively disable their own
			// children.
			if(widget instanceof Panel)
				((Panel)widget).disableTemporarily();
			else
				widget.setEnabled(false);
		}
	
		// disable this panel itself last
		setEnabled(false, false);
	}
	
	/**
	 * Enables all previously enabled widgets. 
	 * 
	 * If no widgets were stored as enabled, all widgets in this Panel
	 * will be enabled.
	 * 
	 * @see #disableTemporarily()
	 */
	public void enableFromTemporaryDisable() {
		// The list is also empty when no child was enabled at disable time, and in that case every
		// child is enabled anyway. The list is not cleared here.
		if(wasEnabled == null || wasEnabled.isEmpty()) {
			// Enable all 
			for(int i=0; i<getLayers().size(); ++i) {
				IWidget widget = getLayers().get(i);
				if(widget != null) {
					if(widget instanceof Panel)
						((Panel)widget).enableFromTemporaryDisable();
					else
						widget.setEnabled(true);
				}
			}
			setEnabled(true, false);
			return;
		}
		
		setEnabled(true, false);

		for(int i=0; i<wasEnabled.size(); ++i) {
			IWidget widget = wasEnabled.get(i);
			if(widget != null) {
				if(widget instanceof Panel)
					((Panel)widget).enableFromTemporaryDisable();
				else
					widget.setEnabled(true);
			}
		}
	}
	
	/**
	 * Returns the currently used layout for this panel.
	 */
	public ILayout getLayout() {
		return layout;
	}

	/**
	 * Sets the layout to be used for this panel.
	 * @param layout
	 */
	public void setLayout(ILayout layout) {
		// The layout must be non-null; it is sized to the panel immediately.
		this.layout = layout;
		layout.setSize(width, height);
		doLayout();
	}
	
	/**
	 * Calls doLayout for the layout. Size recalculations for this layout sets new layout size and calls doLayout.
	 * If using more layouts, call doLayout in the top layout to make the rest of them layout themselves
	 */
	public void doLayout() {
		// Requires a layout to have been set.
		getLayout().setSize(getWidth(), getHeight());
		layout.doLayout();
	}
	
}
