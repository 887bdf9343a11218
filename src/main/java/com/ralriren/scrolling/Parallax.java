package com.ralriren.scrolling;

import com.jme.image.Image;
import com.jme.renderer.pass.RenderPass;
import com.jme.scene.Node;
import com.ralriren.TransformationProvider;
import com.ralriren.Updatable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class implements a Parallax backdrop.
 *  
 */
public class Parallax extends RenderPass implements Updatable {

    /**
     * This list and the children of node are kept in step by addLayer and the removal methods.
     */
    ArrayList<Layer> layers;
    TransformationProvider transformationProvider;
    /**
     * Texture limits, alpha and whole-pixel settings apply to layers created afterwards;
     * setWholePixels also pushes its value to existing layers.
     */
    int maxTextureWidth = 512;
    int maxTextureHeight = 512;
    boolean wholePixels = false;
    boolean alphaEnabled = true;
    protected Node node;
    private String name;
    private boolean paused;
    private float yTransformationBias;

    public Parallax(String name) {
        this.name = name;
        node = new Node(name + ":Node");
        // The node is added to this render pass only here; setNode later replaces only the field.
        add(node);
        layers = new ArrayList<Layer>();
    }

    /**
     * This method returns a layer that was created with the given specifications.
     * 
     * @param layerName
     *            The name of the layer to be created.
     * @param image
     *            The image to be used for this layer.
     * @param zOrder
     *            The z-order of the layer.
     * @param transformationFactor
     *            The transformationFactor, which determines how quickly it scrolls relative to the
     *            user.
     * @return The layer that was created.
     */
    public Layer addLayer(String layerName, Image image, int zOrder, float transformationFactor) {
        return addLayer(layerName, image, 0, zOrder, transformationFactor, alphaEnabled, Layer.Wrap.NORMAL,
                wholePixels);
    }

    /**
     * This method returns a layer that was created with the given specifications.
     * 
     * @param layerName
     *            The name of the layer to be created.
     * @param image
     *            The image to be used for this layer.
     * @param verticalPosition
     *            The vertical position of the layer, see {@link Layer#setVerticalPos(float)}.
     * @param zOrder
     *            The z-order of the layer.
     * @param transformationFactor
     *            The transformationFactor, which determines how quickly it scrolls relative to the
     *            user.
     * @return The layer that was created.
     */
    public Layer addLayer(String layerName, Image image, float verticalPosition, int zOrder,
            float transformationFactor) {
        return addLayer(layerName, image, verticalPosition, zOrder, transformationFactor, alphaEnabled,
                Layer.Wrap.NORMAL, wholePixels);
    }

    /**
     * This method returns a layer that was created with the given specifications.
     * 
     * @param layerName
     *            The name of the layer to be created.
     * @param image
     *            The image to be used for this layer.
     * @param verticalPosition
     *            The vertical position of the layer, see {@link Layer#setVerticalPos(float)}.
     * @param zOrder
     *            The z-order of the layer.
     * @param transformationFactor
     *            The transformationFactor, which determines how quickly it scrolls relative to the
     *            user.
     * @param alphaEnabled
     *            Is alpha enabled in this layer?
     * @param wrapMode
     *            The type of wrapping to do on this node.
     * @param wholePixels
     *            Use whole pixels, potentially decreasing blur, but maybe increasing sticking.
     * @return The layer that was created.
     */
    public Layer addLayer(String layerName, Image image, float verticalPosition, int zOrder,
            float transformationFactor, boolean alphaEnabled, Layer.Wrap wrapMode, boolean wholePixels) {
        return addLayer(layerName, image, verticalPosition, zOrder, transformationFactor, alphaEnabled,
                wrapMode, wholePixels, false);
    }

    /**
     * This method returns a layer that was created with the given specifications.
     * 
     * @param layerName
     *            The name of the layer to be created.
     * @param image
     *            The image to be used for this layer.
     * @param verticalPosition
     *            The vertical position of the layer, see {@link Layer#setVerticalPos(float)}.
     * @param zOrder
     *            The z-order of the layer.
     * @param transformationFactor
     *            The transformationFactor, which determines how quickly it scrolls relative to the
     *            user.
     * @param alphaEnabled
     *            Is alpha enabled in this layer?
     * @param wrapMode
     *            The type of wrapping to do on this node.
     * @param wholePixels
     *            Use whole pixels, potentially decreasing blur, but maybe increasing sticking.
     * @param stretch
     *            Stretch the layer to fit the screen width.
     * @return The layer that was created.
     */
    public Layer addLayer(String layerName, Image image, float verticalPosition, int zOrder,
            float transformationFactor, boolean alphaEnabled, Layer.Wrap wrapMode, boolean wholePixels,
            boolean stretch) {
        // Create and init the layer
        Layer layer = new Layer(name + ":" + layerName, maxTextureWidth, maxTextureHeight, transformationProvider, alphaEnabled,
                wrapMode, wholePixels, stretch);
        // init runs first because setZOrder walks the quads it creates and setVerticalPos needs
        // its totalHeight. The layer's name carries this Parallax's name and a colon as prefix.
        layer.init(image);

        // Set the misc settings
        layer.setTransformationFactor(transformationFactor);
        layer.setZOrder(zOrder);
        layer.setVerticalPos(verticalPosition);
        // The current provider may be null, in which case the layer does not move until
        // setTransformationProvider is called.
        layer.setYTransformationBias(yTransformationBias);

        // Add it to the layer array
        layers.add(layer);
        node.attachChild(layer);
        node.updateRenderState();

        return layer;
    }

