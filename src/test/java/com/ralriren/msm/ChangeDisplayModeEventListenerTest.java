/*
 * Works through the running game's menus: picks a display mode of another width, applies it and
 * answers No on the confirm panel. It checks the window width after each step, and the order in
 * which the width, the safe width and the changing flag reach the preferences. A preference
 * listener records those keys as they are written. The click on the list and the width reads run
 * on the game thread through RunningGame.onGameThread.
 */
package com.ralriren.msm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.jme.math.Vector3f;
import com.jme.scene.Spatial;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.panel.ScrollableLabelList;
import com.ralriren.msm.states.menus.BaseMenuPanel;
import com.ralriren.msm.states.menus.RunningGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import org.junit.ClassRule;
import org.junit.Test;
import org.lwjgl.opengl.Display;

/**
 * Video mode: Options > Video > a mode > Ok keeps the old mode as the safe one while the window changes, "No"
 * on the Confirm panel puts the old mode back.
 */
public class ChangeDisplayModeEventListenerTest
{
	@ClassRule
	public static RunningGame game = new RunningGame();

	private static int windowWidth() throws Exception
	{
		// Read on the game thread, where the display runs.
		return RunningGame.onGameThread(new Callable<Integer>()
		{
			public Integer call()
			{
				return Display.getDisplayMode().getWidth();
			}
		});
	}

	@Test
	public void oldModeIsKeptAsSafeModeAndNoPutsItBack() throws Exception
	{
		// the settings as written, in order (a crash while the window changes leaves ChangingDisplayMode=true)
		final List<String> written = Collections.synchronizedList(new ArrayList<String>());
		Preferences.userRoot().node("Mad Skills Motocross").addPreferenceChangeListener(new PreferenceChangeListener()
		{
			public void preferenceChange(PreferenceChangeEvent event)
			{
				// Only these three keys are recorded, so other settings saved in the meantime
				// cannot upset the expected order.
				if (Arrays.asList("GameWidth", "SafeGameWidth", "ChangingDisplayMode").contains(event.getKey()))
				{
					written.add(event.getKey() + "=" + event.getNewValue());
				}
			}
		});
		final int oldWidth = windowWidth();

		RunningGame.click(RunningGame.awaitMenu("MenuState", "Main"), "optionsButton");
		RunningGame.click(RunningGame.awaitMenu("MenuState", "Options"), "videoButton");
		final BaseMenuPanel video = RunningGame.awaitMenu("MenuState", "Video");
		// click the list's first mode of another width, as the mouse does (under Xvfb the screen's own mode)
		final int width = RunningGame.onGameThread(new Callable<Integer>()
		{
			public Integer call()
			{
				ScrollableLabelList<?> list = (ScrollableLabelList<?>) video.getChild("displayList");
				for (Spatial child : list.getChildren())
				{
					String mode = child instanceof Label ? ((Label) child).getText() : "";
					// Entries look like "1024x768 ..."; labels that do not match, or that start
					// with the current width, are skipped, and 0 is returned when none is found.
					if (mode.matches("\\d+x\\d+ .*") && !mode.startsWith(oldWidth + "x"))
					{
						// Clicks at the centre of the entry's bound, so the selection goes through
						// the list's own hit test.
						list.onLeftMouseClicked(child.getWorldBound().getCenter(new Vector3f()));
						return Integer.parseInt(mode.substring(0, mode.indexOf('x')));
					}
				}
				return 0;
			}
		});
		assertNotEquals("a mode of another width in the list", 0, width);
		RunningGame.click(video, "applyButton");
		BaseMenuPanel confirm = RunningGame.awaitMenu("MenuState", "Confirm");
		// After Apply, the window already has the new width while the confirm panel waits for an
		// answer.
		assertEquals(width, windowWidth());
		RunningGame.click(confirm, "NoButton");
		RunningGame.awaitMenu("MenuState", "Video");
		assertEquals(oldWidth, windowWidth());

		// Apply writes the new width, saves the old one as the safe width and sets the flag before
		// clearing it; No writes the old width back and clears the flag again.
		List<String> expected = Arrays.asList("GameWidth=" + width, "SafeGameWidth=" + oldWidth,
				"ChangingDisplayMode=true", "ChangingDisplayMode=false", "GameWidth=" + oldWidth, "ChangingDisplayMode=false");
		// Preference events arrive on another thread, so the test waits up to 10 s for all six
		// before comparing.
		for (long end = System.currentTimeMillis() + 10000; written.size() < expected.size()
				&& System.currentTimeMillis() < end;)
		{
			Thread.sleep(50);
		}
		assertEquals(expected, written);
	}
}
