package com.ralriren.msm.gui.turbogui;

import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.shape.Quad;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.utils.IResizableWidget;

/**
 * A single solid-colour quad that can be resized.
 */
public class Rectangle extends BaseWidget implements IResizableWidget
{
  private float width;

  private float height;

  private Quad quad;

  public Rectangle(String _name, float _width, float _height)
  {
    this(_name, _width, _height, null);
  }

  /**
   * Constructs a new rectangle widget.
   * 
   * @param _name
   *          Name of the widget.
   * @param _width
   *          Width of the widget.
   * @param _height
   *          Height of the widget.
   * @param _color
   *          Color of the widget. Pass null to use default color (white)
   */
  public Rectangle(String _name, float _width, float _height, ColorRGBA _color)
  {
    super(_name);

    width = _width;
    height = _height;

    quad = new Quad(_name + ":Quad", width, height);
    attachChild(quad);

    setColor(_color);
  }

  public void setColor(ColorRGBA color)
  {
    ColorRGBA c;

    if (color == null)
      c = new ColorRGBA(1, 1, 1, 1);
    else
      c = new ColorRGBA(color);

    // Clearing the per-vertex colours lets the default colour cover the whole quad.
    quad.setColorBuffer(0, null);
    quad.setDefaultColor(c);

    updateRenderState();
  }

  public void setHeight(float _height)
  {
    height = _height;
    quad.resize(width, height);
    // Applies the new size at once rather than on the next update.
    updateWorldData(0);
  }

  public void setWidth(float _width)
  {
    width = _width;
    quad.resize(width, height);
    updateWorldData(0);
  }

  public void setSize(float _width, float _height)
  {
    width = _width;
    height = _height;
    quad.resize(width, height);
    updateWorldData(0);
  }

  public void setQuadPosition(Vector3f position)
  {
    quad.setLocalTranslation(position);
  }
}
