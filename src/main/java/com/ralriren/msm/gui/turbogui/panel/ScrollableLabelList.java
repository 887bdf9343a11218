/*
 * Shows a vertical, scrollable list of text labels inside a bordered panel, each label tied to a
 * value of type E, with one highlight rectangle for the hovered label, another for the selected
 * item, and a scroll bar. The view starts at item index position: calculatePositions stacks rows
 * downward from the top margin, hides every row above position and every row that starts at or
 * below the bottom margin, re-places both highlights and then syncs the scroll bar. Adding,
 * removing, scrolling and resizing all end in that layout pass. Selection changes go through
 * onChangeSelectedItem, which notifies the selection listener, and updateWorldData advances
 * fractional scrolling and key repeat each frame.
 */
package com.ralriren.msm.gui.turbogui.panel;

import com.jme.input.KeyInput;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.IWidget;
import com.ralriren.msm.gui.turbogui.Rectangle;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IListSelectionChangedListener;
import com.ralriren.msm.gui.turbogui.listeners.IMouseOverListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.gui.turbogui.scrollbar.ScrollBar;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.utils.Font;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Logger;

public class ScrollableLabelList<E> extends BorderPanel
{

	// ############################################
	// Fields
	// ############################################

	private ArrayList<Item<E>> items;

	/**
	 * Extra vertical gap added to lineHeight for each row; the constructor resets it to 0.
	 */
	private float padding = -5f;
	private float topMargin = 5f; // XXX : Should be calculated from font height 
	private float bottomMargin = 0f; // This is the margin below the panel that will not be used, it can be handy if you want to draw a help text below the label list
	/**
	 * Index of the item drawn in the top row; calculatePositions lifts negative values to 0 and
	 * addPositionNoUpdate keeps it within [0, size - 1].
	 */
	private int position = 0;
	private float scrollTime = 0.8f;
	private float highlightMoveTime = 0.15f;
	private float fadeTime = 0.2f;
	private float scrollDamping = 0.5f;
	private float arrowScrollSpeed = 9.999999f;
	/**
	 * Scroll rate in items per second; accScroll collects scrolling * tpf, and each time it
	 * reaches +1 or -1 the view moves one item, so a rate of 2.5 at tpf 0.1 moves one item every
	 * fourth frame.
	 */
	private float scrolling = 0.0f;
	private float accScroll = 0.0f;

	private boolean smoothScrolling = false;

	private ScrollBar scrollBar;
	private static ColorRGBA noAlpha = new ColorRGBA(1.0f, 1.0f, 1.0f, 0.0f);

	/**
	 * A held arrow key first repeats after keyRepeatStartInterval + keyRepeatInterval seconds,
	 * then every keyRepeatInterval seconds.
	 */
	private float keyRepeatInterval = 0.08f;
	private float keyRepeatStartInterval = 0.3f;

	private Rectangle mouseOverImage;
	private IMouseOverListener mouseOverLabelListener;
	private ColorRGBA mouseOverImageColor = new ColorRGBA(0.9f, 0.3f, 0.3f, 0.5f);
	/**
	 * Label currently under the mouse; cleared when that label is removed or the list is cleared.
	 */
	private Label labelMouseIsOver = null;

	private Rectangle selectedImage;
	private ColorRGBA selectedImageColor = new ColorRGBA(0.8f, 0.2f, 0.2f, 1.0f);
	/**
	 * Compared by reference everywhere, so it must be one of the Item objects in items or null.
	 */
	private Item<E> selectedItem = null;

	/**
	 * Rescaled by setSize in proportion to the panel height.
	 */
	private float lineHeight = 20;
	private HorisontalAlignment horisontalAligment = HorisontalAlignment.LEFT;
	private String fontFile;
	private IListSelectionChangedListener<E> selectionChangedListener;
	private Font font;

	// ############################################
	// Constructor
	// ############################################

	public ScrollableLabelList(String name, float width, float height, GuiHandler guiHandler, String fontFile, String borderImage, String cornerImage, String edgeImage, float borderWidth, float lineHeight)
	{
		super(name, width, height, guiHandler, borderImage, cornerImage, edgeImage, borderWidth);
		this.lineHeight = lineHeight;
		padding = 0;
		// Reserves one row at the bottom; setSize keeps this share in step by subtracting the old
		// lineHeight and adding the new one.
		bottomMargin += lineHeight;
		this.fontFile = fontFile;
		init();

		// We want to be able to receive mouse and key events
		setFocusable(true);
	}

