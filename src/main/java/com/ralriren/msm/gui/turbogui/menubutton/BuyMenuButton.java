package com.ralriren.msm.gui.turbogui.menubutton;

import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Controller;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.sound.SFX;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;

import java.io.IOException;

/**
 * BuyMenuButton is a MenuButton whose faded-out layers stay partly visible and
 * which keeps pulsing while it is not focused.
 * 
 * 
 */
public class BuyMenuButton extends MenuButton {

	private Label defaultLayerLabel, mouseOverLayerLabel;

	/**
	 * Hides MenuButton.noAlpha inside this class, so layers faded out here keep 70% opacity
	 * instead of vanishing.
	 */
	private ColorRGBA noAlpha = new ColorRGBA(1.0f, 1.0f, 1.0f, 0.7f);

	/**
	 * Target of the pulse that runs while the button is unfocused; read again each time the cycle
	 * restarts.
	 */
	public Vector3f mouseOverScale3 = new Vector3f(1.2f, 1.2f, 1.0f);

	public BuyMenuButton(String name, String text, float width, float height,
			float textSizeFactor) {
		this(name, text, width, height);
		setTextSizeFactor(textSizeFactor);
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
	public BuyMenuButton(String name, String text, float width, float height) {
		// Uses the name-only constructor, so MenuButton's own labels are never created; this class
		// builds and keeps its own.
		super(name);

		this.defaultLayerLabel = new Label(getName() + ":defaultLayer", text,
				width, height, mouseOverFontFile, null);
		// the default layer uses the same font as the mouse over layer and
		// has no background.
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

		try {

			click = (SFX) ResourceManager.getInstance()
					.load("sfx", "click", null);

			// our sound uses the GameSFXVolume option
			click.setVolumeCategory("GameSFXVolume");

		} catch (IOException e) {
		}
	}

	@Override
	public void setTextSizeFactor(float textSizeFactor) {
		// MenuButton's labels stay null for this class, so the labels here must be updated as
		// well.
		super.setTextSizeFactor(textSizeFactor);

		if (defaultLayerLabel != null) {
			defaultLayerLabel.setTextSizeFactor(textSizeFactor);
		}

		if (mouseOverLayerLabel != null) {
			mouseOverLayerLabel.setTextSizeFactor(textSizeFactor);
		}
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);

		// The labels get the full size, while super.setSize stores only the padded size.
		this.defaultLayerLabel.setSize(width, height);
		this.mouseOverLayerLabel.setSize(width, height);
	}

	/**
	 * Once the scale back to default finishes, switches the scaler to cycling toward
	 * mouseOverScale3, which gives the idle pulse.
	 */
	public class AddCycleListener2 implements IControllerListener {

		public void controllerTaskFinished(AbstractSpatialController controller) {

			getScaler().setRepeatType(Controller.RT_CYCLE);

			getScaler().scaleTo(mouseOverScale3, scaleTime, scaleCycleTime);

		}

	}

	/**
	 * Updates the button in order to execute sequences in the appearance of the
	 * button. In particular, it scales the button when someone enters or leaves
	 * it and it blinks periodically when someone is on top of it.
	 */
	protected void updateLook() {
		if (isEnabled()) {
			if (isActive()) {
				// when active we turn off the other effects
				mouseOverLayer.getFader().fadeTo(darker, clickFadeTime);
				getScaler().clearListeners();
				getScaler().setRepeatType(Controller.RT_CLAMP);
				getScaler().setDamping(scaleDamping);
				getScaler().scaleTo(mouseDownScale, clickScaleTime,
						clickScaleTime);

			} else if (isFocused()) {
				defaultLayer.getFader().fadeTo(noAlpha, fadeTime);
				mouseOverLayer.getFader().fadeTo(fullAlpha, fadeTime);
				getScaler().clearListeners();
				getScaler().setRepeatType(Controller.RT_CLAMP);
				getScaler().setDamping(scaleDamping);
				getScaler().scaleTo(mouseOverScale1, scaleTime, scaleTime);
				getScaler().add(new AddCycleListener());

			} else {
				// Clearing first stops a pending focus listener from restarting the hover cycle
				// after the mouse has left.
				getScaler().clearListeners();
				mouseOverLayer.getFader().fadeTo(noAlpha, fadeTime);
				defaultLayer.getFader().fadeTo(normal, fadeTime);
				getScaler().setRepeatType(Controller.RT_CLAMP);
				getScaler().setDamping(scaleCycleDamping);
				getScaler().scaleTo(defaultScale, scaleCycleTime,
						scaleTime * 0.7f);
				// Unlike MenuButton, the unfocused state here also ends by pulsing.
				getScaler().add(new AddCycleListener2());

			}
		} else {
			defaultLayer.getFader().fadeTo(disabled, fadeTime);
			mouseOverLayer.getFader().fadeTo(noAlpha, fadeTime);
		}
	}
}