    /**
     * This method removes the layer with the given name from this background.
     * 
     * @param layerName
     *            The name of the layer to remove.
     */
    public void removeLayer(String layerName) {
        // A raw name is tried first. An unknown name leaves both node and list unchanged, since
        // removing null from the list just returns false. Textures are not released here.
        node.detachChildNamed(layerName);
        // Layers are named with this Parallax's name as prefix, so detach the found layer too
        Layer layer = getLayer(layerName);
        if (layer != null) {
            node.detachChild(layer);
        }
        layers.remove(layer);
    }

    /**
     * This method removes the given layer from this background.
     * 
     * @param layer
     *            The layer to remove.
     */
    public void removeLayer(Layer layer) {
        // This does not call cleanup, so the layer's textures stay loaded.
        node.detachChild(layer);
        layers.remove(layer);
    }

    /**
     * This method returns the layer with the given name, null if a layer can't be found.
     * 
     * @param layerName
     *            The name of the layer to find.
     * @return The layer with the given name, or null if the layer can't be found.
     */
    public Layer getLayer(String layerName) {
        if (layerName == null) {
            return null;
        }
        
        Layer resultingLayer = null;
        for (int i = 0; i < layers.size(); i++) {
            Layer layer = layers.get(i);
            // Both the full prefixed name and the short name match, and the first match in list
            // order wins.
            if (layerName.equals(layer.getName()) || (getName() + ":" + layerName).equals(layer.getName())) {
                resultingLayer = layer;
                break;
            }
        }
        return resultingLayer;
    }

    /**
     * This method returns the layer with the front z-order.
     * 
     * @return The layer with the front z-order.
     */
    public Layer getFrontLayer() {
        if (layers.size() <= 0) {
            return null;
        }

        Layer frontLayer = layers.get(0);
        for (int i = 1; i < layers.size(); i++) {
            // The lowest z-order counts as front, and because of the <= comparison ties go to the
            // last layer in the list.
            if (layers.get(i).getZOrder() <= frontLayer.getZOrder()) {
                frontLayer = layers.get(i);
            }
        }

        return frontLayer;
    }

    /**
     * This method returns the layer with the back z-order.
     * 
     * @return The layer with the back z-order.
     */
    public Layer getBackLayer() {
        if (layers.size() <= 0) {
            return null;
        }

        Layer sendLayer = layers.get(0);
        for (int i = 1; i < layers.size(); i++) {
            // The highest z-order counts as back, and the strict comparison keeps the first of
            // equal layers.
            if (layers.get(i).getZOrder() > sendLayer.getZOrder()) {
                sendLayer = layers.get(i);
            }
        }

        return sendLayer;
    }

    /**
     * This method returns the layer with the specified index, clamped to the valid range. NOTE: it
     * uses the index of the backing list, not into the rendering hierarchy.
     * 
     * @param index
     *            The index of the layer to get.
     * @return The layer at the clamped index.
     */
    public Layer getLayer(int index) {
        if (index < 0) {
            index = 0;
        }
        // On an empty list this clamps to -1, and get then throws IndexOutOfBoundsException.
        if (index >= layers.size()) {
            index = layers.size() - 1;
        }
        return layers.get(index);
    }

    /**
     * This method returns the layers in this Parallax as an iterator.
     * 
     * @return The layers in this Parallax as an iterator.
     */
    public Iterator<Layer> getLayerIterator() {
        return layers.iterator();
    }

    /**
     * This method removes all layers from this background.
     */
    public void removeAllLayers() {
        Layer layer = null;
        for (int i = 0; i < layers.size(); i++) {
            layer = layers.get(i);
            // Unlike removeLayer, this releases each layer's textures.
            layer.cleanup();
            node.detachChild(layer);
        }

        layers.clear();
    }

    /**
     * This routes to doUpdate, so the pause check applies to both entry points.
     */
    public void update(float tpf) {
        doUpdate(tpf);
    }

