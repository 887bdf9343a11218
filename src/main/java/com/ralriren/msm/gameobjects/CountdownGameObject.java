/*
 * Builds and runs the start-of-race countdown: a textured pole with five lights, plus a start line
 * that reports objects crossing it. init creates the line component and the lights and must run
 * before startCountdown or any crossing, since reset touches both. After startCountdown, update
 * accumulates frame time and turns on the yellow lights and then the green one at fixed cumulative
 * times. Each yellow light gets a beep and the last light a boop, after which FinishedCountdown is
 * fired. A crossing during the countdown aborts it, clears the lights and shows the red light
 * instead.
 */
package com.ralriren.msm.gameobjects;

import com.jme.bounding.BoundingBox;
import com.jme.image.Texture;
import com.jme.renderer.ColorRGBA;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.AlphaState;
import com.jme.scene.state.LightState;
import com.jme.scene.state.TextureState;
import com.jme.scene.state.ZBufferState;
import com.jme.system.DisplaySystem;
import com.ralriren.TransformationProvider;
import com.ralriren.gameobject.GameObject;
import com.ralriren.msm.components.LineComponent;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.states.GameObjectState;
import com.ralriren.sound.SFX;
import com.ralriren.utils.controllers.SpatialFadeController;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.Properties;
import java.util.logging.Logger;

