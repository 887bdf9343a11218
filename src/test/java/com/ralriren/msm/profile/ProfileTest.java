/*
 * Checks that profiles are written to, renamed in and read back from a profiles folder, including
 * their input settings per difficulty. setUp sends every SystemFolder lookup to a temporary
 * directory and replaces GameSettings with a map-backed proxy. The code under test therefore
 * touches neither the real user folder nor the real settings. The tests create and save profiles,
 * then reload them with Profile.findProfile to check which values survive on disk.
 */
package com.ralriren.msm.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jme.system.GameSettings;
import com.ralriren.utils.folders.SystemFolder;
import com.ralriren.utils.folders.SystemFolderGetter;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.input.Keyboard;

/**
 * Profiles saved to and loaded from the profiles folder.
 */
public class ProfileTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File dir;

	private GameSettings settings;

	@Before
	public void setUp()
	{
		// Each test gets a fresh temporary root, so files from one test never reach the next.
		dir = folder.getRoot();
		// The proxy answers every SystemFolderGetter method with the temporary directory's path,
		// whatever folder is asked for.
		SystemFolder.setFolderFactory((SystemFolderGetter) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SystemFolderGetter.class }, (proxy, method, args) -> dir.getPath()));
		// The settings live only in this map; "version" starts as "Full".
		final Map<String, String> values = new HashMap<String, String>();
		values.put("version", "Full");
		settings = (GameSettings) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { GameSettings.class },
				new InvocationHandler()
				{
					// Only get and set are supported: set stores and returns the previous value,
					// get returns the stored value or the default passed as the second argument.
					// Any other call throws, so the test fails at once if Profile starts using
					// another GameSettings method.
					public Object invoke(Object proxy, Method method, Object[] args)
					{
						if (method.getName().equals("set"))
							return values.put((String) args[0], (String) args[1]);
						if (method.getName().equals("get"))
							return values.containsKey(args[0]) ? values.get(args[0]) : args[1];
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	@Test
	public void createdProfileKeepsItsControlsThroughRenameAndReload()
	{
		// With no current profile stored, asking for its name yields the default name and creates
		// the Kermit profile file on disk.
		assertEquals(Profile.defaultName, Profile.getCurrentProfileName(settings));
		assertTrue(new File(dir, "Kermit.msmprof").exists());

		// a new profile becomes the current one
		Profile profile = new Profile("Bob");
		Profile.setCurrentProfile(settings, "Bob");
		assertTrue(new File(dir, "Bob.msmprof").exists());

		// as the menu panels apply them
		InputData input = profile.getData(Difficulty.Arcade).getInputData();
		input.setDevice(InputData.Device.Mouse);
		input.getKeyboardData().setThrottle(Keyboard.KEY_W);
		input.getKeyboardData().setSpecial(Keyboard.KEY_LCONTROL);
		input.getKeyboardData().setConfigured(true);
		input.getMouseData().setSensitivity(0.75f);
		input.getMouseData().setThrottleMouse(1);
		profile.save();

		// renaming moves the file and its backup; a taken name is refused
		profile.setName("Robert");
		assertFalse(new File(dir, "Bob.msmprof").exists());
		assertTrue(new File(dir, "Robert.msmprof").exists());
		assertTrue(new File(dir, "Robert.msmprof.bak").exists());
		// The default profile already exists, so this rename is refused and the name stays
		// "Robert".
		profile.setName(Profile.defaultName);
		assertEquals("Robert", profile.getName());
		Profile.setCurrentProfile(settings, "Robert");
		// Two profiles remain: the default one and Robert.
		assertEquals(2, Profile.getAllProfiles().length);

		// findProfile reads the file again, so the checks below cover what was saved, not the
		// in-memory object.
		Profile loaded = Profile.findProfile("Robert");
		assertEquals("Robert", loaded.getName());
		InputData in = loaded.getData(Difficulty.Arcade).getInputData();
		assertEquals(InputData.Device.Mouse, in.getDevice());
		assertEquals(Keyboard.KEY_W, in.getKeyboardData().getThrottle());
		assertEquals(Keyboard.KEY_LCONTROL, in.getKeyboardData().getSpecial());
		assertTrue(in.getKeyboardData().isConfigured());
		// A delta of 0 requires the sensitivity to come back bit for bit.
		assertEquals(0.75f, in.getMouseData().getSensitivity(), 0f);
		assertEquals(1, in.getMouseData().getThrottleMouse());
	}

	@Test
	public void configuredGamepadIsCopiedToTheOtherDifficulty()
	{
		Profile profile = new Profile("Pad");
		JoystickData arcade = profile.getData(Difficulty.Arcade).getInputData().getJoystickData();
		arcade.setYAxisIndex(2);
		arcade.setYAxisInverted(true);
		arcade.setThrottleButtonIndex(3);
		arcade.setConfigured(true);
		profile.save();

		// Only Arcade was configured; on reload the Simulation joystick is expected to carry the
		// same axis, inversion and button.
		Profile loaded = Profile.findProfile("Pad");
		JoystickData simulation = loaded.getData(Difficulty.Simulation).getInputData().getJoystickData();
		assertTrue(simulation.isConfigured());
		assertEquals(2, simulation.getYAxisIndex());
		assertTrue(simulation.isYAxisInverted());
		assertEquals(3, simulation.getThrottleButtonIndex());

		// once configured, the other difficulty's setup no longer replaces it
		loaded.getData(Difficulty.Arcade).getInputData().getJoystickData().setThrottleButtonIndex(4);
		assertEquals(3, loaded.getData(Difficulty.Simulation).getInputData().getJoystickData().getThrottleButtonIndex());
	}
}
