/*
 * Runs a sales screen over a live demo race. On entry it sets the game music volume, plays the
 * loader track, shows the menuPanelName panel with the between-races GUI, loads replayFile as the
 * opponent replay and starts a two-lap, two-bike race on trackFile. The "time" setting is captured
 * on entry and written back on leave and before every handled event, restoring the value it had on
 * entry. The maybe-later button returns to Menu; buy-now calls Game.buy with the tracking name and
 * fires Quit.
 */
package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.Event;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.Game;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.replay.ReplayAI;
import com.ralriren.msm.replay.ReplayMetaData;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.statemachine.StateMachine;
import com.ralriren.utils.Utils;

import java.io.IOException;

public class Upsell1 extends AbstractState {

	private GameState gameState;
	
	protected String purchaseButtonTrackingName = "upsell1";
	protected String menuPanelName = "Upsell1";
	protected String replayFile = "Weeeeee";
	protected String specialAbility = "nitro";
	protected String trackFile = "Weeeeee";
	/**
	 * -1 means nothing captured yet; resetPlayTime writes the setting only when this is 0 or more.
	 */
	private float time = -1;
	
	public Upsell1(GameState gameState) {
		setName("GameOver");
		this.gameState = gameState;
	}

	@Override
	protected void registerEvents(StateMachine stateMachine) {
		stateMachine.registerForEvent("ButtonPressed", this);
	}

	public void onEnter(String fromStateName) {
		getStateMachine().getEventManager().fireEvent("TemporaryVolumeChanged", new String[][] {{"category", "volume", "time"}, {"GameMusicVolume", "1", "0.1"}});
		getStateMachine().getEventManager().fireEvent("PlayMusic", new String[][] {{"track"}, {"loader"}});
		getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][] {{"menu", "noTransition"}, {menuPanelName, "true"}});
		getStateMachine().getEventManager().fireEvent(new Event("ActivateState", new String[][] {{"stateName"}, {"BetweenRacesGUIState"}}));
		
		// An IOException is printed and skipped, so no race is prepared, but the bike reset,
		// countdown and replay start below still run.
		try {
			ReplayAI ai = (ReplayAI) ResourceManager.getInstance().load("replayAI", replayFile, null);
			ReplayMetaData meta = new ReplayMetaData();
			// The replay's bike result and data become one participant with the configured special
			// ability.
			meta.addParticipant(specialAbility, ai.getOpponentReplay().getBikeResult(), ai.getReplayData());
			prepareTimeAttackRace(0, 0, meta);
		} catch (IOException e) {
			e.printStackTrace();
		}
		gameState.setNNEnabled(false);
		gameState.resetBikePositions();
		gameState.setControlEnabled(true, true);
		gameState.startCountdown();
		gameState.startReplayComponent();
		gameState.waitForStabilizedFrameRate(true);
		
		// A missing "time" setting parses as 0, which still counts as captured.
		time = Float.parseFloat(gameState.getSettings().get("time", "0"));
	}

	public void onLeave() {
		resetPlayTime();
		getStateMachine().getEventManager().fireEvent("SwitchMenu", new String[][] {{"menu", "noTransition"}, {"Empty", "true"}});
		getStateMachine().getEventManager().fireEvent(new Event("DeactivateState", new String[][] {{"stateName"}, {"BetweenRacesGUIState"}}));
	}

	protected void resetPlayTime() {
		if (time>=0) {
			gameState.getSettings().set("time", ""+time);
		}
	}

	public void handleEvent(ReceivedEvent event) {
		// Restores the captured time for every event, before checking which button was pressed.
		resetPlayTime();
		if (event.is("ButtonPressed") && event.argumentIs("name", "maybeLaterButton")) {
			getStateMachine().transitionToState("Menu");
		} else if (event.is("ButtonPressed") && event.argumentIs("name", "buyNowButton")) {
			Game.buy(purchaseButtonTrackingName);
			getStateMachine().getEventManager().fireEvent("Quit");
		}
	}

	private void prepareTimeAttackRace(int divisionIndex, int trackIndex, ReplayMetaData metaData) throws IOException {
		// bike0 drives from the replay and bike1 is computer-controlled; the camera follows bike 0
		// and controlMode takes the current profile's difficulty name.
		gameState.prepareNewRace(Utils.getProperties( new String[][] {
				{"track", "numberOfLaps", "numberOfBikes", "bike0", "bike1", "cameraFollowBikeNumber", "startsequence", "finishline", "controlMode", "specialAbility", "timeAttack" },
				{trackFile, "2", "2", "replay", "computer", "0", "true", "true", Profile.getCurrentProfile(getStateMachine().getSettings()).getDifficulty().getName(), specialAbility, "true"}
		}), null, divisionIndex, trackIndex, metaData);
		// onEnter passes 0 for both indexes, so the results record division 0, track 0.
		gameState.getRaceResults().setDivisionIndex(divisionIndex);
		gameState.getRaceResults().setTrackIndex(trackIndex);
	}
	
}
