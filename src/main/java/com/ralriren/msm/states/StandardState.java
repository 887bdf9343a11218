package com.ralriren.msm.states;

import com.jme.image.Texture;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jme.scene.CameraNode;
import com.jme.scene.Node;
import com.jme.scene.Text;
import com.jme.scene.state.AlphaState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.jme.util.GameTaskQueueManager;
import com.jme.util.TextureManager;
import com.jmex.game.StandardGame;
import com.ralriren.Updatable;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.IEventListener;

import java.io.IOException;
import java.net.URL;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;

/**
 * Base state with its own camera, an optional per-state event manager, a pause flag, a time scale
 * and a queue of tasks run on the next frame.
 */
public abstract class StandardState extends BaseGameStateRootNode implements IEventListener, Updatable {

	/**
	 * The name of the default font to use when calling initDebugStuff()
	 */
	private static final String FONT_LOCATION = "/com/jme/app/defaultfont.tga";

	/* Private variables */
	/**
	 * The node that contains the state and other debug info if initDebugStuff() has been called
	 */
	private Node stateNode;

	/**
	 * The text object that contains the name of the state graphically as initDebugStuff() has been
	 * called
	 */
	private Text stateName;

	/**
	 * Standard state camera. Can be grabbed by getCamera() or changed by setCamera()
	 */
	protected Camera cam;

	/**
	 * The camera node that is attached to the rootnode of the state
	 */
	protected CameraNode camNode;

	/**
	 * The event manager is as the name describes a manager that handles events
	 */
	private EventManager eventManager;

	private EventManager globalEventManager;

	private Queue<Runnable> executeNextFrameQueue = new ConcurrentLinkedQueue<Runnable>();

	protected GameSettings settings;

	public StandardState(String name, GameSettings settings, URL eventURL) {
		super(name);
		// With a null eventURL the state has no event manager, and update skips event handling.
		if (eventURL != null) {
			eventManager = new EventManager(eventURL);
		} else {
			eventManager = null;
		}
		this.settings = settings;
		// init runs inside the constructor, so a subclass's initGL runs before that subclass's own
		// fields are initialised.
		init();
	}

	protected void init() {
		Callable<Boolean> initTask = new Callable<Boolean>() {
			public Boolean call() throws Exception {
				initCamera();
				return initGL();
			}
		};

		try {
			// Camera and GL setup run through the game task queue, and get() blocks the
			// constructor until they finish. Exceptions are only printed, and the result of initGL
			// is not checked.
			GameTaskQueueManager.getManager().update(initTask).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}
	


	protected abstract boolean initGL();

	protected void onActivate() throws IOException {
		cam.update(); // needed to update cameraNode
		DisplaySystem.getDisplaySystem().getRenderer().setCamera(cam);
	}

	protected void onDeactivate() {
		super.onDeactivate();
	}

	/**
	 * Creates a node that displays the current state name, for debugging. Each call creates and
	 * attaches a new text node.
	 */
	public void initDebugStuff() {
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		AlphaState alpha = display.getRenderer().createAlphaState(); // set a texture state to draw
																		// the text

		alpha.setBlendEnabled(true);
		alpha.setSrcFunction(AlphaState.SB_SRC_ALPHA);
		alpha.setDstFunction(1);
		alpha.setTestEnabled(true);
		alpha.setTestFunction(4);
		alpha.setEnabled(true);

		TextureState font = display.getRenderer().createTextureState(); // set a font texture
		font.setTexture(TextureManager.loadTexture(StandardGame.class.getResource(FONT_LOCATION), Texture.MM_LINEAR, Texture.FM_LINEAR));

		font.setEnabled(true);

		// create text object
		stateName = new Text();
		stateName = new Text("statename", name);
		stateName.setTextureCombineMode(5);

		stateNode = new Node("statename Node");
		stateNode.attachChild(stateName);

		stateNode.setRenderState(font);
		stateNode.setRenderState(alpha);

		stateNode.setLocalTranslation(new Vector3f(200, 0, 0));

		// indicate that we've changed the render states.
		stateNode.updateGeometricState(0, true);
		stateNode.updateRenderState();

		// attach to state root node
		rootNode.attachChild(stateNode);
	}

	/**
	 * @return the camera that we're currently controlling
	 */
	public Camera getCamera() {
		return cam;
	}

	/**
	 * Set the camera that we're currently controlling
	 * 
	 * @param cam
	 *            new camera
	 */
	public void setCamera(Camera cam) {
		this.cam = cam;
	}

	protected void initCamera() {
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		// Create a camera specific to the DisplaySystem that works with the
		// display system.
		cam = display.getRenderer().createCamera(display.getWidth(), display.getHeight());

		// Set up how our camera sees.
		cam.setFrustumPerspective(45.0f, (float) display.getWidth() / (float) display.getHeight(), 1, 1000);

		cam.update();
		camNode = new CameraNode("CameraNode", cam);
		camNode.setLocalRotation(new Quaternion());
		camNode.setLocalTranslation(new Vector3f());
		camNode.setLocalScale(1.0f);
		camNode.updateWorldData(0);
		// Signal that we've changed our camera's location/frustum.
		display.getRenderer().setCamera(cam);
		// attach camera to states root node
		rootNode.attachChild(camNode);

	}

	/**
	 * Final so subclasses cannot bypass the event and pause handling. Events are still handled
	 * while paused; queued tasks and the scene update are not.
	 */
	public final void update(float tpf) {

		if (eventManager != null) {
			eventManager.handleEvents(this);
		}
		if (!paused) {
			executeQueuedTasks();
			// tpfFactor scales time for this state: 0.5 runs at half speed, and 0 stops time-based
			// movement.
			super.update(tpf * tpfFactor);
		}
	}
	
	private boolean paused = false;

	private float tpfFactor = 1.0f;

	/**
	 * Only sets the flag; GameObjectState overrides this to pause its objects too.
	 */
	public void setPaused(boolean paused) {

		this.paused = paused;
	}

	public void render(float tpf) {
		super.render(tpf);
	}

	protected void stateRender(float tpf) {
	}

	protected void stateUpdate(float tpf) {
	}

	/**
	 * Backed by a concurrent queue, so tasks may be added from any thread; null is ignored. Tasks
	 * run on the next unpaused update, before the scene update.
	 */
	protected void executeNextFrame(Runnable runnable) {
		if (runnable != null) {
			executeNextFrameQueue.add(runnable);
		}
	}

	private void executeQueuedTasks() {
		Runnable runnable;
		// A task queued while the queue is being drained runs in the same pass.
		while ((runnable = executeNextFrameQueue.poll()) != null) {
			runnable.run();
		}
	}
	
	public boolean isRemoveMeFromEventmanager() {
		return false;
	}

	public EventManager getEventManager() {
		return eventManager;
	}

	public void setEventManager(EventManager eventManager) {
		this.eventManager = eventManager;
	}

	public EventManager getGlobalEventManager() {
		return globalEventManager;
	}

	public void setGlobalEventManager(EventManager globalEventManager) {
		this.globalEventManager = globalEventManager;
	}
	
	public boolean isPaused() {
		return paused;
	}

	public GameSettings getSettings() {
		return settings;
	}

	public float getTpfFactor() {
		return tpfFactor;
	}

	public void setTpfFactor(float tpfFactor) {
		this.tpfFactor = tpfFactor;
	}
	
}
