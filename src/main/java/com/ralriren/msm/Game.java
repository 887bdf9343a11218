/*
 * Starts the game and builds everything it runs on. main sends standard output to a temp file,
 * sets up per-user folders and logging, and unpacks a launcher archive if one is present. It then
 * loads the preferences-backed settings and adjusts them: it recovers from a crash during a
 * display change and picks the sound backend from the first argument. Resource loaders are
 * registered, and the engine is started with a startup screen. After that, main builds the game
 * states, attaches them to the GameStateManager, wires listeners to one global EventManager and
 * fills a StateMachine that the GlobalGameState updates. Static fields keep the settings and
 * engine so buy can use them later.
 */
package com.ralriren.msm;

import com.acarter.scenemonitor.SceneMonitor;
import com.jme.input.InputHandler;
import com.jme.input.KeyInput;
import com.jme.input.MouseInput;
import com.jme.input.joystick.JoystickInput;
import com.jme.system.GameSettings;
import com.jme.util.GameTaskQueueManager;
import com.jme.util.TextureManager;
import com.jmex.game.state.GameStateManager;
import com.ralriren.event.typesafe.Event;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.game.ExceptionHandler;
import com.ralriren.game.TurboJMEGame;
import com.ralriren.msm.input.BreakPointAction;
import com.ralriren.msm.input.MenuAction;
import com.ralriren.msm.input.ReloadResourcesAction;
import com.ralriren.msm.loaders.CompositeSFXLoader;
import com.ralriren.msm.loaders.DivisionDescriptorLoader;
import com.ralriren.msm.loaders.FontLoader;
import com.ralriren.msm.loaders.ImageLoader;
import com.ralriren.msm.loaders.MaterialLoader;
import com.ralriren.msm.loaders.MusicLoader;
import com.ralriren.msm.loaders.ParallaxLoader;
import com.ralriren.msm.loaders.PropertiesLoader;
import com.ralriren.msm.loaders.ReplayAILoader;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.loaders.SFXLoader;
import com.ralriren.msm.loaders.SkinLoader;
import com.ralriren.msm.loaders.TextureLoader;
import com.ralriren.msm.loaders.Track1DLoader;
import com.ralriren.msm.loaders.TrackLoader;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.ProgressData;
import com.ralriren.msm.statemachine.AbstractState;
import com.ralriren.msm.statemachine.ChooseTrack;
import com.ralriren.msm.statemachine.Countdown;
import com.ralriren.msm.statemachine.CreditsState;
import com.ralriren.msm.statemachine.Editor;
import com.ralriren.msm.statemachine.FadingTransitionGameState;
import com.ralriren.msm.statemachine.Finish;
import com.ralriren.msm.statemachine.GameOverState;
import com.ralriren.msm.statemachine.IngameMenu;
import com.ralriren.msm.statemachine.ManageReplay;
import com.ralriren.msm.statemachine.Menu;
import com.ralriren.msm.statemachine.QuitUpsell;
import com.ralriren.msm.statemachine.Race;
import com.ralriren.msm.statemachine.ReplayCountdown;
import com.ralriren.msm.statemachine.ReplayRace;
import com.ralriren.msm.statemachine.Results;
import com.ralriren.msm.statemachine.TimeAttackCountdown;
import com.ralriren.msm.statemachine.TimeAttackFinish;
import com.ralriren.msm.statemachine.TimeAttackMenu;
import com.ralriren.msm.statemachine.TimeAttackRace;
import com.ralriren.msm.statemachine.TimeAttackResults;
import com.ralriren.msm.statemachine.Upsell1;
import com.ralriren.msm.statemachine.ViewProfileStats;
import com.ralriren.msm.states.BaseGameStateRootNode;
import com.ralriren.msm.states.CreditsGameState;
import com.ralriren.msm.states.GameOverGameState;
import com.ralriren.msm.states.GlobalGameState;
import com.ralriren.msm.states.QuitEventListener;
import com.ralriren.msm.states.StartupGameState;
import com.ralriren.msm.states.StateEventListener;
import com.ralriren.msm.states.editor.EditorState;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.game.MusicPlayer;
import com.ralriren.msm.states.menus.BaseMenuState;
import com.ralriren.msm.states.menus.MenuState;
import com.ralriren.msm.states.menus.special.BetweenRacesGUIState;
import com.ralriren.msm.utils.SystemFolderGetter;
import com.ralriren.preferences.PreferencesGameSettingsWithDefaults;
import com.ralriren.statemachine.StateMachine;
import com.ralriren.utils.folders.SystemFolder;

import java.awt.DisplayMode;
import java.awt.GraphicsEnvironment;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.lwjgl.LWJGLUtil;
import org.lwjgl.opengl.Display;

import paulscode.sound.SoundSystemConfig;

public class Game {
	/**
	 * Build flavour. It decides whether the expiry check runs, whether the cheat-unlock flag is
	 * kept, whether the test-version reset applies and whether demo upsell states are used.
	 */
	private static enum Version {
		Full, InternalTest, ExternalTest, Demo, Review;
	};

	/**
	 * Its name is written into settings on every launch, and later code reads it back from there
	 * as the string "version".
	 */
	private static final Version	version					= Version.Full;

	/**
	 * Stored into settings only when no referrer is stored yet, so the value from the first launch
	 * is kept afterwards.
	 */
	private static final String	referrer				= "macgamestore";//if blank not used

	/**
	 * Fallback window size for a windowed display and for crash recovery when no safe size was
	 * saved. For a windowed display, setDefaultDisplayAsDesktop always uses this size and the
	 * height below, whatever the desktop size.
	 */
	private static final int	DEFAULT_WINDOWED_WIDTH	= 800;

