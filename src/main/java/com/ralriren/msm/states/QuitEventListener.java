/*
 * Event listener that shuts the game down when an event named "Quit" arrives and ignores all other
 * events.
 */
package com.ralriren.msm.states;

import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.game.TurboJMEGame;

import java.util.logging.Logger;

public class QuitEventListener implements IEventListener {
	TurboJMEGame game;

	public QuitEventListener(TurboJMEGame game) {
		this.game = game;
	}


	public String getName() {
		return "QuitEventListener";
	}

	public void handleEvent(ReceivedEvent event) {

		if ("Quit".equals(event.getName())) {
			// Without a game the quit is logged as a warning and dropped.
			if (game == null) {
				Logger.getLogger(QuitEventListener.class.getName()).warning("Received \"quit\" event even though StandardGame game == null, aborting event...");
				return;
			}

			game.shutdown();
		}

	}
	public boolean isRemoveMeFromEventmanager() {
		return false;
	}
}
