/*
 * Handles an uncaught throwable. If its message contains "openal" it logs and returns without
 * touching the settings or the game. Otherwise it resets the game settings to an 800x600, 32-bit,
 * 60 Hz windowed mode with depth bits 8. It then logs the error and schedules an error dialog on
 * the Swing event thread. That dialog is DisplayExceptionDialog for a JmeException and
 * ExceptionDialog for anything else, and the game is shut down right after the dialog is
 * scheduled.
 */
package com.ralriren.msm;

import com.jme.system.GameSettings;
import com.jme.system.JmeException;
import com.ralriren.game.ExceptionDialog;
import com.ralriren.game.ExceptionHandler;
import com.ralriren.game.TurboJMEGame;
import com.ralriren.utils.Utils;

import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

class DisplayExceptionHandler implements Thread.UncaughtExceptionHandler {
private static final Logger logger = Logger.getLogger(DisplayExceptionHandler.class.getName());
	private TurboJMEGame game;
	private String errorHost;
	private String errorFile;
	private GameSettings settings;
	
	public DisplayExceptionHandler(TurboJMEGame game, String errorHost, String errorFile, GameSettings settings) {
		this.game = game;
		this.errorHost = errorHost;
		this.errorFile = errorFile;
		this.settings = settings;
	}

	@Override
	public void uncaughtException(Thread t, final Throwable e) {
		
		// indexOf is case-sensitive, so a message containing "OpenAL" does not match and goes on
		// to the display fallback.
		if (e.getMessage() != null && e.getMessage().indexOf("openal") != -1) {
			logger.severe("Failed to create openAL, bad sound drivers");
			return;
		}
		
			// Fall back to a safe windowed display mode for the next startup
			game.getSettings().setWidth(800);
			game.getSettings().setHeight(600);
			game.getSettings().setDepth(32);
			game.getSettings().setFrequency(60);
			game.getSettings().setFullscreen(false);
			game.getSettings().setDepthBits(8);
			// The values are read back just after being set, so this always reports windowed
			// 800x600x32 @60Hz.
			logger.severe("Failed to create wanted display, next startup will try " + (game.getSettings().isFullscreen() ? "fullscreen" : "windowed") + " display: " + game.getSettings().getWidth() + "x" + game.getSettings().getHeight() + "x" + game.getSettings().getDepth() + " @" + game.getSettings().getFrequency() + "Hz");
		
		if (true) {
			logger.severe("Uncaught Exception: " + e + "\nStacktrace: " + Utils.getStackTrace(e));
			try {
				SwingUtilities.invokeLater(new Runnable() {
				
					@Override
					public void run() {
						// If the system look and feel cannot be set, the dialog is shown with
						// whatever look and feel is current.
						try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); } catch (ClassNotFoundException|InstantiationException|IllegalAccessException|UnsupportedLookAndFeelException e) {}
						JDialog exceptionDialog = (e instanceof JmeException ? new DisplayExceptionDialog("Mad Skills Motocross", e, errorHost, errorFile, settings) : new ExceptionDialog("Mad Skills Motocross", e, errorHost, errorFile, settings));
						ExceptionHandler.center(exceptionDialog);
						// The dialogs are modal, so this call blocks the event thread until the
						// dialog is hidden, and only then is it disposed.
						exceptionDialog.setVisible(true);
						exceptionDialog.dispose();
					}
					
				});
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			// Runs on the calling thread right after scheduling and does not wait for the dialog
			// to be shown or closed.
			game.shutdown();
		}
		
	}

}
