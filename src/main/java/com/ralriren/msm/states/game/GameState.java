/*
 * Runs one race as a game-object state. The constructor builds the render passes and the HUD.
 * prepareNewRace and restart then build the track, bikes, replay sources, start, finish and lap
 * lines, camera and parallax from a Properties configuration, and handleEvent records start and
 * finish times and handles crash resets as the game objects fire events. State shared across calls
 * includes bikes, bikesPastFinishline, results, raceTime and this.properties, which collects every
 * key passed to earlier restarts so that later calls may omit them. constructRaceResults and
 * saveRaceResults read the RaceResults that restart builds, so they need an earlier
 * prepareNewRace.
 */
package com.ralriren.msm.states.game;

import com.jme.image.Texture;
import com.jme.input.InputHandler;
import com.jme.input.KeyInput;
import com.jme.light.DirectionalLight;
import com.jme.math.Quaternion;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.SceneElement;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.LightState;
import com.jme.scene.state.TextureState;
import com.jme.scene.state.ZBufferState;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.jme.util.export.binary.BinaryExporter;
import com.jme.util.export.binary.BinaryImporter;
import com.jme.util.resource.ResourceLocatorTool;
import com.jme.util.resource.SimpleResourceLocator;
import com.ralriren.NodeFollowingTransformationProvider;
import com.ralriren.SpatialTransformationProvider;
import com.ralriren.TransformationProvider;
import com.ralriren.event.typesafe.Event;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.game.FrameRateManager;
import com.ralriren.gameobject.GameObject;
import com.ralriren.gui.Label;
import com.ralriren.msm.components.BoostArrowComponent;
import com.ralriren.msm.components.NNBikeControlComponent;
import com.ralriren.msm.components.NeuralNetZipRecorderComponent;
import com.ralriren.msm.division.DivisionDescriptor;
import com.ralriren.msm.gameobjects.BikeGameObject;
import com.ralriren.msm.gameobjects.ChallengesAchievedGameObject;
import com.ralriren.msm.gameobjects.CountdownGameObject;
import com.ralriren.msm.gameobjects.DisplayChallengesGameObject;
import com.ralriren.msm.gameobjects.FXGameObject;
import com.ralriren.msm.gameobjects.FinishlineGameObject;
import com.ralriren.msm.gameobjects.HalftimeLineGameObject;
import com.ralriren.msm.gameobjects.LapDisplayerGameObject;
import com.ralriren.msm.gameobjects.LaplineGameObject;
import com.ralriren.msm.gameobjects.LeadDisplayerGameObject;
import com.ralriren.msm.gameobjects.ParticleFXGameObject;
import com.ralriren.msm.gameobjects.TrackGameObject;
import com.ralriren.msm.gui.turbogui.Image;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.InputData;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProfileData;
import com.ralriren.msm.profile.ProgressData;
import com.ralriren.msm.profile.RaceData;
import com.ralriren.msm.replay.ReplayAI;
import com.ralriren.msm.replay.ReplayMetaData;
import com.ralriren.msm.replay.ReplayParticipant;
import com.ralriren.msm.rewards.RewardDisplayer;
import com.ralriren.msm.states.GameObjectState;
import com.ralriren.msm.states.MsmGameStateException;
import com.ralriren.msm.states.RenderPass;
import com.ralriren.msm.states.RenderPassClearZ;
import com.ralriren.msm.track.SimpleShadow;
import com.ralriren.msm.track.Track1D;
import com.ralriren.msm.utils.ProviderFollowingCameraNode;
import com.ralriren.physics.particle.Particle;
import com.ralriren.replay.nioreplay.NioReplay;
import com.ralriren.scrolling.Layer;
import com.ralriren.scrolling.Parallax;
import com.ralriren.sound.SFX;
import com.ralriren.sound.TurboSoundSystem;
import com.ralriren.utils.Font;
import com.ralriren.utils.ImageUtils;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;
import com.ralriren.utils.controllers.SpatialFadeController;
import com.ralriren.utils.controllers.SpatialScaleController;
import com.ralriren.utils.folders.SystemFolder;
import com.ralriren.utils.math.Vector3d;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

/**
 * The state in which a race is run.
 */
public class GameState extends GameObjectState {
	/** Logger for this class */
	private static final Logger logger = Logger.getLogger(GameState.class.getName());

	private static final boolean displayFpsLabel = false;
	
	private static final boolean displaySpeedLabel = false;
	
	/** The render pass on which the skins are rendered */
	private RenderPass skinPass;

	/**
	 * A RenderPassClearZ pass for debugNode; restart removes and re-adds debugNode to it whenever
	 * that node is non-null.
	 */
	private RenderPass debugPass;

	/** The node on which all hud elements are rendered */
	private Node hudNode;
	
	/** The camera node */
	private ProviderFollowingCameraNode cameraNode;
	
	/** The node containing the shadows */
	private Node simpleShadowNode;
	
	private Label fpsLabel;

	private Label speedLabel;
	
	private Font fonten;

	/** The bikes in this race */
	private ArrayList<BikeGameObject> bikes;
	
	/**
	 * Bikes whose PassedFinishline event has already been handled. It is used to ignore repeated
	 * events for the same bike and to tell when every bike, or every player bike, is through.
	 * resetBikePositions and startCountdown clear it.
	 */
	private ArrayList<BikeGameObject> bikesPastFinishline;
	
	/** The player controlled bike. */
	private BikeGameObject player;
	
	/**
	 * Scrolling background pass that initParallax inserts at index 0 of the pass manager, ahead of
	 * the skin, debug and HUD passes. It stays null until a load succeeds.
	 */
	private Parallax parallax = null;
	
	/**
	 * Last display mode seen; checkDisplayModeChanged compares a fresh snapshot against it to
	 * decide whether the camera and parallax need rebuilding.
	 */
	private DisplayMode displayMode;
	
	/**
	 * Accumulated race configuration. restart copies every key of each new configuration into it
	 * at its end, and its lookups fall back to these stored values, so keys missing from a later
	 * configuration reuse earlier ones.
	 */
	private Properties properties;
	
	/**
	 * Track taken from trackGameObject after each (re)initialisation; finish and lap positions,
	 * crash reset spots and the fireworks node all come from it.
	 */
	private Track1D track;
	
	/**
	 * When true, stateUpdate prints the sound listener and camera positions every frame.
	 */
	private boolean displayCameraLocation = false;
	
	/** The bike object that the camera follows after each frame. */
	private BikeGameObject cameraFollowsBike;

	/**
	 * Optional callback run as the last step of restart; any exception it throws is caught and
	 * ignored.
	 */
	private Callable callOnRestartCompleted;

	/**
	 * Results of the current race. restart replaces them only for a race that is not an instant
	 * replay, so an instant replay keeps the results of the race it shows.
	 */
	private RaceResults results;

	/** The countdown at the start line */
	private CountdownGameObject startlineGameObject;

	/** The finish line */
	private FinishlineGameObject finishlineGameObject;

	/**
	 * stateUpdate checks it to hold off updates until the frame rate is stable, and
	 * waitForStabilizedFrameRate resets its variable frame rate.
	 */
	private FrameRateManager frameRateManager;

	/** A particle effect used as fireworks. */
	private ParticleFXGameObject winEffect;

