/*
 * Pause menu used during a race. On entry it records the state it interrupted, pauses the Game
 * state and shows the InGame menu; onLeave undoes these steps in reverse order. Resume returns to
 * the interrupted state and restart goes to the countdown of the same mode. Both quit buttons
 * first call raceQuitted on GameState, then go to track choice, time-attack results or the main
 * menu. Every branch picks its target from the stored previousState.
 */
package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.statemachine.StateMachine;

public class IngameMenu extends com.ralriren.statemachine.AbstractState {
	
	/**
	 * Name of the state that was active before this menu opened, set on each onEnter; resume, quit
	 * and restart all branch on it.
	 */
	private String previousState;
	private GameState gameState;

	public IngameMenu(GameState gameState) {
		this.setName("IngameMenu");
		this.gameState = gameState;
	}
	
	@Override
	protected void registerEvents(StateMachine stateMachine) {
		stateMachine.registerForEvent("ButtonPressed", this);
		stateMachine.registerForEvent("EscapePressed", this);
	}

	@Override
	public void onEnter(String previousState) {
		this.previousState = previousState;
		getStateMachine().getEventManager().fireEvent("PauseState", new String[][]{
				{"stateName"},
				{"Game"}
		});
		getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{
				{"menu", "noTransition"},
				{"InGame", "true"}
		});
		getStateMachine().getEventManager().fireEvent("ActivateState", new String[][]{
				{"stateName"},
				{"MenuState"}
		});
	}

	@Override
	public void onLeave() {
		getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{
				{"menu", "noTransition"},
				{"Empty", "true"}
		});
		getStateMachine().getEventManager().fireEvent("DeactivateState", new String[][]{
				{"stateName"},
				{"MenuState"}
		});
		getStateMachine().getEventManager().fireEvent("UnpauseState", new String[][]{
				{"stateName"},
				{"Game"}
		});
	}

	@Override
	public void handleEvent(ReceivedEvent event) {
		
		if(event.is("EscapePressed"))
		{
			getStateMachine().getEventManager().fireEvent("EscapePressedInMenu");
		}
		else if(event.is("ButtonPressed") && event.argumentIs("name", "quitRaceButton"))
		{
			gameState.raceQuitted();
			// Quitting from either time-attack state shows the TimeAttackInfo menu with
			// noTransition set to false and goes to TimeAttackResults. Any other mode clears the
			// menu and returns to ChooseTrack.
			if ("TimeAttackRace".equals(previousState) || "TimeAttackCountdown".equals(previousState)){
				getStateMachine().getEventManager().fireEvent(
						"SwitchMenu",
						new String[][]{{"menu", "noTransition"}, {"TimeAttackInfo", "false"}});
				getStateMachine().transitionToState("TimeAttackResults");
			}else {
				getStateMachine().getEventManager().fireEvent(
						"SwitchMenu",
						new String[][]{{"menu", "noTransition"}, {"Empty", "true"}});
				getStateMachine().transitionToState("ChooseTrack");
			}
		}
		else if(event.is("ButtonPressed") && event.argumentIs("name", "quitToMenuButton"))
		{
			gameState.raceQuitted();
			getStateMachine().transitionToState("Menu");
		}
		else if(event.is("ButtonPressed") && event.argumentIs("name", "restartButton"))
		{
			gameState.raceQuitted();
			restart();
		}
		else if(event.is("ButtonPressed") && event.argumentIs("name", "resumeButton"))
		{
			// Countdown states are re-entered through transitionToState. Any other interrupted
			// state, such as Race, is re-activated with activateState instead.
			if ("Countdown".equals(previousState) ||
					"ReplayCountdown".equals(previousState) ||
					"TimeAttackCountdown".equals(previousState))
			{
				getStateMachine().transitionToState(previousState);
			}
			else {
				getStateMachine().activateState(previousState);
			}
		}
	}
	
	/**
	 * Maps the interrupted state to the countdown of the same mode; for example, ReplayRace gives
	 * ReplayCountdown. The three checks test disjoint names, so at most one transition fires, and
	 * a previousState matching none of them fires none.
	 */
	private void restart()
	{
		boolean normalRace = "Race".equals(previousState) || "Countdown".equals(previousState);
		boolean replayRace = 
			"ReplayRace".equals(previousState) || "ReplayCountdown".equals(previousState);
		boolean timeAttack =
			"TimeAttackRace".equals(previousState) || "TimeAttackCountdown".equals(previousState);
		
		if(normalRace)
		{
			getStateMachine().transitionToState("Countdown");
		}
		if(replayRace)
		{
			getStateMachine().transitionToState("ReplayCountdown");
		}
		if (timeAttack)
		{
			getStateMachine().transitionToState("TimeAttackCountdown");
		}
	}
}
