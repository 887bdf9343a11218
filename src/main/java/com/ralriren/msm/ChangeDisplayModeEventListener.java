/*
 * Switches the game's display mode when asked by event and keeps the previous mode so it can be
 * restored. On "ChangeDisplayMode" it records the current DisplaySystem width, height, bit depth,
 * frequency and fullscreen flag, both in fields and in "SafeGame*" settings. It then calls
 * reinitVideo, logging the settings' values as the target. On failure it writes the recorded mode
 * back into the settings and reinitialises again. On "RevertDisplayChange" it restores the
 * recorded mode once and clears it. Results are announced through the event manager as
 * DisplayModeChanged, DisplayChangeFailed or DisplayChangeReverted.
 */
package com.ralriren.msm;

import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.ralriren.Updatable;
import com.ralriren.event.typesafe.Event;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.game.TurboJMEGame;

import java.util.logging.Logger;

public class ChangeDisplayModeEventListener implements IEventListener, Updatable {
	
	protected TurboJMEGame game;
	protected EventManager eventManager;
	/**
	 * A width of 0 marks "no saved mode"; the revert branch checks it and resets all five fields
	 * back to these defaults.
	 */
	protected int oldWidth = 0;
	protected int oldHeight = 0;
	protected int oldBpp = 0;
	protected int oldFrequency = 0;
	protected boolean oldFullscreen = false;
	protected boolean waitingForChangeToApply = false;
	protected String eventToFire = "";
	
	ChangeDisplayModeEventListener(EventManager eventManager, TurboJMEGame game) {
		this.eventManager = eventManager;
		this.game = game;
	}
	
	public void handleEvent(ReceivedEvent event) {
		// Null when there is no game; every use of settings below sits inside a game != null
		// check.
		GameSettings settings = game != null ? game.getSettings() : null;
		if ("ChangeDisplayMode".equals(event.getName())) {
			if (game != null) { /* Only do this in game mode */
				oldWidth = DisplaySystem.getDisplaySystem().getWidth();
				oldHeight = DisplaySystem.getDisplaySystem().getHeight();
				oldBpp = DisplaySystem.getDisplaySystem().getBitDepth();
				oldFrequency = DisplaySystem.getDisplaySystem().getFrequency();
				oldFullscreen = DisplaySystem.getDisplaySystem().isFullScreen();
				// Copying the pre-change mode into the settings makes it readable by code that
				// sees only the settings, not this listener.
				settings.setInt("SafeGameWidth", oldWidth);
				settings.setInt("SafeGameHeight", oldHeight);
				settings.setInt("SafeGameDepth", oldBpp);
				settings.setInt("SafeGameFrequency", oldFrequency);
				settings.setBoolean("SafeGameFullscreen", oldFullscreen);
				settings.setBoolean("ChangingDisplayMode", true);
				Logger.getLogger(ChangeDisplayModeEventListener.class.getCanonicalName()).info("Changing to " + (settings.isFullscreen() ? "fullscreen" : "windowed") + " display: " + settings.getWidth() + "x" + settings.getHeight() + "x" + settings.getDepth() + " @" + settings.getFrequency() + "Hz");
				try {
					game.reinitVideo();
					if (eventManager != null) eventManager.fireEvent(new Event("DisplayModeChanged"));
					// Cleared only after DisplayModeChanged has been fired, so the flag is still
					// true while that event is being fired.
					settings.setBoolean("ChangingDisplayMode", false);
				} catch (Exception e) {
					Logger.getLogger(ChangeDisplayModeEventListener.class.getCanonicalName()).severe("Could not change to " + (settings.isFullscreen() ? "fullscreen" : "windowed") + " display: " + settings.getWidth() + "x" + settings.getHeight() + "x" + settings.getDepth() + " @" + settings.getFrequency() + "Hz\n" + "Due to Exception: " + e);
					// The recorded fields are not cleared here, so a later RevertDisplayChange
					// would apply this same mode again.
					settings.setWidth(oldWidth);
					settings.setHeight(oldHeight);
					settings.setDepth(oldBpp);
					settings.setFrequency(oldFrequency);
					settings.setFullscreen(oldFullscreen);
					Logger.getLogger(ChangeDisplayModeEventListener.class.getCanonicalName()).severe("Reverting to " + (settings.isFullscreen() ? "fullscreen" : "windowed") + " display: " + settings.getWidth() + "x" + settings.getHeight() + "x" + settings.getDepth() + " @" + settings.getFrequency() + "Hz");
					// This call is outside any try; if it throws, handleEvent exits before the
					// flag is cleared or either event is fired.
					game.reinitVideo();
					settings.setBoolean("ChangingDisplayMode", false);
					// A failed change fires two events, DisplayChangeFailed first and then
					// DisplayChangeReverted.
					if (eventManager != null) eventManager.fireEvent(new Event("DisplayChangeFailed"));
					if (eventManager != null) eventManager.fireEvent(new Event("DisplayChangeReverted"));
				}
			}
		} else if ("RevertDisplayChange".equals(event.getName())) {
			// After one revert the fields are zero, so a second revert with no new change in
			// between does nothing.
			if (game != null && oldWidth != 0 /* Only do this in game mode and if there's a safe display mode */) {
				settings.setWidth(oldWidth);
				settings.setHeight(oldHeight);
				settings.setDepth(oldBpp);
				settings.setFrequency(oldFrequency);
				settings.setFullscreen(oldFullscreen);
				settings.setBoolean("ChangingDisplayMode", false);
				
				/* Erase old values so that a new one can be setup if changed again */
				oldWidth = 0;
				oldHeight = 0;
				oldBpp = 0;
				oldFrequency = 0;
				oldFullscreen = false;
				
				// Logged after the reset, so the message shows the restored values now held in the
				// settings rather than the zeroed fields.
				Logger.getLogger(ChangeDisplayModeEventListener.class.getCanonicalName()).info("Reverting to " + (settings.isFullscreen() ? "fullscreen" : "windowed") + " display: " + settings.getWidth() + "x" + settings.getHeight() + "x" + settings.getDepth() + " @" + settings.getFrequency() + "Hz");
				try {
					game.reinitVideo();
					if (eventManager != null) eventManager.fireEvent(new Event("DisplayChangeReverted"));
				} catch (Exception e) {
					Logger.getLogger(ChangeDisplayModeEventListener.class.getCanonicalName()).severe("Could not revert to " + (settings.isFullscreen() ? "fullscreen" : "windowed") + " display: " + settings.getWidth() + "x" + settings.getHeight() + "x" + settings.getDepth() + " @" + settings.getFrequency() + "Hz\n" + "Due to Exception: " + e);
					e.printStackTrace();
				}
			}
		}
	}
	
	private String name = "ChangeDisplayModeEventListener";
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void update(float tpf) {
		if (paused) return;
	}
	
	@Override
	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	private boolean paused = false;
	
	@Override
	public boolean isPaused() {
		return paused;
	}
	
	@Override
	public boolean isRemoveMeFromEventmanager() {
		return false; /* We want to stay registered */
	}
}
