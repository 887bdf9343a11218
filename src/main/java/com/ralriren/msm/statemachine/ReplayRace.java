/*
 * Replay version of Race that inherits its onEnter and onLeave but listens for PassedFinishline
 * instead of AllHumansPassedFinishline. It then activates Results through the task manager with a
 * delay of 1, while Escape activates Results at once.
 */
package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.statemachine.StateMachine;

public class ReplayRace extends Race{

	public ReplayRace(GameState gameState) {
		super(gameState);
		setName("ReplayRace");
	}
	
	@Override
	protected void registerEvents(StateMachine stateMachine) {
		stateMachine.registerForEvent("PassedFinishline", this);
		stateMachine.registerForEvent("EscapePressed", this);
	}
	
	@Override
	public void handleEvent(ReceivedEvent event) {
		if(event.is("PassedFinishline"))
		{
			getStateMachine().getTaskManager().add(new Runnable() {
				@Override
				public void run() {
					getStateMachine().activateState("Results");
				}
			}, 1f);
		}
		else if(event.is("EscapePressed"))
		{
			getStateMachine().activateState("Results");
		}
	}
	
	
	
}
