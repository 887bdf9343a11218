/*
 * Game-over screen state. On entry it activates GameOverGameState and plays the "loader" track,
 * and on leave it deactivates that state. Any key press moves the machine to Results.
 */
package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.statemachine.StateMachine;

public class GameOverState extends AbstractState {

	public GameOverState() {
		this.setName("GameOver");
	}
	
	@Override
	protected void registerEvents(StateMachine stateMachine) {
		stateMachine.registerForEvent("AnyKeyPressed", this);
	}

	@Override
	public void onEnter(String previous) {
		// Event arguments are two rows: the first row holds the names and the second holds the
		// values in matching positions.
		getStateMachine().getEventManager().fireEvent("ActivateState", new String[][]{
				{"stateName"},
				{"GameOverGameState"}
		});
		getStateMachine().getEventManager().fireEvent("PlayMusic", new String[][]{{"track"},{"loader"}});
	}

	@Override
	public void onLeave() {
		getStateMachine().getEventManager().fireEvent("DeactivateState", new String[][]{
				{"stateName"},
				{"GameOverGameState"}
		});
	}

	@Override
	public void handleEvent(ReceivedEvent event) {
		if(event.is("AnyKeyPressed"))
		{
			getStateMachine().transitionToState("Results");
		}
	}

}
