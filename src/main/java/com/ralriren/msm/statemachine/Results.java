/*
 * Post-race results screen built on BetweenRacesGUIState panels. onEnter remembers the previous
 * state and, unless returning from IngameMenu, shows the RaceResults menu. Replays show it
 * directly; other races first fill the results panel with animation. When GameState supplies
 * after-race text to display, a Message panel comes first, and its OK button then switches to
 * RaceResults. Buttons lead to track choice, a retry countdown, an instant replay via ManageReplay
 * or the main menu. Later PassedFinishline events refresh the table for non-replay races.
 */
package com.ralriren.msm.statemachine;

import com.jme.math.Vector3f;
import com.ralriren.event.typesafe.Event;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.menus.special.BetweenRacesGUIState;
import com.ralriren.statemachine.StateMachine;

public class Results extends AbstractState {

	GameState gameState;
	BetweenRacesGUIState guiState;
	/**
	 * The state that entered Results, kept so that PassedFinishline can skip the refresh after a
	 * replay.
	 */
	private String previousState;
	
	public Results(GameState gameState, BetweenRacesGUIState guiState) {
		setName("Results");
		this.gameState = gameState;
		this.guiState = guiState;
	}

	@Override
	protected void registerEvents(StateMachine stateMachine) {
		stateMachine.registerForEvent("ButtonPressed", this);
		stateMachine.registerForEvent("EscapePressed", this);
		stateMachine.registerForEvent("PassedFinishline", this);
		stateMachine.registerForEvent("Accomplished", this);
	}

	@Override
	public void onEnter(String previous) {
		// Recorded before the IngameMenu check, so even a return from the pause menu updates it.
		this.previousState = previous;
		if(!"IngameMenu".equals(previous))
		{
			// Replays leave the results panel untouched and switch the menu with noTransition set
			// to "true".
			if ("ReplayRace".equals(previous) || "ReplayCountdown".equals(previous)){
				getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{
						{"menu", "noTransition"},
						{"RaceResults", "true"}
				});
				getStateMachine().getEventManager().fireEvent(new Event("ActivateState", new String[][]{
						{"stateName"},
						{"BetweenRacesGUIState"}
				}));
			} else {
				updateResults(true);
				// With no GameState the panel is filled with null results, and no menu switch or
				// GUI activation happens.
				if (this.gameState != null){
					if (this.gameState.getAfterRaceText() != null && this.gameState.isDisplayAfterRaceText()){
							this.guiState.getMessagePanel().setText(this.gameState.getAfterRaceText());
							this.guiState.getMessagePanel().setImage(this.gameState.getAfterRaceImage());
							this.getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{
									{"menu"},
									{"Message"}
							});
							this.getStateMachine().getEventManager().fireEvent(new Event("ActivateState", new String[][]{
									{"stateName"},
									{"BetweenRacesGUIState"}
							}));
							// Clicking OK swaps the message for RaceResults and activates
							// BetweenRacesGUIState again.
							this.guiState.getMessagePanel().getOkButton().addListener(new IButtonClickedListener() {
								
								@Override
								public void onClick(MenuButton button, Vector3f position) {
									Results.this.getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{
											{"menu"},
											{"RaceResults"}
									});
									Results.this.getStateMachine().getEventManager().fireEvent(new Event("ActivateState", new String[][]{
											{"stateName"},
											{"BetweenRacesGUIState"}
									}));
								}
							});
					} else {
						this.getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{
								{"menu"},
								{"RaceResults"}
						});
						this.getStateMachine().getEventManager().fireEvent(new Event("ActivateState", new String[][]{
								{"stateName"},
								{"BetweenRacesGUIState"}
						}));
				}
				}
			}
		}
	}

	@Override
	public void onLeave() {
		
	}
	
	@Override
	public void handleEvent(ReceivedEvent event) {
		if(event.is("EscapePressed"))
		{
			// Same exit as backToMainMenuButton: empty menu, GUI state deactivated, then a
			// transition to Menu.
			getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{
					{"menu"},
					{"Empty"}
			});
			getStateMachine().getEventManager().fireEvent(new Event("DeactivateState", new String[][]{
					{"stateName"},
					{"BetweenRacesGUIState"}
			}));
			getStateMachine().transitionToState("Menu");
		}
		else if(event.is("PassedFinishline"))
		{
			// Each later finish event redraws the table without animation; sessions entered from a
			// replay state skip this.
			if(!previousState.equals("ReplayRace") && !previousState.equals("ReplayCountdown")){
				updateResults(false);
			}
		}
		else if(event.is("ButtonPressed"))
		{
			if(event.argumentIs("name", "continueButton"))
			{
				chooseTrack();
			}
			else if(event.argumentIs("name", "retryButton"))
			{
				retry();
			}
			else if(event.argumentIs("name", "replayButton"))
			{
				replay();
			}
			else if(event.argumentIs("name", "backToMainMenuButton"))
			{
				getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][]{
						{"menu"},
						{"Empty"}
				});
				getStateMachine().getEventManager().fireEvent(new Event("DeactivateState", new String[][]{
						{"stateName"},
						{"BetweenRacesGUIState"}
				}));
				getStateMachine().transitionToState("Menu");
			}		
		}
	}
	
	/**
	 * Overridable targets: retry transitions to Countdown, whereas chooseTrack and replay below
	 * use activateState.
	 */
	protected void retry()
	{
		getStateMachine().transitionToState("Countdown");
	}
	
	protected void chooseTrack() {
		getStateMachine().activateState("ChooseTrack");
	}
	
	protected void replay() {
		getStateMachine().activateState("ManageReplay");
	}
	
	/**
	 * Passes GameState's race results to the results panel, or null when there is no GameState.
	 * animated is true on entry and false for finish-event refreshes.
	 */
	private void updateResults(boolean animated) {
		if (gameState != null){
			guiState.getRaceResultsPanel().updateResults(gameState.getRaceResults(), animated);
		} else {
			guiState.getRaceResultsPanel().updateResults(null, animated);
		}
	}
	
}
