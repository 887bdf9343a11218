package com.ralriren.msm.gui.turbogui.scrollbar;

import com.jme.image.Texture;
import com.jme.renderer.ColorRGBA;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.utils.IResizableWidget;
import com.ralriren.msm.loaders.ResourceManager;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * A scrollbar object constructed from an arrow up, an arrow
 * down and a bar. The arrows control position of the bar and
 * clicking in the background moves one page towards where you clicked.
 * <p>
 * The handle size is determined by number of elements and 
 * number of visible elements.
 * <p>
 * This is made to use a texture by supplying pixel coordinates
 * on the texture. See getTexCoords for limitations.
 * 
 */
public class ScrollBar extends BaseWidget implements IResizableWidget {
	Logger logger = Logger.getLogger(ScrollBar.class.getCanonicalName());
	
	/**
	 * Shared with ScrollArrow and ScrollBarBar; being static, changing one of these changes every
	 * scroll bar.
	 */
	static ColorRGBA normal = new ColorRGBA(.9f, .9f, .9f, 1);
	static ColorRGBA over = new ColorRGBA(1,1,1,1);
	static ColorRGBA active = new ColorRGBA(.8f, .8f, .8f, 1);
	
	/**
	 * When true, the scroll bar fades out while all elements fit.
	 */
	private boolean disappearWhenNotNeeded = true;

	private String textureName = "scrollbar";

	/**
	 * Pixel rectangles {left, top, right, bottom} in this order: up arrow, down arrow, bar top,
	 * bar fill, bar middle, bar bottom, background. init reads rows 0 to 6 by index.
	 */
	private int[][] texCoordPixels = new int[][] { { 1, 1, 14, 15 },
			{ 1, 16, 14, 30 }, { 15, 1, 28, 5 },
			{ 15, 6, 28, 9 }, { 15, 11, 28, 21 },
			{ 15, 22, 28, 26 }, { 15, 28, 28, 28 } };
	private int numberOfElements = 0;
	private int numberOfVisibleElements = 0;
	private int position = 0;
	
	private Texture texture;

	private ScrollArea scrollArea;
	private ScrollArrow upArrow;
	private ScrollArrow downArrow;
	private ScrollBarBar bar;

	private float width;
	private float height;

	/**
	 * texCoordPixels needs at least seven rows of four values, in the order of the default table.
	 */
	public ScrollBar(String name, String textureName, int[][] texCoordPixels) {
		super(name);

		this.textureName = textureName;
		this.texCoordPixels = texCoordPixels;

		init();
	}

	public ScrollBar(String name, String textureName) {
		super(name);

		this.textureName = textureName;

		init();
	}

	public ScrollBar(String name) {
		super(name);

		init();
	}

	/**
	 * Do internal initialization, load texture, create arrows,
	 * bar and background.
	 */
	protected void init() {
		//initialize texture
		try {
			new Properties();
			
			texture = (Texture) ResourceManager.getInstance().load("texture", textureName, null);
		} catch (IOException e) {
			// A failed load is only logged; texture stays null and no arrows, bar or background
			// are created.
			logger.severe("Could not load scrollbar texture \"" + textureName + "\" due to " + e);
		}

		
		if (texture != null) {
			float imageWidth = texture.getImage().getWidth();
			float imageHeight = texture.getImage().getHeight();

			//create sub-objects
			upArrow = new ScrollArrow(getName() + ":upArrow", texture,
					getTexCoords(0, imageWidth, imageHeight));
			downArrow = new ScrollArrow(getName() + ":downArrow", texture,
					getTexCoords(1, imageWidth, imageHeight));
			bar = new ScrollBarBar(getName() + ":bar", this, texture, getTexCoords(2, imageWidth, imageHeight),
					getTexCoords(3, imageWidth, imageHeight),
					getTexCoords(4, imageWidth, imageHeight),
					getTexCoords(5, imageWidth, imageHeight));
			scrollArea = new ScrollArea(getName() + ":scrollArea", texture, getTexCoords(6, imageWidth, imageHeight));
			addLayer(scrollArea);
			addLayer(upArrow);
			addLayer(downArrow);
			addLayer(bar);
			
			upArrow.setClickListener(new Runnable() {
				public void run() {
					setElementPosition(getElementPosition() - 1);
				}});
			downArrow.setClickListener(new Runnable() {
				public void run() {
					setElementPosition(getElementPosition() + 1);
				}});
			bar.setPositionChangedListener(new Runnable() {
				public void run() {
					updateElementPositionFromBar();
				}});
			scrollArea.setClickListener(new ScrollArea.IMouseDownListener() {
				public void onMouseDown(float y) {
					// Both values are in this scroll bar's local space with y growing upward, so a
					// click above the bar pages back by one screen and a click below pages
					// forward.
					if (y > bar.getBarPosition()) {
						setElementPosition(getElementPosition() - getNumberOfVisibleElements());
					} else {
						setElementPosition(getElementPosition() + getNumberOfVisibleElements());
					}
				}});
		}
		

		// Start empty. With zero elements and disappearWhenNotNeeded the bar fades out, and
		// position 0 is set without notifying.
		setEnabled(true, true);
		setNumberOfElements(0);
		setNumberOfVisibleElements(0);
		setElementPosition(0, false);
	}

