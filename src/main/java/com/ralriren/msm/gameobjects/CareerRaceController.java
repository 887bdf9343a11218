/*
 * Drives a career run through five fixed tracks in order, on top of the base race controller's
 * event handling. Finish-line events count finishers. A first finisher whose name contains "human"
 * ends the race as a win; otherwise the second finisher ends it as a loss. Either outcome asks the
 * global event manager to activate the menu state and switch to the matching menu. nextRace
 * advances the track index and prepares the next track at the current profile's difficulty; after
 * the last track it wraps to the first and shows the completion menu.
 */
package com.ralriren.msm.gameobjects;

import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.utils.Utils;

import java.io.IOException;

public class CareerRaceController
  extends RaceController
{
  
  /**
   * Name of the first object to cross the finish line since the last reset; it decides win or
   * loss, and reset sets it back to null.
   */
  private String finishedFirst = null;
  private int numberOfFinished = 0;
  /**
   * Index into tracks of the track being raced; starting at 0 makes the first race use the first
   * entry.
   */
  private int currentRace = 0;
  
  private String[] tracks = new String[] {"track1", "track2", "track3", "track4", "track5"};  

  
  public CareerRaceController( String name, GameSettings settings, GameState gameState )
  {
    super(name, settings, gameState);
  }
  
  
  @Override
  public void handleEvent(ReceivedEvent event)
  {
    super.handleEvent(event);
    if( "PassedFinishline".equals(event.getName()) )
    {
      // The time argument defaults to "0" when absent; it is parsed here but passedFinishLine does
      // not use it.
      passedFinishLine(event.getArgumentValue("gameObject"), Float.parseFloat(event.getArgumentValue("time", "0")));
    }
    else if( "RaceStarted".equals(event.getName()) )
    {
      reset();
    }
  }
  
  
  private void passedFinishLine(String name, float time)
  {
    
    // Only the first crossing since the last reset records the winner.
    if( numberOfFinished == 0 )
    {
      finishedFirst = name;
    }
    
    numberOfFinished += 1;
    
    if( numberOfFinished >= 1 )
    {
      // if the winner is human, handle this
      if( finishedFirst.indexOf("human") >= 0 )
      {
        EventManager globalEventManager = getGlobalEventManager();
        if( globalEventManager != null )
        {
          globalEventManager.fireEvent("ActivateState",
              new String[][]
                          {  
                          { "stateName" },
                          { "MenuState" }
                          } );
          
          globalEventManager.fireEvent("SwitchMenu",
              new String[][]
                          {  
                          { "menu", "noTransition" },
                          { "YouWon", "true" }
                          } );
        }
        // Clearing the counters here means a later crossing in the same race starts a fresh count
        // and is treated as a new first finisher.
        reset(); 
      }
      // otherwise if all other cars also finished reset the race
      else if( numberOfFinished >= 2 )
      {
        EventManager globalEventManager = getGlobalEventManager();
        if( globalEventManager != null )
        {
          globalEventManager.fireEvent("ActivateState",
              new String[][]
                          {  
                          { "stateName" },
                          { "MenuState" }
                          } );
          
          globalEventManager.fireEvent("SwitchMenu",
              new String[][]
                          {  
                          { "menu", "noTransition" },
                          { "YouLost", "true" }
                          } );
        }
        reset();
      }
    }
    
    
    
  }
  
  @Override
  protected void nextRace()
  {
    currentRace += 1;
    
    // check for index out of bounds, indicating that the last track was just completed
    if( currentRace >= tracks.length )
    {
      if( getGlobalEventManager() != null )
      {
        reset(); // reset the race on this object
        currentRace = 0; // set the next track we will be racing on to the first
        
        
        getGlobalEventManager().fireEvent("ActivateState",
            new String[][]
                        {  
                        { "stateName" },
                        { "MenuState" }
                        } );
        
        getGlobalEventManager().fireEvent("SwitchMenu",
            new String[][]
                        {  
                        { "menu", "noTransition" },
                        { "CompletedGame", "true" }
                        } );
      }
      
    }
    else
    {
      
      try
      {
        
        // The profile's difficulty name is passed as the controlMode property next to the track
        // name. If preparing the race throws an IOException, the trace is printed and currentRace
        // keeps its advanced value.
        gameState.prepareNewRace(
            Utils.getProperties(new String[][]
                       {
                       {"track", "controlMode"},
                       {tracks[currentRace], Profile.getCurrentProfile(getSettings()).getDifficulty().getName() }
                       } ));
      
      }
      catch( IOException exc )
      {
        exc.printStackTrace();
      }
    }
    
  }
  

  public void registerForEvents(EventManager eventManager)
  {
    super.registerForEvents(eventManager);
      
    // events to listen to, for the race controller
    eventManager.registerListener("PassedFinishline", this);
    eventManager.registerListener("StartCountdown", this);
    eventManager.registerListener("RaceStarted", this);
  }
  
  
  
  
  /**
   * Clears only the finish tracking; currentRace is left alone so the career position carries over
   * between races.
   */
  public void reset()
  {
    finishedFirst = null;
    numberOfFinished = 0;
  }

  
}
