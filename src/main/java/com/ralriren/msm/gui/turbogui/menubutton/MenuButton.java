package com.ralriren.msm.gui.turbogui.menubutton;

import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Controller;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.utils.IResizableWidget;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.sound.SFX;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A MenuButton is a specialized button that is ready to be used in our menus.
 * When enabled, other objects can subscribe to it and receive notifications
 * when the button gets clicked and which point where the click took place.
 * They react to mouse over and mouse down by fading and scaling.
 * 
 */
public class MenuButton extends BaseWidget implements IResizableWidget {

	/** Strings with the names of the files for our menu buttons */
	protected static String defaultBackgroundFile = "buttonnormal",
			mouseOverBackgroundFile = "buttonover", defaultFontFile = "menufont",
			mouseOverFontFile = "menufontover";

	/**
	 * These statics are shared by every button, so changing one changes all buttons at once.
	 */
	public static ColorRGBA noAlpha = new ColorRGBA(1.0f, 1.0f, 1.0f, 0.0f);

	public static ColorRGBA fullAlpha = new ColorRGBA(1.0f, 1.0f, 1.0f, 1.0f);

	public static ColorRGBA darker = new ColorRGBA(0.8f, 0.8f, 0.8f, 1.0f);

	public static Vector3f defaultScale = new Vector3f(1.0f, 1.0f, 1.0f);

	public static Vector3f mouseOverScale1 = new Vector3f(1.15f, 1.15f, 1.0f);

	public static Vector3f mouseOverScale2 = new Vector3f(1.18f, 1.18f, 1.0f);

	public static Vector3f mouseDownScale = new Vector3f(1.1f, 1.1f, 1.0f);
	
	/**
	 * Starts as the same instance as fullAlpha, so mutating one also changes the other.
	 */
	public ColorRGBA normal = fullAlpha;

	public ColorRGBA disabled = new ColorRGBA(0.3f, 0.3f, 0.3f, 1.0f);

	public static float fadeTime = 0.5f;

	public static float scaleTime = 7.8f;

	public static float scaleCycleMinTime = 55.0f;

	public static float scaleCycleTime = 1.8f;

	public static float clickScaleTime = 0.5f;

	public static float clickFadeTime = 0.05f;

	/**
	 * The damping controls how nonlinear the scaling of buttons is. Use values
	 * between 0 (scaling starts and ends abruptly) to 1 (scaling is as smooth
	 * as it can be)
	 */
	public static float scaleDamping = 0.1f;

	/**
	 * The cycle damping controls how nonlinear is the blinking of buttons.
	 * Check the description of component damping for more information
	 */
	public static float scaleCycleDamping = 0.3f;

	/** The default layer (when not in focus) */
	protected BaseWidget defaultLayer;

	/** The mouse over layer (when in focus) */
	protected BaseWidget mouseOverLayer;

	/**
	 * Null when the button is built with the name-only constructor; every use checks for null.
	 */
	private Label defaultLayerLabel, mouseOverLayerLabel;

	/**
	 * Fractions of the size passed to setSize; for example, 0.1 removes 10%.
	 */
	private float xPadding = 0, yPadding = 0;

	protected SFX click;

	private ArrayList<IButtonClickedListener> clickListeners;

	/**
	 * Hold the size net of padding, not the size that is given to the labels.
	 */
	float width, height;

	String text;

	/**
	 * Constructor for menu buttons. You probably need to resize these with
	 * setSize() because our fonts are presently unable to use very large texts
	 * effectively.
	 * 
	 * @param name
	 *            the mandatory name of the object
	 * @param text
	 *            the text to show on the middle
	 * @param width
	 *            the width of the button
	 * @param height
	 *            the height of the button
	 */
	public MenuButton(String name, String text, float width, float height,
			float textSizeFactor) {
		// The labels must exist before the text size factor is applied, so this delegates first.
		this(name, text, width, height);
		setTextSizeFactor(textSizeFactor);
	}

	/**
	 * Constructor used by inheriting classes. They'll probably set the width,
	 * height, and text fields to something that they'll need.
	 * 
	 * @param name
	 *            the name of the sprite
	 */
	public MenuButton(String name) {
		super(name);

		// Needed for the focused and active states that updateLook reacts to.
		setFocusable(true);
		setActivatable(true);
	}

