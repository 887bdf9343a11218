/*
 * Connects the bike's game lifecycle to the current track's challenges. startMonitoring asks the
 * track to set them up for this game state and bike, each component update advances them by the
 * frame time, and stopMonitoring calls done on each one. Every entry point does nothing when the
 * game state or its track is null, and the iterating methods also return early when the track
 * gives no iterator.
 */
package com.ralriren.msm.components;

import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.msm.gameobjects.BikeGameObject;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.track.challenges.IAchievedListener;
import com.ralriren.msm.track.challenges.IChallenge;

import java.util.Iterator;

public class ChallengeMonitorComponent extends AbstractComponent {

  private BikeGameObject bike;
  private GameState gameState;
  
  public ChallengeMonitorComponent(BikeGameObject bike, GameState gameState) {
    super(ChallengeMonitorComponent.class.getName());
    this.bike = bike;
    this.gameState = gameState;
  }
  
  public void startMonitoring() {
    if(gameState != null && gameState.getTrack() != null) {
      gameState.getTrack().initChallenges(gameState, bike);
    }
  }
  
  public void stopMonitoring() {
    if(gameState != null && gameState.getTrack() != null) {
      Iterator challengeIterator = gameState.getTrack().getChallengeIterator();
      if(challengeIterator == null) {
        return;
      }
      while(challengeIterator.hasNext()) {
        IChallenge challenge = (IChallenge) challengeIterator.next();
        challenge.done();
      }
    }
  }
  
  /**
   * Replaces rather than adds: each challenge drops its earlier listeners before getting this one,
   * so only the latest listener is notified.
   */
  public void setAchievedListener(IAchievedListener listener) {
    if(gameState != null && gameState.getTrack() != null) {
      Iterator challengeIterator = gameState.getTrack().getChallengeIterator();
      if(challengeIterator == null) {
        return;
      }
      while(challengeIterator.hasNext()) {
        IChallenge challenge = (IChallenge) challengeIterator.next();
        challenge.clearListeners();
        challenge.addAchievedListener(listener);
      }
    }
  }

  @Override
  protected void componentUpdate(float tpf) {
    if(gameState != null && gameState.getTrack() != null) {
      gameState.getTrack().updateChallenges(tpf);
    }
  }
}
