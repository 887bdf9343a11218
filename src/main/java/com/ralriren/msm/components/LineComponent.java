/*
 * Places a flat strip across the ground and tracks which registered game objects have moved past
 * it along x. init builds the strip as a quad lying in the xz plane, then either textures and
 * alpha-blends it or culls it when no texture is available, and finally clears the pass state.
 * Each update tests every object not yet passed against the strip's world x, records passers in
 * order and tells the listener once per object. Once every object has passed, the checks stop
 * until reset or clearObjectsToCheckAgainstLine is called.
 */
package com.ralriren.msm.components;

import com.jme.bounding.BoundingBox;
import com.jme.image.Texture;
import com.jme.math.FastMath;
import com.jme.renderer.Renderer;
import com.jme.scene.SceneElement;
import com.jme.scene.Spatial;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.AlphaState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.ralriren.TransformationProvider;
import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.gameobject.GameObject;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.utils.math.Vector3d;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * This class is for a simple line which registers objects that have passed it.
 * 
 * There is a callback interface for something to register with to begin listening for objects passing the line.
 * 
 */
public class LineComponent extends AbstractComponent {

  private float lineWidth;
  private float xPos;
  /**
   * Height just above the ground plane and the default z span; the strip is endz - startz long,
   * 120.5 by default.
   */
  private float ypos = 0.01f;
  private float startz = -0.5f;
  private float endz = 120f;

  private Quad line;
  private ArrayList<ObjectMapping> objects;
  private ArrayList<GameObject> passedInOrder;
  private boolean everyObjectPassed = false;
  private String texture;
  private IGameObjectPassedLineListener listener;
  private Texture tex;

  /**
   * startz is overwritten after the other constructor has run, and it still takes effect because
   * the quad is only built later, in init.
   */
  public LineComponent(String name, float lineWidth, float xPos, String texture, float zPos) {
    this(name, lineWidth, xPos, texture);
    startz = zPos;
  }

  public LineComponent(String name, float lineWidth, float xPos, String texture) {
    super(name);
    this.lineWidth = lineWidth;
    this.xPos = xPos;
    this.texture = texture;
    objects = new ArrayList<ObjectMapping>();
    passedInOrder = new ArrayList<GameObject>();
  }

  @Override
  public void init() {
    tex = null;
    if (texture != null) {
      try {
        // A failed load is only logged; tex stays null and the strip is then culled instead of
        // drawn.
        tex = (Texture) ResourceManager.getInstance().load("texture", texture, null);
        tex.setFilter(Texture.FM_NEAREST);
      } catch (IOException e) {
        Logger.getLogger(LineComponent.class.getCanonicalName()).severe(e + "");
      }

    }
    line = new Quad(getName() + "Quad", lineWidth, endz - startz);
    // Rotating by -pi/2 about x lays the quad, which is built in the xy plane, flat on the ground;
    // its centre sits halfway along z, which is 59.75 for the default span of -0.5 to 120.
    line.getLocalRotation().fromAngles(-FastMath.PI / 2, 0, 0);
    line.setLocalTranslation(xPos, ypos, startz + (endz - startz) / 2);

    line.setModelBound(new BoundingBox());
    line.updateModelBound();
    if (tex != null) {
      TextureState ts = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
      ts.setTexture(tex);

      AlphaState as1 = DisplaySystem.getDisplaySystem().getRenderer().createAlphaState();
      as1.setBlendEnabled(true);
      as1.setSrcFunction(AlphaState.SB_SRC_ALPHA);
      as1.setDstFunction(AlphaState.DB_ONE_MINUS_SRC_ALPHA);
      line.setRenderState(as1);
      line.setRenderState(ts);
      // Blended strips go into the transparent queue so they are drawn after opaque geometry.
      line.setRenderQueueMode(Renderer.QUEUE_TRANSPARENT);
    } else {
      // without a texture the line is never drawn
      line.setCullMode(SceneElement.CULL_ALWAYS);
    }
    reset();
  }

  /**
   * Clears pass flags and the pass order but keeps the registered objects, so the same set can be
   * checked again.
   */
  public void reset() {
    for (int i = 0; i < objects.size(); i++) {
      objects.get(i).reset();
    }
    passedInOrder.clear();
    everyObjectPassed = false;
  }

  public Spatial getSpatial() {
    return line;
  }

  @Override
  protected void componentUpdate(float tpf) {
    // The flag is set true and then cleared by any object not yet passed at the start of the loop,
    // so it becomes true one update after the last object passes. With no objects registered it
    // turns true at once, and objects added later are not checked until reset.
    if (!everyObjectPassed) {
      everyObjectPassed = true;
      for (int i = 0; i < objects.size(); i++) {
        ObjectMapping om = objects.get(i);

        if (!om.passed) {
          everyObjectPassed = false;
          for (int j = 0; j < om.transformationProviders.length; j++) {
            // The first provider of an object that crosses is enough, and the break skips the
            // rest. Objects crossing in the same update are appended in registration order.
            if (checkIfPassedLine(om.transformationProviders[j].getWorldTranslation(), om.radii[j])) {
              om.passed = true;
              passedInOrder.add(om.gameObject);
              if (listener != null) {
                listener.gameObjectPassedLine(om.gameObject, this);
              }
              break;
            }
          }
        }

      }
    }
  }

  /**
   * Providers and radii are paired by index, so radii needs at least as many entries as there are
   * providers.
   */
  public void addObjectToCheckAgainstLine(GameObject go, TransformationProvider[] transformationProviders, float[] radii) {
    objects.add(new ObjectMapping(go, transformationProviders, radii));
  }

  public void clearObjectsToCheckAgainstLine() {
    objects.clear();
    reset();
  }

  /**
   * Returns the live list, which reset clears.
   */
  public ArrayList<GameObject> getPassedLineOrder() {
    return passedInOrder;
  }

  public void setListener(IGameObjectPassedLineListener l) {
    this.listener = l;
  }

  /**
   * Needs init to have built the quad. The object's leading edge, x + radius, is compared with the
   * line's world x minus half its scaled width. Example: with the line at x 100, width 2 and scale
   * 1, an object at 98 with radius 0.5 gives 98 + 0.5 + 1 = 99.5 and has not passed; at 98.6 it
   * gives 100.1 and has.
   */
  public boolean checkIfPassedLine(Vector3d translation, float radius) {
    if (translation.x + radius + lineWidth * line.getWorldScale().x * 0.5f >= line.getWorldTranslation().x) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Pass state for one registered object; componentUpdate sets passed and reset clears it.
   */
  private class ObjectMapping {
    public GameObject gameObject;
    public boolean passed;
    public TransformationProvider[] transformationProviders;
    public float[] radii;

    public ObjectMapping(GameObject go, TransformationProvider[] transformationProviders, float[] r) {
      this.gameObject = go;
      this.transformationProviders = transformationProviders;
      this.radii = r;
      reset();
    }

    public void reset() {
      passed = false;
    }

  }

  /**
   * Called once per object per round of checks, from inside the update, right after the object is
   * added to the pass order.
   */
  public static interface IGameObjectPassedLineListener {
    public void gameObjectPassedLine(GameObject go, LineComponent lc);
  }
}
