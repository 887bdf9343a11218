/*
 * Starts a headless game with stub settings and checks that its loop updates the attached game
 * states until shutdown, which then cleans them up. After start, a GameState that counts its
 * updates is attached to the shared GameStateManager. Three updates within 5 s show that the loop
 * is running, and a cleanup call within 5 s of shutdown shows that it stopped.
 */
package com.ralriren.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jme.system.GameSettings;
import com.jmex.game.state.GameState;
import com.jmex.game.state.GameStateManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TurboJMEGameTest {

	/** Settings without sound, at 100 frames per second, defaults otherwise. */
	private static GameSettings settings() {
		// A dynamic proxy answers every GameSettings call: a fixed frame rate and size, and a
		// getBoolean that is true for noSound and returns the passed default for any other key.
		return (GameSettings) Proxy.newProxyInstance(TurboJMEGameTest.class.getClassLoader(),
				new Class<?>[] { GameSettings.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.equals("getFramerate")) return 100;
						if (name.equals("getWidth")) return 640;
						if (name.equals("getHeight")) return 480;
						if (name.equals("getBoolean")) return "noSound".equals(args[0]) || (Boolean) args[1];
						// Any other two-argument call returns its second argument as the default;
						// calls with no arguments get 0, false or null by return type.
						return args != null && args.length == 2 ? args[1] : method.getReturnType() == int.class ? 0
								: method.getReturnType() == boolean.class ? false : null;
					}
				});
	}

	@Test
	public void startRunsTheLoopUntilShutdown() throws Exception {
		TurboJMEGame game = new TurboJMEGame("o2 test", TurboJMEGame.GameType.HEADLESS, settings(), null, null, null, null);
		game.start();
		assertNotNull(game.getSoundSystem());

		final CountDownLatch updates = new CountDownLatch(3);
		final CountDownLatch cleanedUp = new CountDownLatch(1);
		GameState counter = new GameState() {
			public void update(float tpf) {
				updates.countDown();
			}

			public void render(float tpf) {
			}

			public void cleanup() {
				cleanedUp.countDown();
			}
		};
		// Activated before it is attached, so the running loop starts updating it at once.
		counter.setActive(true);
		GameStateManager.getInstance().attachChild(counter);
		assertTrue(updates.await(5, TimeUnit.SECONDS));

		game.shutdown();
		assertTrue(cleanedUp.await(5, TimeUnit.SECONDS));
	}
}