	/**
	 * Constructs a new GameState object
	 * 
	 * @param settings the GameSettings containing the settings for this state
	 * @param frameRateManager the frame rate manager
	 * @param url the location of the resources
	 * @param soundSystem the sound system
	 */
	public GameState(GameSettings settings, FrameRateManager frameRateManager, URL url, TurboSoundSystem soundSystem) {
		super("Game", settings, url);
		
		this.frameRateManager = frameRateManager;
		this.soundSystem = soundSystem;
		
		// handleEvent deals with these four local events. The two display-mode events are
		// registered later on the global manager in setGlobalEventManager.
		getEventManager().registerListener("PassedFinishline", this);
		getEventManager().registerListener("ResetAfterCrashRequested", this);
		getEventManager().registerListener("FinishedCountdown", this);
		getEventManager().registerListener("PassedStartline", this);
		
		try {
			// Texture lookups can also search the particles folder on the classpath. A
			// URISyntaxException only prints a trace, so construction continues.
			ResourceLocatorTool.addResourceLocator("texture", new SimpleResourceLocator(GameState.class.getClassLoader().getResource("particles/")));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		// restart clears this handler's actions before building bikes and passes it only to
		// human-controlled bikes.
		input = new InputHandler();

		this.displayCameraLocation = false;
		
		
		bikes = new ArrayList<BikeGameObject>();
		bikesPastFinishline = new ArrayList<BikeGameObject>();
		
		//Create all the render passes
		skinPass = new RenderPassClearZ("skinPass");
		// The order of the passes matters: skins, then debug, then HUD are added in that order,
		// and initParallax later puts the background at index 0 ahead of them.
		passManager.add(skinPass);
		
		debugPass = new RenderPassClearZ("debugPass");
		passManager.add(debugPass);
		
		RenderPass hudPass = new RenderPass("hudPass");
		hudNode = new Node("hudNode");
		hudNode.setLightCombineMode(LightState.OFF);
		// The HUD node is unlit and placed in the orthographic queue, so its children are
		// positioned in screen pixels, as the label and hint quad placements below assume.
		hudNode.setRenderQueueMode(Renderer.QUEUE_ORTHO);
		
		ZBufferState zBufferState = DisplaySystem.getDisplaySystem().getRenderer().createZBufferState();
		// Depth testing is turned off on the HUD so its quads are never hidden by depth tests.
		zBufferState.setEnabled( false );
		hudNode.setRenderState( zBufferState );
		
		// Never culled, so HUD children are drawn whatever the camera's bounds.
		hudNode.setCullMode(SceneElement.CULL_NEVER);
		hudNode.updateRenderState();
		hudPass.add(hudNode);
		passManager.add(hudPass);
		
		try {
			// One font is shared by all labels and HUD game objects. If loading fails, the trace
			// is printed, the labels and reward displayer in this block are not created, and the
			// challenge objects below are still built with a null font.
			fonten = (Font) ResourceManager.getInstance().load("font", "kimberley_italic_gradient", null);

			fpsLabel = new Label("fpsLabel", fonten, 3);
			fpsLabel.setUpdateInterval(0.1f);
			fpsLabel.setLocalTranslation(60, 30, 0);
			fpsLabel.setRightAligned(true);
			fpsLabel.setLocalScale(0.5f);

			speedLabel = new Label("speedLabel", fonten, 7);
			speedLabel.setUpdateInterval(0.3f);
			// Placed at half the screen width and 90 % of the screen height.
			speedLabel.setLocalTranslation(DisplaySystem.getDisplaySystem().getWidth() / 2, DisplaySystem.getDisplaySystem().getHeight() * 0.9f, 0);
			speedLabel.setRightAligned(true);
			speedLabel.setLocalScale(0.5f);
		
			// The reward displayer is registered as a game object and also attached under the HUD
			// node so that it is drawn there.
			rewardDisplayer = new RewardDisplayer(fonten);
			this.addGameObject(rewardDisplayer);
			hudNode.attachChild(rewardDisplayer.getNode());
			hudNode.updateRenderState();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		challengesAchievedGameObject = new ChallengesAchievedGameObject("challengesAchievedGameObject", "Challenge Achieved", fonten);
		this.addGameObject(challengesAchievedGameObject);
		hudNode.attachChild(challengesAchievedGameObject.getNode());
		
		displayChallengesGameObject = new DisplayChallengesGameObject("displayChallengesGameObject", fonten);
		this.addGameObject(displayChallengesGameObject);
		hudNode.attachChild(displayChallengesGameObject.getNode());
		
	}
	
	/** {@inheritDoc} */
	protected boolean initGL() {
		// Returns true without any setup; scene setup happens in prepareNewGame and restart.
		return true;
	}

	/**
	 * Initializes the parallax system for the game
	 * @param properties the Properties to use when initialising the parallax system
	 */
	private void initParallax(Properties properties) {
		// Any previous parallax is taken out of the pass manager and cleaned up first, so repeated
		// calls, such as after a display-mode change, do not stack backgrounds.
		if (this.parallax != null) {
			passManager.remove(this.parallax);
			this.parallax.cleanUp();
			this.parallax = null;
		}
		
		Properties parallaxProperties = new Properties();
		// Both size settings fall back to the defaults given here when they are absent.
		parallaxProperties.setProperty("GameHeight", settings.get("GameHeight", "1024"));
		parallaxProperties.setProperty("GameWidth", settings.get("GameWidth", "768"));
		parallaxProperties.setProperty("separateChannels", "true");
		// Both cache flags are off, so the resource manager is not asked for a cached instance;
		// the instance just cleaned up above is not handed back.
		parallaxProperties.setProperty("putInCache", "false");
		parallaxProperties.setProperty("lookInCache", "false");
		
		String environment = properties != null ? properties.getProperty("environment") : null;
		// With no environment name, nothing is loaded and parallax stays null after the removal
		// above.
		if (null == environment || "".equals(environment)) {
			logger.warning("initParallax must be passed a Properties with the \"environment\" property set.");
			return;
		}
		
		try {
			this.parallax = (Parallax) ResourceManager.getInstance().load("parallax", environment, parallaxProperties);
			// Index 0 puts the background before the other passes. It follows the camera node's
			// transformation with a vertical bias of 22.5, the same height initParallellCamera
			// gives the camera node.
			this.passManager.insert(this.parallax,0);
			this.parallax.setTransformationProvider(new SpatialTransformationProvider(this.cameraNode));
			this.parallax.setYTransformationBias(22.5f);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Switches cam to a parallel projection through setCamFrustum and sets up the camera node.
	 * With a bike, the node follows that bike's rider. Without one, it stays at a fixed x of 100.
	 * The horizontal translation bias scales with the aspect ratio that setCamFrustum returns; for
	 * example, a 1024×768 display gives 1.333 × 16.5 = 22.
	 */
	private void initParallellCamera(BikeGameObject bike) {
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		float camFrustumScale = setCamFrustum(display);
		
		this.cameraNode.setLocalTranslation(new Vector3f(25, 22.5f, 84.64f));
		Quaternion rotation = new Quaternion(0, 0.9956136f, -0.09356057f, 0);
		this.cameraNode.setLocalRotation(rotation);
		
		this.cameraNode.setCamera(cam);
		if (bike != null) {
			cameraFollowProvider = bike.getBikeParticleSystem().getRider();
			this.cameraNode.setTransformationProvider(cameraFollowProvider);
			// Only y is capped, at 50; x and z use Float.MAX_VALUE and so are in effect unbounded.
			this.cameraNode.setProviderMaximum(new Vector3f(Float.MAX_VALUE, 50, Float.MAX_VALUE));	
		} else {
			this.cameraNode.setTransformationProvider(null);
			this.cameraNode.setLocalTranslation(new Vector3f(100, 22.5f, 84.64f));
		}
		// These follow values are fixed and reapplied on every call, so a display-mode change
		// resets them together with the frustum.
		this.cameraNode.setCameraSpeed(new Vector3f(4.7999997f, 2.3999999f, 0));
		this.cameraNode.setTranslationBias(new Vector3f(camFrustumScale * 16.5f, 8, 0));
		this.cameraNode.setCameraSlackMax(new Vector3f(2, +15, 0));
		this.cameraNode.setCameraSlackMin(new Vector3f(-2, -12, 0));
		this.cameraNode.setSpeedForPreferredPos(new Vector3f(0, 1.1999999f, 0));
		this.cameraNode.setPreferredPosWhileInsideSlack(new Vector3f(0, 22.5f, 0));
	}
	
	/**
	 * Sets an orthographic frustum 40 units tall and 40 × aspect wide, with near and far at -150
	 * and 150, and returns the aspect. At 1024×768 the aspect is 1.333, so the horizontal extent
	 * is ±26.67. update and apply push the new frustum at once.
	 */
	private float setCamFrustum(DisplaySystem display) {
		// The cast keeps the division in floating point; without it, 1024 / 768 would give 1.
		float aspect = (float) display.getWidth() / display.getHeight();
		float visibleHeight = 20f;
		cam.setParallelProjection(true);
		cam.setFrustum(
				-150,
				150,
				-visibleHeight * aspect,
				visibleHeight * aspect,
				-visibleHeight,
				visibleHeight);
		cam.update();
		cam.apply();
		return aspect;
	}

	/**
	 * Checks if the given string-value keys in the Properties 
	 * object differ from the properties stored in this state. 
	 * Keys that are not set in the given Properties are ignored.
	 * <p>
	 * The method stops with true at the first changed property. 
	 * @param properties the new properties
	 * @param keys the keys to compare
	 * @return true if any of the given keys has changed
	 */
	private boolean hasPropertiesChanged(Properties properties, String ... keys) {
		boolean hasChanged = false;
		// Side effect: this.properties is created if it is absent. restart updates it only at its
		// end, so during a restart this compares against the previous race. A key missing from the
		// new Properties never counts as changed. For example, stored track=a with new track=a and
		// environment=b returns true because of environment.
		if (this.properties == null) {
			this.properties = new Properties();
		}
		Properties oldProperties = this.properties;
		for (String key : keys) {
			String oldValue = oldProperties.getProperty(key);
			String newValue = properties.getProperty(key);
			if (newValue != null && !newValue.equals(oldValue)) {
				hasChanged = true;
				break;
			}
		}
		
		
		return hasChanged;
	}
	
	//--------------- For instant replay ----------------//
	
	private Properties previousRaceProperties = null;
	/**
	 * Division and track of the last race that was not an instant replay; a negative index passed
	 * to prepareNewRace falls back to these.
	 */
	private int previousRaceDivisionIndex = 0;
	private int previousRaceTrackIndex = 0;
	
	/**
	 * Convenience method. 
	 * @param properties
	 * @throws IOException
	 */
	public void prepareNewRace(final Properties properties) throws IOException {
		// Null properties fall back to the previous race's properties in the five-argument
		// overload. The zero indices are kept as division 0 and track 0, since only negative
		// indices fall back.
		prepareNewRace(properties, null, 0, 0, null);
	}

	/**
	 * Convenience method. 
	 * @param properties
	 * @param descriptor
	 * @param divisionIndex
	 * @param trackIndex
	 * @throws IOException
	 */
	public void prepareNewRace(
			final Properties properties,
			final DivisionDescriptor descriptor,
			final int divisionIndex,
			final int trackIndex) throws IOException {
		// Same as the full overload with no time attack data.
		prepareNewRace(properties, descriptor, divisionIndex, trackIndex, null);
	}
	
	/**
	 * Prepares a new race. Missing properties and negative indices are replaced 
	 * by the ones of the previous race.
	 * @param properties
	 * @param descriptor
	 * @param divisionIndex
	 * @param trackIndex
	 * @param timeAttackData if not null, this is the data used instead of loading it from the player's profile
	 * @throws IOException if loading of images went wrong.
	 */
	public void prepareNewRace(
			Properties properties,
			final DivisionDescriptor descriptor,
			int divisionIndex,
			int trackIndex,
			final ReplayMetaData timeAttackData) throws IOException {
		
		// On the first call there is no track yet, so prepareNewGame builds the scene nodes and
		// light that restart attaches bikes to.
		if (trackGameObject == null) {
			prepareNewGame(properties);
		}
		
		// An instant replay reuses the stored settings without overwriting them, so a later normal
		// call with missing values still restores the configuration that was raced.
		boolean instantReplay = properties != null && Boolean.parseBoolean(properties.getProperty("instantReplay", "false"));
		
		if (properties != null) {
			if (instantReplay == false) {
				this.previousRaceProperties = properties;
			}
		} else {
			// restart needs non-null properties, so the very first call must supply them;
			// afterwards null means "same as last race".
			properties = this.previousRaceProperties;
		}

		// Example: after a race on division 2, a call with divisionIndex -1 and trackIndex 3 uses
		// division 2 and stores track 3 as the new fallback.
		if (divisionIndex >= 0) {
			if (instantReplay == false) {
				this.previousRaceDivisionIndex = divisionIndex;
			}
		} else {
			divisionIndex = this.previousRaceDivisionIndex;
		}

		if (trackIndex >= 0) {
			if (instantReplay == false) {
				this.previousRaceTrackIndex = trackIndex;
			}
		} else {
			trackIndex = this.previousRaceTrackIndex;
		}

		restart(properties, descriptor, divisionIndex, trackIndex, timeAttackData);
	}
	
	//---------------------------------------------------//
	
	/**
	 * Restarts a race with the given properties
	 * @param properties the Properties containing the race configuration
	 * @param descriptor 
	 * @param division 
	 * @param track 
	 * @param timeAttackData 
	 * @throws IOException if loading of images went wrong.
	 */
	private void restart(Properties properties, 
			final DivisionDescriptor descriptor,
			final int division,
			final int track,
			final ReplayMetaData timeAttackData) throws IOException {

		// At this point this.properties still holds the previous race's keys. Every fallback
		// lookup below therefore reads the earlier configuration, and the merge into it happens
		// near the end.
		if (this.properties == null) {
			this.properties = new Properties();
		}
		
		// On the first race the track object is created and initialised. Later races rebuild it
		// only when track, environment or finishline differ from the stored values.
		if (trackGameObject == null) {
			//Construct track
			this.trackGameObject = new TrackGameObject();
			this.addGameObject(trackGameObject);
			trackGameObject.init(rootNode, properties);
			this.track = trackGameObject.getTrack();
		} else if (hasPropertiesChanged(properties, "track", "environment", "finishline")){
			//Merge new properties and old properties into one new Properties object
			Properties properties_ = new Properties(properties);
			//Make sure that values not set in properties, 
			//but which has been set in this.properties are transferred to properties_
			//The only properties checked are the ones below
			if (properties_.getProperty("track") == null && this.properties.getProperty("track") != null)  {
				properties_.setProperty("track", this.properties.getProperty("track"));
			}
			// properties_ wraps the new properties as defaults, so getProperty sees their keys.
			// Each of the three keys the new properties lack is copied from the stored ones; for
			// example, new {environment=x} with stored track=t becomes track=t, environment=x.
			if (properties_.getProperty("environment") == null && this.properties.getProperty("environment") != null) {
				properties_.setProperty("environment", this.properties.getProperty("environment"));
			}
			if (properties_.getProperty("finishline") == null && this.properties.getProperty("finishline") != null) {
				properties_.setProperty("finishline", this.properties.getProperty("finishline"));
			}
			
			// Reinitialising can replace the track, so this.track is refreshed from the object.
			this.trackGameObject.init(rootNode, properties_);
			this.track = trackGameObject.getTrack();
		}
		// The given track name is applied to the track; the instant replay branch below looks up
		// the AI replay by this name.
		if (properties.getProperty("track") != null) {
			this.track.setName(properties.getProperty("track"));
		}
		
		boolean instantReplay = Boolean.parseBoolean(properties.getProperty("instantReplay", "false"));
		boolean timeAttack = Boolean.parseBoolean(properties.getProperty("timeAttack", "false"));
		// Turbo is on when either the descriptor's entry for this division and track or the race
		// properties say so.
		boolean turbo = (descriptor != null && Boolean.parseBoolean(descriptor.getTrackProperty(division, track, "turbo", "false")))
						|| Boolean.parseBoolean(properties.getProperty("turbo", "false"));
		
		// replayAIIndex becomes 1 whenever an AI replay adds a participant, and it then turns
		// every non-human bike into a replay bike in the loop below.
		int replayAIIndex = 0;
		boolean errorLoadingReplay = false;
		ReplayMetaData replayData = null;

		// Falls back to the stored replayFile, so a file named in an earlier race is loaded again
		// unless a higher-priority source below applies.
		String replayFile = properties.getProperty("replayFile", this.properties.getProperty("replayFile"));

		// The replay source is chosen in this order of priority: time attack, instant replay,
		// replay file, supplied time attack data, and finally the AI replay named after the track.
		if (timeAttack) {
			if (timeAttackData != null) {
				replayData = timeAttackData;
			} else {
				// Without supplied data, time attack loads the replay of the first stored race for
				// this division and track from the current profile.
				replayData = Profile.getCurrentProfile(settings).getData().getRaces(division, track)[0].loadReplay();
			}
		} else if (instantReplay) {
			// The recorder filled during the last race becomes the replay source. It is not
			// replaced below for an instant replay, so the participants it recorded are replayed.
			replayData = replayRecorder;
			replayAIIndex = 1;

			//Add the AI replay of the track as participant
			try {
				ReplayAI replayAI = (ReplayAI) ResourceManager.getInstance().load("replayAI", this.track.getName(), null);
				replayData.addParticipant(replayAI.getSpecialAbility(), replayAI.getBikeResult(), replayAI.getReplayData());
			} catch (Exception e) {
				// A failed AI load is remembered so that one fewer bike is created below.
				errorLoadingReplay = true;
			}

			ReplayParticipant[] participants = replayData.getParticipants();
			for (ReplayParticipant participant : participants) {
				participant.getReplayData().clearReplayElements();
			}
		} else if (replayFile != null && !replayFile.equals("")) {
			// Replay files are read from the system replay folder. A load failure is logged and
			// the race runs with no replay source.
			File dir = new File(SystemFolder.getReplayFolder(null));
			File file = new File(dir, replayFile);
			
			try {
				replayData = (ReplayMetaData) BinaryImporter.getInstance().load(file);
			} catch (IOException e) {
				logger.severe("Could not load replay \"" + replayFile + "\" due to " + e);
				replayData = null;
			}
		} else if (timeAttackData != null) {
			replayData = timeAttackData;
		} else {
			//If time attack has not been activated, 
			//look for an AI replay for the given track
			try {
				// The AI replay named after the track becomes the single participant of new
				// metadata. Any exception leaves no replay data and replayAIIndex 0, so no bike
				// becomes a replay bike by default.
				ReplayAI replayAI = (ReplayAI) ResourceManager.getInstance().load("replayAI", properties.getProperty("track"), null);

				replayData = new ReplayMetaData(this.track, properties);
				replayData.addParticipant(replayAI.getSpecialAbility(), replayAI.getBikeResult(), replayAI.getReplayData());

				replayAIIndex = 1;
			} catch (Exception e) {
				replayData = null;
				replayAIIndex = 0;
			}
		}
		
		ReplayParticipant[] participants = null;
		if (replayData != null) {
			participants = replayData.getParticipants();
		}
		
		// Every race that is not an instant replay starts a fresh recorder. The human bike's
		// replay is added to it in the loop below, and saveReplay and constructRaceResults later
		// write it out.
		if (instantReplay == false) {
			replayRecorder = new ReplayMetaData(this.track, properties);
		}
		int currentParticipant = 0;
		
		ArrayList<BikeResult> bikeResults = new ArrayList<BikeResult>();
		if (timeAttack == false) {
			if (hasPropertiesChanged(properties,"numberOfBikes", "bike0", "bike1", "bike2", "bike3", "controlMode", "specialAbility")) {
			}
		}

		// All per-race scene children are detached and the old bikes removed as game objects
		// before new ones are built. Clearing the input actions drops whatever the old bikes
		// registered on the handler.
		if (this.bikeNode != null) {
			this.bikeNode.detachAllChildren();
		}
		if (this.effectsNode != null) {
			this.effectsNode.detachAllChildren();
		}
		if (this.debugNode != null) {
			this.debugNode.detachAllChildren();
		}
		if (this.simpleShadowNode != null) {
			this.simpleShadowNode.detachAllChildren();
		}
		if (this.bikeFXNode != null) {
			this.bikeFXNode.detachAllChildren();
		}
		this.input.clearActions();
		
		for (int i = 0; i < bikes.size(); i++) {
			removeGameObject(bikes.get(i));
		}
		bikes.clear();

		//Construct new bikes for this restart
		int numberOfBikes = Integer.parseInt(properties.getProperty("numberOfBikes", this.properties.getProperty("numberOfBikes")));

		if (instantReplay && errorLoadingReplay) {
			//Remove the AI bike if the replay failed
			numberOfBikes--;
		}
		
		float startLineLength = 58;
		float startLineBegin = 15;

		// Bikes are spread evenly between 15 and 43, that is 58 minus 15. With 3 bikes the spacing
		// is (58 − 30) / 2 = 14, giving 15, 29 and 43. A single bike is centred at 15 + 28 / 2 =
		// 29.
		float startPosition = startLineBegin;
		float bikeSpacing = 0;
		if (numberOfBikes > 1) {
			bikeSpacing = (startLineLength - startPosition * 2) / (numberOfBikes - 1);
		} else {
			startPosition += (startLineLength - startPosition * 2) / 2;
		}
		player = null;
		String[] bikeTypes = new String[numberOfBikes];
		for (int i = 0; i < numberOfBikes; i++) {
			bikeTypes[i] = properties.getProperty("bike" + i, this.properties.getProperty("bike" + i));
			boolean human = "human".equals(bikeTypes[i]);
			boolean replayAI = "replay".equals(bikeTypes[i]);
			// A bike is human when its type is "human". It is a replay bike when its type is
			// "replay", or when it is not human and an AI replay was loaded.
			if (human == false && replayAIIndex != 0) {
				replayAI = true;
			}
			// Positions run backwards: with 3 bikes, bike 0 gets 43, bike 1 gets 29 and bike 2
			// gets 15.
			float bikePosition = startPosition + bikeSpacing * ((numberOfBikes - i) - 1);

			// Replay bikes with no replay source are skipped, so bikes can end up shorter than
			// numberOfBikes, and list indices then differ from the i used in bike names.
			if (replayAI && replayData == null) {
				//This is a replay bike but no replay has been found,
				//so no bike is created.
				continue;
			}
			
			ReplayParticipant participant = null;
			String specialAbility = null;
			NioReplay replayData_ = null;
			
			if (replayAI) {
				// participants is non-null here, because replay bikes without replay data were
				// skipped above. Participants are handed out in order; once they run out, later
				// replay bikes get no participant and no replay data.
				if (currentParticipant < participants.length) {
					participant = participants[currentParticipant];
					specialAbility = participant.getSpecialAbility();
					replayData_ = participant.getReplayData();
					currentParticipant++;
				}
			}
			// Without an ability from a participant, the race's specialAbility property is used,
			// which may be null.
			if (specialAbility == null) {
				specialAbility = properties.getProperty("specialAbility", null);
			}

			// The name joins type and loop index, for example humanBikeGameObject0. Events and
			// RaceResults look bikes up by this name.
			BikeGameObject bike = new BikeGameObject(bikeTypes[i] + "BikeGameObject" + i);
			this.addGameObject(bike);
			// Human bikes get the input handler, the current profile and its difficulty. Other
			// bikes get the controlMode difficulty (Simulation by default) and no profile. The
			// last argument is Integer 1 only for bike 0 in an instant replay.
			bike.init(
					bikePosition,
					trackGameObject.getCollisionStructure(),
					this.bikeNode,
					null,
					this.effectsNode,
					this.debugNode,
					human ? this.input : null,
							this, 
							human ? Profile.getCurrentProfile(settings).getDifficulty() : Difficulty.valueOf(properties.getProperty("controlMode", Difficulty.Simulation.getName())),
									human ? Profile.getCurrentProfile(settings) : null,
											specialAbility,
											replayData_, 
											replayAI,
											participant,
											turbo,
											instantReplay && i == 0 ? Integer.valueOf(1) : null);
			bikes.add(bike);

			BikeResult result = new BikeResult(bike);
			bikeResults.add(result);
			
			if (human) {
				if (bike.getReplayComponent() != null && bike.getReplayComponent().getReplay() != null) {
					// Only a human bike whose replay component holds a replay is added to the
					// recorder, under the race's specialAbility and with its result.
					replayRecorder.addParticipant(
							properties.getProperty("specialAbility", null),
							result,
							bike.getReplayComponent().getReplay());
				}
			}					

			// Each bike's effect is attached under bikeFXNode and registered; the field ends up
			// pointing at the effect of the last bike that had one.
			specialAbilityFX = bike.getSpecialAbilityFX();
			if (specialAbilityFX != null) {
				specialAbilityFX.attachToNode(bikeFXNode);
				this.addGameObject(specialAbilityFX);
			}

			if (human) {
				// The last human bike in the loop becomes player, and its AI record component is
				// the one the AI recording methods use.
				player = bike;
				aiRecordComponent = bike.getAiRecordComponent();
			}

			// Blob shadows for frame and rider are added only when projected-quad shadows are on
			// (the default) and z-fail shadows are off (the default). If the texture fails to
			// load, the shadows are still created with a null texture.
			if (settings.getBoolean("ProjectedQuadShadows", true) && !settings.getBoolean("ZFailShadows", false)) {
				Texture texture = null;
				try {
					texture = (Texture) ResourceManager.getInstance().load("texture", "shadow", null);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				Particle[] particles; 
				particles = bike.getBikeParticleSystem().getFrame().getParticles().toArray(new Particle[0]);
				SimpleShadow shadow = new SimpleShadow(
						"bikeShadow",
						this.trackGameObject.getTrack(),
						particles, 
						5, 5,
						5, 1, 
						new Vector3f(0.1f, 0.3f, 1.25f),
						texture);
				simpleShadowNode.attachChild(shadow);
				particles = bike.getBikeParticleSystem().getRider().getParticles().toArray(new Particle[0]);
				SimpleShadow shadow2 = new SimpleShadow(
						"riderShadow", 
						this.trackGameObject.getTrack(),
						particles,
						3,5,
						5,1,
						new Vector3f(-0.2f, 0.25f, 3),
						texture);
				simpleShadowNode.attachChild(shadow2);
			}
		}
		if (instantReplay == false) {
			// An instant replay keeps the previous RaceResults, including their division and track
			// indices.
			this.results = new RaceResults(bikeResults, this.track);
			this.results.setDivisionIndex(division);
			this.results.setTrackIndex(track);
		}

		// bikeFXNode is attached again on every restart because all of bikeNode's children were
		// detached above.
		bikeNode.attachChild(bikeFXNode);
		
		// Bikes start from a reset with AI stopped and controls paused. They are released further
		// down only when no start sequence is requested.
		this.resetBikePositions();
		this.setNNEnabled(false);
		this.setControlEnabled(false, false);
		
		
		//Add boost arrow components to all bikes
		for (int i = 0; i < bikes.size(); i++) {
			BikeGameObject bike = bikes.get(i);
			Properties boostProperties;
			try {
				// Boost arrow settings are loaded once per bike. On failure, the defaults of
				// duration 0.02 and strength 1000 apply.
				boostProperties = (Properties)ResourceManager.getInstance().load("properties", "boostarrow", null);
			} catch (IOException e) {
				boostProperties = null;
			}
			if (boostProperties == null) {
				boostProperties = new Properties();
			}
			
			BoostArrowComponent boostArrowComponent = 
				new BoostArrowComponent(
						Float.parseFloat(boostProperties.getProperty("duration","0.02")),
						Float.parseFloat(boostProperties.getProperty("strength", "1000")),
						bike.getBikeParticleSystem(),
						this.track,
						settings);
			// Removing by name before adding keeps a single boost arrow component on each bike.
			bike.removeComponent(boostArrowComponent.getName());
			bike.addComponent(boostArrowComponent);
			
			SFX sfx = null;
			try {
				Properties sfxProperties = new Properties();
				// The cache is bypassed when loading the sound, and each resulting SFX is set to
				// track its own bike's frame follower.
				sfxProperties.setProperty("putInCache", "false");
				sfxProperties.setProperty("lookInCache", "false");
				sfx = (SFX) ResourceManager.getInstance().load("sfx", "boostarrow", sfxProperties);
				if (sfx != null) {
					sfx.setVolumeCategory("GameSFXVolume");
					boostArrowComponent.setSfx(sfx);
					sfx.setSpatialToTrack(bike.getFrameFollower());
				}
			} catch(IOException e) {
				logger.severe("Could not load sfx \"boostarrow\" due to " + e);
			}
		}

		// startsequence wins: the countdown start line is placed and bikes stay held. Otherwise
		// the start line is placed only when startline is true, and AI and controls are enabled at
		// once. Both flags fall back to stored values, then to false.
		if (Boolean.parseBoolean(properties.getProperty("startsequence", this.properties.getProperty("startsequence", "false")))) {
			this.setStartlineEnabled(true);
		} else {
			if (Boolean.parseBoolean(properties.getProperty("startline", this.properties.getProperty("startline", "false")))) {
				this.setStartlineEnabled(true);
			} else {
				this.setStartlineEnabled(false);
			}
			this.setNNEnabled(true);
			this.setControlEnabled(true, true);
		}
		// The finish line is built after the bikes exist because it registers each bike's rider
		// body parts.
		this.constructFinishline(properties);

		// The number indexes bikes after skipped replay bikes were dropped. The default -1 or any
		// out-of-range value means no bike is followed, and the sound listener uses the camera
		// alone.
		int cameraFollowBikeNumber = Integer.parseInt(properties.getProperty("cameraFollowBikeNumber", this.properties.getProperty("cameraFollowBikeNumber", "-1")));

		if (cameraFollowBikeNumber < 0 || cameraFollowBikeNumber >= bikes.size()) {
			//No bike is followed
			this.cameraFollowsBike = null;

			if (this.playerFollower != null) {
				rootNode.detachChild(this.playerFollower);
				this.playerFollower = null;
			}

			if (soundSystem != null) {
				soundSystem.setCamera(this.cam);
			}
		} else {
			cameraFollowsBike = bikes.get(cameraFollowBikeNumber);

			// The follower node is created once and retargeted on later restarts. Its provider is
			// passed to the sound system together with the camera.
			if (this.playerFollower == null) {
				this.playerFollower = new NodeFollowingTransformationProvider(cameraFollowsBike.getBikeParticleSystem().getRider());
				rootNode.attachChild(this.playerFollower);
			} else {
				this.playerFollower.setProvider(cameraFollowsBike.getBikeParticleSystem().getRider());
			}

			//Add the playerFollower as listener position of the sound system
			if (soundSystem != null) {
				soundSystem.setCamera(this.cam, this.playerFollower.getProvider());
			}
		}
		
		// The camera is set up on every restart. The parallax is rebuilt only when environment
		// differs from the stored value, which here is still the previous race's.
		initParallellCamera(cameraFollowsBike);
		if (hasPropertiesChanged(properties, "environment")) {
			initParallax(properties);
		}
		
		// A new win effect is built on every restart and loaded by environment name (default
		// tiki). A load failure leaves winEffect null, and startFireworks then does nothing.
		if (winEffect != null) {
			this.removeGameObject(winEffect);
		}
		winEffect = new ParticleFXGameObject("WinParticleEffect");
		try {
			winEffect.load(properties.getProperty("environment", "tiki"));
			winEffect.setRepeat(false);
		} catch (Exception e) {
			logger.severe("Could not load particle system \"" + properties.getProperty("environment", "tiki") + "\" because of: " + e);
			winEffect = null;
		}
		if (winEffect != null) {
			this.addGameObject(winEffect);
			// Scaled by 30 and attached under the track, so startFireworks positions it by the
			// rider's local translation.
			winEffect.getNode().setLocalScale(30);
			this.track.attachChild(winEffect.getNode());
		}
		
		// Extras from the previous race are cleared from every layer before this track's extras
		// are added.
		if (parallax != null) {
			Iterator iter = parallax.getLayerIterator();
			while (iter.hasNext()) {
				((Layer)(iter.next())).clearExtras();
			}

			if (descriptor != null) {
				Properties p = new Properties();
				p.setProperty("GameHeight", settings.get("GameHeight", "1024"));
				p.setProperty("GameWidth", settings.get("GameWidth", "768"));
				p.setProperty("separateChannels", "false");

				String extras = null;
				// Reads backgroundExtras1, backgroundExtras2 and so on until the first missing
				// index, so the numbering must have no gaps.
				for (int i = 0; null != (extras = descriptor.getTrackProperty(division, track, "backgroundExtras" + (i+1), null)); i++) {

					//Format: layer:image:x:y:scale
					String[] tokens = extras.split(":");
					// Each entry needs five colon-separated tokens. Fewer tokens throw
					// ArrayIndexOutOfBoundsException and a non-numeric value throws
					// NumberFormatException; neither is caught here.
					String layerName = tokens[0];
					String imageName = tokens[1];
					float x = Float.parseFloat(tokens[2]);
					float y = Float.parseFloat(tokens[3]);
					float scale = Float.parseFloat(tokens[4]);
					if (parallax != null) {
						Layer layer = parallax.getLayer(layerName);
						if (layer != null) {

							try {
								com.jme.image.Image image_ = (com.jme.image.Image) ResourceManager.getInstance().load("image", imageName, p);
								Quad quad = new Quad(
										"backgroundExtras" + (i+1),
										image_.getWidth(),
										image_.getHeight());
								Texture t = ImageUtils.loadTexture(image_, Texture.MM_NEAREST, Texture.FM_LINEAR, true);
								TextureState tState = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
								tState.setTexture(t);
								quad.setRenderState(tState);
								quad.updateRenderState();
								float h = DisplaySystem.getDisplaySystem().getHeight();
								// Coordinates are scaled from a 1024-pixel reference height: x is
								// shifted by 1200 first, and y is raised by half the image height
								// using integer division. At height 768, x=100, y=50 and a
								// 64-pixel image give x_ = 1300 × 0.75 = 975 and y_ = 37.5 + 32 =
								// 69.5.
								float x_ = (x + 1200f) * (h / 1024);
								float y_ = y * (h / 1024) + (image_.getHeight() / 2);
								layer.addExtra(quad, new Vector2f(x_,y_),scale);
							} catch (IOException e) {
								logger.severe("Could not load parallax extras \"" + imageName + "\". Exception: " + e);
							}

						} else {
							logger.severe("Could not find parallax layer \"" + layerName + "\".");
						}
					}
				}
			}
		}
		
		// The before-race message also depends on how often the profile has raced this track; the
		// after-race message depends only on the descriptor.
		prepareBeforeRaceMessage(descriptor, division, track);
		prepareAfterRaceMessage(descriptor, division, track);
		
		// The hint flags are cleared for every race and set only from the descriptor;
		// startCountdown reads them.
		showArrowKeys = false;
		showSpaceKey = false;
		if (descriptor != null) {
			String keys = descriptor.getTrackProperty(division, track, "showArrowKeys", "false");
			if (keys != null) {
				showArrowKeys = Boolean.parseBoolean(keys);
			}
			String keys2 = descriptor.getTrackProperty(division, track, "showSpaceKey", "false");
			if (keys2 != null) {
				showSpaceKey = Boolean.parseBoolean(keys2);
			}
		}
		
		if (challengesAchievedGameObject != null) {
			challengesAchievedGameObject.reset();
		}
		
		{
			//Save the properties used to create this restart
			if (this.properties == null) {
				this.properties = new Properties();
			}
			// Every key held directly by the new properties is merged into the stored ones. Keys
			// found only in the stored set survive, which is what lets later races omit them.
			for (Iterator iterator = properties.keySet().iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				this.properties.setProperty(key, properties.getProperty(key));
			}
		}
		
		//Re-add the debug node to the debug pass
		if (debugNode != null) {
			// Removing before adding keeps debugNode in the pass exactly once.
			debugPass.remove(debugNode);
			debugPass.add(debugNode);
			debugNode.updateRenderState();
		}
		
		// Geometric and render states are refreshed after the scene changes above so that the new
		// setup is consistent before the first update.
		rootNode.updateGeometricState(0, true);
		rootNode.updateRenderState();

		// Fires SetProgress on the global manager with progress 1.0 once the race is built.
		getGlobalEventManager().fireEvent("SetProgress", new String[][]{{"progress"},{"1.0"}});
		
		// raceTime starts again at zero; FinishedCountdown resets it once more when a countdown
		// ends.
		raceTime = 0f;

		// Pending remove requests on both event managers are handled now that the old game objects
		// have been removed.
		getGlobalEventManager().handleRemoveRequests();
		getEventManager().handleRemoveRequests();
		
		if (callOnRestartCompleted != null) {
			try {
				callOnRestartCompleted.call();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * @param descriptor
	 * @param division
	 * @param track
	 */
	private void prepareAfterRaceMessage(final DivisionDescriptor descriptor,
			final int division, final int track) {
		// winmessage is "image:text" or just "text", and an empty image part is skipped, so ":hi"
		// gives text only. Java's split drops trailing empty tokens, so "pic:" gives text "pic"
		// and no image, and any third token is ignored.
		afterRaceImage = null;
		afterRaceText = null;
		
		if (descriptor != null) {
			String winMessages = descriptor.getTrackProperty(division, track, "winmessage", null);
			if (winMessages != null) {
				String[] tokens = winMessages.split(":");
				String image = null;
				String text = null;
				if (tokens.length >= 2) {
					image = tokens[0];
					text = tokens[1];
				} else {
					text = tokens[0];
				}
				if (image != null && image.length() > 0) {
					this.afterRaceImage = new Image("AfterRaceImage", image, 1f);
				}
				if (text != null && text.length() > 0) {
					this.afterRaceText = text;
				}
			}
		}
	}

	/**
	 * @param descriptor
	 * @param division
	 * @param track
	 */
	public void prepareBeforeRaceMessage(final DivisionDescriptor descriptor,
			final int division, final int track) {
		beforeRaceImage = null;
		beforeRaceText = null;
		
		// Looks up message(n+1), where n is the number of races the current profile has run on
		// this track: message1 on the first attempt, message2 on the second, and so on. Nothing is
		// set once the track is accomplished. This lookup runs even when descriptor is null, so
		// division and track must be valid indices.
		ProgressData.Division.Track trackObj = Profile.getCurrentProfile(settings).getData().getProgressData().getDivisions()[division].getTracks()[track];
		if (descriptor != null && !trackObj.isAccomplished()) {
			int nRaces = trackObj.getNumberOfRaces();
			String messages = descriptor.getTrackProperty(division, track, "message" + (nRaces+1), null);
			if (messages != null) {
				String[] tokens = messages.split(":");
				String image = null;
				String text = null;
				if (tokens.length >= 2) {
					image = tokens[0];
					text = tokens[1];
				} else {
					text = tokens[0];
				}
				if (image != null && image.length() > 0) {
					this.beforeRaceImage = new Image("BeforeRaceImage", image, 1f);
				}
				if (text != null && text.length() > 0) {
					this.beforeRaceText = text;
				}
			}
		}
	}
 
	/**
	 * (Re)creates the finishline object with a single lap
	 */
	public void constructFinishline() {
		// Null properties make the overload below use a single lap.
		this.constructFinishline(null);
	}
	
	/**
	 * (Re)creates the finishline object
	 * @param properties 
	 */
	public void constructFinishline(Properties properties) {
		// The old finish line is detached and removed before a new one is placed at the track's
		// finish position.
		if (this.finishlineGameObject != null) {
			this.rootNode.detachChild(this.finishlineGameObject.getNode());
			this.removeGameObject(this.finishlineGameObject);
		}
		
		this.finishlineGameObject = new FinishlineGameObject();
		this.addGameObject(this.finishlineGameObject);
		finishlineGameObject.init(this.getTrack().getFinishPosition(), "finishline");
		// Every bike is checked against the line by nine rider body parts, each paired with half
		// its rest length.
		for (int i = 0; i < bikes.size(); i++) {
			finishlineGameObject.addObjectToCheckAgainstLine(
					bikes.get(i),
					new TransformationProvider[] {
							 bikes.get(i).getBikeParticleSystem().getRider().getLeftCalf(),
							 bikes.get(i).getBikeParticleSystem().getRider().getRightCalf(),
							 bikes.get(i).getBikeParticleSystem().getRider().getLeftThigh(),
							 bikes.get(i).getBikeParticleSystem().getRider().getRightThigh(),
							 bikes.get(i).getBikeParticleSystem().getRider().getTorso(),
							 bikes.get(i).getBikeParticleSystem().getRider().getLeftUpperArm(),
							 bikes.get(i).getBikeParticleSystem().getRider().getRightUpperArm(),
							 bikes.get(i).getBikeParticleSystem().getRider().getLeftLowerArm(),
							 bikes.get(i).getBikeParticleSystem().getRider().getRightLowerArm()
					},
					new float[] {
							(float) (bikes.get(i).getBikeParticleSystem().getRider().getLeftCalf().getRestLength() * 0.5),
							(float) (bikes.get(i).getBikeParticleSystem().getRider().getRightCalf().getRestLength() * 0.5),
							(float) (bikes.get(i).getBikeParticleSystem().getRider().getLeftThigh().getRestLength() * 0.5),
							(float) (bikes.get(i).getBikeParticleSystem().getRider().getRightThigh().getRestLength() * 0.5),
							(float) (bikes.get(i).getBikeParticleSystem().getRider().getTorso().getRestLength() * 0.5),
							(float) (bikes.get(i).getBikeParticleSystem().getRider().getLeftUpperArm().getRestLength() * 0.5),
							(float) (bikes.get(i).getBikeParticleSystem().getRider().getRightUpperArm().getRestLength() * 0.5),
							(float) (bikes.get(i).getBikeParticleSystem().getRider().getLeftLowerArm().getRestLength() * 0.5),
							(float) (bikes.get(i).getBikeParticleSystem().getRider().getRightLowerArm().getRestLength() * 0.5)
					});
		}
		rootNode.attachChild(finishlineGameObject.getNode());

		// Lap and halftime lines from earlier calls are detached and removed as game objects.
		for (LaplineGameObject lineObject : lapLines) {
			this.rootNode.detachChild(lineObject.getNode());
			this.removeGameObject(lineObject);
		}
		
		// numberOfLaps defaults to 1, both here and when properties are null.
		int nLaps = 1;
		if (properties != null) {
			nLaps = Integer.parseInt(properties.getProperty("numberOfLaps", "1"));
		}
		
		float lapLength = this.getTrack().getLapLinePosition(1, nLaps);
		// Lap and halftime lines exist only when there is a player bike, and only the player is
		// checked against them. Lap lines are made for i from 1 to nLaps−1; for example, 3 laps
		// give LapLine1 and LapLine2.
		if (nLaps > 0 && player != null) {
			for (int i = 0; i < nLaps; i++) {
				
				if (nLaps > 1 && i >= 1) {
					LaplineGameObject laplineObject = new LaplineGameObject("LapLine" + i);
					this.addGameObject(laplineObject);
					laplineObject.init(this.getTrack().getLapLinePosition(i, nLaps), "finishline");
					laplineObject.addObjectToCheckAgainstLine(
							player,
							new TransformationProvider[] {
									 player.getBikeParticleSystem().getRider().getLeftCalf(),
									 player.getBikeParticleSystem().getRider().getRightCalf(),
									 player.getBikeParticleSystem().getRider().getLeftThigh(),
									 player.getBikeParticleSystem().getRider().getRightThigh(),
									 player.getBikeParticleSystem().getRider().getTorso(),
									 player.getBikeParticleSystem().getRider().getLeftUpperArm(),
									 player.getBikeParticleSystem().getRider().getRightUpperArm(),
									 player.getBikeParticleSystem().getRider().getLeftLowerArm(),
									 player.getBikeParticleSystem().getRider().getRightLowerArm()
							},
							new float[] {
									(float) (player.getBikeParticleSystem().getRider().getLeftCalf().getRestLength() * 0.5),
									(float) (player.getBikeParticleSystem().getRider().getRightCalf().getRestLength() * 0.5),
									(float) (player.getBikeParticleSystem().getRider().getLeftThigh().getRestLength() * 0.5),
									(float) (player.getBikeParticleSystem().getRider().getRightThigh().getRestLength() * 0.5),
									(float) (player.getBikeParticleSystem().getRider().getTorso().getRestLength() * 0.5),
									(float) (player.getBikeParticleSystem().getRider().getLeftUpperArm().getRestLength() * 0.5),
									(float) (player.getBikeParticleSystem().getRider().getRightUpperArm().getRestLength() * 0.5),
									(float) (player.getBikeParticleSystem().getRider().getLeftLowerArm().getRestLength() * 0.5),
									(float) (player.getBikeParticleSystem().getRider().getRightLowerArm().getRestLength() * 0.5)
							});
					rootNode.attachChild(laplineObject.getNode());
					lapLines.add(laplineObject);
				}

				if (lapLength > 800) {
					HalftimeLineGameObject halftimeLineObject = new HalftimeLineGameObject("HalftimeLine" + i);
					this.addGameObject(halftimeLineObject);
					// Placed at the lap's start position plus half the lap length minus 100; for
					// example, a start of 0 and a lap length of 1000 give 400. The player's two
					// wheels, with their radii, are checked against it.
					halftimeLineObject.init(this.getTrack().getLapLinePosition(i, nLaps) + (lapLength / 2) - 100f, null);
					halftimeLineObject.addObjectToCheckAgainstLine(
							player, 
							new TransformationProvider[] {
									player.getBikeParticleSystem().getFrontWheel(),
									player.getBikeParticleSystem().getRearWheel()
							}, 
							new float[] {
									(float) player.getBikeParticleSystem().getFrontWheel().getRadius(),
									(float) player.getBikeParticleSystem().getRearWheel().getRadius()
							});
					rootNode.attachChild(halftimeLineObject.getNode());
					lapLines.add(halftimeLineObject);
				}
			}
		}
		
		// The lap displayer is rebuilt for the current player and lap count and starts paused
		// under the HUD.
		if (lapDisplayer != null) {
			removeGameObject(lapDisplayer);
		}
		if (player != null) {
			lapDisplayer = new LapDisplayerGameObject("LapDisplayer", fonten, player, nLaps);
			addGameObject(lapDisplayer);
			lapDisplayer.setPaused(true);
			hudNode.attachChild(lapDisplayer.getNode());
		}

		if (leadDisplayer != null) {
			removeGameObject(leadDisplayer);
		}
		// The lead displayer compares the player with the first other bike in list order; if there
		// is no other bike, none is created.
		if (player != null) {
			BikeGameObject otherBike = null;
			for (int i = 0; i < bikes.size(); i++) {
				if (bikes.get(i) != player) {
					otherBike = bikes.get(i);
					break;
				}
			}
			if (otherBike != null) {
				leadDisplayer = new LeadDisplayerGameObject("LeadDisplayer", fonten, player, otherBike);
				addGameObject(leadDisplayer);
				leadDisplayer.setPaused(false);
				hudNode.attachChild(leadDisplayer.getNode());
			}
		}		
	}

	/**
	 * Lines created by constructFinishline, kept so the next call can detach and remove them.
	 */
	private ArrayList<LaplineGameObject> lapLines = new ArrayList<LaplineGameObject>();
	
	/**
	 * (Re)creates the startline object
	 * @param active if true the startline is placed, otherwise it's removed
	 */
	public void setStartlineEnabled(boolean active) {
		// Any existing countdown object is removed first. A new one is created only when active,
		// placed at 20, and checks each bike by its front and rear wheels.
		if (this.startlineGameObject != null) {
			this.rootNode.detachChild(this.startlineGameObject.getNode());
			this.removeGameObject(this.startlineGameObject);
		}
		
		if (active) {
			this.startlineGameObject = new CountdownGameObject();
			this.addGameObject(startlineGameObject);
			startlineGameObject.init(20f);
			for (int i = 0; i < bikes.size(); i++) {
				startlineGameObject.addObjectToCheckAgainstLine(
						bikes.get(i),
						new TransformationProvider[] {
								bikes.get(i).getBikeParticleSystem().getFrontWheel(),
								bikes.get(i).getBikeParticleSystem().getRearWheel()
						},
						new float[] {
								(float) bikes.get(i).getBikeParticleSystem().getFrontWheel().getRadius(),
								(float) bikes.get(i).getBikeParticleSystem().getRearWheel().getRadius()
						});
			}
			rootNode.attachChild(startlineGameObject.getNode());
		}
	}
		
	/**
	 * Resets the start position, controls, special abilities and replay components of the bikes in this state.
	 */
	public void resetBikePositions() {
		// Each bike's particle system is reset with the offset (0, 0.5, 0), and its brake, special
		// ability and replay component are reset. Clearing the finish list lets the next
		// PassedFinishline events count again.
		for (int i = 0; i < bikes.size(); i++) {
			Vector3d resetPosition = 
				new Vector3d(0.0,0.5, 0.0);
			bikes.get(i).getBikeParticleSystem().reset(resetPosition);
			bikes.get(i).getControl().setBrakeAlways(false);
			if (bikes.get(i).getControl().getSpecialAbilityComponent() != null) {
				bikes.get(i).getControl().getSpecialAbilityComponent().reset();
			}
			bikes.get(i).resetReplayComponent();
		}
		bikesPastFinishline.clear();
	}

	/**
	 * Starts the countdown to the startline
	 */
	public void startCountdown() {
		// Resets results, achieved challenges and the finish line for a fresh attempt, shows the
		// challenge list and hides any key hints.
		if (startlineGameObject != null) {
			startlineGameObject.startCountdown();
		}

		if (this.getRaceResults() != null) {
			this.getRaceResults().reset();
		}
		
		if (challengesAchievedGameObject != null) {
			challengesAchievedGameObject.reset();
		}
		
		if (this.finishlineGameObject != null) {
			this.finishlineGameObject.reset();
		}
	
		this.showChallenges();
		
		this.bikesPastFinishline.clear();
		
		hideArrowKeys();
		hideSpaceBar();
		
		// The hints need a player and results, because the division and track indices come from
		// the results.
		if (player == null || results == null) {
			return;
		}
		
		int divisionIndex = results.getDivisionIndex();
		int trackIndex = results.getTrackIndex();
		
		// The arrow-key hint appears only on a track that is not accomplished, for a keyboard
		// player whose keyboard is not configured.
		if (this.showArrowKeys) {
			ProfileData profileData = Profile.getCurrentProfile(this.getSettings()).getData();
			InputData inputData = profileData.getInputData();
			if (!profileData.getProgressData().getDivisions()[divisionIndex].getTracks()[trackIndex].isAccomplished()) {
				if (inputData.getDevice() == InputData.Device.Keyboard && !inputData.getKeyboardData().isConfigured()) {
					showArrowKeys();
				}
			}
		}

		if (this.showSpaceKey) {
			ProfileData profileData = Profile.getCurrentProfile(this.getSettings()).getData();
			InputData inputData = profileData.getInputData();
			if (!profileData.getProgressData().getDivisions()[divisionIndex].getTracks()[trackIndex].isAccomplished()) {
				// && binds tighter than ||, so this reads as (keyboard with space as special key)
				// or (mouse with space as special key).
				if (inputData.getDevice() == InputData.Device.Keyboard && inputData.getKeyboardData().getSpecial() == KeyInput.KEY_SPACE
						|| inputData.getDevice() == InputData.Device.Mouse && inputData.getMouseData().getSpecialKey() == KeyInput.KEY_SPACE) {
					showSpaceBar();
				}
			}
		}
	}

	//This is called when no more races are wanted
	public void raceQuitted() {
		if (rewardDisplayer != null) {
			rewardDisplayer.reset();
		}
	}
	
	/**
	 * Starts the recording of AI data
	 */
	public void startAIRecording() {
		if (aiRecordComponent == null) {
			return;
		}
		// The file name embeds the current time in milliseconds, so each recording gets its own
		// name.
		aiRecordComponent.startRecording("AIrecording" + new Date().getTime() + ".gz", false);
	}
	
	/**
	 * Tells the AI recorder component that the recording should start 
	 * once the race is actively being run.
	 */
	public void startAIRaceRecording() {
		if (aiRecordComponent == null) {
			return;
		}
		// Does nothing without a recorder, which only exists when restart gave a human bike one.
		aiRecordComponent.countdownFinished();
	}
	
	/**
	 * Stops recording AI data
	 */
	public void stopAIRecording() {
		if (aiRecordComponent == null) {
			return;
		}
		// The recorder receives the current RaceResults, which are null before the first restart.
		aiRecordComponent.raceFinished(getRaceResults());
	}
	
	/**
	 * Starts the collecting of stats of the player's bike.
	 */
	public void startCollectingStats() {
		if (player != null && player.getStatComponent() != null) {
			// Stats are collected against the reward data of the player's profile.
			player.getStatComponent().startCollectingStats(getPlayer().getProfile().getData().getRewardData());
		}
	}
	
	/**
	 * Stops the collecting of stats of the player's bike.
	 */
	public void stopCollectingStats() {
		if (player != null && player.getStatComponent() != null) {
			player.getStatComponent().stopCollectingStats();
		}
	}

	/**
	 * Starts the monitoring of the player's challenges
	 */
	public void startMonitoringChallenges() {
		if (player == null || player.getChallengeMonitorComponent() == null) {
			return;
		}
		
		player.getChallengeMonitorComponent().startMonitoring();
		
		if (this.challengesAchievedGameObject != null) {
			challengesAchievedGameObject.reset();
		}
		
		if (displayChallengesGameObject != null) {
			displayChallengesGameObject.reset();
		}
		
		//Fire finishing event when all challenges for the track have been accomplished
		this.trackGameObject.getTrack().setAllChallengesAchievedListener(new Runnable() {
			public void run() {
				if (getEventManager() != null) {
					getEventManager().fireEvent("AllChallengesAchieved");
					getEventManager().fireEvent("PassedFinishline", new String[][]{{"gameObject"},{player.getName()}});
				}
			}
		});
	}
	
	/**
	 * Stops the monitoring of the player's challenges
	 */
	public void stopMonitoringChallenges() {
		if (player == null || player.getChallengeMonitorComponent() == null) {
			return;
		}
		
		player.getChallengeMonitorComponent().stopMonitoring();
	}
	
	
	/**
	 * Shows the challenges of the current track.
	 */
	public void showChallenges() {
		if (this.trackGameObject != null && this.trackGameObject.getTrack() != null) {
			// displayChallengesGameObject is created in the constructor, so it is non-null here.
			displayChallengesGameObject.show(this.trackGameObject.getTrack().getChallengeIterator());
		}
	}
	
	/**
	 * Starts the replaying of AI data
	 */
	public void startReplayComponent() {
		// Non-replay components are stopped first, then every bike's component is started with the
		// countdown's time adder. This needs startlineGameObject to have been created by
		// setStartlineEnabled at least once.
		stopReplayComponent();
		float addedTime = startlineGameObject.getReplayAITimeAdder();
		for (int i = 0; i < bikes.size(); i++) {
			bikes.get(i).startReplayComponent(addedTime);
		}
	}
	
	/**
	 * Stops the replay components of all bikes that are not replays
	 */
	public void stopReplayComponent() {
		for (int i = 0; i < bikes.size(); i++) {
			if (bikes.get(i).isReplay() == false) {
				bikes.get(i).stopReplayComponent();
			}
		}
	}
	
	/**
	 * Saves the current replay in the given file in SystemFolder.getReplayFolder()
	 * @param name the name to save the replay as
	 * @throws IOException on IO errors
	 */
	public void saveReplay(String name) throws IOException {
		// Nothing is written when no recorder exists; the name is used as given inside the replay
		// folder.
		if (replayRecorder != null) {
			File file = new File(SystemFolder.getReplayFolder(null));
			File gzFile = new File(file, name);
			
			BinaryExporter.getInstance().save(replayRecorder, gzFile);
		}
	}
	
	/**
	 * Saves the current replay in the given file in the given folder
	 * @param folder the folder to store the replay in
	 * @param name the name to save the replay as
	 */
	public void saveReplay(String folder, String name) {
		// Unlike the one-argument version, IO errors are logged here rather than thrown.
		if (replayRecorder != null) {
			File file = new File(folder);
			File gzFile = new File(file, name);
			
			try {
				BinaryExporter.getInstance().save(replayRecorder, gzFile);
			} catch (IOException e) {
				logger.severe("Could not save replay \"" + name + "\" in \"" + folder + "\" due to " + e);
			}
		}
	}

	/**
	 * Changes the special ability of all bikes
	 * @param specialAbility the special ability to set.
	 */
	public void changeSpecialAbility(String specialAbility) {
		// The tracked effect is removed, then every bike gets the new ability and each new effect
		// is registered. An IOException from any bike is rethrown as MsmGameStateException,
		// leaving the later bikes unchanged.
		if (this.specialAbilityFX != null) {
			this.specialAbilityFX.detachFromParent();
			this.removeGameObject(this.specialAbilityFX);
		}
		for (int i = 0; i < bikes.size(); i++) {
			try {
				bikes.get(i).changeSpecialAbility(specialAbility);
			} catch (IOException e) {
				throw new MsmGameStateException(e);
			}
			this.specialAbilityFX = bikes.get(i).getSpecialAbilityFX();
			if (this.specialAbilityFX != null) {
				this.specialAbilityFX.attachToNode(this.bikeFXNode);
				this.addGameObject(this.specialAbilityFX);
			}
		}
	}

	
	/**
	 * Changes the turbo mode 
	 * @param turbo the turbo mode to set.
	 */
	public void changeTurbo(boolean turbo) {
		for (int i = 0; i < bikes.size(); i++) {
			bikes.get(i).setTurbo(turbo);
		}
	}

	/**
	 * Enables/disables the controls for all bikes in this state's game loop
	 * @param enabled true to enable the bike control of all bikes, otherwise false.
	 * @param guiControlsEnabled true to enable the bike controls and release the rear wheel brake
	 */
	public void setControlEnabled(boolean enabled, boolean guiControlsEnabled) {
		for (int i = 0; i < bikes.size(); i++) {
			setControlEnabled(i, enabled, guiControlsEnabled);
		}
	}

	/**
	 * Enables/disables the controls for the given bike in this state's game loop
	 * @param bike the bike
	 * @param enabled true to enable the bike control, otherwise false.
	 * @param guiControlsEnabled true to enable the bike controls and release the rear wheel brake
	 */
	public void setControlEnabled(BikeGameObject bike, boolean enabled, boolean guiControlsEnabled) {
		// enabled=false pauses the bike's control component. Enabling GUI controls also sets the
		// rear wheel brake amount to 0.
		bike.getControl().setPaused(!enabled);
		bike.getControl().setBikeControlsEnabled(guiControlsEnabled);
		
		if (guiControlsEnabled) {
			bike.getBikeParticleSystem().getRearWheel().setBrakeAmount(0);
		}
	}
	
	
	/**
	 * Enables/disables the given bike's reading of controls
	 * @param bikeIndex the index of the bike
	 * @param enabled true to enable the bike control, otherwise false.
	 * @param guiControlsEnabled true to enable the bike controls and release the rear wheel brake
	 */
	public void setControlEnabled(int bikeIndex, boolean enabled, boolean guiControlsEnabled) {
		// bikeIndex indexes bikes, which may be shorter than numberOfBikes when replay bikes were
		// skipped.
		BikeGameObject bike = bikes.get(bikeIndex); 
		setControlEnabled(bike, enabled, guiControlsEnabled);
	}
	
	/**
	 * Enables/disables the neural net AI of all non-player, non-replay bikes in this state's game loop
	 * @param enabled true to enable the AI, otherwise false.
	 */
	public void setNNEnabled(boolean enabled) {
		for (int i = 0; i < bikes.size(); i++) {
			BikeGameObject bike = bikes.get(i);
			
			// Player and replay bikes are left alone, and only controls that are
			// NNBikeControlComponent instances are affected.
			if (bike.isPlayer() || bike.isReplay()) {
				continue;
			} else if (bike.getControl() instanceof NNBikeControlComponent) {
				((NNBikeControlComponent)bike.getControl()).setStoppedAI(!enabled);
			}
		}
	}
	
	/**
	 * @return the connected RaceResults
	 */
	public RaceResults getRaceResults() {
		return this.results;
	}

	/**
	 * @return true if all tracks of a participating profile have been accomplished after adding the race results
	 */
	public boolean constructRaceResults() {
		boolean allTracksAccomplished = false;
		
		// Walks the results in finish order. For each bike with a profile it builds a RaceData
		// record, flags a personal best, updates track and division progress, adds the record and
		// collects rewards. The place is the 1-based position in this order.
		RaceResults results = getRaceResults();
		logger.info(results.toString());
		BikeResult[] bikeResults = results.getInOrderOfFinish();
		for (int i = 0; i < bikeResults.length; i++) {
			BikeResult result = bikeResults[i];
			Profile profile = result.getProfile();
			if (profile == null) {
				continue;
			}
			ProfileData profileData = profile.getData();
			
			RaceData data = new RaceData();
			data.setDivisionIndex(results.getDivisionIndex());
			data.setTrackIndex(results.getTrackIndex());
			data.setNumberOfCrashes(result.getNumberOfCrashes());
			data.setFinishingPlace(i+1);
			boolean challengesAchieved = results.isChallengesAchieved();
			// A race counts as finished only when the bike crossed the line and the race's
			// challenges were achieved.
			data.setFinishedRace(result.hasFinishedRace() && challengesAchieved);
			if (result.hasFinishedRace()) {
				data.setPassedFinishlineAtTime(result.getPassedFinishlineAtTime());
			}
			data.setPassedStartlineAtTime(result.getPassedStartlineAtTime());
			
			if (replayRecorder != null) {
				try {
					// The same recorder is saved into the RaceData of every participant that has a
					// profile; a failure is logged and the loop continues.
					data.saveReplay(replayRecorder);
				} catch (IOException e) {
					logger.severe("Could not save replay due to: " + e);
				}
			}
			
			//Sets personal best if the time is lower than the old time
			if (result.hasFinishedRace() && challengesAchieved) {
				RaceData bestRace = profileData.getBestRace(results.getDivisionIndex(), results.getTrackIndex());
				// A personal best needs an existing best to beat. For example, 62.5 against a best
				// of 65.0 gives a shaved time of -(62.5 − 65.0) = 2.5.
				if (bestRace != null && result.getPassedFinishlineAtTime() < bestRace.getPassedFinishlineAtTime()) {
					result.setPersonalBest(true);
					result.setShavedTime(-(result.getPassedFinishlineAtTime() - bestRace.getPassedFinishlineAtTime()));
				}
			}
				
			if (result.hasFinishedRace()) {
				ProgressData.Division[] divisions = profileData.getProgressData().getDivisions();
				ProgressData.Division division = divisions[results.getDivisionIndex()];
				ProgressData.Division.Track[] tracks = division.getTracks();
				ProgressData.Division.Track track = tracks[results.getTrackIndex()];
				int finishingPlace = data.getFinishingPlace();
				int divisionIndex = data.getDivisionIndex();
				int nextTrackIndex = data.getTrackIndex()+1;
				int nextDivisionIndex = divisionIndex+1;
				
				displayAfterRaceText = false;
				// Only a first place with challenges achieved on a track not yet accomplished
				// marks it accomplished and sets displayAfterRaceText.
				if (finishingPlace == 1 && challengesAchieved && !track.isAccomplished()) {
					displayAfterRaceText = true;
					track.setAccomplished(true);
					fireProgressEvent("Accomplished", "track", results.getTrackIndex());
				}
				
				// Any finish, not only a win, unlocks the next track in the same division.
				if (nextTrackIndex < tracks.length) {
					ProgressData.Division.Track nextTrack = tracks[nextTrackIndex];
					if (!nextTrack.isUnlocked()) {
						nextTrack.setUnlocked(true);
						fireProgressEvent("Unlocked", "track", nextTrackIndex);
					}
				}
				
				// When every track of the division is accomplished, the division is marked and the
				// next division plus its first track are unlocked. Each change fires an
				// Accomplished or Unlocked event on the global manager.
				boolean divisionAccomplished = true;
				for (ProgressData.Division.Track track2 : tracks) {
					if (!track2.isAccomplished()) {
						divisionAccomplished = false;
						break;
					}
				}
				if (divisionAccomplished) {
					//All tracks in this division have been accomplished.
					if (!division.isAccomplished()) {
						division.setAccomplished(true);
						fireProgressEvent("Accomplished", "division", divisionIndex);
					}
					if (nextDivisionIndex < divisions.length) {
						ProgressData.Division nextDivision = divisions[nextDivisionIndex];
						if (!nextDivision.isUnlocked()) {
							nextDivision.setUnlocked(true);
							nextDivision.getTracks()[0].setUnlocked(true);
							fireProgressEvent("Unlocked", "division", nextDivisionIndex);
						}
					}
				}
			}
			
			profileData.addRaceData(data);

			//Collect the rewards
			ArrayList rewards = new ArrayList();
			// Rewards are taken from the bike's stat component and saved into the profile's reward
			// data, so every bike with a profile needs a stat component.
			result.setCollectedRewards(result.getBike().getStatComponent().saveToProfile(result.getProfile().getData().getRewardData(), rewards), rewards);
		
			// The return value becomes true if any profile has every track of every division
			// accomplished after this race.
			boolean allTracksAccomplished2 = true;
			ProgressData.Division[] divisions = profileData.getProgressData().getDivisions();
			outer:
				for (ProgressData.Division division : divisions) {
					ProgressData.Division.Track[] tracks = division.getTracks(); 
					for (ProgressData.Division.Track track : tracks) {
						if (!track.isAccomplished()) {
							allTracksAccomplished2 = false;
							break outer;
						}
					}
				}
			if (allTracksAccomplished2) {
				allTracksAccomplished = true;
			}
		}
		
		return allTracksAccomplished;
	}
	
	/**
	 * Saves the profile of each participant that has one.
	 * @see #constructRaceResults()
	 */
	public void saveRaceResults() {
		// constructRaceResults does not call save on profiles; this does, for each participant
		// with a profile.
		BikeResult[] bikeResults = getRaceResults().getInOrderOfFinish();
		for (int i = 0; i < bikeResults.length; i++) {
			BikeResult result = bikeResults[i];
			Profile profile = result.getProfile();
			if (profile == null) {
				continue;
			}
			profile.save();
		}
	}
	
	private void fireProgressEvent(String action, String elementType, int index) {
		// The first array holds the argument names and the second their values; for example,
		// Unlocked with elementType=track and index=3.
		getGlobalEventManager().fireEvent(action, new String[][]{{"elementType","index"},{elementType,""+index}});
	}
	
	/**
	 * Prepares the scene and sets the correct lighting properties
	 * @param properties
	 * @return true if the preparation was successful
	 */
	protected boolean prepareNewGame(Properties properties) {
		// Builds the per-game scene once: a shadow node under root, bike and effects nodes in the
		// skin pass, and a white directional light with black global ambient on the root node.
		rootNode.setCullMode(SceneElement.CULL_NEVER);
		
		displayMode = new DisplayMode(DisplaySystem.getDisplaySystem());
		
		DisplaySystem display = DisplaySystem.getDisplaySystem();		
		
		simpleShadowNode = new Node("simpleShadowNode");
		rootNode.attachChild(simpleShadowNode);
		
		bikeNode = new Node();
		effectsNode = new Node();
		// debugNode stays null, so restart's debug steps are skipped.
		debugNode = null;
		
		//Add the bikes to the skin pass
		skinPass.add(bikeNode);
		skinPass.add(effectsNode);

		//Add a light source
		DirectionalLight light = new DirectionalLight();
		light.setEnabled(true);
		light.setDiffuse(new ColorRGBA(1.0f, 1.0f, 1.0f, 1.0f));
		light.setAmbient(new ColorRGBA(1.0f, 1.0f, 1.0f, 1.0f));
		light.setDirection(new Vector3f(.7f, -.4f, .4f).normalizeLocal());
		light.setShadowCaster(true);
		LightState lightState = display.getRenderer().createLightState();
		lightState.attach(light);
		lightState.setGlobalAmbient(new ColorRGBA(0.0f, 0.0f, 0.0f, 1.0f));
		lightState.setEnabled(true);
		rootNode.setRenderState(lightState);
		System.gc();
		rootNode.updateRenderState();
		
		return true;
	}
	
	private boolean waitForStabilizedFrameRate = false;
	
	/** {@inheritDoc} */
	protected void stateUpdate(float tpf) {
		// While waiting for a stable frame rate, the whole update is skipped, raceTime included;
		// the wait flag clears on the first stable frame.
		if (isWaitForStabilizedFrameRate() && !frameRateManager.isStable()) {
			return;
		}
		
		this.waitForStabilizedFrameRate = false;
		
		// raceTime below previousRaceTime means it was reset, so the ten-second bookkeeping starts
		// over.
		if (previousRaceTime > raceTime) {
			previousRaceTime = 0;
		}
		raceTime += tpf;
		
		//Add the played time to the settings every ten seconds
		if (raceTime > previousRaceTime + 10) {
			previousRaceTime = raceTime;
			
			float time = Float.parseFloat(this.getSettings().get("time", "0"));
			time += 10f;
			this.getSettings().set("time", "" + time);
		}
		
		// Fires throughout any second whose whole part is 10, 20, 30 and so on while the arrow
		// keys show; wiggleArrowKeys itself skips calls while a scale animation is running.
		if (this.arrowKeysShowing && raceTime > 5f && ((int)raceTime) % 10 == 0) {
			wiggleArrowKeys();
		}
		
		super.stateUpdate(tpf);
		this.input.update(tpf);
		this.camNode.updateWorldData(tpf);
		
		if (displayCameraLocation) {
			System.out.println("Ear: " + soundSystem.getListenerData().position + " cam: " + this.camNode.getLocalTranslation());
		}
		if (player != null) {
		}
	}
	
	/**
	 * raceTime at the last ten-second update of the stored play time.
	 */
	float previousRaceTime = 0f;
	
	/** {@inheritDoc} */
	protected void stateRender(float tpf) {
		super.stateRender(tpf);
	}
	
	/** {@inheritDoc} */
	protected void onActivate() throws IOException {
		// The display mode is checked again before activation, as it is when unpausing.
		checkDisplayModeChanged();
		
		super.onActivate();
	}
	
	/** {@inheritDoc} */
	public void setPaused(boolean paused) {
		if (this.isPaused() && !paused) {
			checkDisplayModeChanged();
		}
		
		super.setPaused(paused);
	}
	
	/**
	 * Reinitializes the camera and the parallax if the display mode has changed.
	 */
	private void checkDisplayModeChanged() {
		//Check if display mode has changed
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		DisplayMode newDisplayMode = new DisplayMode(display);
		// A null stored mode counts as a change. Camera and parallax are rebuilt only once a race
		// configuration exists, and the scene states are refreshed in every case.
		boolean modeChanged = this.displayMode == null || !newDisplayMode.equals(this.displayMode);
		
		if (modeChanged) {
			this.displayMode = newDisplayMode;
			
			if (properties != null) {
				initParallellCamera(cameraFollowsBike);
				initParallax(properties);
				if (this.parallax != null) {
					this.parallax.update(0.016f);
				}
			}
		}
		
		rootNode.updateGeometricState(0, true);
		rootNode.updateRenderState();
	}
	
	/** {@inheritDoc} */
	public void handleEvent(ReceivedEvent evt) {
		if (evt.is("PassedFinishline")) {
			boolean allPastFinishline = true;
			boolean allHumansPastFinishline = true;
			for (int i = 0; i < bikes.size(); i++) {
				
				// The contains check ignores repeated finish events for a bike already handled.
				// That bike is braked permanently, and its control keeps running with GUI controls
				// off.
				if (evt.getArgumentValue("gameObject").equals(bikes.get(i).getName()) && !bikesPastFinishline.contains(bikes.get(i))) {
					bikes.get(i).getBikeParticleSystem().getRearWheel().setPermaBreak(true);
					this.setControlEnabled(i, true, false);
					
					bikesPastFinishline.add(bikes.get(i));
					
					BikeResult bikeResult = results.getBikeResult(bikes.get(i).getName());
					if (bikeResult != null) {
						boolean timeSet = false;
						// A replay bike takes the finish time stored in its participant's result;
						// all other bikes take the current raceTime.
						if (bikes.get(i).isReplay()) {
							ReplayParticipant replayParticipant = bikes.get(i).getReplayParticipant();
							if (replayParticipant != null) {
								BikeResult argBikeResult = replayParticipant.getBikeResult();
								if (argBikeResult != null) {
									bikeResult.setPassedFinishlineAtTime(argBikeResult.getPassedFinishlineAtTime());
									timeSet = true;
								}
							}
						}
						if (!timeSet) {
							bikeResult.setPassedFinishlineAtTime(raceTime);
						}
					}
				}
				
				// allHumansPastFinishline stays true when no bike is a player.
				if (!bikesPastFinishline.contains(bikes.get(i))) {
					allPastFinishline = false;
					if (bikes.get(i).isPlayer()) {
						allHumansPastFinishline = false;
					}
				}
			}
			// The event is passed on to the global manager whichever bike it names.
			getGlobalEventManager().fireEvent(Event.createEvent(evt));
			
			if (allPastFinishline) {
				results.setEveryBikePastFinishline(true);
			}
			if (allHumansPastFinishline) {
				getGlobalEventManager().fireEvent("AllHumansPassedFinishline");
			}
		} else if(evt.is("PassedStartline")){
			
			// The named bike's start time is recorded; when it is the player, any key hints are
			// hidden.
			BikeResult bikeResult = results.getBikeResult(evt.getArgumentValue("gameObject"));
			if (bikeResult != null) {
				bikeResult.setPassedStartlineAtTime(raceTime);
				if (bikeResult.getBike().isPlayer()) {
					hideArrowKeys();
					hideSpaceBar();
				}
			}
			
			getGlobalEventManager().fireEvent(Event.createEvent(evt));
		} else if(evt.is("FinishedCountdown")){
			// raceTime restarts when the countdown ends, so start and finish times are measured
			// from that point.
			raceTime = 0f;
			getGlobalEventManager().fireEvent(Event.createEvent(evt));
		} else if ("DisplayModeChanged".equals(evt.getName()) || "DisplayChangeReverted".equals(evt.getName())) {
			// These two events arrive through the global manager registration in
			// setGlobalEventManager.
			checkDisplayModeChanged();
		} else if (evt.is("ResetAfterCrashRequested")) {
			String gameObjectName = evt.getArgumentValue("gameObject");
			if (gameObjectName != null) {
				GameObject go = hasGameObject(gameObjectName);
				if (go != null && go instanceof BikeGameObject) {
					BikeGameObject bike = (BikeGameObject) go;
					bike.getBikeParticleSystem().getRider().getCenterOfMass(tempVec);
					// The bike is placed at a reset spot found near the rider's centre of mass,
					// then moved 16 back along x. The crash is counted, and GUI controls stay off
					// for bikes already past the finish.
					tempVec = track.findGoodResetSpot(tempVec.x, 8, 2.5, tempVec);
					bike.getBikeParticleSystem().reset(tempVec.subtractLocal(16,0,0), true);
					
					BikeResult bikeResult = results.getBikeResult(bike.getName());
					if (bikeResult != null) {
						bikeResult.incNumberOfCrashes();
					}
					
					this.setControlEnabled(bike, true, !bikesPastFinishline.contains(bike));
				}
			}
		}
	}
	
	/**
	 * Scratch vector reused by crash resets.
	 */
	private Vector3d tempVec = new Vector3d();
	
	/** The input handler */
	protected InputHandler input;
	
	/** The sound system */
	protected TurboSoundSystem soundSystem;
	
	/** The node containing the bike models */
	private Node bikeNode;
	
	/** The node containing effects such as boost arrows, etc. */
	private Node effectsNode;

	/** The node containing the debug skins */
	private Node debugNode;
	
	/** The TrackGameObject */
	private TrackGameObject trackGameObject;
	
	/**
	 * Follows the followed bike's rider; it is attached to rootNode while a bike is followed and
	 * detached otherwise.
	 */
	private NodeFollowingTransformationProvider playerFollower;
	
	/**
	 * Rider the camera node follows, set when initParallellCamera receives a bike.
	 */
	private TransformationProvider cameraFollowProvider;
	
	private Event startEvent;
	
	/**
	 * Recorder of the last human bike created; the AI recording methods do nothing while it is
	 * null.
	 */
	private NeuralNetZipRecorderComponent aiRecordComponent;
	
	private LapDisplayerGameObject lapDisplayer;

	private Image beforeRaceImage;
	private String beforeRaceText;
	
	private Image afterRaceImage;
	private String afterRaceText;
	
	private FXGameObject specialAbilityFX;
	
	/**
	 * Replay of the current race being recorded, or the replay source during an instant replay.
	 */
	private ReplayMetaData replayRecorder;
	
	/** The node containing the special ability effects */
	private Node bikeFXNode = new Node("BikeFX");

	private LeadDisplayerGameObject leadDisplayer;

	private ChallengesAchievedGameObject challengesAchievedGameObject;

	private DisplayChallengesGameObject displayChallengesGameObject;
	
	/**
	 * {@inheritDoc}
	 * Unregisters this state as a listener to the local and global event managers.
	 */
	public void cleanup() {
		// Undoes the registrations made in the constructor and setGlobalEventManager before the
		// superclass cleans up.
		if (getEventManager() != null) {
			getEventManager().unregisterListener(this);
		}

		if (getGlobalEventManager() != null) {
			getGlobalEventManager().unregisterListener(this);
		}
		
		super.cleanup();
	}
	
	/**
	 * @return the InputHandler
	 */
	public InputHandler getInput() {
		return input;
	}
	
	/**
	 * Creates the camera, using a ProviderFollowingCameraNode as camera node.
	 */
	protected void initCamera() {
		// A perspective camera is created here; the first initParallellCamera call switches it to
		// a parallel projection. The camera node is attached to rootNode and stored as camNode,
		// which stateUpdate updates each frame.
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		cam = display.getRenderer().createCamera(display.getWidth(), display.getHeight());
		cam.setFrustumPerspective(45.0f, (float) display.getWidth()
				/ display.getHeight(), 1, 1000);
		cam.update();
		this.cameraNode = new ProviderFollowingCameraNode("CameraNode", cam);
		cameraNode.setLocalRotation(new Quaternion());
		cameraNode.setLocalTranslation(new Vector3f());
		cameraNode.setLocalScale(1.0f);
		cameraNode.updateWorldData(0);
		cameraNode.setProviderMinimum(new Vector3f(11f, -10000f, -10000f));
		this.camNode = cameraNode;
		display.getRenderer().setCamera(cam);
		rootNode.attachChild(camNode);
	}
	
	/**
	 * Snapshot of display settings. Its equals is an overload taking DisplayMode, used by
	 * checkDisplayModeChanged, and compares width, height, bit depth and frequency.
	 */
	private class DisplayMode {
		int width;
		
		int height;
		
		int bpp;
		
		int frequency;
		
		boolean fullscreen;
		
		/**
		 * @param width
		 * @param height
		 * @param bpp
		 * @param frequency
		 * @param fullscreen
		 */
		public DisplayMode(int width, int height, int bpp, int frequency,
				boolean fullscreen) {
			this.width = width;
			this.height = height;
			this.bpp = bpp;
			this.frequency = frequency;
			this.fullscreen = fullscreen;
		}

		/**
		 * @param displaySystem
		 */
		public DisplayMode(DisplaySystem displaySystem) {
			width = displaySystem.getWidth();
			height = displaySystem.getHeight();
			bpp = displaySystem.getBitDepth();
			frequency = displaySystem.getFrequency();
			fullscreen = displaySystem.isFullScreen();
		}

		/**
		 * @param settings
		 */
		public DisplayMode(GameSettings settings) {
			width = settings.getWidth();
			height = settings.getHeight();
			bpp = settings.getDepth();
			frequency = settings.getFrequency();
			fullscreen = settings.isFullscreen();
		}
		
		public boolean equals(DisplayMode dispMode) {
			return (dispMode != null &&
					width == dispMode.width &&
					height == dispMode.height &&
					bpp == dispMode.bpp &&
					frequency == dispMode.frequency);
		}
	}	
	
	public Track1D getTrack() {
		return track;
	}

	public ProviderFollowingCameraNode getCameraNode() {
		return cameraNode;
	}
	
	public ArrayList<BikeGameObject> getBikes(){
		// Returns the list itself, so callers see the list that restart clears and refills.
		return bikes;
	}
	
	public TransformationProvider getCameraFollowProvider(){
		return cameraFollowProvider;
	}
	
	/**
	 * Run at the end of each later restart.
	 */
	public void setCallOnRestartCompleted(Callable callOnRestartCompleted) {
		this.callOnRestartCompleted = callOnRestartCompleted;
	}

	/**
	 * {@inheritDoc}
	 * Registers this state as a listener to the global event manager.
	 */
	public void setGlobalEventManager(EventManager manager) {
		// Display-mode events come from the global manager, so they are registered whenever a
		// manager is set; cleanup unregisters from both managers.
		super.setGlobalEventManager(manager);

		if (getGlobalEventManager() != null) {
			getGlobalEventManager().registerListener("DisplayModeChanged", this);
			getGlobalEventManager().registerListener("DisplayChangeReverted", this);
		}
	}
	
	public TrackGameObject getTrackGameObject() {
		return trackGameObject;
	}
	
	public BikeGameObject getPlayer() {
		return player;
	}

	public Parallax getParallax() {
		return parallax;
	}
	
	public boolean isWaitForStabilizedFrameRate() {
		return waitForStabilizedFrameRate;
	}
	
	/**
	 * Turning the wait on also resets the frame rate manager's variable frame rate, and
	 * stateUpdate then skips updates until it reports stable.
	 */
	public void waitForStabilizedFrameRate(boolean waitForStabilizedFrameRate) {
		this.waitForStabilizedFrameRate = waitForStabilizedFrameRate;
		
		if (waitForStabilizedFrameRate) {
			frameRateManager.resetVariableFrameRate(false);
		}
	}
	
	/**
	 * Moves the effect to the player's rider translation, converted to float, and starts it; it
	 * needs a loaded effect and a player.
	 */
	public void startFireworks() {
		if (this.winEffect != null && this.player != null) {
			this.winEffect.getNode().setLocalTranslation(
					(float)this.player.getBikeParticleSystem().getRider().getLocalTranslation().x,
					(float)this.player.getBikeParticleSystem().getRider().getLocalTranslation().y,
					(float)this.player.getBikeParticleSystem().getRider().getLocalTranslation().z);
			this.winEffect.start();
		}
	}
	
	public void stopFireworks() {
		if (this.winEffect != null) {
			this.winEffect.stop();
		}
	}
	
	public FrameRateManager getFrameRateManager() {
		return this.frameRateManager;
	}

	public LapDisplayerGameObject getLapDisplayer() {
		return this.lapDisplayer;
	}

	public Node getHudNode() {
		return this.hudNode;
	}
	
	/**
	 * text to display after successful race.
	 * @return the text
	 */
	public String getAfterRaceText() {
		return afterRaceText;
	}
	
	public void setAfterRaceText(String afterRaceText) {
		this.afterRaceText = afterRaceText;
	}

	public Image getAfterRaceImage() {
		return afterRaceImage;
	}

	public void setAfterRaceImage(Image afterRaceImage) {
		this.afterRaceImage = afterRaceImage;
	}

	public Image getBeforeRaceImage() {
		return beforeRaceImage;
	}

	public String getBeforeRaceText() {
		return beforeRaceText;
	}
	
	/**
	 * @return the raceTime
	 */
	public float getRaceTime() {
		return raceTime;
	}
	
	/**
	 * @param raceTime the raceTime to set
	 */
	public void setRaceTime(float raceTime) {
		this.raceTime = raceTime;
	}

	/**
	 * Seconds of race time added up in stateUpdate; restart and FinishedCountdown set it to zero.
	 */
	private float raceTime;
	/**
	 * Set by constructRaceResults when a winning finish first accomplishes a track.
	 */
	private boolean displayAfterRaceText;
	
	/**
	 * @return the displayAfterRaceText
	 */
	public boolean isDisplayAfterRaceText() {
		return displayAfterRaceText;
	}
	
	//------------------ Arrow keys GUI quad ------------------
	private Quad arrowKeys = null;
	private SpatialFadeController arrowKeysFader = null;
	private SpatialScaleController arrowKeysScaler = null;
	private boolean arrowKeysShowing = false;
	private boolean showArrowKeys;

	/**
	 * Builds the textured quad and its fade and scale controllers on first use; if the texture
	 * fails, nothing is shown and the next call tries again. Each call sizes it to a quarter of
	 * the screen height and centres it horizontally; at 1024×768 that is a 192-pixel square at
	 * (512, 576). It then fades to 0.8 alpha and scales up from 0.
	 */
	public void showArrowKeys() {
		final int screenWidth = this.getSettings().getWidth();
		final int screenHeight = this.getSettings().getHeight();
		if (arrowKeys == null) {
			arrowKeys = new Quad("arrowKeys", 1, 1);
			try {
				Properties properties = new Properties();
				properties.setProperty("textureMinFilter", "5");
				properties.setProperty("textureMagFilter", "1");
				Texture texture = (Texture) ResourceManager.getInstance().load("texture", "arrow_keys", properties);
				TextureState ts = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
				ts.setTexture(texture);
				arrowKeys.setRenderState(ts);
				arrowKeysFader = new SpatialFadeController(arrowKeys);
				arrowKeysFader.initRenderStates();
				arrowKeysScaler = new SpatialScaleController(arrowKeys);
			} catch (IOException e) {
				arrowKeys = null;
			}
		}
		if (arrowKeys != null) {
			if (!hudNode.hasChild(arrowKeys)) {
				hudNode.attachChild(arrowKeys);
			}
			arrowKeys.resize(screenHeight / 4, screenHeight / 4);
			arrowKeys.setLocalTranslation(screenWidth / 2, screenHeight - screenHeight / 4, 0f);
			arrowKeysFader.clearFadeQueue();
			arrowKeysFader.setColor(1f, 1f, 1f, 0f);
			arrowKeysFader.fadeTo(new ColorRGBA(1f, 1f, 1f, 0.8f), 3);
			arrowKeysScaler.clearScalingQueue();
			arrowKeysScaler.setDamping(0.2f);
			arrowKeysScaler.setScale(0f, 0f, 1f);
			arrowKeysScaler.scaleTo(new Vector3f(1f, 1f, 1f), 6, 3);
			arrowKeysShowing = true;
		}
	}
	
	/**
	 * Fades out and shrinks toward 0.7, and a listener detaches the quad once the fade finishes.
	 * The showing flag is cleared even when nothing was shown.
	 */
	public void hideArrowKeys() {
		if (arrowKeys != null && arrowKeysShowing) {
			arrowKeysFader.clearFadeQueue();
			arrowKeysFader.fadeTo(new ColorRGBA(1f, 1f, 1f, 0f), 1.5f);
			arrowKeysScaler.clearScalingQueue();
			arrowKeysScaler.setDamping(0.2f);
			arrowKeysScaler.scaleTo(new Vector3f(0.7f, 0.7f, 1f), 4, 4);
			arrowKeysFader.add(new IControllerListener() {
				public void controllerTaskFinished(AbstractSpatialController controller) {
					hudNode.detachChild(arrowKeys);
				}
			});
		}
		arrowKeysShowing = false;
	}

	/**
	 * Snaps to 0.9 and springs back to 1 with low damping; it is skipped while a previous scale
	 * animation is running.
	 */
	public void wiggleArrowKeys() {
		if (arrowKeys != null && arrowKeysShowing && arrowKeysScaler.isScaling() == false) {
			arrowKeysScaler.clearScalingQueue();
			arrowKeysScaler.setDamping(0.05f);
			arrowKeysScaler.setScale(new Vector3f(0.9f, 0.9f, 0.9f));
			arrowKeysScaler.scaleTo(new Vector3f(1f, 1f, 1f), 0.2f, 2);
		}
	}
	//--------------------------------------------------------

	//------------------ Space Bar GUI quad ------------------
	private Quad spaceBar = null;
	private SpatialFadeController spaceBarFader = null;
	private SpatialScaleController spaceBarScaler = null;
	private boolean spaceBarShowing = false;
	private boolean showSpaceKey;
	/**
	 * Created in the constructor only when the font loads; raceQuitted resets it.
	 */
	private RewardDisplayer rewardDisplayer;

	/**
	 * Same steps as showArrowKeys with a quad half the screen height wide and an eighth high, a
	 * third of the screen below the top; at 1024×768 that is 384×96 at (512, 512).
	 */
	public void showSpaceBar() {
		final int screenWidth = this.getSettings().getWidth();
		final int screenHeight = this.getSettings().getHeight();
		if (spaceBar == null) {
			spaceBar = new Quad("spaceBar", 1, 1);
			try {
				Properties properties = new Properties();
				properties.setProperty("textureMinFilter", "5");
				properties.setProperty("textureMagFilter", "1");
				Texture texture = (Texture) ResourceManager.getInstance().load("texture", "spacebar", properties);
				TextureState ts = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
				ts.setTexture(texture);
				spaceBar.setRenderState(ts);
				spaceBarFader = new SpatialFadeController(spaceBar);
				spaceBarFader.initRenderStates();
				spaceBarScaler = new SpatialScaleController(spaceBar);
			} catch (IOException e) {
				spaceBar = null;
			}
		}
		if (spaceBar != null) {
			if (!hudNode.hasChild(spaceBar)) {
				hudNode.attachChild(spaceBar);
			}
			spaceBar.resize(screenHeight / 2, screenHeight / 8);
			spaceBar.setLocalTranslation(screenWidth / 2, screenHeight - screenHeight / 3, 0f);
			spaceBarFader.clearFadeQueue();
			spaceBarFader.setColor(1f, 1f, 1f, 0f);
			spaceBarFader.fadeTo(new ColorRGBA(1f, 1f, 1f, 0.8f), 3);
			spaceBarScaler.clearScalingQueue();
			spaceBarScaler.setDamping(0.2f);
			spaceBarScaler.setScale(0f, 0f, 1f);
			spaceBarScaler.scaleTo(new Vector3f(1f, 1f, 1f), 6, 3);
			spaceBarShowing = true;
		}
	}
	
	/**
	 * Mirrors hideArrowKeys for the space bar quad.
	 */
	public void hideSpaceBar() {
		if (spaceBar != null && spaceBarShowing) {
			spaceBarFader.clearFadeQueue();
			spaceBarFader.fadeTo(new ColorRGBA(1f, 1f, 1f, 0f), 1.5f);
			spaceBarScaler.clearScalingQueue();
			spaceBarScaler.setDamping(0.2f);
			spaceBarScaler.scaleTo(new Vector3f(0.7f, 0.7f, 1f), 4, 4);
			spaceBarFader.add(new IControllerListener() {
				public void controllerTaskFinished(AbstractSpatialController controller) {
					hudNode.detachChild(spaceBar);
				}
			});
		}
		spaceBarShowing = false;
	}

	/**
	 * Mirrors wiggleArrowKeys for the space bar quad.
	 */
	public void wiggleSpaceBar() {
		if (spaceBar != null && spaceBarShowing && spaceBarScaler.isScaling() == false) {
			spaceBarScaler.clearScalingQueue();
			spaceBarScaler.setDamping(0.05f);
			spaceBarScaler.setScale(new Vector3f(0.9f, 0.9f, 0.9f));
			spaceBarScaler.scaleTo(new Vector3f(1f, 1f, 1f), 0.2f, 2);
		}
	}
	//--------------------------------------------------------

}