	private void init()
	{
		// Must exist before the setSize call at the end of init, because setSize lays out the
		// items.
		items = new ArrayList<Item<E>>();

		// mouse over image
		mouseOverImage = new Rectangle(getName() + ":mouseOverRectangle", 1, 1);
		addWidget(mouseOverImage, new Vector2f(0.5f, 0.5f), true, true);
		// Both highlight rectangles start fully transparent and fade in only when something is
		// hovered or selected.
		mouseOverImage.getFader().setColor(MenuButton.noAlpha);
		mouseOverImage.getMover().setDamping(scrollDamping * 3f);

		// Shared by every label in the list; onMouseOut clears the hover only if the label leaving
		// is the one recorded, so an out event arriving after the over event of the next label
		// does not erase the new hover.
		mouseOverLabelListener = new IMouseOverListener<Label>()
		{
			public void onMouseOver(Label label)
			{
				onMouseOverLabel(label);
			}

			public void onMouseOut(Label label)
			{
				if (labelMouseIsOver == label)
				{
					onMouseOverLabel(null);
				}
			}
		};

		// selected image
		selectedImage = new Rectangle(getName() + ":selectedRectangle", 1, 1);
		addWidget(selectedImage, new Vector2f(0.5f, 0.5f), true, true);
		selectedImage.getFader().setColor(MenuButton.noAlpha);
		selectedImage.getMover().setDamping(scrollDamping * 3f);

		// font
		try
		{
			Properties properties = new Properties();
			properties.setProperty("textureFlip", "false");
			// textureFlip is passed as false to the loader; if loading throws, the error is logged
			// and font stays null.
			font = (Font) ResourceManager.getInstance().load("font", fontFile, properties);
		}
		catch (IOException e)
		{
			Logger.getLogger(Label.class.getName()).severe("Could not create ScrollableLabelList. Exception: " + e);
		}

		// scroll bar
		scrollBar = new ScrollBar(getName() + ":scrollBar");
		addWidget(scrollBar, new Vector2f(0.5f, 0.5f), true, true);
		// Dragging the scroll bar moves the view through setViewPosition.
		scrollBar.setElementPositionChangedListener(new ScrollBar.IElementPositionChangedListener()
		{
			public void onElementPositionChanged(ScrollBar scrollBar, int newPosition)
			{
				setViewPosition(newPosition);
			}
		});

		// Called with the current size, so the height ratio in setSize is 1 and lineHeight stays
		// unchanged; this only places the scroll bar and lays out.
		setSize(getWidth(), getHeight());
	}

	private void updateScrollBar(int viewportSize)
	{
		// Skipped until init has created the scroll bar.
		if (scrollBar != null)
		{
			scrollBar.setNumberOfElements(getItemCount());
			scrollBar.setNumberOfVisibleElements(viewportSize);
			scrollBar.setElementPosition(position, false);
		}
	}

	/**
	 * Lays out with no animation; an empty list is left as is.
	 */
	public void positionLabels()
	{
		if (items.size() <= 0)
		{
			return;
		}
		calculatePositions(true);
	}

	/**
	 * Lays out animated or snapped depending on smoothScrolling; an empty list is left as is.
	 */
	private void update()
	{
		if (items.size() <= 0)
		{
			return;
		}
		calculatePositions();
	}

	private float upKeyTime = 0;
	private float downKeyTime = 0;

	/**
	 * Called every frame by updateWorldData, handles key repeat for up and down
	 */
	public void checkKeyboard(float tpf)
	{
		if (getGuiHandler() != null)
		{
			if (getGuiHandler().isKeyDown(KeyInput.KEY_UP))
			{
				upKeyTime += tpf;
				// With the defaults, the first repeat comes after 0.3 + 0.08 = 0.38 s of holding;
				// subtracting only the interval keeps the surplus, so later repeats follow every
				// 0.08 s. The first press is handled by onKeyDown.
				if (upKeyTime >= keyRepeatStartInterval + keyRepeatInterval)
				{
					upKeyTime -= keyRepeatInterval;
					if (selectedItem != null)
					{
						selectPrevious();
					}
					else
					{
						// With nothing selected, the arrow key selects the top visible item.
						setSelectedIndex(position);
					}
				}
			}
			else
			{
				upKeyTime = 0;
			}
			if (getGuiHandler().isKeyDown(KeyInput.KEY_DOWN))
			{
				downKeyTime += tpf;
				if (downKeyTime >= keyRepeatStartInterval + keyRepeatInterval)
				{
					downKeyTime -= keyRepeatInterval;
					if (selectedItem != null)
					{
						selectNext();
					}
					else
					{
						setSelectedIndex(position);
					}
				}
			}
			else
			{
				downKeyTime = 0;
			}
		}
	}

	private void calculatePositions()
	{
		calculatePositions(!smoothScrolling);
	}

