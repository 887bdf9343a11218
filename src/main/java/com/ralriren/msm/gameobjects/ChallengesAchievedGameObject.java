/*
 * Shows an on-screen text banner when all challenges are achieved and hides it again after the
 * race ends. The label sits under this object's node and is faded in by a SpatialFadeController,
 * with one reward sound at once and a second scheduled a second later. A PassedFinishline event
 * schedules the fade-out four seconds on. Both delays run on a Scheduling queue that advances only
 * when update is called with the frame time, so nothing scheduled fires without update calls.
 */
package com.ralriren.msm.gameobjects;

import com.jme.renderer.ColorRGBA;
import com.jme.scene.Node;
import com.jme.system.DisplaySystem;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.gameobject.GameObject;
import com.ralriren.gui.Label;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.sound.SFX;
import com.ralriren.utils.Font;
import com.ralriren.utils.Scheduling;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;
import com.ralriren.utils.controllers.SpatialFadeController;

import java.io.IOException;

public class ChallengesAchievedGameObject extends GameObject
{
  
  
  private Font font;
  private String text;

  private Node node;
  
  
  /**
   * Fully transparent red for the hidden state and opaque white for the shown state; every
   * instance uses these as the fader's target colours.
   */
  private static ColorRGBA hideColor = new ColorRGBA(1,0,0,0);
  private static ColorRGBA showColor = new ColorRGBA(1,1,1,1);
  
  private SpatialFadeController fader;
  private Label label;
  
  private SFX showSFX;
  private SFX collectedSFX;

  private Scheduling taskManager;
  
  
  public ChallengesAchievedGameObject(String name, String text, Font font)
  {
    super(name);
    this.text = text;
    this.font = font;
    
    
    // The node starts empty; the label is attached only while it is shown or fading out.
    node = new Node(getName() + ":node");

    label = new Label(font, text.length());
    label.setText(text);

    fader = new SpatialFadeController(label);
    fader.initRenderStates();
    fader.setColor(hideColor);

    try
    {
      showSFX = (SFX) ResourceManager.getInstance().load("sfx", "show_reward", null);
      collectedSFX = (SFX) ResourceManager.getInstance().load("sfx", "collect_reward", null);
      
      showSFX.setVolumeCategory("GameSFXVolume");
      collectedSFX.setVolumeCategory("GameSFXVolume");
    }
    catch( IOException exc )
    {
    }
    
    taskManager = new Scheduling();
    
    
  }

  public void reset()
  {
    // Cancels pending sound and hide tasks and any fade in progress, then snaps the label
    // transparent and removes it without fading.
    taskManager.clearSchedule();
    fader.clearFadeQueue();
    fader.clearListeners();
    fader.setColor(hideColor);
    node.detachChild(label);
  }
  
  private void show()
  {
    // Places the label at half the screen width and three quarters of the height, for example at
    // (400, 450) on an 800 by 600 display.
    label.setLocalTranslation(DisplaySystem.getDisplaySystem().getWidth()/2, DisplaySystem.getDisplaySystem().getHeight() * 0.75f, 0);
    fader.clearFadeQueue();
    fader.clearListeners();
    node.attachChild(label);
    showSFX.play();
    fader.fadeTo(showColor, 0.3f);
    taskManager.add(new Runnable()
    {
      public void run()
      {
        collectedSFX.play();
      }      
    }, 1f);
  }
  
  private void hide()
  {
    // Clearing the schedule first drops the collect sound if it has not played yet; the listener
    // detaches the label only once the 0.7 second fade ends.
    taskManager.clearSchedule();
    fader.clearFadeQueue();
    fader.clearListeners();
    fader.fadeTo(hideColor, 0.7f);
    fader.add(new IControllerListener() {
      
      public void controllerTaskFinished( AbstractSpatialController controller )
      {
        node.detachChild(controller.getSpatial());
      }
    });
  }
  
  public Node getNode()
  {
    return node;
  }

  public void onDetach()
  {
    if( node.getParent() != null ) { node.getParent().detachChild(getNode()); }
    
    super.onDetach();
  }
  
  public void handleEvent( ReceivedEvent event )
  {
    if( event.is("AllChallengesAchieved") )
    {
      show();
    }
    if( event.is("PassedFinishline") )
    {
      // Each finish-line crossing adds its own hide task, so several crossings schedule several
      // hides.
      taskManager.add(new Runnable() {
        
        public void run()
        {
          hide();
        }
      }, 4f);
    }
    
  }


  public void update(float time)
  {
    super.update(time);
    
    taskManager.update(time);
  }
  
  public void registerForEvents(EventManager eventManager)
  {
    eventManager.registerListener("AllChallengesAchieved", this);
    eventManager.registerListener("PassedFinishline", this);
  }

  
}
