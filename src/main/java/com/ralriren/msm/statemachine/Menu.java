/*
 * Main menu state. Entering it unpauses the Game state, fades in the menu music, activates
 * MenuState on the Main menu, starts a background race and deactivates startupState; leaving
 * deactivates MenuState again. Button events choose the next state. The play buttons first record
 * the difficulty in the current profile, then choose between an immediate countdown and track
 * selection. The Menu-to-Editor edge carries menuToEditor, which fires SwitchState from MenuState
 * to EditorState during the transition.
 */
package com.ralriren.msm.statemachine;

import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.statemachine.StateMachine;
import com.ralriren.statemachine.TransitionWork;

public class Menu extends AbstractState {

	private GameState gameState;
	private GameSettings settings;
	
	public Menu(GameState gameState, GameSettings settings) {
		this.setName("Menu");
		this.gameState = gameState;
		this.settings = settings;
	}

	@Override
	protected void registerEvents(StateMachine stateMachine) {
		stateMachine.registerForEvent("ButtonPressed", this);
		stateMachine.registerForEvent("EscapePressed", this);
		
		// Attaches menuToEditor to the edge from this state to Editor, the same edge that
		// editorButton requests through transitionToState.
		getStateMachine().addTransition(this.getName(), "Editor", menuToEditor);
	}

	@Override
	public void onEnter(String previous) {
		getStateMachine().getEventManager().fireEvent("UnpauseState", new String[][]{
				{"stateName"},
				{"Game"}
		});
		// fadeTime is passed as the string "2.3", like every argument value in these events.
		getStateMachine().getEventManager().fireEvent("PlayMusic", new String[][]{
				{"track", "fadeTime"},
				{"menu",  "2.3"}
		});
		getStateMachine().getEventManager().fireEvent("ActivateState", new String[][]{
				{"stateName"},
				{"MenuState"}
		});
		getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{
				{"menu", "noTransition"},
				{"Main", "true"}
		});
		getStateMachine().getEventManager().fireEvent("StartNewBackgroundRace");
		getStateMachine().getEventManager().fireEvent("DeactivateState", new String[][]{
			{"stateName"},
			{"startupState"}
		});
	}

	@Override
	public void onLeave() {
		getStateMachine().getEventManager().fireEvent("DeactivateState", new String[][]{
				{"stateName"},
				{"MenuState"}
		});
	}

	@Override
	public void handleEvent(ReceivedEvent event) {
		if(event.is("ButtonPressed") && event.argumentIs("name", "arcadePlayButton"))
		{
			play(Difficulty.Arcade);
		}
		else if(event.is("ButtonPressed") && event.argumentIs("name", "simulationPlayButton"))
		{
			play(Difficulty.Simulation);
		}
		else if(event.is("ButtonPressed") && event.argumentIs("name", "editorButton"))
		{
			getStateMachine().transitionToState("Editor");
		}
		else if(event.is("ButtonPressed") && event.argumentIs("name", "playTimeAttackButton"))
		{
			// Unlike the other navigation buttons, time attack uses activateState rather than
			// transitionToState.
			getStateMachine().activateState("TimeAttackMenu");
		}
		else if(event.is("ButtonPressed") && event.argumentIs("name", "creditsButton"))
		{
			getStateMachine().transitionToState("Credits");
		}
		else if(event.is("ButtonPressed") && event.argumentIs("name", "profileStatsButton"))
		{
			getStateMachine().transitionToState("ViewProfileStats");
		}
		else if(event.is("ButtonPressed") && event.argumentIs("name", "exitButton"))
		{
			// The version setting defaults to "Demo" when it is absent, so only an explicit
			// non-Demo value quits directly; otherwise the QuitUpsell state is entered.
			if ("Demo".equals(settings.get("version", "Demo")))
			{
				getStateMachine().transitionToState("QuitUpsell");
			}
			else {
				getStateMachine().getEventManager().fireEvent("Quit");
			}
		}
		else if(event.is("EscapePressed"))
		{
			getStateMachine().getEventManager().fireEvent("EscapePressedInMenu");
		}
	}
	
	/**
	 * Stores the difficulty on the current profile first, then checks progress. If the current
	 * division and its current track both have index 0, it goes straight to Countdown. Division 0
	 * with track 2, for example, instead clears the menu and opens ChooseTrack.
	 */
	private void play(Difficulty difficulty)
	{
		Profile.getCurrentProfile(settings).setDifficulty(difficulty);
		if(Profile.getCurrentProfile(settings).getData().getProgressData().
			getCurrentDivision().getIndex() == 0	&&
		   Profile.getCurrentProfile(settings).getData().getProgressData().
		   	getCurrentDivision().getCurrentTrack().getIndex() == 0)
		{
			getStateMachine().transitionToState("Countdown");
		}
		else
		{
			getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{
					{"menu", "noTransition"},
					{"Empty", "true"}
			});
			getStateMachine().transitionToState("ChooseTrack");
		}
	}
	
	public TransitionWork menuToEditor = new TransitionWork() {
		
		@Override
		public void before() {
		}
		
		@Override
		public boolean during(float delta) {
			// The argument rows set switchTo to EditorState and switchFrom to MenuState.
			getStateMachine().getEventManager().fireEvent("SwitchState", new String[][]{
					{"switchTo","switchFrom"},
					{"EditorState", "MenuState"}
			});
			return true;
		}
		
		@Override
		public void after() {
		}
	};

}