	/**
	 * Update size and visibility.
	 */
	public void updateLook() {
		setSize(getWidth(), getHeight());
		updateEnabled();
	}

	private void updateEnabled() {
		// Also true for 0 of 0, so an empty list hides the scroll bar.
		if (getNumberOfElements() <= getNumberOfVisibleElements() && disappearWhenNotNeeded) {
			if (isEnabled()) {
				//fade out when not needed
				setEnabled(false, true);
			}
		} else {
			if (!isEnabled()) {
				//fade in when needed
				setEnabled(true, true);
			}
		}	
		// Cleared after the setEnabled calls, so a request raised during them is dropped and the
		// check reruns only after a later onEnable.
		shouldUpdateEnabled = false;
	}
	
	boolean shouldUpdateEnabled = false;
	
    @Override
	public void onEnable() {
		super.onEnable();
		// Re-checks on the next frame, so enabling from outside fades an unneeded scroll bar back
		// out.
		shouldUpdateEnabled = true;
	}
    
	@Override
	public void updateGeometricState(float time, boolean initiator) {
		super.updateGeometricState(time, initiator);
		
		if (shouldUpdateEnabled) {
			updateEnabled();
		}
	}
	
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;

		// Arrows get whole-pixel sizes and derive their own height from the width.
		upArrow.setSize((int) width, (int) height);
		downArrow.setSize((int) width, (int) height);

		// Track between the arrows, e.g. 200 minus two 28 tall arrows leaves 144.
		float barHeight = height - downArrow.getHeight() - upArrow.getHeight();
		
		float relativeSize = 1;

		if (numberOfElements > numberOfVisibleElements) {
			// Handle length is the visible share, e.g. 10 of 40 gives 0.25 × 144 = 36.
			relativeSize = (float)numberOfVisibleElements / (float)numberOfElements;
		}
		bar.setSize((int) width, (int) (relativeSize * barHeight));

		// Origin is the centre; the arrows are pinned to the top and bottom edges on whole pixels.
		upArrow.getLocalTranslation().y = (int) (height / 2 - upArrow.getHeight() / 2);
		downArrow.getLocalTranslation().y = (int) (-height / 2 + downArrow.getHeight() / 2);

		// The track spans ±barHeight/2 around the centre, e.g. -72 to 72.
		float top = + barHeight * .5f;
		float bottom = + -barHeight * .5f;
		
		if (numberOfElements > numberOfVisibleElements) {
			// 0 means top and 1 bottom, e.g. position 15 of a range of 30 gives 0.5.
			bar.setBarPosition((float)position / (float)(numberOfElements - numberOfVisibleElements));
		} else {
			bar.setBarPosition(top);
		}
		bar.setBounds(bottom, top);
		
