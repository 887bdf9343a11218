package com.ralriren.msm.gui.turbogui;

import com.jme.image.Texture;
import com.jme.scene.Geometry;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.utils.IResizableWidget;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.loaders.ResourceManager;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Shows one texture on a quad that keeps the texture's aspect ratio. wantedSize is the width, or
 * the height when restrictHeight is set.
 */
public class Image extends BaseWidget implements IResizableWidget
{
  private String backgroundFile = null;

  /**
   * Zero or less means use the texture's own size. It is replaced by that size once an image
   * loads.
   */
  private float wantedSize = -1.0f;

  private Geometry imageGeom = null;

  private Texture texture;

  private float texWidth;

  private float texHeight;

  private Quad quad;

  private boolean restrictHeight = false;

  /**
   * Constructs a new image widget.
   * 
   * @param _name
   *          Name of the widget.
   */
  public Image(String _name)
  {
    super(_name);
  }

  /**
   * Constructs a new image widget.
   * 
   * @param _name
   *          Name of the widget.
   * @param _backgroundFile
   *          Path of the resource to be loaded and displayed.
   * @param _width
   *          Size the image should be scaled to. Pass 0.0f to use the size
   *          of the texture.
   */
  public Image(String _name, String _backgroundFile, float _width)
  {
    this(_name, _backgroundFile, _width, false);
  }

  /**
   * Constructs a new image widget.
   * 
   * @param _name
   *          Name of the widget.
   * @param _backgroundFile
   *          Path of the resource to be loaded and displayed.
   * @param _size
   *          Size the image should be scaled to. Pass 0.0f to use the size
   *          of the texture.
   * @param _restrictHeight
   *          Whether or not to restrict the image height instead of its width
   */
  public Image(String _name, String _backgroundFile, float _size, boolean _restrictHeight)
  {
    super(_name);

    wantedSize = _size;
    restrictHeight = _restrictHeight;
    setImage(_backgroundFile);
  }

  /**
   * Sets the displayed image.
   * 
   * @param _backgroundFile
   *          Path of the resource to be loaded and displayed.
   */
  public void setImage(String _backgroundFile)
  {
    backgroundFile = _backgroundFile;

    // The previous quad is removed first so images do not stack. If the new load fails, nothing is
    // shown.
    if (imageGeom != null)
      detachChild(imageGeom);

    if (backgroundFile != null)
    {
      try
      {
        texture = (Texture) ResourceManager.getInstance().load("texture", backgroundFile, getLoaderProperties());
        texWidth = texture.getImage().getWidth();
        texHeight = texture.getImage().getHeight();

        TextureState texState = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
        texState.setTexture(texture);

        float height;
        float width;

        if (!restrictHeight)
        {
          if (wantedSize <= 0.0f)
          {
            wantedSize = texWidth;
            height = texHeight;
          }
          else
          {
            // Example: wantedSize 100 with a 200 by 50 texture gives a height of 25.
            height = wantedSize * texHeight / texWidth;
          }

          width = wantedSize;
        }
        else
        {
          if (wantedSize <= 0.0f)
          {
            wantedSize = texHeight;
            width = texWidth;
          }
          else
          {
            // Example: wantedSize 100 with a 200 by 50 texture gives a width of 400.
            width = wantedSize * texWidth / texHeight;
          }

          height = wantedSize;
        }

        quad = new Quad(getName() + ":quad", width, height);
        quad.setRenderState(texState);
        attachChild(quad);

        imageGeom = quad;

        updateRenderState();
      }
      catch (IOException ex)
      {
        Logger.getLogger(Label.class.getName()).severe("Could not create Image. Exception: " + ex);
      }
    }
  }

  /**
   * Only the restricted dimension is taken from the arguments. The other follows the texture's
   * aspect ratio, and with no texture both values are used as given.
   */
  public void setSize(float width, float height)
  {
    if (restrictHeight)
    {
      wantedSize = height;

      if (texture != null)
      {
        width = wantedSize * texWidth / texHeight;
      }

      if (quad != null)
        quad.resize(width, wantedSize);
    }
    else
    {
      wantedSize = width;

      if (texture != null)
      {
        height = wantedSize * texHeight / texWidth;
      }

      if (quad != null)
        quad.resize(wantedSize, height);
    }
  }

  public boolean isRestrictHeight()
  {
    return restrictHeight;
  }

  public void setRestrictHeight(boolean _restrictHeight)
  {
    restrictHeight = _restrictHeight;
    // Re-applies the current size so the dimension now being kept takes over.
    setSize(getWidth(), getHeight());
  }
}