	private static final int	DEFAULT_WINDOWED_HEIGHT	= 600;

	/**
	 * Used as the name of the Preferences node and passed to the folder factory, so it must be
	 * assigned before either is created.
	 */
	private static String		gameName;

	/**
	 * Replaced by a fresh instance when settings are cleared. buy reads the referrer from it.
	 */
	private static PreferencesGameSettingsWithDefaults		settings;

	/**
	 * Kept so the static buy method can reach the running engine.
	 */
	private static TurboJMEGame		game;

	private static boolean	doFastStart				= false;	//set this to true to skip most of the state initialisation

	private static boolean	doSceneMonitor			= false;	//set this to true if you want to inspect scene node hierarchy
	
	/**
	 * Also forced on in test builds whose stored testVersion is below the constant below.
	 */
	private static boolean	doResetProfile			= false;	//set this to true to reset the profile on launch

	private static boolean	doClearSettings			= false;	//set this to true to clear all settings on launch

	private static boolean	simulationModeAvailable	= false;	//set this to true to make simulation mode available

	/**
	 * Compared against the stored testVersion, which defaults to 0. With -1, the test 0 < -1 is
	 * false, so nothing is cleared. Raising it to 3 while 2 is stored clears the settings and the
	 * profile once.
	 */
	private static int testVersion = -1;
	
	/**
	 * Only the first entry is ever stored as the variant of a new install.
	 */
	private static int[]	availableDemoVariants	= { 4, 5 };
	
	private static final boolean doDemoSplitTest = false;

	/**
	 * The four purchase URLs are chosen by platform in buy.
	 */
	private static final String	winPurchaseURL			= "http://www.macgamestore.com/";

	private static final String	macPurchaseURL			= "http://www.macgamestore.com/";

	private static final String	linPurchaseURL			= "http://www.macgamestore.com/";

	private static final String	unknownPurchaseURL			= "http://www.macgamestore.com/";

	/**
	 * These flags are written into settings as "true"/"false" strings on each launch, so stored
	 * values never override them.
	 */
	private static final boolean	showRalrirenLinks		= false;
	private static final boolean	showBuyButtons			= false;
	private static final boolean	enableSendReport		= false;

	/**
	 * Parsed from settings in main and sent as the dv parameter by buy.
	 */
	static int								demoVariant				= 0;

	/**
	 * Expiry point checked only for ExternalTest builds.
	 */
	private static Calendar bestBefore = Calendar.getInstance();
	/**
	 * The thread that ran main, recorded once settings exist.
	 */
	static Thread				mainThread;

