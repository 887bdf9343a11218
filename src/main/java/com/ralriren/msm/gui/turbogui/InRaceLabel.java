package com.ralriren.msm.gui.turbogui;

import com.jme.image.Texture;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.AlphaState;
import com.jme.scene.state.LightState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.ralriren.gui.Label;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.utils.Font;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;
import com.ralriren.utils.controllers.SpatialTranslationController;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Text with a background that slides in from the left when shown and slides
 * out again when hidden or after the given time has passed.
 * 
 * @see Label
 */
public class InRaceLabel extends Label
{
  private Border background;

  private Node backgroundImage;

  /**
   * Text line height as a fraction of the display height, turned into a scale in newDisplaySize.
   */
  private float height;

  private boolean onLeft = true;

  private float slideTime = 1.2f;

  private float slideDamping = 0.3f;

  private SpatialTranslationController mover;

  private boolean showing = false;

  /**
   * Vertical position as a fraction of the display height.
   */
  private float yPosition;

  /**
   * @param _font
   * @param _maxNumChars
   * @param _height
   * @param _yPosition
   * @param backgroundFile
   *          image to use as background, or null for a plain border.
   */
  public InRaceLabel(Font _font, int _maxNumChars, float _height, float _yPosition,
      String backgroundFile)
  {
    super(_font, _maxNumChars);
    // W is a wide glyph, so room for two more than the maximum characters fits any text. Example:
    // 10 characters measure 12 Ws.
    String charsInWideString = "";
    for (int c = 0; c < _maxNumChars + 2; c++)
    {
      charsInWideString += "W";
    }
    init(_height, _yPosition, charsInWideString, backgroundFile);
  }

  /**
   * @param _text
   * @param _font
   * @param _maxNumChars
   * @param _height
   * @param _yPosition
   * @param backgroundFile
   *          image to use as background, or null for a plain border.
   */
  public InRaceLabel(String _text, Font _font, int _maxNumChars, float _height, float _yPosition,
      String backgroundFile)
  {
    super(_text, _font, _maxNumChars);
    String charsInWideString = "";
    for (int c = 0; c < _maxNumChars + 2; c++)
    {
      charsInWideString += "W";
    }
    init(_height, _yPosition, charsInWideString, backgroundFile);
  }

  /**
   * @param _text
   * @param _font
   * @param _maxNumChars
   * @param _height
   * @param _yPosition
   * @param _charsInWideString
   *          text whose width in the font sets the width of the background.
   * @param backgroundFile
   *          image to use as background, or null for a plain border.
   */
  public InRaceLabel(String _text, Font _font, int _maxNumChars, float _height, float _yPosition,
      String _charsInWideString, String backgroundFile)
  {
    super(_text, _font, _maxNumChars);
    init(_height, _yPosition, _charsInWideString, backgroundFile);
  }

  /**
   * Common for all constructors.
   * 
   * @param _height
   * @param _yPosition
   * @param charsInWideString
   */
  private void init(float _height, float _yPosition, String charsInWideString,
      String backgroundFile)
  {
    this.height = _height;
    this.yPosition = _yPosition;

    // Kept in unscaled font units and multiplied by the local scale wherever a screen position is
    // needed.
    this.backgroundWidth = font.getWidth(charsInWideString);

    if (backgroundFile == null)
    { // without an image, the label is drawn with a border
      background = new Border("transparent_corner", "transparent_edge", "transparent_fill");
      attachChild(background);
      background.setLocalTranslation(0, font.getBase() * 0.5f, 0);
    }
    else
    {
      Texture _backgroundTexture = null;
      try
      {
        Properties props = new Properties();
        props.setProperty("textureMinFilter", "5");
        props.setProperty("textureMagFilter", "1");

        _backgroundTexture = (Texture) ResourceManager.getInstance().load("texture", backgroundFile,
            props);

        // A quad with height 1 and width equal to the texture's aspect ratio, e.g. 256 by 64 gives
        // 4 by 1. The scale below makes it 1.4 line heights tall.
        Quad _backgroundImageQuad = new Quad("inracelabelbackground",
            (float) _backgroundTexture.getImage().getWidth()
                / _backgroundTexture.getImage().getHeight(), 1);

        TextureState ts2 = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
        ts2.setEnabled(true);
        ts2.setTexture(_backgroundTexture);

        _backgroundImageQuad.setRenderState(ts2);

        // add transparency state
        AlphaState as1 = DisplaySystem.getDisplaySystem().getRenderer().createAlphaState();
        as1.setEnabled(true);
        as1.setBlendEnabled(true);
        as1.setSrcFunction(AlphaState.SB_SRC_ALPHA);
        as1.setDstFunction(AlphaState.DB_ONE_MINUS_SRC_ALPHA);

        _backgroundImageQuad.setRenderState(as1);

        _backgroundImageQuad.updateRenderState();

        backgroundImage = new Node("inracelabelbackgroundnode");
        backgroundImage.attachChild(_backgroundImageQuad);
        attachChild(backgroundImage);
        backgroundImage.setLocalTranslation(0, font.getBase() * 0.5f, 0);
        backgroundImage.setLocalScale(font.getLineHeight() * 1.4f);
      }
      catch (IOException ex)
      {
        // On a failed load the label has no background at all but still works.
        Logger.getLogger(Border.class.getCanonicalName()).severe("" + ex);
      }
    }

    // Must run while showing is false, because mover is created only afterwards and is used here
    // only when showing.
    newDisplaySize();

    mover = new SpatialTranslationController(this);
    // Start parked to the left of the shown position, so the first show slides in.
    to.set(-backgroundWidth * this.getLocalScale().x * 0.8f, this.getLocalTranslation().y,
        this.getLocalTranslation().z);
    mover.setPosition(to);
    mover.setDamping(slideDamping);

    // add listeners
    notShowingWhenDone = new IControllerListener()
    {

      @Override
      public void controllerTaskFinished(AbstractSpatialController _controller)
      {
        // After sliding out, stop updates and leave the scene. The parent is remembered so show
        // can reattach.
        showing = false;
        if (_controller.getSpatial().getParent() != null)
        {
          attachToParent = _controller.getSpatial().getParent();
          attachToParent.detachChild(_controller.getSpatial());
        }
      }
    };

    // disable lighting
    setLightCombineMode(LightState.OFF);

    // add transparency
    AlphaState as1 = DisplaySystem.getDisplaySystem().getRenderer().createAlphaState();
    as1.setBlendEnabled(true);
    as1.setSrcFunction(AlphaState.SB_SRC_ALPHA);
    as1.setDstFunction(AlphaState.DB_ONE_MINUS_SRC_ALPHA);
    setRenderState(as1);

    // only do once after all renderstates have been applied
    updateRenderState();
  }

