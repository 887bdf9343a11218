/*
 * Upsell screen shown on quitting, configured through fields inherited from Upsell1. Both buttons
 * end in a Quit event; the buy button first calls Game.buy with the "onQuit" tracking name.
 */
package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.Game;
import com.ralriren.msm.states.game.GameState;

public class QuitUpsell extends Upsell1 {

	public QuitUpsell(GameState gameState) {
		super(gameState);
		setName("QuitUpsell");
		
		purchaseButtonTrackingName = "onQuit";
		menuPanelName = "UpsellQuit";
		
		replayFile = "Weeeeee";
		specialAbility = "nitro";
		trackFile = "Weeeeee";
	}
	
	@Override
	public void handleEvent(ReceivedEvent event) {
		// Runs for every received event before the button checks, including events that neither
		// branch handles.
		resetPlayTime();
		if(event.is("ButtonPressed") && event.argumentIs("name", "maybeLaterButton"))
		{
			getStateMachine().getEventManager().fireEvent("Quit");
		}
		else if (event.is("ButtonPressed") && event.argumentIs("name", "buyNowButton"))
		{
			Game.buy(purchaseButtonTrackingName);
			getStateMachine().getEventManager().fireEvent("Quit");
		}
	}
	
	
}
