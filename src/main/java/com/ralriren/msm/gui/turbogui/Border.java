/*
 * Builds a nine-part textured frame as child quads of this node: four corner quads, four edge
 * quads and a middle fill quad, all centred on the node's origin. The constructor only loads the
 * corner, edge and fill textures, and nothing is drawn until construct is called. Each construct
 * call discards the previous children and rebuilds every part for the requested outer size. The
 * edge texture's image height times the line width sets the frame thickness, which is cut from the
 * outer size to give the fill area. The two-argument construct scales the thickness by the change
 * in height, so it depends on state left by the previous call.
 */
package com.ralriren.msm.gui.turbogui;

import com.jme.bounding.BoundingBox;
import com.jme.image.Texture;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.ralriren.msm.loaders.ResourceManager;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.Properties;
import java.util.logging.Logger;

  public class Border extends Node
  {
    private Quad cornerSW;
    private Quad cornerSE;
    private Quad cornerNW;
    private Quad cornerNE;
    private Quad edgeS;
    private Quad edgeW;
    private Quad edgeN;
    private Quad edgeE;
    private Quad middle;
    /**
     * Each texture stays null when its path is null or its load failed, and construct then leaves
     * out the parts that use it.
     */
    private Texture corner = null;
    private Texture edge = null;
    private Texture fill = null;
    private float width;
    private float height;
    /**
     * Multiplier on the edge image height that gives the frame thickness; it is kept between calls
     * so the two-argument construct can scale it.
     */
    private float lineWidth = 1;

    public Border(String _corner, String _edge, String _fill)
    {
      // The same filter properties are passed to all three texture loads.
      Properties props = new Properties();
      props.setProperty("textureMinFilter", "5");
      props.setProperty("textureMagFilter", "1");

      try
      {
        if (_corner != null)
          corner = (Texture) ResourceManager.getInstance().load("texture", _corner, props);

        if (_edge != null)
          edge = (Texture) ResourceManager.getInstance().load("texture", _edge, props);

        if (_fill != null)
          fill = (Texture) ResourceManager.getInstance().load("texture", _fill, props);
      }
      catch (IOException ex)
      {
        // A failed load ends the block, so textures later in the order corner, edge, fill are not
        // loaded either.
        Logger.getLogger(Border.class.getCanonicalName()).severe("" + ex);
      }
    }

    /**
     * Rebuilds the border with the given size, scaling the line width by the
     * change in height since the last construction.
     */
    public void construct(float width, float height)
    {
      // Example: after building at height 40, a call with height 80 gives a scale of 2 and doubles
      // the line width. On the first call the stored height is 0, so the current line width is
      // used unchanged.
      float scale = this.height != 0 ? height / this.height : 1;
      this.construct(width, height, lineWidth * scale);
    }

    public void construct(float width, float height, float lineWidth)
    {
      // The outer size is stored before the local values are reduced below, so the next scaled
      // call compares against the outer height.
      this.width = width;
      this.height = height;
      this.lineWidth = lineWidth;

      // Clears the previous parts so that repeated calls do not stack quads.
      detachAllChildren();

      Renderer r = DisplaySystem.getDisplaySystem().getRenderer();

      // Edge texture
      TextureState edgeState;

      float lineMarginWidth = 0;

      if (edge != null)
        lineMarginWidth = edge.getImage().getHeight() * lineWidth;

      // Example: a 100 by 40 frame with an edge image 4 high and line width 1 gives a margin of 4
      // and an inner area of 92 by 32. The edges then sit at ±48 and ±18, so the outer extent is
      // again 100 by 40.
      width -= lineMarginWidth * 2;
      height -= lineMarginWidth * 2;

      if (fill != null)
      {
        middle = new Quad(getName() + ":middle", width, height);
        attachChild(middle);

        TextureState quadTextureState = r.createTextureState();
        quadTextureState.setTexture(fill);
        middle.setRenderState(quadTextureState);
      }

      if (corner != null)
      {
        cornerSW = setupCorner(getName() + ":cornerSW", lineMarginWidth, width, height, -1, -1);
        attachChild(cornerSW);

        cornerSE = setupCorner(getName() + ":cornerSE", lineMarginWidth, width, height, 1, -1);
        attachChild(cornerSE);

        cornerNW = setupCorner(getName() + ":cornerNW", lineMarginWidth, width, height, -1, 1);
        attachChild(cornerNW);

        cornerNE = setupCorner(getName() + ":cornerNE", lineMarginWidth, width, height, 1, 1);
        attachChild(cornerNE);
      }

      if (edge != null)
      {
        // Right
        edgeE = new Quad(getName() + ":edgeE", lineMarginWidth, height);
        attachChild(edgeE);

        edgeState = r.createTextureState();
        edgeState.setTexture(edge);
        edgeE.setRenderState(edgeState);

        edgeE.setLocalTranslation(width / 2 + lineMarginWidth / 2, 0, 0);

        // Overwrites the quad's texture coordinates in place. Each side uses a different ordering
        // of the unit square's corners, so the one edge texture is turned to fit its side. clear
        // and flip leave the buffer holding exactly the four pairs written.
        FloatBuffer edgeTexBuf = edgeE.getTextureBuffer(0, 0);
        edgeTexBuf.clear();

        edgeTexBuf.put(1).put(0);
        edgeTexBuf.put(0).put(0);
        edgeTexBuf.put(0).put(1);
        edgeTexBuf.put(1).put(1);
        edgeTexBuf.flip();

        // Left
        edgeW = new Quad(getName() + ":edgeW", lineMarginWidth, height);
        attachChild(edgeW);

        edgeState = r.createTextureState();
        edgeState.setTexture(edge);
        edgeW.setRenderState(edgeState);

        edgeW.setLocalTranslation(-(width / 2 + lineMarginWidth / 2), 0, 0);

        edgeTexBuf = edgeW.getTextureBuffer(0, 0);
        edgeTexBuf.clear();

        edgeTexBuf.put(0).put(1);
        edgeTexBuf.put(1).put(1);
        edgeTexBuf.put(1).put(0);
        edgeTexBuf.put(0).put(0);
        edgeTexBuf.flip();

        // Down
        edgeS = new Quad(getName() + ":edgeS", width, lineMarginWidth);
        attachChild(edgeS);

        edgeState = r.createTextureState();
        edgeState.setTexture(edge);
        edgeS.setRenderState(edgeState);

        edgeS.setLocalTranslation(0, -(height / 2 + lineMarginWidth / 2), 0);

        edgeTexBuf = edgeS.getTextureBuffer(0, 0);
        edgeTexBuf.clear();

        edgeTexBuf.put(0).put(0);
        edgeTexBuf.put(0).put(1);
        edgeTexBuf.put(1).put(1);
        edgeTexBuf.put(1).put(0);
        edgeTexBuf.flip();

        // Up
        edgeN = new Quad(getName() + ":edgeN", width, lineMarginWidth);
        attachChild(edgeN);

        edgeState = r.createTextureState();
        edgeState.setTexture(edge);
        edgeN.setRenderState(edgeState);

        edgeN.setLocalTranslation(0, height / 2 + lineMarginWidth / 2, 0);

        edgeTexBuf = edgeN.getTextureBuffer(0, 0);
        edgeTexBuf.clear();

        edgeTexBuf.put(0).put(1);
        edgeTexBuf.put(0).put(0);
        edgeTexBuf.put(1).put(0);
        edgeTexBuf.put(1).put(1);
        edgeTexBuf.flip();
      }

      // Reapplies the current z order recursively so the newly attached quads share it.
      setZOrder(this.getZOrder(), true);

      // The bound and world data are refreshed only after all children are attached, because the
      // set of parts changes on every call.
      setModelBound(new BoundingBox());
      updateModelBound();
      updateRenderState();
      updateWorldData(0);
    }

    /**
     * x and y are -1 or 1 and pick the quadrant. The corner sits half the inner size plus half the
     * margin away from the centre; for example, x = -1 and y = 1 place the north-west corner at
     * (-(w/2 + m/2), h/2 + m/2). The texture coordinate order is mirrored per quadrant so one
     * corner texture fits all four corners.
     */
    private Quad setupCorner(String name, float lineMarginWidth, float width, float height, int x, int y)
    {
      Quad _cornerQuad = new Quad(name, lineMarginWidth, lineMarginWidth);

      Renderer r = DisplaySystem.getDisplaySystem().getRenderer();
      TextureState _cornerState = r.createTextureState();
      _cornerState.setTexture(corner);
      _cornerQuad.setRenderState(_cornerState);

      _cornerQuad.setLocalTranslation((width / 2 + lineMarginWidth / 2) * x, (height / 2 + lineMarginWidth / 2) * y, 0);

      FloatBuffer cornerTexBuf = _cornerQuad.getTextureBuffer(0, 0);
      cornerTexBuf.clear();

      if (x < 0)
      {
        if (y > 0)
        {
          cornerTexBuf.put(0).put(1);
          cornerTexBuf.put(0).put(0);
          cornerTexBuf.put(1).put(0);
          cornerTexBuf.put(1).put(1);
        }
        else
        {
          cornerTexBuf.put(0).put(0);
          cornerTexBuf.put(0).put(1);
          cornerTexBuf.put(1).put(1);
          cornerTexBuf.put(1).put(0);
        }
      }
      else
      {
        if (y < 0)
        {
          cornerTexBuf.put(1).put(0);
          cornerTexBuf.put(1).put(1);
          cornerTexBuf.put(0).put(1);
          cornerTexBuf.put(0).put(0);
        }
        else
        {
          cornerTexBuf.put(1).put(1);
          cornerTexBuf.put(1).put(0);
          cornerTexBuf.put(0).put(0);
          cornerTexBuf.put(0).put(1);
        }
      }

      cornerTexBuf.flip();

      return _cornerQuad;
    }

    /**
     * Creates a named border with no textures; construct on it attaches no parts and only updates
     * bounds and render state.
     */
    public Border(String _name)
    {
      super(_name);
    }
  }
