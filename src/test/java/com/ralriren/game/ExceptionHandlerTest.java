/*
 * Drives the running game, shared through the class rule, into an uncaught exception on its game
 * thread and checks the result: exactly one SEVERE log record holding the exception and its stack
 * trace, a visible ExceptionDialog with the game's title, a game thread that has ended and a
 * display that is closed. The exception comes from a failing listener on the global event manager.
 * That listener also records the thread it runs on, so the test can join that thread. awaitDialog
 * polls the Swing thread until the dialog shows.
 */
package com.ralriren.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.states.menus.RunningGame;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;
import org.lwjgl.opengl.Display;

/** Error dialog: an uncaught exception on the game thread is logged with its trace, shown, and ends the game. */
public class ExceptionHandlerTest
{
	@ClassRule
	public static RunningGame game = new RunningGame();

	@Test
	public void uncaughtExceptionIsLoggedShownAndEndsTheGame() throws Exception
	{
		// Synchronized because the handler may publish from the game thread while the test thread
		// reads the list.
		final List<LogRecord> logged = Collections.synchronizedList(new ArrayList<LogRecord>());
		// Only records from the logger named after ExceptionHandler's canonical class name are
		// captured, which is why exactly one record is expected.
		Logger logger = Logger.getLogger(ExceptionHandler.class.getCanonicalName());
		logger.addHandler(new Handler()
		{
			public void publish(LogRecord record)
			{
				logged.add(record);
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		});

		// a listener of the global event manager fails while the game thread dispatches its event
		final AtomicReference<Thread> gameThread = new AtomicReference<Thread>();
		// Registering and firing both run on the game thread, so the listener throws there, while
		// the game thread dispatches the event.
		RunningGame.onGameThread(new Callable<Void>()
		{
			public Void call()
			{
				RunningGame.events().registerListener("AnyKeyPressed", new IEventListener()
				{
					public void handleEvent(ReceivedEvent event)
					{
						gameThread.set(Thread.currentThread());
						throw new IllegalStateException("listener fault");
					}

					public String getName()
					{
						return "failingListener";
					}

					public boolean isRemoveMeFromEventmanager()
					{
						return false;
					}
				});
				RunningGame.events().fireEvent("AnyKeyPressed");
				return null;
			}
		});

		final ExceptionDialog dialog = awaitDialog();
		assertEquals("Mad Skills Motocross Error", dialog.getTitle());
		assertNotNull(gameThread.get());
		// A bounded wait; if the thread never ends, the isAlive check below fails instead of the
		// test hanging.
		gameThread.get().join(10000);
		assertFalse("the game thread ended", gameThread.get().isAlive());
		assertFalse("the window is closed", Display.isCreated());
		assertEquals(1, logged.size());
		assertEquals(Level.SEVERE, logged.get(0).getLevel());
		String message = logged.get(0).getMessage();
		assertTrue(message, message.startsWith("Uncaught Exception: java.lang.IllegalStateException: listener fault"));
		// The message carries the stack trace, and its frames include this class's anonymous
		// listener, whose name begins with this class's name.
		assertTrue(message, message.contains("at " + getClass().getName()));

		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Hides the dialog on the Swing thread so that it does not stay open after the
				// test.
				dialog.setVisible(false);
			}
		});
	}

	/** Waits up to 30 s for the error dialog on the Swing thread. */
	private static ExceptionDialog awaitDialog() throws Exception
	{
		final AtomicReference<ExceptionDialog> shown = new AtomicReference<ExceptionDialog>();
		// Sleeps 50 ms between scans and stops at the first scan that finds the dialog, or once 30
		// s have passed.
		for (long end = System.currentTimeMillis() + 30000; shown.get() == null
				&& System.currentTimeMillis() < end; Thread.sleep(50))
		{
			// The windows are listed and checked for visibility on the event dispatch thread,
			// where Swing expects its components to be used.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					for (Window window : Window.getWindows())
					{
						if (window instanceof ExceptionDialog && window.isVisible())
						{
							shown.set((ExceptionDialog) window);
						}
					}
				}
			});
		}
		assertNotNull("the error dialog is shown", shown.get());
		return shown.get();
	}
}