	/**
	 * Matches by reference and returns -1 for a label not in the list.
	 */
	private int indexOf(Label label)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).label == label)
			{
				return i;
			}
		}
		return -1;
	}

	private Vector3f getPositionInPanel(Label label, Vector3f positionInPanel)
	{
		return getPositionInPanel(indexOf(label), positionInPanel);
	}

	private Vector3f getPositionInPanel(Item<E> item, Vector3f positionInPanel)
	{
		return getPositionInPanel(items.indexOf(item), positionInPanel);
	}

	/**
	 * Returns where the row at index would sit in the current view, as panel-local coordinates
	 * measured from the panel's centre, written into positionInPanel when one is given. It returns
	 * null if index is out of range, lies above position, or its row would start at or below
	 * bottomMargin. Example: height 200, topMargin 5, padding 0, lineHeight 20, position 0 and
	 * index 1 step y from 195 to 175 to 155, giving y = 155 - 100 = 55.
	 */
	private Vector3f getPositionInPanel(int index, Vector3f positionInPanel)
	{
		if (index < 0 || index >= items.size())
		{
			return null;
		}
		if (index <= this.position - 1)
		{
			return null;
		}

		if (positionInPanel == null)
		{
			positionInPanel = new Vector3f();
		}

		float x, y, z;
		y = getHeight() - topMargin + padding;

		// position itself
		int CurrentPosition = this.position;
		while (CurrentPosition <= index && CurrentPosition >= 0)
		{
			if (y <= bottomMargin)
			{
				return null;
			}
			Label label = items.get(CurrentPosition).label;
			// The x and z come from the label's current translation, so only y is computed.
			x = label.getLocalTranslation().x;
			z = label.getLocalTranslation().z;

			y -= (lineHeight + padding);

			positionInPanel.set(x, y - getHeight() * 0.5f, z);

			CurrentPosition++;
		}
		return positionInPanel;
	}

	// ############################################
	// Position
	// ############################################

	public void setViewPosition(int position)
	{
		// Not clamped against the item count here; calculatePositions only lifts negative values
		// to 0.
		this.position = position;
		calculatePositions(!smoothScrolling);
	}

	/**
	 * Whole rows that fit between the margins, truncated: height 200, topMargin 5, bottomMargin 20
	 * and a row of 20 give 175 / 20 = 8.75, so 8. A row height of 0 makes the float division
	 * infinite, which casts to Integer.MAX_VALUE.
	 */
	private int getViewportSize()
	{
		return (int) ((getHeight() - topMargin - bottomMargin) / (lineHeight + padding));
	}

	/**
	 * In snap mode rows jump to their places and are attached or detached; otherwise they glide
	 * and fade. Example with height 200, topMargin 5, bottomMargin 20 and rows of 20: the k-th row
	 * from position starts at 195 - 20k, so rows k = 0 to 8 show and row 9, starting at 15, is the
	 * first hidden.
	 */
	private void calculatePositions(boolean snapToPosition)
	{
		float x, y, z;
		y = getHeight() - topMargin + padding;

		// position below
		if (position < 0)
		{
			position = 0;
		}
		if (position > 0)
		{
			// Rows above the view are stacked upward from the top edge, nearest first, so when
			// they scroll back in they slide down from above instead of jumping.
			for (int i = position - 1; i >= 0; i--)
			{
				Label label = items.get(i).label;
				x = label.getLocalTranslation().x;
				z = label.getLocalTranslation().z;

				tempVec.set(x, y - getHeight() * 0.5f, z);
				moveWidget(label, tempVec, snapToPosition);
				fadeWidget(label, MenuButton.noAlpha, snapToPosition);

				y += lineHeight + padding;

				items.get(i).visible = false;
				setMouseOverImageVisibility(items.get(i));
				// Reaching the selected item on either pass re-runs onChangeSelectedItem, so every
				// layout pass that covers it moves the selection highlight and notifies the
				// selection listener again.
				updateSelectedImage(items.get(i));
			}
		}

		// position itself
		ColorRGBA CurrentColor = MenuButton.fullAlpha;
		float CurrentY = getHeight() - topMargin;
		int CurrentPosition = position;
		while (CurrentPosition < items.size())
		{
			Label label = items.get(CurrentPosition).label;
			x = label.getLocalTranslation().x;
			z = label.getLocalTranslation().z;

			// Once one row starts at or below the bottom margin, that row and every later one stay
			// transparent, because CurrentColor is never set back.
			if (CurrentY <= bottomMargin)
			{
				// XXX : remove this check if bottomMargin is immutable 
				CurrentColor = MenuButton.noAlpha;
			}
			CurrentY -= (lineHeight + padding);

			tempVec.set(x, CurrentY - getHeight() * 0.5f, z);
			moveWidget(label, tempVec, snapToPosition);
			fadeWidget(label, CurrentColor, snapToPosition);

			// Visibility is a reference test against the MenuButton.noAlpha constant, which is the
			// only transparent colour this method passes.
			items.get(CurrentPosition).visible = CurrentColor != MenuButton.noAlpha;

			setMouseOverImageVisibility(items.get(CurrentPosition));
			updateSelectedImage(items.get(CurrentPosition));

			CurrentPosition++;
		}

		updateScrollBar(getViewportSize());
	}

	private void setMouseOverImageVisibility(Item<E> item)
	{
		// Acts only for the hovered label, fading the hover highlight in or out to match that
		// row's visibility.
		if (labelMouseIsOver == item.label)
		{
			if (item.visible)
			{
				mouseOverImage.getFader().fadeTo(mouseOverImageColor, fadeTime);
			}
			else
			{
				mouseOverImage.getFader().fadeTo(MenuButton.noAlpha, fadeTime);
			}
		}
	}

	private void updateSelectedImage(Item<E> item)
	{
		if (selectedItem == item)
		{
			onChangeSelectedItem(item);
		}
	}

	private void moveWidget(BaseWidget spatial, Vector3f LocalTranslation, boolean snapToPosition)
	{

		// Smooth mode animates over scrollTime; snap mode sets the position at once.
		if (!snapToPosition)
		{
			spatial.getMover().translateTo(LocalTranslation, scrollTime, scrollTime);
		}
		else
		{
			spatial.getMover().setPosition(LocalTranslation);
		}
	}

	private void fadeWidget(BaseWidget spatial, ColorRGBA alpha, boolean snapToPosition)
	{
		// In snap mode the colour is not changed at all: hidden rows are detached from the scene
		// graph and visible rows are reattached.
		if (!snapToPosition)
		{
			spatial.getFader().fadeTo(alpha, fadeTime);
		}
		else
		{
			if (alpha == MenuButton.noAlpha)
			{
				detachChild(spatial.getSpatial());
			}
			else
			{
				attachChild(spatial.getSpatial());
			}
		}
	}

	private ColorRGBA getColor(float alpha)
	{
		return tempColor;
	}

	// ############################################
	// Actions
	// ############################################

	/**
	 * Adds an item to the end of the list
	 * @param value
	 */
	public void addItem(E value)
	{
		// Appends, then snaps the whole list into place rather than animating.
		addItem(value, items.size());
		positionLabels();
		setOrder(getOrder(), true);
	}

	/**
	 * Adds the array of items to the end of the list
	 * @param values
	 */
	public void addItems(E values[])
	{
		// Each addItem already relays out through addLabel; the final snap places everything at
		// once. A null array throws NullPointerException.
		for (E value : values)
		{
			addItem(value, items.size());
		}
		positionLabels();
		setOrder(getOrder(), true);
	}

	/**
	 * Inserts an item at the specified index in the list
	 * @param value
	 * @param index
	 */
	public void addItem(E value, int index)
	{
		// value must not be null, since its toString text becomes the label; the label is 80% of
		// the panel width, the same width setSize later gives it.
		String string = value.toString();
		Label label = new Label("ScrollableListLabel", string, getWidth() * 0.8f, lineHeight, fontFile, null);
		label.setTrimToWidth(true);
		addLabel(label, value, index);

		// Only labels made here receive the list's alignment; labels passed straight to addLabel
		// keep their own.
		label.setHorisontalAlignment(horisontalAligment);

		label.getBoundingBox();
	}

	public void addLabel(Label label, E value)
	{
		addLabel(label, value, items.size());
	}

	/**
	 * Inserts a preexisting label into the list. This is good if you override Label and want to do your own creation
	 * @param label
	 * @param value
	 * @param index
	 */
	public void addLabel(Label label, E value, int index)
	{
		// index must lie in 0..size, or ArrayList.add throws. position is not adjusted, so
		// inserting before the top row shows the previous item at the top.
		Item<E> item = new Item<E>();
		item.label = label;
		// XXX : set alpha of label if you want to fade it in 
		item.visible = false;
		item.value = value;
		items.add(index, item);
		label.getMover().setDamping(scrollDamping);
		addWidget(label, new Vector2f(0.5f, 0.5f), true, true);

		label.setMouseOverListener(mouseOverLabelListener);

		update();
	}

	/**
	 * Removes one item from the list
	 * @param value
	 * @return
	 * true if the item was found and removed, false otherwise
	 */
	public boolean removeItem(E value)
	{
		// Matches by reference, not equals, takes the first match and never matches null, so a
		// distinct but equal value is not found.
		Item<E> itemToRemove = null;
		for (int i = 0; i < items.size(); i++)
		{
			Item<E> item = items.get(i);
			if (item.value != null)
			{
				if (item.value == value)
				{
					itemToRemove = item;
					break;
				}
			}
		}
		if (itemToRemove != null)
		{
			remove(itemToRemove);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Drops the hover and selection if they pointed at this item; the selection is cleared without
	 * onChangeSelectedItem, so the selection listener is not told. position is not changed.
	 */
	private void remove(Item<E> item)
	{
		removeWidget(item.label);
		item.label.setMouseOverListener(null);
		items.remove(item);
		if (selectedItem != null)
		{
			if (selectedItem == item)
			{
				// deselect all
				selectedItem = null;
				selectedImage.getFader().fadeTo(MenuButton.noAlpha, fadeTime);
			}
		}
		if (labelMouseIsOver != null)
		{
			if (labelMouseIsOver == item.label)
			{
				labelMouseIsOver = null;
				mouseOverImage.getFader().fadeTo(MenuButton.noAlpha, fadeTime);
			}
		}
		update();
	}

	/**
	 * Relative scroll, clamped: position 3 plus 5 with 6 items becomes 8 and is cut to 5. On an
	 * empty list a non-negative step leaves position at -1, which the next layout lifts to 0.
	 */
	public void addPosition(int val)
	{
		addPositionNoUpdate(val);
		update();
	}

	private void addPositionNoUpdate(int val)
	{
		position += val;
		if (position < 0)
		{
			position = 0;
		}
		else if (position >= items.size())
		{
			position = items.size() - 1;
		}
	}

	/**
	 * Shared scratch objects: a vector returned by getPositionInPanel is overwritten by the next
	 * layout or lookup that uses tempVec.
	 */
	private Vector3f tempVec = new Vector3f();
	private ColorRGBA tempColor = new ColorRGBA(1, 1, 1, 1);

	// ############################################
	// Mouse over
	// ############################################

	/**
	 * Called by mouse over listener
	 * @param label
	 */
	public void onMouseOverLabel(Label label)
	{
		// Any positive scroll rate hides the hover highlight change; a zero or negative rate does
		// not.
		if (scrolling > Float.MIN_VALUE)
		{
			// in the middle of scrolling, don't show the mouse over image
			return;
		}
		if (label == null)
		{
			mouseOverImage.getFader().fadeTo(MenuButton.noAlpha, MenuButton.fadeTime);
		}
		else
		{
			// The label must belong to this list, otherwise indexOf gives -1 and get throws.
			// Hovering a hidden row returns before labelMouseIsOver is updated, so the previous
			// record stays.
			if (items.get(indexOf(label)).visible == false)
			{
				return;
			}

			// remember label y position 
			label.getWorldBound().getCenter(tempVec);
			worldToLocal(tempVec, tempVec);
			float y = tempVec.y;

			Vector3f local = getPositionInPanel(label, tempVec);
			if (local != null)
			{
				local.y = y;
				mouseOverImage.getMover().setPosition(local);
				mouseOverImage.getFader().fadeTo(mouseOverImageColor, fadeTime);
			}
			else
			{
				mouseOverImage.getFader().fadeTo(MenuButton.noAlpha, fadeTime);
			}
			// The highlight takes the label's wanted size even when it is being faded out.
			mouseOverImage.setSize(label.getWantedWidth(), label.getWantedHeight());
		}

		labelMouseIsOver = label;
	}

	/**
	 * Places the selection highlight the same way as the hover highlight, then reports the new
	 * value, or null, to the listener; it is called on every click, even when the selection did
	 * not change.
	 */
	private void onChangeSelectedItem(Item<E> item)
	{
		if (item == null)
		{
			selectedImage.getFader().fadeTo(MenuButton.noAlpha, MenuButton.fadeTime);
		}
		else
		{
			Label label = item.label;

			// remember label y position 
			label.getWorldBound().getCenter(tempVec);
			worldToLocal(tempVec, tempVec);
			float y = tempVec.y;

			Vector3f local = getPositionInPanel(label, tempVec);
			if (local != null)
			{
				local.y = y;
				selectedImage.getMover().setPosition(local);
				selectedImage.getFader().fadeTo(selectedImageColor, fadeTime);
			}
			else
			{
				selectedImage.getFader().fadeTo(MenuButton.noAlpha, fadeTime);
			}
			selectedImage.setSize(label.getWantedWidth(), label.getWantedHeight());
		}

		if (getSelectionChangedListener() != null)
		{
			if (item != null)
			{
				getSelectionChangedListener().onSelectionChanged(this, item.getValue());
			}
			else
			{
				getSelectionChangedListener().onSelectionChanged(this, null);
			}
		}
	}

	// ############################################
	// Getters and setters
	// ############################################

	public float getBottomMargin()
	{
		return bottomMargin;
	}

	public void setBottomMargin(float bottomMargin)
	{
		// These setters do not relay out; the new values apply at the next layout pass. setSize
		// later adds the change in lineHeight to bottomMargin.
		this.bottomMargin = bottomMargin;
	}

	public float getFadeTime()
	{
		return fadeTime;
	}

	public void setFadeTime(float fadeTime)
	{
		this.fadeTime = fadeTime;
	}

	public float getPadding()
	{
		return padding;
	}

	public void setPadding(float padding)
	{
		this.padding = padding;
	}

	public float getScrollTime()
	{
		return scrollTime;
	}

	public void setScrollTime(float scrollTime)
	{
		this.scrollTime = scrollTime;
	}

	public float getTopMargin()
	{
		return topMargin;
	}

	public void setTopMargin(float topMargin)
	{
		this.topMargin = topMargin;
	}

	// ############################################
	// Scrolling
	// ############################################

	@Override
	public void updateWorldData(float tpf)
	{
		// Scrolling is applied before keys are read, and both before super.updateWorldData, so
		// this frame's moves are set before the base update runs.
		accScroll += scrolling * tpf;
		updateScrolling();

		checkKeyboard(tpf);

		super.updateWorldData(tpf);
	}

	private void updateScrolling()
	{
		// Moves at most one item per frame and resets accScroll to 0, discarding the remainder:
		// 1.7 shifts by one and leaves 0.
		if (accScroll <= -1.0f || accScroll >= 1.0f)
		{
			if (accScroll >= 1.0f)
			{
				accScroll = 0.0f;
				addPositionNoUpdate(1);
			}
			else
			{
				if (accScroll <= 1.0f)
				{
					accScroll = 0.0f;
					addPositionNoUpdate(-1);
				}
			}
			update();
		}
	}

	// ############################################
	// Subclasses
	// ############################################

	private class Item<T>
	{
		/**
		 * Pairs the displayed label with its value; visible is written by each layout pass and
		 * read by clicks and hovering.
		 */
		Label label;
		T value;
		boolean visible;

		public Label getLabel()
		{
			return label;
		}

		public void setLabel(Label label)
		{
			this.label = label;
		}

		public T getValue()
		{
			return value;
		}

		public void setValue(T value)
		{
			this.value = value;
		}

		public boolean isVisible()
		{
			return visible;
		}

		public void setVisible(boolean visible)
		{
			this.visible = visible;
		}

		@Override
		public String toString()
		{
			// Throws NullPointerException if value is null.
			return label.getText() + " : " + value.toString();
		}
	}

	public HorisontalAlignment getHorisontalAligment()
	{
		return horisontalAligment;
	}

	public void setHorisontalAlignment(HorisontalAlignment horisontalAligment)
	{
		// Existing labels are changed only when the alignment actually differs; new labels from
		// addItem pick up the stored value.
		if (!this.horisontalAligment.equals(horisontalAligment))
		{
			for (int i = 0; i < items.size(); i++)
			{
				items.get(i).label.setHorisontalAlignment(horisontalAligment);
			}
		}
		this.horisontalAligment = horisontalAligment;
	}

	@Override
	public void onLeftMouseClicked(Vector3f relativePosition)
	{
		// Checks the hovered label first, then scans visible rows from the top. A click that hits
		// no visible row clears the selection and reports null to the listener.
		Item<E> item = null;

		if (labelMouseIsOver != null)
		{
			if (labelMouseIsOver.isInside(relativePosition))
			{
				item = items.get(indexOf(labelMouseIsOver));
				if (!item.visible)
				{
					item = null;
				}
			}
		}

		if (item == null)
		{
			for (int i = 0; i < items.size(); i++)
			{
				Item<E> currentItem = items.get(i);
				if (currentItem.visible)
				{
					if (currentItem.label.isInside(relativePosition))
					{
						item = currentItem;
						break;
					}
				}
			}
		}

		selectedItem = item;
		onChangeSelectedItem(selectedItem);
	}

	@Override
	public void onLeftMouseDoubleClicked(Vector3f relativePosition)
	{
		Item<E> item = null;

		if (labelMouseIsOver != null)
		{
			if (labelMouseIsOver.isInside(relativePosition))
			{
				item = items.get(indexOf(labelMouseIsOver));
				if (!item.visible)
				{
					item = null;
				}
			}
		}

		if (item == null)
		{
			for (int i = 0; i < items.size(); i++)
			{
				Item<E> currentItem = items.get(i);
				if (currentItem.visible)
				{
					if (currentItem.label.isInside(relativePosition))
					{
						item = currentItem;
						break;
					}
				}
			}
		}

		// A double click on another item only selects it; a double click on the item already
		// selected forwards one single click to the configured widget. With nothing selected and
		// nothing hit, nothing happens.
		if (selectedItem != item)
		{
			selectedItem = item;
			onChangeSelectedItem(selectedItem);
		}
		else
		{
			// we want to simulate click on widget only on double click
			if (selectedItem != null)
			{
				if (simulateClickWidgetOnDoubleClick != null)
				{
					simulateClickWidgetOnDoubleClick.onLeftMouseClicked(relativePosition);
				}
			}
		}
	}

	public IListSelectionChangedListener<E> getSelectionChangedListener()
	{
		return selectionChangedListener;
	}

	public void setSelectionChangedListener(IListSelectionChangedListener selectionChangedListener)
	{
		this.selectionChangedListener = selectionChangedListener;
	}

	private int getSelectedIndex()
	{
		// -1 when nothing is selected.
		return items.indexOf(selectedItem);
	}

	/**
	 * Selects the Item at the specified index.
	 * If out of range it selects the first or last according to whether index below 0 or above number of items.
	 * If index > items.size(), it selects the last
	 * If index < 0, it selects the first 
	 * @param index
	 */
	private void setSelectedIndex(int index)
	{
		// Does nothing on an empty list. Out-of-range indices are clamped: with 5 items, 7 becomes
		// 4 and -1 becomes 0. Does not scroll.
		if (items.size() <= 0)
		{
			return;
		}
		// make sure index is in range
		if (index < 0)
		{
			index = 0;
		}
		if (index >= items.size())
		{
			index = items.size() - 1;
		}
		selectedItem = items.get(index);
		onChangeSelectedItem(selectedItem);
	}

	/**
	 * Set the selected item to the object, if found; null clears the selection
	 * @param object
	 */
	public void setSelectedItem(E object)
	{
		// Matches with equals, so every stored value must be non-null. No direct notification is
		// made: the layout run by scrollWithSelection reaches the item and calls
		// onChangeSelectedItem. An unmatched object leaves the selection as it was.
		if (object == null)
		{
			selectedItem = null;
			onChangeSelectedItem(null);
			return;
		}
		for (int i = 0; i < items.size(); i++)
		{
			Item<E> currentItem = items.get(i);
			if (currentItem.value.equals(object))
			{
				selectedItem = currentItem;
				scrollWithSelection(getSelectedIndex(), false);
				return;
			}
		}
	}

	/**
	 * Scrolls the list to the selected element
	 */
	public void scrollToSelection()
	{
		// With nothing selected, the index is -1, no scroll position shows it, and the view ends
		// up unchanged but relaid out.
		scrollWithSelection(getSelectedIndex(), false);
	}

	/**
	 * Scrolls the list to the specified element represented by the index
	 * @param index
	 * @param scrollUp
	 */
	private void scrollWithSelection(int index, boolean scrollUp)
	{
		// we first try to scroll in the primary direction, and if the element still can't be displayed, in the other one

		int direction = 1;
		if (scrollUp)
		{
			direction = -1;
		}

		int originalPosition = position;

		Vector3f pos = getPositionInPanel(index, tempVec);

		// scroll in primary direction
		while (pos == null && position >= 0 && position < items.size())
		{
			position += direction;
			pos = getPositionInPanel(index, tempVec);
		}

		// scroll in secondary direction
		direction = -direction;
		if (pos == null)
		{
			position = originalPosition;
		}
		while (pos == null && position >= 0 && position < items.size())
		{
			position += direction;
			pos = getPositionInPanel(index, tempVec);
		}

		if (pos == null)
		{
			// if it fails to scroll in either direction, we will just revert to original position
			position = originalPosition;
		}
		update();
	}

	private void selectPrevious()
	{
		// At the first item the index -1 is clamped back to 0, so the selection stays on the first
		// item; selectNext likewise stays on the last.
		int index = getSelectedIndex() - 1;
		setSelectedIndex(index);
		scrollWithSelection(getSelectedIndex(), true);
	}

	private void selectNext()
	{
		int index = getSelectedIndex() + 1;
		setSelectedIndex(index);
		scrollWithSelection(getSelectedIndex(), false);
	}

	@Override
	public boolean onKeyDown(int keyCode, char keyChar)
	{
		// The first press acts here; checkKeyboard supplies the repeats while the key stays held.
		// Up and down are reported handled even on an empty list.
		boolean handled = false;
		switch (keyCode)
		{
			case KeyInput.KEY_UP:
				if (selectedItem != null)
				{
					selectPrevious();
				}
				else
				{
					setSelectedIndex(position);
				}
				handled = true;
				break;
			case KeyInput.KEY_DOWN:
				if (selectedItem != null)
				{
					selectNext();
				}
				else
				{
					setSelectedIndex(position);
				}
				handled = true;
				break;
		}
		return handled;
	}

	@Override
	public boolean onKeyTyped(int keyCode, char keyChar)
	{
		// Return, keypad Enter and Space forward one click at the widget's world translation, as a
		// double click on the selected item would, and are reported handled even when nothing is
		// forwarded.
		boolean handled = false;
		switch (keyCode)
		{
			case KeyInput.KEY_RETURN:
				// do same thing as double click
				if (selectedItem != null)
				{
					if (simulateClickWidgetOnDoubleClick != null)
					{
						simulateClickWidgetOnDoubleClick.onLeftMouseClicked(simulateClickWidgetOnDoubleClick.getSpatial().getWorldTranslation().clone());
					}
				}
				handled = true;
				break;

			case KeyInput.KEY_NUMPADENTER:
				// do same thing as double click
				if (selectedItem != null)
				{
					if (simulateClickWidgetOnDoubleClick != null)
					{
						simulateClickWidgetOnDoubleClick.onLeftMouseClicked(simulateClickWidgetOnDoubleClick.getSpatial().getWorldTranslation().clone());
					}
				}
				handled = true;
				break;

			case KeyInput.KEY_SPACE:
				// do same thing as double click
				if (selectedItem != null)
				{
					if (simulateClickWidgetOnDoubleClick != null)
					{
						simulateClickWidgetOnDoubleClick.onLeftMouseClicked(simulateClickWidgetOnDoubleClick.getSpatial().getWorldTranslation().clone());
					}
				}
				handled = true;
				break;
		}
		return handled;
	}

	/**
	 * Detaches every label and resets scroll state, but neither relays out nor tells the selection
	 * listener that the selection is gone.
	 */
	public void clear()
	{
		for (int i = 0; i < items.size(); i++)
		{
			items.get(i).label.setMouseOverListener(null);
			removeWidget(items.get(i).label);
		}
		items.clear();

		// remove selection
		selectedItem = null;

		// remove mouseOverLabel
		labelMouseIsOver = null;
		mouseOverImage.getFader().fadeTo(MenuButton.noAlpha, fadeTime);
		selectedImage.getFader().fadeTo(MenuButton.noAlpha, fadeTime);

		position = 0;
		scrolling = 0.0f;
		accScroll = 0.0f;
	}

	/**
	 * Returns the selected item, or null if no item is selected
	 */
	public E getSelected()
	{
		if (selectedItem != null)
		{
			return selectedItem.value;
		}
		else
		{
			return null;
		}

	}

	@Override
	public void setSize(float width, float height)
	{
		// place the labels in the correct place...
		bottomMargin -= lineHeight;
		// Must run before super.setSize, while getHeight still returns the old height: going from
		// 200 to 300 turns lineHeight 20 into 30 and raises bottomMargin by the same 10.
		lineHeight *= height / getHeight();
		bottomMargin += lineHeight;

		super.setSize(width, height);

		// ... and change the sizes here of the label:
		for (int i = 0; i < items.size(); i++)
		{
			items.get(i).label.setSize(getWidth() * 0.8f, lineHeight);
		}

		if (scrollBar != null)
		{
			// The scroll bar is 14 units wide, full height, centred at 45% of the width right of
			// the panel centre.
			scrollBar.setSize(14, height);
			scrollBar.setPosition(new Vector2f(width * 0.5f * 0.9f, 0f));
		}

		// Always snaps after a resize, whatever smoothScrolling says.
		calculatePositions(true);

	}

	public class DetachWhenDoneFadingListener implements IControllerListener
	{
		public void controllerTaskFinished(AbstractSpatialController controller)
		{
			// Detaches whatever spatial the finished controller drove.
			detachChild(controller.getSpatial());
		}
	}
	private DetachWhenDoneFadingListener detachWhenDone = new DetachWhenDoneFadingListener();
	/**
	 * Receives the forwarded click from a double click on the selected item and from Return,
	 * keypad Enter or Space.
	 */
	private IWidget simulateClickWidgetOnDoubleClick;

	public boolean isSmoothScrolling()
	{
		return smoothScrolling;
	}

	public void setSmoothScrolling(boolean smoothScrolling)
	{
		// Chooses animated or snapped layout for update and setViewPosition; positionLabels and
		// setSize always snap.
		this.smoothScrolling = smoothScrolling;
	}

	public float getKeyRepeatInterval()
	{
		return keyRepeatInterval;
	}

	public void setKeyRepeatInterval(float keyRepeatInterval)
	{
		this.keyRepeatInterval = keyRepeatInterval;
	}

	public float getKeyRepeatStartInterval()
	{
		return keyRepeatStartInterval;
	}

	public void setKeyRepeatStartInterval(float keyRepeatTriggerTime)
	{
		this.keyRepeatStartInterval = keyRepeatTriggerTime;
	}

	/**
	 * Gets the items of the list.
	 * Note: The array you pass in has to be large enough (length >= items.size())
	 * In case you did not make the array the correct size, it will create a new array and return the correct one
	 * @param array
	 * @return
	 *  The items in the list
	 */
	public E[] getItems(E[] array)
	{
		// Works like Collection.toArray(T[]): a short array is replaced by one of the same
		// component type, and a longer one gets a null just after the last value, so 3 items in a
		// 5-slot array give a, b, c, null and the old fifth slot. A null array throws
		// NullPointerException.
		if (array.length < items.size())
		{
			array = (E[]) Array.newInstance(array.getClass().getComponentType(), items.size());
		}

		for (int i = 0; i < items.size(); i++)
		{
			array[i] = items.get(i).value;
		}
		if (array.length > items.size())
		{
			array[items.size()] = null;
		}
		return array;
	}

	public int getItemCount()
	{
		return items.size();
	}

	/**
	 *  If you dont want the double clicked label to give visual feedback that it was double clicked, insert a
	 *  button in this menu.  The double click event will then be tied to the button as a single click.
	 */
	public void setSimulateClickWidgetOnDoubleClick(IWidget simulateClickWidgetOnDoubleClick)
	{
		// Pass null to stop forwarding clicks.
		this.simulateClickWidgetOnDoubleClick = simulateClickWidgetOnDoubleClick;
	}

}
