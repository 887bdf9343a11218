package com.ralriren.game;

import com.jme.system.GameSettings;
import com.ralriren.utils.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Logs uncaught exceptions, shows an error dialog and shuts the game down.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	Logger logger = Logger.getLogger(ExceptionHandler.class.getCanonicalName());
	
	private TurboJMEGame game = null;
	private String gameName;
	private String errorFile;
	private String errorHost;
	private GameSettings settings;
	
	/**
	 * Construct the exception handler.
	 */
	public ExceptionHandler(final TurboJMEGame game, final String gameName, final String errorHost, final String errorFile, final GameSettings settings) {
		this.game = game;
		this.gameName = gameName;
		this.errorHost = errorHost;
		this.errorFile = errorFile;
		this.settings = settings;
	}
	
	/** {@inheritDoc} */
	public void uncaughtException(final Thread thread, final Throwable exception) {
		// Logged first, so the trace is recorded even if the dialog cannot be shown.
		logger.severe("Uncaught Exception: " + exception + "\nStacktrace: " + Utils.getStackTrace(exception));
		
		try {
			/* Show the error dialog on the swing thread. */
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					/* Set the L&F. */
					try {
						// If the system look and feel cannot be set, the current one is kept.
						UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					} catch (final ClassNotFoundException ignore) {
					} catch (final InstantiationException ignore) {
					} catch (final IllegalAccessException ignore) {
					} catch (final UnsupportedLookAndFeelException ignore) {
					}
					
					/* Display the error dialog. */
					final ExceptionDialog dialog = new ExceptionDialog(gameName, exception, errorHost, errorFile, settings);
					center(dialog);
					dialog.setVisible(true);
					// Reached only after the user closes the modal dialog.
					dialog.dispose();
				}
			});
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		
		// Shut down the game on exception
		game.shutdown();
		game.cleanup();
		game.quit();
	}
	
	/**
	 * Center the specified window on the screen
	 * 
	 * @param component
	 *            The component to center.
	 */
	public static void center(final Component component) {
		Toolkit toolkit;
		Dimension screenSize;
		/* Center the frame. */
		toolkit = Toolkit.getDefaultToolkit();
		screenSize = toolkit.getScreenSize();
		final Dimension size = component.getSize();
		// Clamped to the screen so the computed origin is never negative.
		if (size.height > screenSize.height) {
			size.height = screenSize.height;
		}
		if (size.width > screenSize.width) {
			size.width = screenSize.width;
		}
		// A 500x150 dialog on a 1920x1080 screen is placed at (710, 465).
		component.setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
	}
}
