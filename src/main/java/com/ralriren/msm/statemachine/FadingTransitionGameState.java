/*
 * Overlay game state that draws a full-screen quad and a "Loading..." label in an ortho render
 * pass, and fades the whole node towards opaque black (fade out, 0.4 s) and back to transparent
 * (fade in, 1.8 s). before and after set the direction and a callback, then start activates the
 * state, or reruns onActivate if it is already active. onActivate fits the quad to the current
 * display, queues the fade and registers the finish listener; stateUpdate drives the fader each
 * frame. When a fade ends, done deactivates the state after a fade-in only and then calls the
 * callback.
 */
package com.ralriren.msm.statemachine;

import com.jme.input.InputHandler;
import com.jme.renderer.ColorRGBA;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.shape.Quad;
import com.jme.system.DisplaySystem;
import com.ralriren.gui.Label;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.states.MsmGameStateException;
import com.ralriren.msm.states.RenderPass;
import com.ralriren.msm.states.RenderPassClearZ;
import com.ralriren.statemachine.Transition;
import com.ralriren.statemachine.TransitionGameState;
import com.ralriren.utils.Font;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;
import com.ralriren.utils.controllers.SpatialFadeController;

import java.io.IOException;
import java.util.concurrent.Callable;

public class FadingTransitionGameState extends TransitionGameState {

	private RenderPass pass;
	private Node rootNode;
	private SpatialFadeController fader;
	private ColorRGBA fadeOutColor = new ColorRGBA(0f, 0f, 0f, 1f);
	private ColorRGBA fadeInColor = new ColorRGBA(0f, 0f, 0f, 0f);
	private float fadeOutTime = 0.4f;
	private float fadeInTime = 1.8f;
	private Transition transition;
	private boolean fadingOut = true;
	private IControllerListener doneFadingListener;
	private Callable callWhenDone = null;
	private Quad screenQuad;
	private Label label;

	public FadingTransitionGameState(InputHandler input) {
		super("FadingGameState");
		transition = new FadingTransition(input);

		pass = new RenderPassClearZ("FadePass");
		// A pass that clears the depth buffer; its ortho, never-culled root node keeps the overlay
		// drawn in screen space over everything rendered before it.
		passManager.add(pass);
		rootNode = new Node("FadePass" + ":rootNode");
		rootNode.setRenderQueueMode(Renderer.QUEUE_ORTHO);
		rootNode.setCullMode(Spatial.CULL_NEVER);
		pass.add(rootNode);

		DisplaySystem display = DisplaySystem.getDisplaySystem();
		screenQuad = new Quad("screenQuad", display.getWidth(), display.getHeight());
		rootNode.attachChild(screenQuad);
		// The quad is placed at the screen centre so that it covers the full display; onActivate
		// repeats this in case the display size has changed.
		screenQuad.setLocalTranslation(display.getWidth()/2, display.getHeight()/2, 0f);

		Font font;
		try {
			font = (Font) ResourceManager.getInstance().load("font", "italic_small_white", null);
			label = new Label(font, 50);
			label.setText("Loading...");
			label.center();
			rootNode.attachChild(label);
			label.setLocalTranslation(display.getWidth()/2, display.getHeight()/2, 0f);
		} catch (IOException e) {
		}

		fader = new SpatialFadeController(rootNode);
		fader.initRenderStates();
		// Starts fully transparent, so nothing shows until the first fade-out.
		fader.setColor(fadeInColor);

		doneFadingListener = new IControllerListener() {
			public void controllerTaskFinished(AbstractSpatialController controller) {
				done();
			}};
	}

	@Override
	public void before(Callable callWhenDone) {
		fadingOut = true;
		this.callWhenDone = callWhenDone;
		start();
	}

	@Override
	public void after(Callable callWhenDone) {
		fadingOut = false;
		this.callWhenDone = callWhenDone;
		start();
	}

	/**
	 * Activating for the first time leads into onActivate; if the state is already active, for
	 * example still showing black after a fade-out, onActivate is called directly to queue the
	 * next fade.
	 */
	protected void start() {
		if (!isActive()) {
			setActive(true);
		} else {
			try {
				onActivate();
			} catch (IOException e) {
				throw new MsmGameStateException(e);
			}
		}
	}

	/**
	 * After a fade-out the state stays active, so the black screen remains while loading.
	 * Exceptions from the callback are printed and swallowed.
	 */
	protected void done() {
		if (!fadingOut) {
			setActive(false);
		}
		if (callWhenDone != null) {
			try {
				callWhenDone.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivate() throws IOException {
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		screenQuad.resize(display.getWidth(), display.getHeight());
		screenQuad.setLocalTranslation(display.getWidth()/2, display.getHeight()/2, 0f);
		label.setLocalTranslation(display.getWidth()/2, display.getHeight()/2, 0f);
		if (fadingOut) {
			label.setText("Loading...");
			fader.addFadeToQueue(fadeOutColor, fadeOutTime);
		} else {
			label.setText("");
			fader.addFadeToQueue(fadeInColor, fadeInTime);
		}
		// Clearing first keeps a single listener, so each finished fade calls done exactly once.
		fader.clearListeners();
		fader.add(doneFadingListener);
	}

	@Override
	protected void onDeactivate() {

	}

	@Override
	protected void stateRender(float aTpf) {
	}

	@Override
	protected void stateUpdate(float aTpf) {
		fader.update(aTpf);
	}

	ColorRGBA getFadeOutColor() {
		return fadeOutColor;
	}

	void setFadeOutColor(ColorRGBA fadeOutColor) {
		// Copies the values into the existing instance instead of replacing the reference; the
		// getters return that same live instance.
		this.fadeOutColor.set(fadeOutColor);
	}

	ColorRGBA getFadeInColor() {
		return fadeInColor;
	}

	void setFadeInColor(ColorRGBA fadeInColor) {
		this.fadeInColor.set(fadeInColor);
	}

	float getFadeOutTime() {
		return fadeOutTime;
	}

	void setFadeOutTime(float fadeOutTime) {
		this.fadeOutTime = fadeOutTime;
	}

	float getFadeInTime() {
		return fadeInTime;
	}

	void setFadeInTime(float fadeInTime) {
		this.fadeInTime = fadeInTime;
	}

	@Override
	public Transition getTransition() {
		return transition;
	}

	public Node getRootNode() {
		return rootNode;
	}
}