public class CountdownGameObject
  extends GameObject
{
  
  
  private float startLineWidth = 2.5f;
  private float startz = 0f;


  private Node node;
  
  private LineComponent lineComponent;

  private Quad pole;
  private StartLight[] startLight;
  private boolean countingDown = false;
  
  /**
   * Gaps in seconds between successive lights; the running sums 1.0, 1.6, 2.2 and 2.8 are when
   * lights 0 to 3 come on, the last being the green light that ends the countdown.
   */
  private float[] countDownTimes = new float[] {1, 0.6f, 0.6f, 0.6f};

  /**
   * Seconds elapsed since startCountdown; reset puts it back to 0.
   */
  private float currentTime;
  
  private float replayAITimeAdder = 0;
  
  private SFX beep;
  private SFX boop;
  
  
  
  
  
  
  /**
   * One light made of two stacked quads: an unlit face that stays visible and a lit face in front
   * whose alpha is faded between 0 and 1 to switch the light on and off.
   */
  private class StartLight
    extends Node
  {
    
    Quad unlit;
    Quad lit;
    
    SpatialFadeController fader;
    
    float fadeInTime = 0.1f;
    float fadeOutTime = 0.1f;
    
    public StartLight( )
    {
      super("StartLight");
    }
    
    public void init(String colour, float quadSize, float litQuadSize)
    {
      detachAllChildren();
      
      // create the lit and unlit quads
      unlit = new Quad("StartLight_"+colour+"_unlit:Quad", quadSize, quadSize);
      attachChild(unlit);
      
      lit = new Quad("StartLight_"+colour+"_lit:Quad", litQuadSize, litQuadSize);
      attachChild(lit);
      // The lit quad sits 0.02 in front of the unlit one so it draws over it.
      lit.setLocalTranslation(0, 0, 0.02f);
      
      unlit.setRenderQueueMode(Renderer.QUEUE_TRANSPARENT);
      lit.setRenderQueueMode(Renderer.QUEUE_TRANSPARENT);
      
      // load the textures
      Properties properties = new Properties();
      properties.setProperty("textureMinFilter", "FM_LINEAR");
      properties.setProperty("textureMagFilter", "FM_LINEAR");
      properties.setProperty("textureFlip", "false");
      
      try
      {
        Texture texture = (Texture) ResourceManager.getInstance().load("texture", "startpole", properties);
        TextureState ts = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
        ts.setTexture( texture );
        unlit.setRenderState( ts );

        AlphaState as = DisplaySystem.getDisplaySystem().getRenderer().createAlphaState();
        as.setBlendEnabled( true );
        as.setSrcFunction( AlphaState.SB_SRC_ALPHA ); 
        as.setDstFunction( AlphaState.DB_ONE_MINUS_SRC_ALPHA );
        unlit.setRenderState( as );

      }
      catch( IOException exc )
      {
        Logger.getLogger(StartLight.class.getCanonicalName()).severe("" + exc);
      }
      
      
      try
      {
        Texture texture = (Texture) ResourceManager.getInstance().load("texture", "startpole", properties);
        TextureState ts = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
        ts.setTexture( texture );
        lit.setRenderState( ts );
      }
      catch( IOException exc )
      {
        Logger.getLogger(StartLight.class.getCanonicalName()).severe("" + exc);
      }

      
      // set all tex coords
      FloatBuffer floatBuffer = unlit.getTextureBuffer(0,0);
      floatBuffer.clear();
      if( colour.equals("yellow") )
      {
        floatBuffer.put(0.546875f).put(0);
        floatBuffer.put(0.546875f).put(0.53125f);
        floatBuffer.put(0.68359375f).put(0.53125f);
        floatBuffer.put(0.68359375f).put(0);
      }
      else if( colour.equals("green") )
      {
        floatBuffer.put(0).put(0);
        floatBuffer.put(0).put(0.53125f);
        floatBuffer.put(0.13671875f).put(0.53125f);
        floatBuffer.put(0.13671875f).put(0);
      }
      else if( colour.equals("red") )
      {
        floatBuffer.put(0.2734375f).put(0);
        floatBuffer.put(0.2734375f).put(0.53125f);
        floatBuffer.put(0.41015625f).put(0.53125f);
        floatBuffer.put(0.41015625f).put(0);
      }
      
      floatBuffer.flip();

      // For every colour, the lit rectangle starts where the unlit one ends, so both faces come
      // from neighbouring areas of one texture.
      floatBuffer = lit.getTextureBuffer(0,0);
      floatBuffer.clear();
      if( colour.equals("yellow") )
      {
        floatBuffer.put(0.68359375f).put(0);
        floatBuffer.put(0.68359375f).put(0.53125f);
        floatBuffer.put(0.8203125f).put(0.53125f);
        floatBuffer.put(0.8203125f).put(0);
      }
      else if( colour.equals("green") )
      {
        floatBuffer.put(0.13671875f).put(0);
        floatBuffer.put(0.13671875f).put(0.53125f);
        floatBuffer.put(0.2734375f).put(0.53125f);
        floatBuffer.put(0.2734375f).put(0);
      }
      else if( colour.equals("red") )
      {
        floatBuffer.put(0.41015625f).put(0);
        floatBuffer.put(0.41015625f).put(0.53125f);
        floatBuffer.put(0.546875f).put(0.53125f);
        floatBuffer.put(0.546875f).put(0);
      }
      
      floatBuffer.flip();
      
      
      
      // A new fader is made for the lit quad on each init; setLit and reset drive it.
      fader = new SpatialFadeController( lit );
      fader.initRenderStates();
      


      unlit.setModelBound(new BoundingBox());
      lit.setModelBound(new BoundingBox());
      updateModelBound();
      
      updateRenderState();
      
      // Ends with the lit face fully transparent, so a fresh light shows only its unlit face.
      reset();
    }
    
    public void setLit(boolean isLit)
    {
      if( isLit )
      {
        // fadeTo blends to the target over 0.1 seconds rather than switching at once.
        fader.fadeTo(fullAlpha, fadeInTime);
      }
      else
      {
        fader.fadeTo(noAlpha, fadeOutTime);
      }
    }
    
    public void reset()
    {
      fader.setColor(noAlpha);
    }
    
  } // class StartLight
  
  
  private static ColorRGBA fullAlpha = new ColorRGBA(1, 1, 1, 1);
  private static ColorRGBA noAlpha = new ColorRGBA(1, 1, 1, 0);
  
  
  
  public CountdownGameObject()
  {
    super("CountdownGameObject");
    
    node = new Node(getName() + ":node");
    
    // Lighting is off and the z buffer is disabled for the whole node, so the pole and lights draw
    // with their texture colours and are not depth-tested against scene geometry.
    node.setLightCombineMode(LightState.OFF);
    
    // disable the z buffer
    ZBufferState zb = DisplaySystem.getDisplaySystem().getRenderer().createZBufferState();
    zb.setEnabled( false );
    node.setRenderState( zb );

    // The four light gaps sum to 2.8; minus 1.8999999 this gives about 0.9 seconds as the starting
    // adder.
    setReplayAITimeAdder( countDownTimes[0] + countDownTimes[1] + countDownTimes[2] + countDownTimes[3] - 1.8999999f );
    
  }
  
  
  
  @Override
  public void setParentGameState( GameObjectState parentGameState )
  {
    super.setParentGameState(parentGameState);

    // Sounds load only once a parent state is set; if loading fails the fields can stay null,
    // which playBeep, playBoop and soundEarlyStart check for.
    if( getParentGameState() != null )
    {
      try
      {
        beep = (SFX) ResourceManager.getInstance().load("sfx", "beep", null);
        boop = (SFX) ResourceManager.getInstance().load("sfx", "boop", null);
        
        beep.setVolumeCategory("GameSFXVolume");
        boop.setVolumeCategory("GameSFXVolume");
      }
      catch( IOException exc )
      {
        Logger.getLogger(CountdownGameObject.class.getCanonicalName()).severe("Could not load beep or boop");
      }
      
    }
    
    
  }



  /**
   * Rebuilds the line, pole and lights from scratch. z is passed to the line component and is also
   * used as the x offset of the pole and lights.
   */
  public void init(float z)
  {
    node.detachAllChildren();
    
    
    
    lineComponent = new LineComponent("Startline", startLineWidth, z, "finishline", 6);
    addComponent(lineComponent);
    lineComponent.setListener(new LineComponent.IGameObjectPassedLineListener() {

      public void gameObjectPassedLine( GameObject gameObject,
          LineComponent lineComponent )
      {
        aGameObjectPassedStartLine(gameObject);
      }
      
    });
    node.attachChild(lineComponent.getSpatial());
    
    
    float height = 20;
    pole = new Quad("Pole:Quad", startLineWidth, height);
    // Centres the pole at 9 for a height of 20, so it spans from -1 to 19.
    pole.setLocalTranslation(z, height*0.45f, startz);
    node.attachChild(pole);
    
    AlphaState as = DisplaySystem.getDisplaySystem().getRenderer().createAlphaState();
    as.setBlendEnabled( true );
    as.setSrcFunction( AlphaState.SB_SRC_ALPHA ); 
    as.setDstFunction( AlphaState.DB_ONE_MINUS_SRC_ALPHA );
    pole.setRenderState( as );
    
    pole.setModelBound(new BoundingBox());
    pole.updateModelBound();
    
    Properties properties = new Properties();
    properties.setProperty("textureMinFilter", "MM_LINEAR_NEAREST");
    properties.setProperty("textureMagFilter", "FM_LINEAR");
    properties.setProperty("textureFlip", "false");
    
    try
    {
      Texture texture = (Texture) ResourceManager.getInstance().load("texture", "startpole", properties);
      TextureState ts = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
      ts.setTexture( texture );
      pole.setRenderState( ts );
    }
    catch( IOException exc )
    {
      Logger.getLogger(CountdownGameObject.class.getCanonicalName()).severe("" + exc);
    }
    
    
    FloatBuffer floatBuffer = pole.getTextureBuffer(0,0);
    floatBuffer.clear();
    // Maps the pole quad onto one band of the startpole texture, giving four corners of two floats
    // each.
    floatBuffer.put(0).put(0.9140625f);
    floatBuffer.put(1).put(0.9140625f);
    floatBuffer.put(1).put(0.546875f);
    floatBuffer.put(0).put(0.546875f);
    floatBuffer.flip();
    
    
    // Light centres are measured down from 95% of the pole height: 16.4, 14.4, 12.4, 10.4 and 7
    // for a height of 20.
    float z1 = height*0.95f-height*0.13f;
    float z2 = height*0.95f-height*0.23f;
    float z3 = height*0.95f-height*0.33f;
    float z4 = height*0.95f-height*0.43f;
    float z5 = height*0.95f-height*0.6f;
    
    float[] actualZ = new float[] {z1, z2, z3, z4, z5};
    startLight = new StartLight[actualZ.length];
    for( int i = 0; i < actualZ.length; i++ )
    {
      startLight[i] = new StartLight();
      String colour = "yellow";
      // Indices 0 to 2 are yellow, 3 is green and 4 is red; the countdown uses 0 to 3, and the red
      // one is used only on an early start.
      if( i == 3 )
      {
        colour = "green";
      }
      if( i == 4  )
      {
        colour = "red";
      }
      // Each light quad is 3.4 units square for a pole height of 20.
      startLight[i].init(colour, height*0.17f, height*0.17f);
      
      node.attachChild( startLight[i] );
      startLight[i].setLocalTranslation(z, actualZ[i], startz + 0.020f );
    }

    // Applies render states and computes world transforms and bounds for the new children before
    // they are first drawn.
    node.updateRenderState();
    node.updateGeometricState(0, true);
    
  }
  
  
  public void startCountdown()
  {
    reset();
    countingDown = true;
    
  }
  
  
  public void update(float time)
  {
    super.update(time);
    
    if( countingDown )
    {
      // have we passed any point which causes a start light to show up?
      float currentTotalTime = 0;
      boolean timeToEnd = false;
      for( int i = 0; i < countDownTimes.length; i++ )
      {
        currentTotalTime += countDownTimes[i];        
        // A light fires when its running sum falls inside this frame's interval (currentTime,
        // currentTime + time]. For example, at currentTime 0.95 with time 0.1 the sum 1.0 is
        // crossed, and light 0 comes on with a beep. A long frame can cross several sums and fires
        // each of them in turn within one call.
        if( currentTime < currentTotalTime && currentTime + time >= currentTotalTime )
        {
          startLight[i].setLit(true);
          if( i > 0 )
          {
            // Turning off the previous light leaves only the newest one lit.
            startLight[i-1].setLit(false);
          }
          if( i >= countDownTimes.length-1 )
          {
            timeToEnd = true;
            playBoop();
          }
          else
          {
            playBeep();
          }
        }
      }

      // Time advances after the checks, so each sum is crossed once per countdown.
      currentTime += time;
      
      // FinishedCountdown is fired after the loop, once the green light has come on.
      if( timeToEnd )
      {
        countingDown = false;
        done();
      }

    }
    
  } // update()

  public void soundEarlyStart()
  {
    // Sounds only while counting down and only if the sound loaded.
    if( countingDown && boop != null )
    {
      boop.play(0.5f);
    }
  }
  
  
  private void playBeep()
  {
    if( beep != null )
    {
      beep.play();
    }
  }
  
  private void playBoop()
  {
    if( boop != null )
    {
      boop.play();
    }
  }
  
  
  
  private void done()
  {
    getEventManager().fireEvent("FinishedCountdown");
  }

  /**
   * Needs init to have run, since it touches startLight and lineComponent. It also stops the
   * countdown, so startCountdown sets countingDown only after calling it.
   */
  private void reset()
  {
    countingDown = false;
    currentTime = 0;
    for( int i = 0; i < startLight.length; i++ )
    {
      startLight[i].reset();
    }
    lineComponent.reset();
  }
  
  private void aGameObjectPassedStartLine(GameObject gameObject)
  {
    // fire event
    getEventManager().fireEvent("PassedStartline", new String[][] {
        {"gameObject"},
        {gameObject.getName()}
    });
    // A crossing while counting down is an early start: the countdown is abandoned, all lights are
    // cleared and the red light, the last in startLight, is shown. Counting again needs a new
    // startCountdown call.
    if( countingDown )
    {
      soundEarlyStart();
      reset();
      startLight[startLight.length-1].setLit(true);
    }
  }
  
  
  public void addObjectToCheckAgainstLine(GameObject gameObject, TransformationProvider[] points, float[] pointHeights)
  {
    // Forwards to the line component created in init, so init must run before objects are added.
    lineComponent.addObjectToCheckAgainstLine(gameObject, points, pointHeights);
  }
  
  
  
  public Node getNode()
  {
    return node;
  }
  
  

  public void onDetach()
  {
    super.onDetach();
  }

  public void setReplayAITimeAdder( float replayAITimeAdder )
  {
    this.replayAITimeAdder = replayAITimeAdder;
  }

  public float getReplayAITimeAdder()
  {
    return replayAITimeAdder;
  }


  
}