    /**
     * This method updates the layer positions based on the position of the transformationProvider.
     */
    @Override
    protected void doUpdate(float tpf) {
        if (paused) {
            return;
        }

        // Layers move first so that updateGeometricState picks up their new translations in the
        // same frame.
        for (Layer layer : layers) {
            layer.update(tpf);
        }

        node.updateGeometricState(tpf, true);

        super.doUpdate(tpf);
    }

    /**
     * This method pauses all functions in the Parallax.
     *
     * @param pause Should we pause the Parallax?
     */
    public void setPaused(boolean pause) {
        paused = pause;
    }

    /**
     * This method returns the transformationProvider used to calculate scrolling.
     * 
     * @return The transformationProvider used to calculate scrolling.
     */
    public TransformationProvider getTransformationProvider() {
        return transformationProvider;
    }

    /**
     * This method sets the transformationProvider used to calculate scrolling.
     * 
     * @param newPan
     *            The transformationProvider used to calculate scrolling.
     */
    public void setTransformationProvider(TransformationProvider newPan) {
        transformationProvider = newPan;

        // The new provider reaches existing layers as well as later ones.
        for (Layer layer : layers) {
            layer.setTransformationProvider(newPan);
        }
    }

    /**
     * This method will determine whether alpha is enabled when this Parallax creates new
     * layers.
     * 
     * @return True if alpha will be enabled when new layers are created.
     */
    public boolean isAlphaEnabled() {
        return alphaEnabled;
    }

    /**
     * This method will set whether alpha will be enabled when this Parallax creates new layers.
     * 
     * @param alphaEnabled
     *            True if alpha will be enabled when new layers are created.
     */
    public void setAlphaEnabled(boolean alphaEnabled) {
        this.alphaEnabled = alphaEnabled;
    }

    /**
     * This method returns the maxHeight for textures to be created with.
     * 
     * @return The maxHeight for textures.
     */
    public int getMaxTextureHeight() {
        return maxTextureHeight;
    }

    /**
     * This method sets the maxHeight for textures to be created with.
     * 
     * @param maxTextureHeight
     *            The maxHeight for textures.
     * @see Layer#Layer(String, int, TransformationProvider)
     */
    public void setMaxTextureHeight(int maxTextureHeight) {
        // This only affects layers created afterwards, as does setMaxTextureWidth.
        this.maxTextureHeight = maxTextureHeight;
    }

    /**
     * This method returns the maxWidth for textures to be created with.
     * 
     * @return The maxWidth for textures.
     */
    public int getMaxTextureWidth() {
        return maxTextureWidth;
    }

    /**
     * This method sets the maxWidth for textures to be created with.
     * 
     * @param maxTextureWidth
     *            The maxWidth for textures.
     * @see Layer#Layer(String, int, TransformationProvider)
     */
    public void setMaxTextureWidth(int maxTextureWidth) {
        this.maxTextureWidth = maxTextureWidth;
    }

    /**
     * This method changes all the speeds by a factor.
     * 
     * @param factor The factor to multiply each layer's transformationFactor with.
     */
    public void changeSpeed(float factor) {
        for (Layer layer : layers) {
            // The factor multiplies rather than sets, so repeated calls compound, and a factor of
            // 0 cannot be undone by a later call.
            layer.setTransformationFactor(layer.getTransformationFactor() * factor);
        }
    }

    /**
     * This method sets how much the layers wait before starting to respond to vertical movements
     * of the camera.
     *
     * @param yTransformationBias The Y transformation bias.
     */
    public void setYTransformationBias(float yTransformationBias) {
        this.yTransformationBias = yTransformationBias;
        
        for (Layer layer : layers) {
            layer.setYTransformationBias(yTransformationBias);
        }
    }
    /**
     * This method checks to see if whole pixels are being used.
     * 
     * @return true if whole pixels are used.
     */
    public boolean isWholePixels() {
        return wholePixels;
    }

    /**
     * This method sets whether whole pixels should be applied. Using whole pixels can cause a
     * sticking effect, while using floating point pixels can cause a smearing effect.
     * 
     * @param newWholePixels
     *            Should we force whole pixels.
     */
    public void setWholePixels(boolean newWholePixels) {
        wholePixels = newWholePixels;

        for (Layer layer : layers) {
            layer.setWholePixels(newWholePixels);
        }
    }

    /**
     * Returns whether or not this Parallax is paused.
     *
     * @return Whether or not this Parallax is paused.
     */
    public boolean isPaused() {
        return paused;
    }
    
    public Node getNode() {
        return node;
    }

    public void setNode(Node node) {
        // Layers already added stay attached to the previous node.
        this.node = node;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Only layers added afterwards get the new prefix. Existing layers keep the old one, so
        // getLayer no longer finds them by short name.
        this.name = name;
        this.node.setName(name + ":Node");
    }

    @Override
    public void cleanUp() {
        // Layer textures are released before the pass's own cleanup.
        this.removeAllLayers();
        super.cleanUp();
    }
}