		scrollArea.setSize(width, top - bottom);
	}

	/**
	 * Calculate texture coordinates for a quad based on 
	 * pixel coordinates on the texture. Supplied coordinates
	 * are in pixels (left, top, right, bottom) measured from the
	 * top left corner of the texture and are flipped vertically
	 * into texture coordinates.
	 * 
	 * @param i			index in texCoordPixels
	 * @param imageWidth
	 * @param imageHeight
	 * @return texture coordinates
	 */
    private float[] getTexCoords(int i, float imageWidth, float imageHeight) {
		// Vertex order is (left, top), (left, bottom), (right, bottom), (right, top); v is 1 minus
		// the pixel row over the height because rows count from the top, e.g. row 15 on a 32 pixel
		// tall texture gives v = 0.53125.
		float[] ret = new float[8];
		ret[0] = (float)texCoordPixels[i][0] / imageWidth;
		ret[1] = 1 - (float)texCoordPixels[i][1] / imageHeight;

		ret[2] = (float)texCoordPixels[i][0] / imageWidth;
		ret[3] = 1 - (float)texCoordPixels[i][3] / imageHeight;

		ret[4] = (float)texCoordPixels[i][2] / imageWidth;
		ret[5] = 1 - (float)texCoordPixels[i][3] / imageHeight;

		ret[6] = (float)texCoordPixels[i][2] / imageWidth;
		ret[7] = 1 - (float)texCoordPixels[i][1] / imageHeight;
		return ret;
	}

    /**
     * Update element position based on bar position.
     */
	private void updateElementPositionFromBar() {
		// Maps the bar's 0..1 back to the nearest index, e.g. range 30 × 0.52 = 15.6 gives 16;
		// this also notifies the listener.
		setElementPosition(Math.round((getNumberOfElements() - getNumberOfVisibleElements()) * bar.getRelativeBarPosition())); 
	}

	/**
	 * Get number of elements.
	 * 
	 * @return	number of elements
	 */
	public int getNumberOfElements() {
		return numberOfElements;
	}

	/**
	 * Set number of elements and update the visual size of the bar.
	 * 
	 * @param numberOfElements	number of elements
	 */
	public void setNumberOfElements(int numberOfElements) {
		// The current position is kept as is; only setElementPosition clamps it.
		this.numberOfElements = numberOfElements;
		updateLook();
	}

	/**
	 * Get which element should be at the top of the visible elements.
	 * 
	 * @return	element index
	 */
	public int getElementPosition() {
		return position;
	}

	/**
	 * Set which element should be at the top of the visible elements
	 * and update the actual bar position. This will also notify the
	 * position changed listener.
	 * 
	 * @param newPosition	position
	 */
	public void setElementPosition(int newPosition) {
		setElementPosition(newPosition, true);
	}
	
	/**
	 * Set which element should be at the top of the visible elements
	 * and update the actual bar position.
	 * 
	 * @param position			position
	 * @param notify			whether to notify the position changed listener
	 */
	public void setElementPosition(int position, boolean notify) {
		// Clamped to 0..max(0, elements - visible); when everything fits the position is always 0,
		// and an arrow press at 0 stays at 0.
		this.position = position;
		
		if (this.position < 0) {
			this.position = 0;
		}
		if (this.position > numberOfElements - numberOfVisibleElements) {
			this.position = Math.max(0, numberOfElements - numberOfVisibleElements);
		}
		
		// The bar is updated and the listener notified even if the value did not change.
		updateLook();
		
		if (notify) {
			notifyElementPositionChangedListener();
		}
	}

	/**
	 * Get the number of visible elements.
	 * 
	 * @return	number of visible elements
	 */
	public int getNumberOfVisibleElements() {
		return numberOfVisibleElements;
	}

	/**
	 * Set the number of visible elements.
	 * 
	 * @param numberOfVisibleElements	number of visible elements
	 */
	public void setNumberOfVisibleElements(int numberOfVisibleElements) {
		this.numberOfVisibleElements = numberOfVisibleElements;
		updateLook();
	}

	/**
	 * Get width.
	 * 
	 * @return	width
	 */
	@Override
	public float getWidth() {
		// Last width given to setSize, 0 before the first call.
		return width;
	}

	/**
	 * Get height.
	 * 
	 * @return	height
	 */
	@Override
	public float getHeight() {
		return height;
	}
	
	/**
	 * Set color for background through the fader.
	 * 
	 */
	public void setBackgroundColor(ColorRGBA color) {
		scrollArea.getFader().setColor(color);
	}

	private IElementPositionChangedListener elementPositionChangedListener;
	
	/**
	 * Callback when position changes.
	 */
	public static interface IElementPositionChangedListener {
		public void onElementPositionChanged(ScrollBar scrollBar, int position);
	}
	
	/**
	 * Get element position listener.
	 * @return	position listener
	 */
	public IElementPositionChangedListener getElementPositionChangedListener() {
		return elementPositionChangedListener;
	}

	/** 
	 * Set element position listener. Notified when position changes.
	 * 
	 * @param elementPositionChangedListener	listener
	 */
	public void setElementPositionChangedListener(
			IElementPositionChangedListener elementPositionChangedListener) {
		this.elementPositionChangedListener = elementPositionChangedListener;
	}

	private void notifyElementPositionChangedListener() {
		if (getElementPositionChangedListener() != null) {
			getElementPositionChangedListener().onElementPositionChanged(this, getElementPosition());
		}
	}
}
