/*
 * Wraps a jME Spatial in an internal Node, which callers hang into a scene with attachThisToNode.
 * Each update copies translation, rotation and scale from an optional external
 * TransformationProvider onto that node. The component is itself a TransformationProvider: its
 * getters read the node back into three reused instances, so a returned value is overwritten by
 * the next getter call. The local and world getters share the same instances.
 */
package com.ralriren.msm.components;

import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.ralriren.TransformationProvider;
import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.utils.math.Quaternion;
import com.ralriren.utils.math.Vector3d;

import java.util.logging.Logger;

/**
 * This component wraps the given Spatial object in a Node
 *
 */
public class SpatialComponent extends AbstractComponent implements TransformationProvider {

  private Spatial spatial;
  /**
   * An internal node to keep the state of the spatial.
   */
  private Node node;
  /**
   * An external transformer.
   */
  private TransformationProvider transformationProvider;

  public SpatialComponent(String id) {
    this(id, null, null);
  }

  public SpatialComponent(String id, Spatial spatial) {
    this(id, spatial, null);
  }

  public SpatialComponent(String id, Spatial spatial, TransformationProvider transformationProvider) {

    super(id);

    this.spatial = spatial;
    createNode();

    this.transformationProvider = transformationProvider;
    setPriority(10000);
  }

  /**
   * Does nothing for a null spatial, so the node stays null until a non-null spatial is set.
   * Replacing the spatial reuses the node, which keeps it attached to any parent.
   */
  private void createNode() {
    if (spatial != null) {
      if (node != null) {
        node.detachAllChildren();
      } else {
        node = new Node();
      }
      node.attachChild(spatial);
    }
  }

  /** @param node The node to attach this SpatialComponent's node to.
   * @return True if this SpatialComponent has a node that it could add (if not, a warning is logged) */
  public boolean attachThisToNode(Node node) {
    // Fails while no spatial has ever been set, because the node is only created for a non-null
    // spatial.
    if (this.node == null) {
      Logger.getLogger(SpatialComponent.class.getName()).warning("Tried to add this SpatialComponent's node to another node, but this SpatialComponent has no node yet");
      return false;
    } else {
      node.attachChild(this.node);
    }
    return true;
  }

  @Override
  protected void componentUpdate(float tpf) {
    if (transformationProvider != null && node != null) {
      // Each value is converted into the node's current vector or quaternion, passed as the
      // conversion target.
      node.setLocalTranslation(transformationProvider.getLocalTranslation().toVector3f(node.getLocalTranslation()));
      node.setLocalRotation(transformationProvider.getLocalRotation().toFloatQuaternion(node.getLocalRotation()));
      node.setLocalScale(transformationProvider.getLocalScale().toVector3f(node.getLocalScale()));
    }
  }

  protected void handleMessages(float tpf) {
  }

  public Spatial getSpatial() {
    return spatial;
  }

  public void setSpatial(Spatial spatial) {

    this.spatial = spatial;
    createNode();
  }

  public TransformationProvider getTransformationProvider() {
    return transformationProvider;
  }

  public void setTransformationProvider(
      TransformationProvider transformationProvider) {
    this.transformationProvider = transformationProvider;
  }
  /**
   * Reused result holders; callers that need to keep a value must copy it before calling another
   * getter.
   */
  Vector3d localTranslation = new Vector3d();
  Quaternion localRotation = new Quaternion();
  Vector3d localScale = new Vector3d();

  public Vector3d getLocalTranslation() {
    // These getters need a node, which exists only after a non-null spatial has been set.
    return localTranslation.set(node.getLocalTranslation());
  }

  public Quaternion getLocalRotation() {
    return localRotation.set(node.getLocalRotation());
  }

  public Vector3d getLocalScale() {
    return localScale.set(node.getLocalScale());
  }

  /**
   * World values are written into the same holders that the local getters use.
   */
  public Vector3d getWorldTranslation() {
    return localTranslation.set(node.getWorldTranslation());
  }

  public Quaternion getWorldRotation() {
    return localRotation.set(node.getWorldRotation());
  }

  public Vector3d getWorldScale() {
    return localScale.set(node.getWorldScale());
  }

  public Node getNode() {
    return node;
  }
}
