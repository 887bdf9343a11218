/*
 * Active racing state. On entry it sets game music volume to 1, and unless resuming from
 * IngameMenu it starts frame-rate stat recording and counts one more race on the profile's current
 * track. When all humans pass the finish line it stops recording and activates Finish. Escape
 * activates IngameMenu, and leaving sets the music volume to 0.4.
 */
package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.statemachine.StateMachine;

import java.io.IOException;

public class Race extends AbstractState {

	private GameState gameState;
	
	public Race(GameState gameState) {
		this.setName("Race");
		this.gameState = gameState;
	}
	
	@Override
	protected void registerEvents(StateMachine stateMachine) {
		stateMachine.registerForEvent("AllHumansPassedFinishline", this);
		stateMachine.registerForEvent("EscapePressed", this);
	}
	
	@Override
	public void onEnter(String previous) {
		// Returning from the pause menu skips this block, so a paused and resumed race is counted
		// once and recording is not restarted.
		if(!"IngameMenu".equals(previous))
		{
			try {
				gameState.getFrameRateManager().startRecordingStats();
			} catch(IOException e) {
				// A failure to start recording is only printed; the race still counts and starts.
				e.printStackTrace();
			}
			
			Profile.getCurrentProfile(getStateMachine().getSettings()).getData().getProgressData().
				getDivisions()[gameState.getRaceResults().getDivisionIndex()].getTracks()[gameState.getRaceResults().getTrackIndex()].increaseNumberOfRaces();
		}
		getStateMachine().getEventManager().fireEvent("TemporaryVolumeChanged", new String[][]{{"category","volume","time"}, {"GameMusicVolume", "1", "1"}});
	}

	@Override
	public void onLeave() {
		getStateMachine().getEventManager().fireEvent("TemporaryVolumeChanged", new String[][]{{"category","volume","time"}, {"GameMusicVolume", "0.4", "3"}});

	}

	@Override
	public void handleEvent(ReceivedEvent event) {
		
		if(event.is("AllHumansPassedFinishline"))
		{
			gameState.getFrameRateManager().stopRecordingStatsAsynch();
			getStateMachine().activateState("Finish");
		}
		else if(event.is("EscapePressed"))
		{
			getStateMachine().activateState("IngameMenu");
		}
	}
	
	

}
