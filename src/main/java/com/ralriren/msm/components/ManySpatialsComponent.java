/*
 * Keeps any number of spatials under one shared node, each wrapped in its own intermediate node
 * that follows a TransformationProvider. put creates the wrapper and attaches it, every update
 * copies each provider's local translation, rotation and scale into its wrapper, and remove or
 * removeAll detach wrappers again. The spatial's own transform is left untouched, so it acts as an
 * offset relative to its provider.
 */
package com.ralriren.msm.components;

import com.jme.bounding.BoundingBox;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.ralriren.TransformationCoupler;
import com.ralriren.TransformationProvider;
import com.ralriren.gameobject.AbstractComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * This component holds many spatials under a single node, each one following its own TransformationProvider.
 * 
 */
public class ManySpatialsComponent extends AbstractComponent {

  private static final Logger logger = Logger.getLogger(ManySpatialsComponent.class.getName());

  /**
   * Entries are kept in insertion order, which is also the order of updates and of
   * getProviderList.
   */
  private ArrayList<Entry> spatialMap = new ArrayList<Entry>();

  private Node node = new Node(getName() + ":node");

  public ManySpatialsComponent(String name) {
    super(name);
    node.setModelBound(new BoundingBox());
    node.updateModelBound();
  }

  @Override
  protected void handleMessages(float tpf) {
  }

  @Override
  protected void componentUpdate(float tpf) {
    for (int i = 0; i < spatialMap.size(); i++) {
      Entry entry = spatialMap.get(i);
      Node rootNode = entry.node;
      TransformationProvider transformationProvider = entry.transformationProvider;
      // Writes straight into the wrapper's transform objects rather than replacing them, and
      // copies local rather than world values, so the result is relative to the shared node.
      transformationProvider.getLocalTranslation().toVector3f(rootNode.getLocalTranslation());
      transformationProvider.getLocalRotation().toFloatQuaternion(rootNode.getLocalRotation());
      transformationProvider.getLocalScale().toVector3f(rootNode.getLocalScale());

    }

  }

  public Node getNode() {
    return node;
  }

  public boolean isEmpty() {
    return spatialMap.isEmpty();
  }

  /**
   * A null spatial or provider is logged and ignored rather than stored.
   */
  public void put(Spatial spatial, TransformationProvider transformationProvider) {
    if (spatial == null || transformationProvider == null) {
      logger.warning("Tried to add Spatial or TransformationProvider that was NULL");
      return;
    }
    Entry entry = new Entry();
    entry.node = new Node(spatial.getName() + ":node");
    node.attachChild(entry.node);
    entry.node.attachChild(spatial);
    entry.transformationProvider = transformationProvider;
    spatialMap.add(entry);
  }

  /**
   * Matches by identity against each wrapper's first child, removes only the first match, and
   * returns false when the spatial was never added. Unlike removeAll, it leaves the spatial
   * attached to its detached wrapper.
   */
  public boolean remove(Spatial dyingSpatial) {
    Iterator<Entry> iter = spatialMap.iterator();
    while (iter.hasNext()) {
      Entry entry = iter.next();
      if (entry.node.getChild(0) == dyingSpatial) {
        node.detachChild(entry.node);
        iter.remove();
        return true;
      }
    }
    return false;
  }

  /**
   * Also detaches each spatial from its wrapper before dropping the wrappers.
   */
  public void removeAll() {
    for (int i = 0; i < spatialMap.size(); i++) {
      Entry entry = spatialMap.get(i);
      entry.node.detachAllChildren();
      node.detachChild(entry.node);
    }
    spatialMap.clear();
  }

  public int size() {
    return spatialMap.size();
  }

  /**
   * Builds a new list on each call, so changing it does not change the component.
   */
  public ArrayList<TransformationProvider> getProviderList() {
    ArrayList<TransformationProvider> providers = new ArrayList<TransformationProvider>();
    for (int i = 0; i < spatialMap.size(); i++) {
      providers.add(spatialMap.get(i).transformationProvider);
    }
    return providers;
  }

  private class Entry {
    Node node;
    TransformationProvider transformationProvider;
    TransformationCoupler transformationCoupler;
  }

}