	public static void main(String args[]) {
		// Done first, so every later print and stack trace, including logging setup errors, goes
		// to the temp file.
		redirectOutErr();
		 gameName = "Mad Skills Motocross";

	
		String website = "www.game-site.example";
		String errorReportPath = "madskillsmotocross_database/msm_error_report.php";
		// Both stay null and are passed unchanged to the engine and to both exception handlers.
		String errorReportUrl=null;
		String errorReportName=null;

		// An expired external test build stops here with an exception, before settings or the
		// display are touched.
		if (version == Version.ExternalTest) {
			bestBefore.set(2009, 9, 15); // last value=day 
			Calendar now = Calendar.getInstance();
			if (bestBefore.before(now)) {
				throw new RuntimeException("This version of Mad Skills Motocross is deprecated");
			}
		}

		// The macOS Java runtime reads this property as the application menu title, so it is set
		// before any window exists.
		if (System.getProperty("os.name").toLowerCase().startsWith("mac os x")) {
			System.setProperty("com.apple.mrj.application.apple.menu.about.name", "MSM" + (version == Version.Demo ? " Demo" : ""));
		}

		// Outside InternalTest builds the unlock-everything cheat is forced off.
		if (version != Version.InternalTest) {
			ProgressData.cheatAllUnlocked = false;
		}

		// Must come before initLogging, which writes log.zip into the user content folder that
		// this factory resolves.
		SystemFolder.setFolderFactory(new SystemFolderGetter(gameName));
		SystemFolder.setCreateFolders(true);

		initLogging();

		unzipLauncher();

		Logger.getLogger(Game.class.getCanonicalName()).info(System.getProperties().toString());

		if (referrer != null && referrer.length() > 0) {
			Logger.getLogger(Game.class.getCanonicalName()).info("Distributor: " + referrer);
		} else {
			Logger.getLogger(Game.class.getCanonicalName()).info("Distributor: Example Games");
		}

		// Turned off globally before any loader creates textures.
		TextureManager.COMPRESS_BY_DEFAULT = false;
		Logger.getLogger(Game.class.getCanonicalName()).info("Starting game \"" + gameName + "\" Version: \"" + version.name() + "\"");

		// Backed by a user Preferences node named after the game, with default and override file
		// names passed in.
		settings = new PreferencesGameSettingsWithDefaults(Preferences.userRoot().node(gameName), "settings", "default.txt", "override.txt");
		mainThread = Thread.currentThread();

		//Test version handling
		if((version == version.ExternalTest)||(version == version.InternalTest)){
			// The stored testVersion defaults to 0. A build whose constant is higher than the
			// stored value clears settings and resets the profile once.
			if(settings.getInt("testVersion", 0)<testVersion){
				doClearSettings=true;
				doResetProfile=true;
			}
		}
		
		// Clearing is followed by a rebuilt settings object. Test builds then store their
		// testVersion so the next launch does not clear again. A failure is only printed, and
		// startup continues with whatever settings exist.
		if (doClearSettings) {
			try {
				settings.clear();
				settings = new PreferencesGameSettingsWithDefaults(Preferences.userRoot().node(gameName), "settings", "default.txt", "override.txt");
				if((version == version.ExternalTest)||(version == version.InternalTest)){
					settings.setInt("testVersion", testVersion);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		settings.set("version", version.name());
		settings.set("showRalrirenLinks", Boolean.toString(showRalrirenLinks));
		settings.set("showBuyButtons", Boolean.toString(showBuyButtons));
		// The string "null" is used as the default to detect that no variant has been stored yet.
		// Once set, the value stays across launches.
		if ("null".equals(settings.get("demoVariant", "null"))) {
			int rand = (int) (Math.random() * availableDemoVariants.length);
			settings.set("demoVariant", "" + availableDemoVariants[0]);
		}
		// The stored value must be an integer string, or parseInt throws and startup stops.
		demoVariant = Integer.parseInt(settings.get("demoVariant", "0"));
		if (referrer != null && referrer.length() > 0) {
			if ("null".equals(settings.get("referrer", "null"))) {
				settings.set("referrer", referrer);
			}
		}
		saveBuildNumberToSettings();
		Logger.getLogger(Game.class.getCanonicalName()).info("Settings: \n" + settings.toString());
		// A true flag at startup is taken as a crash during the last display change. The Safe*
		// values are restored, with fallbacks of 800x600, 32-bit colour, 60 Hz, windowed and 8
		// depth bits. The flag is then cleared so the next launch takes the normal path.
		if (settings.getBoolean("ChangingDisplayMode", false)) {
			Logger.getLogger(Game.class.getCanonicalName()).info(
					"Game crashed when trying to set " + (settings.isFullscreen() ? "fullscreen" : "windowed") + " display: " + settings.getWidth() + "x" + settings.getHeight() + "x"
							+ settings.getDepth() + " @" + settings.getFrequency() + "Hz");
			settings.setInt("GameWidth", settings.getInt("SafeGameWidth", DEFAULT_WINDOWED_WIDTH));
			settings.setInt("GameHeight", settings.getInt("SafeGameHeight", DEFAULT_WINDOWED_HEIGHT));
			settings.setInt("GameDepth", settings.getInt("SafeGameDepth", 32));
			settings.setInt("GameFrequency", settings.getInt("SafeGameFrequency", 60));
			settings.setBoolean("GameFullscreen", settings.getBoolean("SafeGameFullscreen", false));
			settings.setInt("GameDepthBits", settings.getInt("SafeGameDepthBits", 8));
			Logger.getLogger(Game.class.getCanonicalName()).info(
					"Trying latest known safe display mode " + (settings.isFullscreen() ? "fullscreen" : "windowed") + " display: " + settings.getWidth() + "x" + settings.getHeight() + "x"
							+ settings.getDepth() + " @" + settings.getFrequency() + "Hz");
			settings.setBoolean("ChangingDisplayMode", false);
		} else {
			// With no crash flag, only missing display values are filled from the desktop mode.
			setDefaultDisplayAsDesktop(settings);
			Logger.getLogger(Game.class.getCanonicalName()).info(
					"Creating " + (settings.isFullscreen() ? "fullscreen" : "windowed") + " display: " + settings.getWidth() + "x" + settings.getHeight() + "x" + settings.getDepth() + " @"
							+ settings.getFrequency() + "Hz");
		}
		// The first argument picks the sound backend, ignoring case. "javasound" turns OpenAL off,
		// "nosound" turns all sound off, and no argument or any other word uses OpenAL. These
		// values are rewritten each launch, so the choice does not carry over.
		if (args.length>0 && args[0].toLowerCase().equals("javasound")) {
			settings.set("useOpenAL", "false");
			settings.set("noSound", "false");
		}
		else if (args.length>0 && args[0].toLowerCase().equals("nosound")) {
			settings.set("useOpenAL", "false");
			settings.set("noSound", "true");
		}
		else {
			settings.set("useOpenAL", "true");
			settings.set("noSound", "false");
		}
		settings.setFramerate(60);

		settings.set("simulationModeAvailable", Boolean.toString(simulationModeAvailable));

		// Set before game.start so the engine's input setup uses this joystick provider.
		JoystickInput.setProvider("LWJGL");
		// Settings go to ResourceManager before the singleton is fetched and loaders are
		// registered on it.
		ResourceManager.setSettings(settings);
		ResourceManager resourceManager = ResourceManager.getInstance();
		// Lets the F5 ReloadResourcesAction added in initGlobalGameState reload resources at
		// runtime.
		resourceManager.setReloadEnabled(true);
		initLoaders(resourceManager, settings);

		// Shows progress text while the rest of main builds the states.
		StartupGameState startupGameState = new StartupGameState("startupState", "Starting...", "italic_small_black");

		game = new TurboJMEGame(
				gameName,
				TurboJMEGame.GameType.GRAPHICAL,
				settings,
				(String) null,
				startupGameState,
				errorReportUrl,errorReportName);
		// This handler covers startup. It is replaced by an ExceptionHandler once the main loop is
		// running.
		game.setUncaughtExceptionHandler(new DisplayExceptionHandler(game, errorReportUrl, errorReportName, settings));
		game.start();

		// These two loaders take the engine's sound system, so they are registered only after
		// game.start. Both search sounds/sfx, and only the plain SFX loader also searches
		// sounds/data.
		CompositeSFXLoader compositeSFXLoader = new CompositeSFXLoader(game.getSoundSystem());
		compositeSFXLoader.addPath("sounds/sfx");
		resourceManager.registerLoader(compositeSFXLoader);
		SFXLoader sfxLoader = new SFXLoader(game.getSoundSystem());
		sfxLoader.addPath("sounds/data");
		sfxLoader.addPath("sounds/sfx");
		resourceManager.registerLoader(sfxLoader);
		GameStateManager gameStateManager;

		// Attaching and activating the startup state now lets its text show while the slow setup
		// below runs.
		gameStateManager = GameStateManager.getInstance();
		gameStateManager.attachChild(startupGameState);
		startupGameState.setActive(true);

		//at this point we've started the main loop

		game.setDisplayStatistics(true);

		game.setUncaughtExceptionHandler(new ExceptionHandler(game, game.getGameName(), errorReportUrl, errorReportName, settings));

		// Mouse calls are queued to the engine's update thread through GameTaskQueueManager rather
		// than made from main.
		GameTaskQueueManager.getManager().update(new Callable<Object>() {
			public Object call() throws Exception {
				MouseInput.get().setCursorVisible(true);
				return null;
			}
		});

		GameStateManager gsm = GameStateManager.getInstance();

		//MESSAGE HANDLING
		EventManager gem = new EventManager(Game.class.getClassLoader().getResource("events/GlobalEvents.xml"));

		if(version==Version.InternalTest){
		}
		InputHandler input;
		try {
			// A single InputHandler is shared by the menu, between-races GUI and loading
			// transition states.
			input = new InputHandler();
			//Reset the player profile if requested
			if (doResetProfile) {
				Profile.getCurrentProfile(settings).reset();
			}

			//Construct all the base game nodes
			MusicPlayer musicPlayer = null;
			// With doFastStart on, musicPlayer, gameState, menuState and editorState stay null,
			// and the null checks below skip attaching them. The between-races GUI state is built
			// anyway, with a possibly null gameState.
			if (!doFastStart) {
				musicPlayer = initMusicPlayer(game, gem);
			}

			if (startupGameState != null)
				startupGameState.setText("Generating awesome music...");

			GameState gameState = null;
			if (!doFastStart) {
				gameState = initGameState(game, gem);
			}

			if (startupGameState != null)
				startupGameState.setText("Initiating flabbergasting features...");

			ResourceManager.setEventManager(gem);

			BaseMenuState menuState = null;
			if (!doFastStart) {
				menuState = initMenuState(game, gem, input, gameState);
			}

			if (startupGameState != null)
				startupGameState.setText("Charging the turbo...");

			BetweenRacesGUIState betweenRacesGuiState = initBetweenRacesGUIState(game, gem, input, gameState);

			if (startupGameState != null)
				startupGameState.setText("Histomogrifying images...");

			EditorState editorState = null;
			if (!doFastStart) {
				editorState = initEditorState(game, gameState, gem);
			}

			if (startupGameState != null)
				startupGameState.setText("Tip: Press F11 any time to take a screenshot");

			// Passed to the StateMachine as the transition shown between states.
			FadingTransitionGameState loadingGameState = new FadingTransitionGameState(input);
			CreditsGameState creditsGameState = new CreditsGameState("CreditsGameState", gem, settings);

			GameOverGameState gameOverGameState = new GameOverGameState("GameOverGameState", gem, settings);

			// Every state is attached before deactivateAllChildren. Only attached children can
			// then be reactivated by name.
			if (musicPlayer != null) {
				gsm.attachChild(musicPlayer);
			}
			if (gameState != null) {
				gsm.attachChild(gameState);
			}
			if (menuState != null) {
				gsm.attachChild(menuState);
			}
			if (betweenRacesGuiState != null) {
				gsm.attachChild(betweenRacesGuiState);
			}
			if (editorState != null) {
				gsm.attachChild(editorState);
			}
			if (creditsGameState != null) {
				gsm.attachChild(creditsGameState);
			}
			if (gameOverGameState != null) {
				gsm.attachChild(gameOverGameState);
			}
			if (loadingGameState != null) {
				gsm.attachChild(loadingGameState);
			}
			// Deactivates the startup state too, which is reactivated next. Until the state
			// machine acts, only the startup screen and music run, plus the global state added
			// next.
			gsm.deactivateAllChildren();

			//Set correct game states active
			if (startupGameState != null) {
				gsm.activateChildNamed(startupGameState.getName());
			}
			if (musicPlayer != null) {
				gsm.activateChildNamed(musicPlayer.getName());
			}

			// Attaches and activates the global key-handling state, which the listener and state
			// machine below depend on for per-frame updates.
			GlobalGameState mgs = initGlobalGameState(gsm, gem, gameState, settings);
			initDisplayModeListener(game, gem, mgs);
			initStateEventListener(game, gem);

			//STATE MACHINE
			Menu menu = new Menu(gameState, settings);
			IngameMenu ingameMenu = new IngameMenu(gameState);
			CreditsState creditsState = new CreditsState();
			Countdown countdown = new Countdown(gameState, settings, betweenRacesGuiState);
			
			Race race = new Race(gameState);
			Finish finish = new Finish(gameState);
			Results results = new Results(gameState, betweenRacesGuiState);
			ChooseTrack chooseTrack = new ChooseTrack(gameState, betweenRacesGuiState, settings);

			Editor editor = new Editor(editorState);

			ManageReplay manageReplay = new ManageReplay(gameState, betweenRacesGuiState);
			ReplayCountdown replayCountdown = new ReplayCountdown(gameState, settings, betweenRacesGuiState);
			ReplayRace replayRace = new ReplayRace(gameState);

			TimeAttackMenu timeAttackMenu = new TimeAttackMenu(gameState);
			TimeAttackCountdown timeAttackCountdown = new TimeAttackCountdown(gameState, settings, betweenRacesGuiState);
			TimeAttackRace timeAttackRace = new TimeAttackRace(gameState);
			TimeAttackFinish timeAttackFinish = new TimeAttackFinish(gameState);
			TimeAttackResults timeAttackResults = new TimeAttackResults(gameState, betweenRacesGuiState);

			ViewProfileStats viewProfileStats = new ViewProfileStats();

			AbstractState gameOverState = null;
			QuitUpsell quitUpsellState = null;
			// Decided by the version string written into settings above. Demo builds use Upsell1
			// as the game-over state and also get a QuitUpsell state. Other builds use
			// GameOverState and have no quit upsell.
			if ("Demo".equals(settings.get("version", "Demo"))) {
				int demoVariant = Integer.parseInt(settings.get("demoVariant", "0"));
				if (demoVariant != 0 && demoVariant != 1) {
					gameOverState = new Upsell1(gameState);
					quitUpsellState = new QuitUpsell(gameState);
				} else {
					gameOverState = new Upsell1(gameState);
					quitUpsellState = new QuitUpsell(gameState);
				}
			} else {
				gameOverState = new GameOverState();
			}

			// menu is handed to the constructor as well as added with the other states below.
			StateMachine sm = new StateMachine("StateMachine", gem, menu, settings, loadingGameState);
			sm.add(menu);
			sm.add(creditsState);
			sm.add(gameOverState);
			sm.add(countdown);
			sm.add(race);
			sm.add(finish);
			sm.add(results);
			sm.add(chooseTrack);
			sm.add(editor);
			sm.add(ingameMenu);
			sm.add(manageReplay);
			sm.add(replayCountdown);
			sm.add(replayRace);
			sm.add(timeAttackMenu);
			sm.add(timeAttackCountdown);
			sm.add(timeAttackRace);
			sm.add(timeAttackFinish);
			sm.add(timeAttackResults);
			sm.add(viewProfileStats);
			// Only demo builds created this state.
			if(quitUpsellState!=null) sm.add(quitUpsellState);

			// Registered as an updatable of the global state so it advances with it, and also set
			// as that state's machine.
			mgs.addUpdatable(sm);
			mgs.setStateMachine(sm);

			// Registration runs on the update thread. The states are copied into final locals so
			// the anonymous Callable can capture them.
			if (doSceneMonitor) {
				final GameState monitoredGameState = gameState;
				final BaseMenuState monitoredMenuState = menuState;
				final EditorState monitoredEditorState = editorState;
				GameTaskQueueManager.getManager().update(new Callable<Object>() {
					public Object call() throws Exception {
						if (monitoredGameState != null) {
							SceneMonitor.getMonitor().registerNode(monitoredGameState.getRootNode(), "GameState root node");
						}
						if (monitoredGameState != null) {
							SceneMonitor.getMonitor().registerNode(monitoredGameState.getHudNode(), "GameState hud node");
						}
						if (monitoredMenuState != null) {
							SceneMonitor.getMonitor().registerNode(((BaseGameStateRootNode) monitoredMenuState).getRootNode(), "MenuState root node");
						}
						if (monitoredEditorState != null) {
							SceneMonitor.getMonitor().registerNode(((BaseGameStateRootNode) monitoredEditorState).getRootNode(), "EditorState root node");
						}
						if (betweenRacesGuiState != null) {
							SceneMonitor.getMonitor().registerNode(((BaseGameStateRootNode) betweenRacesGuiState).getRootNode(), "BetweenRacesGuiState root node");
						}
						if (loadingGameState != null) {
							SceneMonitor.getMonitor().registerNode(loadingGameState.getRootNode(), "LoadingGameState root node");
						}
						mgs.setDoSceneMonitor(doSceneMonitor);
						return null;
					}
				});
			}
		} catch (RuntimeException e) {
			ExceptionHandler exceptionHandler = new ExceptionHandler(game, gameName, errorReportUrl, errorReportName, settings);
			exceptionHandler.uncaughtException(Thread.currentThread(), e);
		}
		if (!doFastStart) {
			// Handled by the StateEventListener registered for ActivateState. The array pairs the
			// key stateName with the value Game.
			gem.fireEvent(new Event("ActivateState", new String[][] { { "stateName" }, { "Game" } }));
		}
	}

	private static void redirectOutErr() {
		// Adds a trailing separator when java.io.tmpdir lacks one. For example, "/tmp" becomes
		// "/tmp/".
		String tmpDir = System.getProperty("java.io.tmpdir");
		if ((!tmpDir.endsWith("/")) && (!tmpDir.endsWith("\\"))) {
			tmpDir = tmpDir + System.getProperty("file.separator");
		}
		PrintStream ps;
		try {
			// FileOutputStream without append truncates, so each launch overwrites the previous
			// output. If the file can't be opened, the streams stay as they were.
			ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(tmpDir + "msm_outerr.txt")));
			System.setOut(ps);
			System.setErr(ps);
		} catch (FileNotFoundException e) {
			//ignore
		}

	}

	private static void unzipLauncher() {
		try {
			File dir = new File(System.getProperty("user.dir"));
			File packedFile = new File(dir, "unpack_msm.jar");
			// An archive named unpack_msm.jar in the working folder is extracted into that
			// folder's parent, then deleted. When no archive is present, nothing changes.
			if (packedFile.exists()) {
				unzip(dir, "unpack_msm.jar", dir.getParentFile());
				packedFile.delete();
			}
		} catch (RuntimeException e) {
			Logger.getLogger("com.ralriren.msm.Game").severe("Could not unzip \"unpack_msm.jar\" due to " + e);
			throw e;
		}

		// Logs build.number from build.txt on the classpath, or "N/A" when the key is absent. If
		// the file is absent, nothing is logged.
		URL buildTxtFileURL = Game.class.getClassLoader().getResource("build.txt");
		if (buildTxtFileURL != null) {
			Properties buildProperties = new Properties();
			try {
				buildProperties.load(buildTxtFileURL.openStream());
				Logger.getLogger(Game.class.getCanonicalName()).info("Build number: " + buildProperties.getProperty("build.number", "N/A"));
			} catch (IOException e) {
				Logger.getLogger(Game.class.getCanonicalName()).severe("Could not find build number due to " + e);
			}
		}
	}

	private static void saveBuildNumberToSettings() {
		// Same build.txt lookup as in unzipLauncher, but the result is stored as the buildNumber
		// setting, with a default of "0".
		URL buildTxtFileURL = Game.class.getClassLoader().getResource("build.txt");
		if (buildTxtFileURL != null) {
			Properties buildProperties = new Properties();
			try {
				buildProperties.load(buildTxtFileURL.openStream());
				settings.set("buildNumber", buildProperties.getProperty("build.number", "0"));
			} catch (IOException e) {
				Logger.getLogger(Game.class.getCanonicalName()).severe("Could not find build number due to " + e);
			}
		}
	}

	private static EditorState initEditorState(TurboJMEGame game, GameState gameState, EventManager gem) {
		// Gets the shared gameState and a null third argument. It then listens for display changes
		// and finish-line crossings on the global bus.
		EditorState editorState = new EditorState(gameState, game.getSettings(), null);
		editorState.setGlobalEventManager(gem);

		gem.registerListener("DisplayModeChanged", editorState);
		gem.registerListener("DisplayChangeReverted", editorState);
		gem.registerListener("DisplayChangeFailed", editorState);
		gem.registerListener("PassedFinishline", editorState);
		return editorState;
	}

	private static GameState initGameState(TurboJMEGame game, EventManager gem) {
		// Its own event configuration comes from events/GameStateEvents.xml, located through
		// ResourceManager, along with the engine's frame rate manager and sound system.
		GameState gameState = new GameState(game.getSettings(), game.getFrameRateManager(), ResourceManager.findUrl("events/GameStateEvents.xml"), game.getSoundSystem());
		gameState.setGlobalEventManager(gem);
		return gameState;
	}

	private static MusicPlayer initMusicPlayer(TurboJMEGame game, EventManager gem) {
		return new MusicPlayer(gem, game.getSettings(), game.getSoundSystem());
	}

	/**
	 * Public so other code can register the same loaders on a ResourceManager. Each loader gets
	 * the folders it searches, and track loaders also get a file suffix. The texture and image
	 * loaders search the same three folders.
	 */
	public static void initLoaders(ResourceManager resourceManager, GameSettings gameSettings) {
		// Sets the package where the sound library looks for sound files.
		SoundSystemConfig.setSoundFilesPackage("sounds/data/");
		PropertiesLoader propertiesLoader = new PropertiesLoader();
		propertiesLoader.addPath("game/");
		resourceManager.registerLoader(propertiesLoader);
		TrackLoader trackLoader = new TrackLoader();
		trackLoader.addPath("tracks/");
		// The same tracks/ folder serves two loaders, split by suffix: .txt files for TrackLoader
		// and .msmtrack files for Track1DLoader.
		trackLoader.addSuffix(".txt");
		resourceManager.registerLoader(trackLoader);
		Track1DLoader track1dDataLoader = new Track1DLoader();
		track1dDataLoader.addPath("tracks/");
		track1dDataLoader.addSuffix(".msmtrack");
		resourceManager.registerLoader(track1dDataLoader);
		TextureLoader textureLoader = new TextureLoader();
		textureLoader.addPath("textures");
		textureLoader.addPath("images");
		textureLoader.addPath("images/gui");
		resourceManager.registerLoader(textureLoader);
		ImageLoader imageLoader = new ImageLoader();
		imageLoader.addPath("textures");
		imageLoader.addPath("images");
		imageLoader.addPath("images/gui");
		resourceManager.registerLoader(imageLoader);
		FontLoader fontLoader = new FontLoader();
		fontLoader.addPath("fonts");
		resourceManager.registerLoader(fontLoader);
		MusicLoader musicLoader = new MusicLoader();
		musicLoader.addPath("sounds/music");
		musicLoader.addPath("sounds/data");
		resourceManager.registerLoader(musicLoader);
		SkinLoader skinLoader = new SkinLoader();
		skinLoader.addPath("skins");
		resourceManager.registerLoader(skinLoader);

		ParallaxLoader parallaxLoader = new ParallaxLoader();
		parallaxLoader.addPath("environments/backgrounds");
		resourceManager.registerLoader(parallaxLoader);
		MaterialLoader materialLoader = new MaterialLoader();
		materialLoader.addPath("environments/materials");
		resourceManager.registerLoader(materialLoader);
		ReplayAILoader replayAILoader = new ReplayAILoader();
		replayAILoader.addPath("tracks/replays");
		resourceManager.registerLoader(replayAILoader);
		DivisionDescriptorLoader divisionDescriptorLoader = new DivisionDescriptorLoader();
		divisionDescriptorLoader.addPath("game");
		resourceManager.registerLoader(divisionDescriptorLoader);
	}

	private static void initLogging() {
		try {
			//remove standard handlers
			for (Handler handler : Logger.getLogger("").getHandlers()) {
				Logger.getLogger("").removeHandler(handler);
			}

			ZipOutputStream zipStream;
			// Writes log.txt as a single entry inside log.zip in the user content folder,
			// replacing the previous launch's archive.
			zipStream = new ZipOutputStream(new FileOutputStream(SystemFolder.getUserCreatedContentFolder(null) + File.separator + "log.zip"));
			ZipEntry zipEntry = new ZipEntry("log.txt");
			zipStream.putNextEntry(zipEntry);

			Handler zipHandler = new StreamHandler(zipStream, new SimpleFormatter());
			Logger.getLogger("").addHandler(zipHandler);

			Handler jmeCon = new ConsoleHandler();
			Logger.getLogger("com.jme").addHandler(jmeCon);
			Logger.getLogger("com.jmex").addHandler(jmeCon);

			Handler turboCon = new ConsoleHandler();
			Logger.getLogger("com.ralriren").addHandler(turboCon);

			// INFO and above go to the zip, while the console shows only SEVERE records from the
			// engine and game loggers. If any step fails, the error is printed and logging goes
			// without the handlers not yet added.
			zipHandler.setLevel(Level.INFO);
			jmeCon.setLevel(Level.SEVERE);
			turboCon.setLevel(Level.SEVERE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void initStateEventListener(TurboJMEGame game, EventManager gem) {
		// A single listener turns the state-control events into GameStateManager calls, and Quit
		// gets its own listener holding the engine.
		StateEventListener stateEventListener = new StateEventListener(GameStateManager.getInstance());
		gem.registerListener("SwitchState", stateEventListener);
		gem.registerListener("ActivateState", stateEventListener);
		gem.registerListener("DeactivateState", stateEventListener);
		gem.registerListener("PauseState", stateEventListener);
		gem.registerListener("UnpauseState", stateEventListener);
		gem.registerListener("PauseActivateState", stateEventListener);
		gem.registerListener("DeactivateUnpauseState", stateEventListener);
		gem.registerListener("UndoStateChange", stateEventListener);
		gem.registerListener("Quit", new QuitEventListener(game));
	}

	private static void initDisplayModeListener(TurboJMEGame game, EventManager gem, GlobalGameState mgs) {
		// Listens for change and revert requests and is also updated through the global state.
		ChangeDisplayModeEventListener displayModeListener = new ChangeDisplayModeEventListener(gem, game);
		gem.registerListener("ChangeDisplayMode", displayModeListener);
		gem.registerListener("RevertDisplayChange", displayModeListener);
		mgs.addUpdatable(displayModeListener);
	}

	private static GlobalGameState initGlobalGameState(GameStateManager gsm, EventManager gem, GameState gameState, GameSettings settings) {
		// F12 goes to the constructor. F10, F5 and Escape are bound below, and Escape only when a
		// gameState exists, since MenuAction needs its event manager.
		GlobalGameState mgs = new GlobalGameState(gem, KeyInput.KEY_F12, settings);
		mgs.getInput().addAction(new BreakPointAction(gsm, gameState), "keyboard", KeyInput.KEY_F10, InputHandler.AXIS_NONE, false);
		mgs.getInput().addAction(new ReloadResourcesAction(gem), "keyboard", KeyInput.KEY_F5, InputHandler.AXIS_NONE, false);
		if (gameState != null)
			mgs.getInput().addAction(new MenuAction(gsm, gameState.getEventManager(), gem), "keyboard", KeyInput.KEY_ESCAPE, InputHandler.AXIS_NONE, false);
		// Attached and activated here, so it runs even though deactivateAllChildren was called
		// before this method.
		gsm.attachChild(mgs);
		gsm.activateChildNamed(mgs.getName());
		return mgs;
	}

	private static BaseMenuState initMenuState(TurboJMEGame game, EventManager gem, InputHandler commonInputHandler, GameState gameState) {
		// Shares the common InputHandler and gameState with the between-races GUI state, and
		// passes null as the third argument.
		BaseMenuState menuState = new MenuState("MenuState", game.getSettings(), null, commonInputHandler, gameState);
		menuState.setGlobalEventManager(gem);
		return menuState;
	}

	private static BetweenRacesGUIState initBetweenRacesGUIState(TurboJMEGame game, EventManager gem, InputHandler commonInputHandler, GameState gameState) {
		BetweenRacesGUIState state = new BetweenRacesGUIState("BetweenRacesGUIState", game.getSettings(), commonInputHandler, gameState);
		state.setGlobalEventManager(gem);
		return state;
	}

	/**
	 * Fills in missing display settings from the desktop display mode.
	 */
	private static void setDefaultDisplayAsDesktop(PreferencesGameSettingsWithDefaults gameSettings) {
		// Both the AWT and LWJGL desktop modes are logged. LWJGL values are preferred, and AWT
		// values fill any zero or negative ones.
		DisplayMode awtDisp = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();
		Logger.getLogger(Game.class.getName()).info(
				"Desktop display mode (AWT): " + awtDisp.getWidth() + "x" + awtDisp.getHeight() + "x" + awtDisp.getBitDepth() + " @" + awtDisp.getRefreshRate() + "Hz");

		org.lwjgl.opengl.DisplayMode lwjglDisp = Display.getDisplayMode();
		Logger.getLogger(Game.class.getName()).info(
				"Desktop display mode (LWJGL): " + lwjglDisp.getWidth() + "x" + lwjglDisp.getHeight() + "x" + lwjglDisp.getBitsPerPixel() + " @" + lwjglDisp.getFrequency() + "Hz");

		// If any of the four stored values is negative or missing, all four are recomputed.
		// Otherwise the stored mode is left untouched.
		if (gameSettings.getInt("GameWidth", -1) < 0 || gameSettings.getInt("GameHeight", -1) < 0 || gameSettings.getInt("GameDepth", -1) < 0 || gameSettings.getInt("GameFrequency", -1) < 0) {
			int width = lwjglDisp.getWidth();
			int height = lwjglDisp.getHeight();
			int depth = lwjglDisp.getBitsPerPixel();
			int frequency = lwjglDisp.getFrequency();
			// For example, an LWJGL depth of 0 with an AWT depth of 24 gives 24, and if both are 0
			// the depth is 32. Frequency falls back the same way, ending at 60.
			if (depth <= 0) {
				depth = awtDisp.getBitDepth();
			}
			if (depth <= 0) {
				depth = 32;
			}
			if (frequency <= 0) {
				frequency = awtDisp.getRefreshRate();
			}
			if (frequency <= 0) {
				frequency = 60;
			}
			// A windowed display always gets 800x600. Fullscreen uses the desktop size, falling
			// back to AWT and then to 800x600.
			if (!gameSettings.isFullscreen()) {
				width = DEFAULT_WINDOWED_WIDTH;
				height = DEFAULT_WINDOWED_HEIGHT;
			} else {
				if (width <= 0) {
					width = awtDisp.getWidth();
				}
				if (width <= 0) {
					width = DEFAULT_WINDOWED_WIDTH;
				}
				if (height <= 0) {
					height = awtDisp.getHeight();
				}
				if (height <= 0) {
					height = DEFAULT_WINDOWED_HEIGHT;
				}
			}

			gameSettings.setWidth(width);
			gameSettings.setHeight(height);
			gameSettings.setDepth(depth);
			gameSettings.setFrequency(frequency);
		}
	}
	

	/**
	 * Unzip a zip files content into a given directory, skipping META-INF entries.
	 * 
	 * @param fromDir
	 *            directory containing the zip file
	 * @param zipFileName
	 *            name of the zip file inside fromDir
	 * @param toDir
	 *            directory to extract into
	 */

	public static void unzip(File fromDir, String zipFileName, File toDir) {
		try {
			// Two passes over the entries. The first creates folders, the second writes files into
			// them. Any exception is printed and stops the rest.
			ZipFile zipFile = new ZipFile(new File(fromDir, zipFileName));
			Enumeration e = zipFile.entries();
			ZipEntry entry = null;
			while (e.hasMoreElements()) {
				entry = (ZipEntry) e.nextElement();
				if (entry.isDirectory()) {
					// indexOf matches META-INF anywhere in the entry path, not only at the top
					// level.
					if (entry.getName().indexOf("META-INF") >= 0) {
						continue;
					}
					File newDir = new File(toDir, entry.getName());
					if (!newDir.exists()) {
						newDir.mkdirs();
					}
				}
			}

			e = zipFile.entries();
			while (e.hasMoreElements()) {
				entry = (ZipEntry) e.nextElement();
				if (entry.isDirectory())
					continue;
				if (entry.getName().indexOf("META-INF") >= 0) {
					continue;
				}
				BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
				int count;
				byte[] buffer = new byte[2048];
				File fe = new File(toDir, entry.getName());
				// An existing file is deleted first, then rewritten in chunks of up to 2048 bytes.
				if (fe.exists()) {
					fe.delete();
				}
				FileOutputStream fos = new FileOutputStream(fe);
				BufferedOutputStream dest = new BufferedOutputStream(fos, 2048);
				while ((count = is.read(buffer, 0, 2048)) != -1) {
					dest.write(buffer, 0, count);
				}
				dest.flush();
				dest.close();
				is.close();
			}
			zipFile.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void buy(String buyInfo) {
		String buyURL = null;
		// The purchase URL is picked by the platform LWJGL reports, and an empty result falls back
		// to the unknown-platform URL.
		switch (LWJGLUtil.getPlatform()) {
		case LWJGLUtil.PLATFORM_MACOSX:
			buyURL = macPurchaseURL;
			break;
		case LWJGLUtil.PLATFORM_LINUX:
			buyURL = linPurchaseURL;
			break;
		case LWJGLUtil.PLATFORM_WINDOWS:
			buyURL = winPurchaseURL;
			break;
		default:
			buyURL = unknownPurchaseURL;
			break;
		}
		if (buyURL == null || buyURL.length() <= 0) {
			buyURL = unknownPurchaseURL;
		}
		// A non-empty URL is passed to the engine's shutdownAndOpenURL.
		if (buyURL != null && buyURL.length() > 0) {
			game.shutdownAndOpenURL(buyURL);
		} else {
			// This branch builds a query from the demo variant, buyInfo, the lower-cased OS name
			// and the stored referrer, each URL-encoded as US-ASCII. If that encoding is
			// unsupported, the bare page is opened instead.
			String os = System.getProperty("os.name", "unknown").toLowerCase();
			try {
				game.shutdownAndOpenURL("http://www.game-site.example/buy.php?dv=" + URLEncoder.encode("" + demoVariant, "US-ASCII") + "&b=" + URLEncoder.encode(buyInfo, "US-ASCII") + "&os="
						+ URLEncoder.encode(os, "US-ASCII") + "&ref=" + URLEncoder.encode(settings.get("referrer", ""), "US-ASCII"));
			} catch (UnsupportedEncodingException e) {
				game.shutdownAndOpenURL("http://www.game-site.example/buy.php");
			}
		}
	}
}
