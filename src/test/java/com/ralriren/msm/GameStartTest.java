package com.ralriren.msm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import com.ralriren.msm.states.menus.RunningGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the game as the README does, in its own JVM with its own home, preferences and temporary
 * folder, waits until the main menu's background race has run for a while, quits with F12 and checks
 * that the game ended by itself and cleanly. Needs an X display (the README runs the tests under
 * xvfb-run) and xdotool.
 */
public class GameStartTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Covers the 120 s wait for the race, about 10 s for the screenshot and 30 s for the game to
	 * quit.
	 */
	@Test(timeout = 180000)
	public void startsToTheMainMenuTakesAScreenshotAndQuitsWithF12() throws Exception
	{
		// Without a display the test is skipped rather than failed.
		assumeTrue("needs an X display", System.getenv("DISPLAY") != null);
		File home = folder.newFolder("home");
		File tmp = folder.newFolder("tmp");
		// With userRoot pointing at home, the preferences file of the game's node lands under
		// home/.java/.userPrefs.
		File prefs = new File(home, ".java/.userPrefs/Mad Skills Motocross/prefs.xml");
		File documents = new File(home, "Mad Skills Motocross");
		// surefire names the test class path here (java.class.path may be its manifest-only jar)
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// A separate JVM, so the game's home, preferences and temporary folder are all inside the
		// test's folder.
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.library.path=/usr/lib/jni", "-Duser.home=" + home, "-Djava.util.prefs.userRoot=" + home,
				"-Djava.io.tmpdir=" + tmp, "-cp", classPath, Game.class.getName());
		// The JVM's own console output goes to console.txt; the game writes msm_outerr.txt itself,
		// and that file is read below.
		builder.directory(tmp).redirectErrorStream(true).redirectOutput(new File(tmp, "console.txt"));
		Process game = builder.start();
		try
		{
			// GameState adds "time" to the settings after each 10 s of the menu's background race;
			// the preferences reach the file at their next sync (every 30 s)
			long end = System.currentTimeMillis() + 120000;
			while (!(prefs.exists() && read(prefs).contains("key=\"time\"")))
			{
				File outErr = new File(tmp, "msm_outerr.txt");
				String text = outErr.exists() ? read(outErr) : "";
				// Each round fails at once if the game has ended, has logged an error or the 120 s
				// have passed.
				assertTrue("the game ended early: " + text, game.isAlive());
				assertFalse("an error was logged: " + text, text.contains("SEVERE"));
				assertTrue("no background race within 120 s", System.currentTimeMillis() < end);
				Thread.sleep(500);
			}
			// The first window whose title is exactly the game's name.
			String window = RunningGame.xdotool("search", "--name", "^Mad Skills Motocross$").trim().split("\\s+")[0];
			// F11 takes a screenshot of the window
			File screenshot = new File(documents, "screenshots/screenshot1.png");
			RunningGame.xdotool("windowfocus", window, "key", "F11");
			// At most 20 rounds of 500 ms, so 10 s.
			for (int i = 0; i < 20 && !screenshot.isFile(); i++)
			{
				Thread.sleep(500);
			}
			assertTrue("F11 wrote no screenshot", screenshot.isFile());
			RunningGame.xdotool("windowfocus", window, "key", "F12");
			assertTrue("the game did not end within 30 s of F12", game.waitFor(30, TimeUnit.SECONDS));
			// Exit value 0 means the game ended by itself after F12, not by being killed.
			assertEquals(0, game.exitValue());
		}
		finally
		{
			// Runs even when an assertion fails, so no game process is left behind.
			game.destroyForcibly();
		}
		// The default profile's file, written during the run.
		assertTrue(new File(documents, "profiles/Kermit.msmprof").isFile());
		String log;
		// The log is read only after the game has ended, from the zip it leaves in the documents
		// folder.
		try (ZipFile zip = new ZipFile(new File(documents, "log.zip")))
		{
			log = new String(zip.getInputStream(zip.getEntry("log.txt")).readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(log.contains("stateName=MenuState"));
		assertTrue(log.contains("Event \"SwitchMenu\" was handled by listener \"MenuState\""));
		assertTrue(log.contains("Event \"StartNewBackgroundRace\" was handled by listener \"MenuState\""));
		assertTrue(log.contains("Event \"PlayMusic\" was handled by listener \"MusicPlayer\""));
		assertTrue(log.contains("Event \"Quit\" was handled by listener \"QuitEventListener\""));
		String outErr = read(new File(tmp, "msm_outerr.txt"));
		// the listener table that the global event manager prints when the game states are cleaned up
		assertTrue(outErr.contains("Listeners registered in eventmanager: \n0: "));
		for (String text : new String[] { log, outErr })
		{
			assertFalse(text, text.contains("Exception") || text.contains("SEVERE"));
		}
	}

	private static String read(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
