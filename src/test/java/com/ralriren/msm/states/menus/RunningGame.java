package com.ralriren.msm.states.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.jme.math.Vector3f;
import com.jme.util.GameTaskQueueManager;
import com.jmex.game.state.GameStateManager;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.msm.Game;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.states.GlobalGameState;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.statemachine.StateMachine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.rules.TemporaryFolder;

/**
 * The game started in the test's own JVM by {@code Game.main}, as a class rule, with its home, preferences and
 * temporary folder in a new folder (surefire gives each test class a JVM of its own, see pom.xml); skipped without
 * an X display. Tests drive it as a player would: through the buttons of the menu panels, the events of the global
 * event manager and the keyboard, on the game thread.
 */
public final class RunningGame extends TemporaryFolder
{
	private static StateMachine stateMachine;

	@Override
	protected void before() throws Throwable
	{
		assumeTrue("needs an X display", System.getenv("DISPLAY") != null);
		super.before();
		start(getRoot());
	}

	/** Starts the game and waits for its main menu. */
	private static void start(File folder) throws Exception
	{
		System.setProperty("java.awt.headless", "false");
		System.setProperty("user.home", folder.getPath());
		System.setProperty("java.util.prefs.userRoot", folder.getPath());
		System.setProperty("java.io.tmpdir", folder.getPath());
		Game.main(new String[0]);
		stateMachine = ((GlobalGameState) GameStateManager.getInstance().getChild("globalGameState")).getStateMachine();
		assertNotNull("the game did not start: see " + folder + "/msm_outerr.txt", stateMachine);
		awaitMenu("MenuState", "Main");
	}

	public static StateMachine stateMachine()
	{
		return stateMachine;
	}

	/** The global event manager. */
	public static EventManager events()
	{
		return stateMachine.getEventManager();
	}

	public static <T> T onGameThread(Callable<T> task) throws Exception
	{
		return GameTaskQueueManager.getManager().update(task).get(30, TimeUnit.SECONDS);
	}

	/** Waits up to 30 s until the condition, checked on the game thread, holds. */
	public static void await(String what, Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while (!onGameThread(condition))
		{
			assertTrue("waited 30 s for " + what + ", in " + stateMachine.getCurrentState(), System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	public static void awaitState(final String name) throws Exception
	{
		await("state " + name, inState(name));
	}

	/** The game state that runs the races. */
	public static GameState gameState()
	{
		return (GameState) GameStateManager.getInstance().getChild("Game");
	}

	/** Main ▸ Play ▸ Play, Ok on the current career track's message, until its race runs. */
	public static void startCareerRace() throws Exception
	{
		startCareerCountdown();
		// on a busy machine the first frame after the race is built can be long enough for the bikes to crash at the
		// start; put back past the start line they start early, and the countdown begins again with the message
		final Callable<Boolean> racing = inState("Race");
		final Callable<Boolean> message = showsMenu("BetweenRacesGUIState", "Message");
		await("state Race", new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return racing.call() || message.call();
			}
		});
		if (!onGameThread(racing))
		{
			okOnMessage();
			awaitState("Race");
		}
	}

	/** Main ▸ Play ▸ Play, Ok on the current career track's message, until its countdown runs. */
	public static void startCareerCountdown() throws Exception
	{
		click(awaitMenu("MenuState", "Main"), "playButton");
		click(awaitMenu("MenuState", "Play"), "arcadePlayButton");
		okOnMessage();
	}

	/** Ok on the track's message, until its countdown runs. */
	private static void okOnMessage() throws Exception
	{
		click(awaitMenu("BetweenRacesGUIState", "Message"), "OkButton");
		// the message's state is left in the same step that starts the countdown
		await("the countdown", new Callable<Boolean>()
		{
			public Boolean call()
			{
				return !GameStateManager.getInstance().getChild("BetweenRacesGUIState").isActive();
			}
		});
	}

	/** Waits until the menu state shows the panel. */
	public static BaseMenuPanel awaitMenu(final String stateName, final String panelName) throws Exception
	{
		await(panelName + " in " + stateName, showsMenu(stateName, panelName));
		return ((BaseMenuState) GameStateManager.getInstance().getChild(stateName)).findMenu(panelName);
	}

	/** Whether the menu state is active and shows the panel. */
	public static Callable<Boolean> showsMenu(String stateName, final String panelName)
	{
		final BaseMenuState state = (BaseMenuState) GameStateManager.getInstance().getChild(stateName);
		return new Callable<Boolean>()
		{
			public Boolean call()
			{
				return state.isActive() && state.getCurrentMenu() != null
						&& panelName.equals(state.getCurrentMenu().getName());
			}
		};
	}

	/** Holds the key (an xdotool key name) down in the game's window, as the player does, until the condition holds. */
	public static void holdKey(String key, String what, Callable<Boolean> until) throws Exception
	{
		xdotool("search", "--name", "^Mad Skills Motocross$", "windowfocus", "keydown", key);
		try
		{
			await(what, until);
		}
		finally
		{
			xdotool("search", "--name", "^Mad Skills Motocross$", "windowfocus", "keyup", key);
		}
	}

	/** Runs xdotool with the arguments; its output. */
	public static String xdotool(String... args) throws Exception
	{
		String[] command = new String[args.length + 1];
		command[0] = "xdotool";
		System.arraycopy(args, 0, command, 1, args.length);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals("xdotool " + String.join(" ", args) + ": " + output, 0, process.waitFor());
		return output;
	}

	/** Whether the state machine is in the state. */
	public static Callable<Boolean> inState(final String name)
	{
		return new Callable<Boolean>()
		{
			public Boolean call()
			{
				return name.equals(stateMachine.getCurrentState());
			}
		};
	}

	/** Clicks the button of the panel as the mouse does, once it is enabled. */
	public static void click(final BaseMenuPanel panel, final String buttonName) throws Exception
	{
		final MenuButton button = (MenuButton) panel.getChild(buttonName);
		assertNotNull(buttonName, button);
		await(buttonName + " enabled", new Callable<Boolean>()
		{
			public Boolean call()
			{
				if (!button.isEnabled())
				{
					return false;
				}
				button.onLeftMouseClicked(new Vector3f());
				return true;
			}
		});
	}
}