	/**
	 * Constructor for menu buttons. You probably need to resize these with
	 * setSize() because our fonts are presently unable to use very large texts
	 * effectively.
	 * 
	 * @param name
	 *            the mandatory name of the object
	 * @param text
	 *            the text to show on the middle
	 * @param width
	 *            the width of the button
	 * @param height
	 *            the height of the button
	 */
	public MenuButton(String name, String text, float width, float height) {
		this(name);

		this.width = width;
		this.height = height;
		this.text = text;

		this.defaultLayerLabel = new Label(getName() + ":defaultLayer", text,
				width, height, defaultFontFile, defaultBackgroundFile);
		defaultLayer = defaultLayerLabel;
		addLayer(defaultLayer);

		this.mouseOverLayerLabel = new Label(getName() + ":mouseOverLayer",
				text, width, height, mouseOverFontFile, mouseOverBackgroundFile);
		mouseOverLayer = mouseOverLayerLabel;
		addLayer(mouseOverLayer);

		getScaler().setDamping(scaleDamping);
		defaultLayer.getScaler().setDamping(scaleDamping);
		mouseOverLayer.getScaler().setDamping(scaleDamping);
		defaultLayer.getFader().setColor(normal);
		mouseOverLayer.getFader().setColor(noAlpha);

		// If loading fails, click stays null and the button simply plays no sound.
		try {

			click = (SFX) ResourceManager.getInstance()
					.load("sfx", "click", null);

			// our sound uses the GameSFXVolume option
			click.setVolumeCategory("GameSFXVolume");

		} catch (IOException e) {
		}
	}

	/**
	 * Changes the text size of the button's labels. This only changes the text
	 * size of the labels, useful when you've changed the sizes of a Label but
	 * not the text itself
	 * 
	 * @param textSizeFactor
	 *            the value by which to multiple the text size (i.e.: if you
	 *            pass 0.8, text size will shrink to 80%; if you pass 2, the
	 *            text size will be twice as large).
	 */
	public void setTextSizeFactor(float textSizeFactor) {

		if (defaultLayerLabel != null) {
			defaultLayerLabel.setTextSizeFactor(textSizeFactor);
		}

		if (mouseOverLayerLabel != null) {
			mouseOverLayerLabel.setTextSizeFactor(textSizeFactor);
		}
	}

	// **********************************************************************************************
	// Basic events
	// **********************************************************************************************
	public void onMouseOver(boolean mouseOverMe) {
		if (mouseOverMe) {
			takeFocus();
		} else {
			updateLook();
		}
	}

	public void onMouseOut() {
		// Deactivating before releasing focus keeps the button from staying pressed after the
		// mouse leaves.
		if (isActive()) {
			forceDeactivate();
		}

		releaseFocus();
		updateLook();
	}

	public void onBlur() {
		updateLook();
	}

	public void onFocus() {
		updateLook();
	}

	public void onActivate() {
		updateLook();

		if (click != null) {
			click.play();
		}
	}

	public void onDeactivate() {
		updateLook();
	}

	public void onDisable() {
		updateLook();
	}

	public void onEnable() {
		updateLook();
	}

	public void onMouseMove(Vector3f point, boolean mouseOverMe) {
		// Regains focus if the pointer moves over the button while it is not focused.
		if (!isFocused() && mouseOverMe) {
			takeFocus();
		}
	}

	public void onLeftMouseClicked(Vector3f point) {
		// Disabled buttons notify nobody; a null list means no listener was ever added.
		if (isEnabled() && clickListeners != null) {
			for (int i = 0; i < clickListeners.size(); i++) {
				clickListeners.get(i).onClick(this, point);
			}
		}
	}

