package com.ralriren.game;

import com.jme.system.GameSettings;
import com.jmex.game.StandardGame;
import com.jmex.game.state.GameState;
import com.jmex.game.state.GameStateManager;
import com.ralriren.sound.TurboSoundSystem;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.util.logging.Logger;

import org.lwjgl.Sys;

import paulscode.sound.Library;
import paulscode.sound.SoundSystemConfig;
import paulscode.sound.SoundSystemException;
import paulscode.sound.codecs.CodecJOrbis;
import paulscode.sound.codecs.CodecWav;
import paulscode.sound.libraries.LibraryJavaSound;
import paulscode.sound.libraries.LibraryLWJGLOpenAL;

/**
 * The game's main loop on its own thread: a {@link StandardGame} that also
 * runs the sound system (chosen by the settings "useOpenAL" and "noSound"),
 * watches the frame rate, shows a startup state while the game is loaded
 * and can open a web page once the game has ended.
 */
public class TurboJMEGame extends StandardGame {

	private static final Logger logger = Logger.getLogger(TurboJMEGame.class.getName());

	/** Seconds between two frame rate reports when statistics are displayed */
	private static final float STATISTICS_INTERVAL = 10;

	/** Window title, or null for the game name */
	private final String title;

	/** Shown while the game is loaded */
	private final GameState startupState;

	private TurboSoundSystem soundSystem;
	private final FrameRateManager frameRateManager;

	private volatile Thread gameThread;
	private boolean cleanedUp = false;
	private boolean quitted = false;

	private volatile String urlToOpen;

	private volatile boolean displayStatistics = false;
	private int statisticsFrames;
	private float statisticsTime;

	/**
	 * @param gameName
	 *            name of the game
	 * @param type
	 *            graphical or headless
	 * @param settings
	 *            settings of the display, sound and frame rate
	 * @param title
	 *            window title, or null for the game name
	 * @param startupState
	 *            a state shown while the game is loaded
	 * @param errorHost
	 *            host error reports are sent to, or null for none
	 * @param errorFile
	 *            path on the host error reports are sent to
	 *            (both for the default exception handler)
	 */
	public TurboJMEGame(String gameName, GameType type, GameSettings settings, String title,
			GameState startupState, String errorHost, String errorFile) {
		super(gameName, type, settings);
		this.title = title;
		this.startupState = startupState;
		this.frameRateManager = new FrameRateManager(this.settings.getFramerate(), new File(
				System.getProperty("java.io.tmpdir"), gameName.toLowerCase().replaceAll("\\W+", "_") + "_framerate.txt"));
		setUncaughtExceptionHandler(new ExceptionHandler(this, gameName, errorHost, errorFile, this.settings));
	}

	/**
	 * Starts the game thread and returns once the display, the game state
	 * manager and the sound system exist.
	 * 
	 * @throws IllegalStateException
	 *             if the game could not be started (the exception handler has
	 *             been told why)
	 */
	@Override
	public void start() {
		super.start();
		if (GameStateManager.getInstance() == null || soundSystem == null) {
			throw new IllegalStateException(getGameName() + " could not be started");
		}
	}

	@Override
	public void run() {
		gameThread = Thread.currentThread();
		super.run();
		String url = urlToOpen;
		if (url != null) {
			openURL(url);
		}
	}

	@Override
	protected void initSystem() {
		super.initSystem();
		if (title != null) {
			display.setTitle(title);
		}
	}

	@Override
	protected void initGame() {
		super.initGame();
		soundSystem = createSoundSystem();
		if (startupState != null) {
			// show the startup state at once, the game is loaded before the loop shows frames
			try {
				display.getRenderer().clearBuffers();
				startupState.render(0);
				display.getRenderer().displayBackBuffer();
			} catch (RuntimeException e) {
				logger.warning("Could not show the startup state: " + e);
			}
		}
	}

	/**
	 * A sound system on OpenAL, JavaSound or (for "noSound") the silent
	 * library; a library that cannot be started falls back to the next.
	 */
	private TurboSoundSystem createSoundSystem() {
		try {
			SoundSystemConfig.setCodec("ogg", CodecJOrbis.class);
			SoundSystemConfig.setCodec("wav", CodecWav.class);
		} catch (SoundSystemException e) {
			logger.severe("Could not register the sound codecs: " + e);
		}
		boolean noSound = settings.getBoolean("noSound", false);
		boolean useOpenAL = settings.getBoolean("useOpenAL", true);
		Class<?>[] libraries = noSound ? new Class<?>[] { Library.class }
				: useOpenAL ? new Class<?>[] { LibraryLWJGLOpenAL.class, LibraryJavaSound.class, Library.class }
				: new Class<?>[] { LibraryJavaSound.class, Library.class };
		for (Class<?> library : libraries) {
			try {
				TurboSoundSystem system = new TurboSoundSystem(library);
				logger.info("Sound system started with " + library.getSimpleName());
				return system;
			} catch (SoundSystemException e) {
				logger.severe("Could not start the sound system with " + library.getSimpleName() + ": " + e);
			}
		}
		throw new IllegalStateException("No sound library could be started");
	}

	@Override
	protected void update(float tpf) {
		super.update(tpf);
		soundSystem.update(tpf);
		frameRateManager.frame(tpf);
		if (displayStatistics) {
			statisticsFrames++;
			statisticsTime += tpf;
			if (statisticsTime >= STATISTICS_INTERVAL) {
				logger.info(String.format("%.1f fps", statisticsFrames / statisticsTime));
				statisticsFrames = 0;
				statisticsTime = 0;
			}
		}
	}

	/**
	 * Whether this thread may tear the game down now; from another thread
	 * the game is shut down instead and its own thread tears it down.
	 */
	private boolean onGameThreadOrEnded() {
		Thread thread = gameThread;
		if (thread == null || thread == Thread.currentThread() || !thread.isAlive()) {
			return true;
		}
		shutdown();
		try {
			thread.join(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return !thread.isAlive();
	}

	/** Cleans up the game states and the sound system (once). */
	@Override
	public void cleanup() {
		if (!onGameThreadOrEnded()) {
			return;
		}
		synchronized (this) {
			if (cleanedUp) {
				return;
			}
			cleanedUp = true;
		}
		super.cleanup();
		if (soundSystem != null) {
			soundSystem.cleanup();
		}
	}

	/** Closes the display (once). */
	@Override
	public void quit() {
		if (!onGameThreadOrEnded()) {
			return;
		}
		synchronized (this) {
			if (quitted) {
				return;
			}
			quitted = true;
		}
		super.quit();
	}

	/**
	 * Ends the game and then opens the given address in the web browser.
	 */
	public void shutdownAndOpenURL(String url) {
		urlToOpen = url;
		shutdown();
		Thread thread = gameThread;
		if (thread == null || !thread.isAlive()) {
			openURL(url);
		}
	}

	private void openURL(String url) {
		urlToOpen = null;
		logger.info("Opening " + url);
		try {
			if (Sys.openURL(url)) {
				return;
			}
		} catch (Throwable e) {
			logger.warning("LWJGL could not open " + url + ": " + e);
		}
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			logger.severe("Could not open " + url + ": " + e);
		}
	}

	/** Logs the frame rate every few seconds, or stops doing so. */
	public void setDisplayStatistics(boolean displayStatistics) {
		this.displayStatistics = displayStatistics;
	}

	public TurboSoundSystem getSoundSystem() {
		return soundSystem;
	}

	public FrameRateManager getFrameRateManager() {
		return frameRateManager;
	}

	public String getGameName() {
		return gameName;
	}
}
