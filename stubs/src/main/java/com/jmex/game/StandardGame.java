/* Stand-in for jME 1.0's com.jmex.game.StandardGame: written from the game's calls; not jME's code. */
package com.jmex.game;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.lwjgl.opengl.Display;

import com.jme.input.InputSystem;
import com.jme.renderer.Camera;
import com.jme.renderer.Renderer;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.jme.system.JmeException;
import com.jme.system.PreferencesGameSettings;
import com.jme.system.dummy.DummyDisplaySystem;
import com.jme.util.GameTaskQueue;
import com.jme.util.GameTaskQueueManager;
import com.jme.util.Timer;
import com.jmex.game.state.GameStateManager;

/**
 * A game running on its own thread. {@link #start()} starts the thread, which creates the display from the
 * settings (a window for GRAPHICAL, a {@link DummyDisplaySystem} for HEADLESS) and the
 * {@link GameStateManager}; start() returns when that is done. Every frame the thread then updates the
 * timer, polls input, runs the update task queue, updates the game states, clears the screen, runs the
 * render task queue, renders the states, shows the frame and holds the settings' frame rate. It stops after
 * {@link #shutdown()} or when the window is closed, then calls {@link #cleanup()} and {@link #quit()}.
 * Exceptions on the thread go to the handler given to {@link #setUncaughtExceptionHandler}, and the loop
 * goes on unless the handler shuts the game down; without a handler they are logged and end the loop.
 */
public class StandardGame implements Runnable
{
	private static final Logger logger = Logger.getLogger(StandardGame.class.getName());

	public static enum GameType
	{
		GRAPHICAL, HEADLESS
	}

	protected final String gameName;
	protected final GameType type;
	protected GameSettings settings;
	protected DisplaySystem display;
	protected Camera camera;
	protected Timer timer;

	private Thread gameThread;
	private Thread.UncaughtExceptionHandler exceptionHandler;
	private final CountDownLatch initialised = new CountDownLatch(1);
	private volatile boolean finished;
	private boolean cleanedUp;

	public StandardGame(String gameName, GameType type, GameSettings settings)
	{
		this.gameName = gameName;
		this.type = type;
		this.settings = settings != null ? settings : new PreferencesGameSettings(Preferences.userRoot().node(gameName));
	}

	public GameSettings getSettings()
	{
		return settings;
	}

	public void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler)
	{
		exceptionHandler = handler;
	}

	/** Starts the game thread and waits until the display and the game state manager exist. */
	public void start()
	{
		gameThread = new Thread(this, gameName);
		gameThread.start();
		try
		{
			initialised.await();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/** Ends the game loop after the current frame. */
	public void shutdown()
	{
		finished = true;
	}

	public void run()
	{
		try
		{
			initSystem();
			// makes this the task queues' thread, so tasks waited on from here run at once
			GameTaskQueueManager.getManager().getQueue(GameTaskQueue.UPDATE).execute();
			GameTaskQueueManager.getManager().getQueue(GameTaskQueue.RENDER).execute();
			initGame();
		}
		catch (Throwable t)
		{
			finished = true;
			initialised.countDown();
			handle(t);
			return;
		}
		initialised.countDown();
		timer.update();
		while (!finished && !display.isClosing())
		{
			try
			{
				timer.update();
				float tpf = timer.getTimePerFrame();
				InputSystem.update();
				update(tpf);
				render(tpf);
				display.getRenderer().displayBackBuffer();
				sync(settings.getFramerate());
			}
			catch (Throwable t)
			{
				handle(t);
			}
		}
		if (!cleanedUp)
			cleanup();
		quit();
	}

	private void handle(Throwable t)
	{
		if (exceptionHandler != null)
			exceptionHandler.uncaughtException(Thread.currentThread(), t);
		else
		{
			logger.log(Level.SEVERE, "Uncaught exception in the game thread", t);
			finished = true;
		}
	}

	private void sync(int framerate) throws InterruptedException
	{
		if (framerate <= 0)
			return;
		if (type == GameType.GRAPHICAL)
			Display.sync(framerate);
		else
			Thread.sleep(1000 / framerate);
	}

	/** Creates the display, a default camera and the timer. */
	protected void initSystem()
	{
		display = type == GameType.HEADLESS ? new DummyDisplaySystem() : DisplaySystem.getDisplaySystem();
		display.setTitle(gameName);
		display.setMinDepthBits(settings.getDepthBits());
		display.createWindow(settings.getWidth(), settings.getHeight(), settings.getDepth(), settings.getFrequency(), settings.isFullscreen());
		Renderer renderer = display.getRenderer();
		camera = renderer.createCamera(display.getWidth(), display.getHeight());
		camera.setFrustumPerspective(45, display.getWidth() / (float) display.getHeight(), 1, 1000);
		camera.update();
		renderer.setCamera(camera);
		timer = Timer.getTimer();
	}

	protected void initGame()
	{
		GameStateManager.create();
	}

	protected void update(float tpf)
	{
		GameTaskQueueManager.getManager().getQueue(GameTaskQueue.UPDATE).execute();
		GameStateManager.getInstance().update(tpf);
	}

	protected void render(float tpf)
	{
		display.getRenderer().clearBuffers();
		GameTaskQueueManager.getManager().getQueue(GameTaskQueue.RENDER).execute();
		GameStateManager.getInstance().render(tpf);
	}

	/**
	 * Changes the window to the settings' mode, on the game thread, and waits; a failure is thrown to the
	 * caller (as JmeException).
	 */
	public void reinitVideo()
	{
		if (gameThread == null || Thread.currentThread() == gameThread)
		{
			recreateWindow();
			return;
		}
		try
		{
			GameTaskQueueManager.getManager().update(new Callable<Void>() {
				public Void call()
				{
					recreateWindow();
					return null;
				}
			}).get();
		}
		catch (ExecutionException e)
		{
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			throw new JmeException("Display change failed", e.getCause());
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new JmeException("Interrupted while changing the display", e);
		}
	}

	private void recreateWindow()
	{
		display.recreateWindow(settings.getWidth(), settings.getHeight(), settings.getDepth(), settings.getFrequency(), settings.isFullscreen());
	}

	/** Cleans up the game states (once; the loop skips it if it was already called). */
	protected void cleanup()
	{
		cleanedUp = true;
		if (GameStateManager.getInstance() != null)
			GameStateManager.getInstance().cleanup();
	}

	/** Closes the display. */
	protected void quit()
	{
		if (display != null)
			display.close();
	}
}