  private Vector3f to = new Vector3f();

  private float backgroundWidth;

  private IControllerListener notShowingWhenDone;

  private float showForSeconds;

  private Node attachToParent;

  public void show(float _forSeconds)
  { // move the top to the position we want and show it
    // Must be set first, because update does nothing while showing is false.
    showing = true;
    if (this.getParent() == null && attachToParent != null)
    {
      attachToParent.attachChild(this);
      attachToParent.updateRenderState();
    }
    // Example: a background 300 wide at scale 0.5 stops at x 75.
    to.x = backgroundWidth / 2 * this.getLocalScale().x;
    to.y = this.getLocalTranslation().y;
    // Drops a pending slide-out listener, so a hide still running cannot detach the label after it
    // is shown again.
    mover.clearListeners();
    mover.translateTo(to, slideTime, slideTime);
    // needed for approach calculation
    updateAtInterval(0.16f);

    showForSeconds = _forSeconds;
  }

  public void hide()
  { // move the top to the position we want and set the listener to set
    // showing to false when done
    if (!showing)
    {
      // showing stays true until the slide-out ends, so a second hide during the slide restarts
      // it.
      return;
    }
    to.x = -backgroundWidth * this.getLocalScale().x;
    to.y = this.getLocalTranslation().y;
    mover.clearListeners();
    mover.translateTo(to, slideTime, slideTime);
    mover.add(notShowingWhenDone);
  }

  protected void update(float interpolation)
  {
    // do nothing
    if (showing == false)
    {
      return;
    }

    super.update(interpolation);
    // interpolation is the time since the last update, so this counts down seconds.
    showForSeconds -= interpolation;
    if (showForSeconds < 0)
    {
      // Parks the timer so hide is not called again on every update while sliding out. show sets a
      // new time.
      showForSeconds = Float.MAX_VALUE;
      hide();
    }
  }

  public void setZOrder(int zOrder, boolean recursive)
  {
    super.setZOrder(zOrder, recursive);
    // adjust zorder for background
    if (recursive && background != null)
    {
      // Re-applied after super, which set every child to the label's own order.
      background.setZOrder(getZOrder() + 1, true);
    }
    // adjust zorder for background image
    if (recursive && backgroundImage != null)
    {
      backgroundImage.setZOrder(getZOrder() + 1, true);
    }
  }

  public void newDisplaySize()
  {
    // Example: height 0.05 on a 768 high display with a 32 unit line height gives a scale of 1.2.
    float scale = (height * DisplaySystem.getDisplaySystem().getHeight()) / font.getLineHeight();
    // 1 on a 1024 high display, 0.75 on a 768 high one.
    float lineWidth = DisplaySystem.getDisplaySystem().getHeight() / 1024f;

    this.setLocalScale(scale);

    if (background != null)
    {
      // The border is built in screen units. A local scale of 1 over scale then cancels the
      // label's scale.
      background.construct(backgroundWidth * scale, font.getLineHeight() * 1.2f * scale, lineWidth);
      background.setLocalScale(1 / scale);
      background.setZOrder(getZOrder() + 1, true);
    }

    if (backgroundImage != null)
    {
      backgroundImage.setZOrder(getZOrder() + 1, true);
    }

    if (!showing)
    {
      // When hidden, jump straight there. When showing, queue a move so the current slide is not
      // cut short.
      this.getLocalTranslation().y = yPosition * DisplaySystem.getDisplaySystem().getHeight();
    }
    else
    {
      to.y = yPosition * DisplaySystem.getDisplaySystem().getHeight();
      mover.addTranslationToQueue(to, slideTime * 0.1f, slideTime);
    }
  }

  private void align()
  {
    // Aligns text against the scaled background width.
    if (onLeft)
      rightAlign(backgroundWidth * this.getLocalScale().x);
    else
      leftAlign(backgroundWidth * this.getLocalScale().x);
  }

  public void setText(char text)
  {
    super.setText(text);
    align();
  }

  public void setText(double text)
  {
    super.setText(text);
    align();
  }

  public void setText(float text)
  {
    super.setText(text);
    align();
  }

  public void setText(int text)
  {
    super.setText(text);
    align();
  }

  public void setText(long text)
  {
    super.setText(text);
    align();
  }

  public void setText(short text)
  {
    super.setText(text);
    align();
  }

  public void setText(String _text)
  {
    super.setText(_text);
    align();
  }

  public Node getAttachToParent()
  {
    return attachToParent;
  }

  public void setAttachToParent(Node _attachToParent)
  {
    attachToParent = _attachToParent;
  }

  public Node getBackgroundImage()
  {
    return backgroundImage;
  }
}