	/**
	 * Updates the button in order to execute sequences in the appearance of the
	 * button. In particular, it scales the button when someone enters or leaves
	 * it and it blinks periodically when someone is on top of it.
	 */
	protected void updateLook() {
		// Each branch sets the repeat type and damping itself, because earlier states may have
		// changed them.
		if (isEnabled()) {
			if (isActive()) {
				// when active we turn off the other effects
				mouseOverLayer.getFader().fadeTo(darker, clickFadeTime);
				// Clearing drops the pending hover-cycle listener, so pressing does not restart
				// the pulse.
				getScaler().clearListeners();
				// Resets from RT_CYCLE, which AddCycleListener may have set.
				getScaler().setRepeatType(Controller.RT_CLAMP);
				getScaler().setDamping(scaleDamping);
				getScaler().scaleTo(mouseDownScale, clickScaleTime,
						clickScaleTime);

			} else if (isFocused()) {
				defaultLayer.getFader().fadeTo(noAlpha, fadeTime);
				mouseOverLayer.getFader().fadeTo(fullAlpha, fadeTime);
				// Removes listeners left from earlier states, so only one cycle listener is
				// waiting.
				getScaler().clearListeners();
				getScaler().setRepeatType(Controller.RT_CLAMP);
				getScaler().setDamping(scaleDamping);
				getScaler().scaleTo(mouseOverScale1, scaleTime, scaleTime);
				// When the grow to mouseOverScale1 finishes, the button keeps cycling toward
				// mouseOverScale2.
				getScaler().add(new AddCycleListener());

			} else {
				getScaler().clearListeners();
				mouseOverLayer.getFader().fadeTo(noAlpha, fadeTime);
				defaultLayer.getFader().fadeTo(normal, fadeTime);
				getScaler().setRepeatType(Controller.RT_CLAMP);
				getScaler().setDamping(scaleCycleDamping);
				getScaler().scaleTo(defaultScale, scaleCycleTime,
						scaleCycleMinTime);
			}
		} else {
			// The scaler is left as it is; only the colors change.
			defaultLayer.getFader().fadeTo(disabled, fadeTime);
			mouseOverLayer.getFader().fadeTo(noAlpha, fadeTime);
		}
	}

	/**
	 * This is an inner class, so it drives the scaler of the button that added it.
	 */
	public class AddCycleListener implements IControllerListener {

		public void controllerTaskFinished(AbstractSpatialController controller) {

			getScaler().setRepeatType(Controller.RT_CYCLE);

			getScaler().scaleTo(mouseOverScale2, scaleTime, scaleCycleTime);

		}

	}

	// **********************************************************************************************
	// Listener functions. They're for sending information to anyone listening
	// to what's going on with the button
	// **********************************************************************************************

	/**
	 * Adds a listener for this button. The listener is notified every time
	 * someone clicks on this button.
	 * 
	 * @param listener
	 *            the listener of this button
	 * @return true if the listener was added
	 */
	public boolean addListener(IButtonClickedListener listener) {
		if (clickListeners == null) {
			clickListeners = new ArrayList<IButtonClickedListener>();
		}

		// Duplicates are allowed; a listener added twice is notified twice.
		return clickListeners.add(listener);
	}

	/** Clears all listeners of the button */
	public void clearListeners() {
		// clearListeners and removeListener also create the list lazily, so the list is never null
		// after either call.
		if (clickListeners == null) {
			clickListeners = new ArrayList<IButtonClickedListener>();
		}

		clickListeners.clear();
	}

	/**
	 * Removes a listener from this button.
	 * 
	 * @param listener
	 *            the listener of this button
	 * @return true if the listener was removed
	 */
	public boolean removeListener(IButtonClickedListener listener) {
		if (clickListeners == null) {
			clickListeners = new ArrayList<IButtonClickedListener>();
		}

		// Removes only the first occurrence of a listener that was added more than once.
		return clickListeners.remove(listener);
	}

	// **********************************************************************************************
	// Getters and Setters for the Menu Button's stuff
	// **********************************************************************************************

	/** @return the text of the button (the one displayed on the button) */
	public String getText() {
		return text;
	}

	/** Sets the text of the button (the one displayed on the button) */
	public void setText(String text) {
		this.text = text;

		if (defaultLayerLabel != null) {
			defaultLayerLabel.setText(text);
		}

		if (mouseOverLayerLabel != null) {
			mouseOverLayerLabel.setText(text);
		}
	}

	// **********************************************************************************************
	// Size related stuff
	// **********************************************************************************************

	/**
	 * Changes the size of the menu button (and its components).
	 */
	public void setSize(float newWidth, float newHeight) {
		// Example: newWidth 200 with xPadding 0.1 gives width 180, while the labels still get 200.
		width = newWidth - newWidth * xPadding;
		height = newHeight - newHeight * yPadding;

		if (defaultLayerLabel != null) {
			defaultLayerLabel.setSize(newWidth, newHeight);
		}

		if (mouseOverLayerLabel != null) {
			mouseOverLayerLabel.setSize(newWidth, newHeight);
		}

		// Recomputes the bounds after the layers have changed size.
		updateModelBound();
	}

	/**
	 * Set the padding for the button
	 * 
	 */
	public void setPadding(float xPadding, float yPadding) {
		// New padding takes effect only on the next setSize call.
		this.xPadding = xPadding;
		this.yPadding = yPadding;
	}
}
