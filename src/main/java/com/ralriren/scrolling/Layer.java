package com.ralriren.scrolling;

import com.jme.image.Image;
import com.jme.image.Texture;
import com.jme.math.FastMath;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.Renderer;
import com.jme.scene.Geometry;
import com.jme.scene.Node;
import com.jme.scene.SharedMesh;
import com.jme.scene.Spatial;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.AlphaState;
import com.jme.scene.state.CullState;
import com.jme.scene.state.LightState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.util.TextureManager;
import com.ralriren.TransformationProvider;
import com.ralriren.Updatable;
import com.ralriren.utils.ImageUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * This class represents a layer for parallax scrolling. It is responsible for
 * breaking up an image into smaller pieces, if necessary, and AutoRepeating it
 * horizontally based on the scroll position provided.
 *
 */
public class Layer extends Node implements Updatable {

    /**
     * Chooses which copies follow the main tiles during update: none, one plain copy, or a
     * mirrored copy followed by a plain copy, so that the pattern repeats every two widths.
     */
    public enum Wrap {
        /**
         * The layer will not be wrapped.
         */
        NONE,
        /**
         * The layer will be wrapped horizontally. This is the default.
         */
        NORMAL,
        /**
         * The layer's wrapped version will be flipped horizontally.
         */
        FLIPPED
    };
    private static final Logger logger = Logger.getLogger(Layer.class.getName());
    private Node mainNode;
    private Node normalNode;
    private Node flippedNode;
    private Node extrasNode;
    private int cols, rows;
    private int colWidths[];
    private int rowHeights[];
    private int totalWidth;
    private int totalHeight;
    private int maxTextureWidth, maxTextureHeight;
    private int imageWidth, imageHeight;
    private Quad[] quads;
    private Texture[] textures;
    private TransformationProvider transformationProvider;
    private float transformationFactor;
    private boolean wholePixels;
    private float defaultY = 0f;
    private float yTransformationFactor = 0f;
    private float yTransformationBias = 0f;
    private boolean stretch = false;
    private Wrap wrapMode;
    private DisplaySystem display;
    private ArrayList<Extra> extras;
    /**
     * These translation vectors are kept and changed in place on every update, so no vector is
     * allocated per frame.
     */
    private Vector3f thisNodeTranslation;
    private Vector3f normalNodeTranslation;
    private Vector3f flippedNodeTranslation;

    /**
     * This constructor creates a new Layer object with a maxTextureSize of
     * maxTextureSize and the specified name. It will also enable alpha,
     * autoRepeat and whole pixels.
     *
     * @param name            The layer's name.
     * @param maxTextureSize  The max size of the texture.
     * @param transformationProvider The TransformationProvider to use.
     */
    public Layer(String name, int maxTextureSize, TransformationProvider transformationProvider) {
        this(name, maxTextureSize, maxTextureSize, transformationProvider, true, Wrap.NORMAL, true);
    }

    /**
     * This contstructor creates a new Layer object with the passed information.
     *
     * @param name             The layer's name.
     * @param maxTextureWidth  The max width of the texture.
     * @param maxTextureHeight The max height of the texture.
     * @param transformationProvider  The TransformationProvider to use.
     * @param alphaEnabled     Should alpha be enabled (blending).
     * @param wrapMode         The wrap mode to be used. One of Layer.Wrap.NONE,
     *                         Layer.Wrap.NORMAL, or Layer.Wrap.FLIPPED.
     * @param wholePixels      Force X values to be on whole pixels when
     *                         updating.
     */
    public Layer(String name, int maxTextureWidth, int maxTextureHeight,
            TransformationProvider transformationProvider, boolean alphaEnabled, Wrap wrapMode, boolean wholePixels) {
        this(name, maxTextureWidth, maxTextureHeight, transformationProvider, alphaEnabled, wrapMode, wholePixels, false);
    }

    /**
     * This contstructor creates a new Layer object with the passed information.
     *
     * @param name             The layer's name.
     * @param maxTextureWidth  The max width of the texture.
     * @param maxTextureHeight The max height of the texture.
     * @param transformationProvider  The TransformationProvider to use.
     * @param alphaEnabled     Should alpha be enabled (blending).
     * @param wrapMode         The wrap mode to be used. One of Layer.Wrap.NONE,
     *                         Layer.Wrap.NORMAL, or Layer.Wrap.FLIPPED.
     * @param wholePixels      Force X values to be on whole pixels when
     *                         updating.
     * @param stretch          Stretch the Layer to fit the screen width.
     */
    public Layer(String name, int maxTextureWidth, int maxTextureHeight,
            TransformationProvider transformationProvider, boolean alphaEnabled, Wrap wrapMode,
            boolean wholePixels, boolean stretch) {
        super(name);

        this.maxTextureWidth = maxTextureWidth;
        this.maxTextureHeight = maxTextureHeight;
        this.transformationProvider = transformationProvider;
        this.wrapMode = wrapMode;
        this.wholePixels = wholePixels;
        this.stretch = stretch;
        this.normalNode = null;
        this.flippedNode = null;
        display = DisplaySystem.getDisplaySystem();
        extras = new ArrayList<Extra>();
        // This is the default horizontal factor until setTransformationFactor is called;
        // Parallax.addLayer always overrides it.
        transformationFactor = 3.0f;


        // Set the render queue mode and the optional blending
        setRenderQueueMode(Renderer.QUEUE_ORTHO);
        if (alphaEnabled) {
            AlphaState alpha = display.getRenderer().createAlphaState();
            alpha.setBlendEnabled(true);
            alpha.setSrcFunction(AlphaState.SB_SRC_ALPHA);
            alpha.setDstFunction(AlphaState.DB_ONE_MINUS_SRC_ALPHA);
            setRenderState(alpha);
        }

        setLightCombineMode(LightState.OFF);

        // Decide which nodes to generate based on wrapping type
        mainNode = new Node("regular node");
        // Only the wrap modes that need copies get their nodes. Otherwise normalNode and
        // flippedNode stay null, and update and init touch them only under the matching mode.
        if (wrapMode == Wrap.NORMAL) {
            normalNode = new Node("normal wrapping node");
            normalNodeTranslation = new Vector3f();
            normalNode.setLocalTranslation(normalNodeTranslation);
        } else if (wrapMode == Wrap.FLIPPED) {
            normalNode = new Node("normal wrapping node");
            normalNodeTranslation = new Vector3f();
            normalNode.setLocalTranslation(normalNodeTranslation);
            flippedNode = new Node("flipped wrapping node");
            flippedNodeTranslation = new Vector3f();
            flippedNode.setLocalTranslation(flippedNodeTranslation);
        }

        // Create the extras node
        extrasNode = new Node("extras node");
        // The extras node always blends, whatever alphaEnabled says for the tiles.
        AlphaState alpha = display.getRenderer().createAlphaState();
        alpha.setBlendEnabled(true);
        alpha.setSrcFunction(AlphaState.SB_SRC_ALPHA);
        alpha.setDstFunction(AlphaState.DB_ONE_MINUS_SRC_ALPHA);
        extrasNode.setRenderState(alpha);
        extrasNode.updateRenderState();

        thisNodeTranslation = new Vector3f();
        this.setLocalTranslation(thisNodeTranslation);
    }

    /**
     * This method calculates the correct offset for the layer(s) based on the
     * transformationFactor and XY-positions received from the TransformationProvider.
     */
    public void update(float tpf) {
        if (paused) {
            return;
        }

        // With no provider the layer keeps its last translation.
        if (transformationProvider == null) {
            return;
        }

        // Get the position based on the transformation factor
        float x;
        // notWrappedX is kept for the extras, which place themselves in unwrapped space; x is
        // wrapped below.
        float notWrappedX = -(float) (transformationProvider.getLocalTranslation().x) * transformationFactor;
        x = notWrappedX;

        // See what wrap type we are and calculate accordingly
        if (wrapMode == Wrap.NORMAL) {
            // Taking floor and then adding 1 for negatives truncates toward zero, so x ends
            // strictly between -totalWidth and totalWidth. With totalWidth 800, x = -1000 gives
            // floor -2, corrected to -1, so x becomes -200; x = 1000 gives 1, so x becomes 200.
            // totalWidth is only set by init, so init must run before update.
            float numberOfTimesLayerHasScrolledOffAScreen = FastMath.floor(x / totalWidth);
            if (numberOfTimesLayerHasScrolledOffAScreen < -0.1f) {
                numberOfTimesLayerHasScrolledOffAScreen += 1f;
            }
            x -= totalWidth * numberOfTimesLayerHasScrolledOffAScreen;
            
            // The copy goes on whichever side the main tiles have left uncovered: to their right
            // when x is negative, to their left otherwise.
            if (x < 0) {
                normalNodeTranslation.x = totalWidth;
            } else {
                normalNodeTranslation.x = -totalWidth;
            }
            normalNode.setLocalTranslation(normalNodeTranslation);
        } else if (wrapMode == Wrap.FLIPPED) {
            // This is the same truncation over a period of two widths, leaving x between
            // -2*totalWidth and 2*totalWidth. With totalWidth 800, x = -1000 stays -1000 and x =
            // 2000 becomes 400.
            float numberOfTimesLayerHasScrolledOffAScreen = FastMath.floor(x / (totalWidth * 2));
            if (numberOfTimesLayerHasScrolledOffAScreen < -0.1f) {
                numberOfTimesLayerHasScrolledOffAScreen += 1f;
            }
            
            x -= totalWidth * numberOfTimesLayerHasScrolledOffAScreen * 2f;

            // The mirrored copy sits next to the main tiles and the plain copy one width further
            // out, so main, mirror and plain alternate away from the uncovered side.
            if (x < 0) {
                flippedNodeTranslation.x = totalWidth;
                normalNodeTranslation.x = totalWidth * 2;
            } else {
                flippedNodeTranslation.x = -totalWidth;
                normalNodeTranslation.x = -totalWidth * 2;
            }
            
            normalNode.setLocalTranslation(normalNodeTranslation);
            flippedNode.setLocalTranslation(flippedNodeTranslation);
        }

        // Should we apply to the whole pixel?
        if (wholePixels) {
            // Rounding happens after wrapping, so the child offsets stay whole multiples of the
            // integer totalWidth and only this node's own position is floored.
            x = FastMath.floor(x);
        }

        // Set the x position and calculate the y position.
        thisNodeTranslation.x = x;
        // Factors at or below 0.0001 leave y untouched, keeping what setVerticalPos set. With
        // screen height 1200, factor 0.5, provider y 300 and bias 100, y = -(300 - 100) * 0.5 * 2
        // = -200 relative to defaultY.
        if (yTransformationFactor > 0.0001f) {
            float y = -((float) transformationProvider.getLocalTranslation().y - yTransformationBias)
                    * yTransformationFactor * (DisplaySystem.getDisplaySystem().getHeight() / 600f);
            thisNodeTranslation.y = defaultY + y;
        }
        
        // Extras get both values so they can cancel the wrapped offset of this node.
        updateExtras(notWrappedX, x);

        setLocalTranslation(thisNodeTranslation);
    }

    private void updateExtras(float notWrappedX, float x) {
        // Update the extras
        for (int i = 0; i < extras.size(); i++) {
            extras.get(i).setPosition(notWrappedX, x);
        }
    }

    /**
     * This method initializes the layer with the quads, textures, etc.
     * necessary for the layer to be a meaningful part of the scrolling area.
     * @param image The image of what should be shown as this layer.
     */
    public void init(Image image) {
        // A null image leaves the layer without tiles or attached child nodes, and totalWidth
        // stays 0.
        if (image == null) {
            logger.severe("Image is null");
            return;
        }
        
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        
        // Flip the image on the y-axis
        ImageUtils.flipVertically(image);
        
        // Figure out how many columns are necessary
        cols = imageWidth / maxTextureWidth;
        // cols is the width divided by maxTextureWidth rounded up, and only the last column is
        // narrower. For example, 1300 pixels with a limit of 512 gives columns of 512, 512 and
        // 276.
        if (imageWidth % maxTextureWidth != 0) {
            cols += 1;
        }
        colWidths = new int[cols];
        for (int i = 0; i < cols; i++) {
            colWidths[i] = maxTextureWidth;
        }
        if (imageWidth % maxTextureWidth != 0) {
            colWidths[cols - 1] = imageWidth % maxTextureWidth;
        }

        // Figure out how many rows are necessary
        rows = imageHeight / maxTextureHeight;
        // Rows follow the same rule as columns, with only the last row shorter.
        if (imageHeight % maxTextureHeight != 0) {
            rows += 1;
        }

        rowHeights = new int[rows];
        for (int i = 0; i < rows; i++) {
            rowHeights[i] = maxTextureHeight;
        }
        if (imageHeight % maxTextureHeight != 0) {
            rowHeights[rows - 1] = imageHeight % maxTextureHeight;
        }

        // Figure out the total height/width
        if (stretch && DisplaySystem.getDisplaySystem().getWidth() > imageWidth) {
            // Stretching only widens; an image at least as wide as the display keeps its own
            // width. stretchFactor is therefore 1 unless stretching applies, e.g. a 1000 pixel
            // image on a 1600 pixel display gives 1.6.
            totalWidth = DisplaySystem.getDisplaySystem().getWidth();
        } else {
            totalWidth = imageWidth;
        }
        
        totalHeight = imageHeight;
        
        // Figure out the stretching factor
        float stretchFactor = (float) totalWidth / (float) imageWidth;

        // Split the image based on our needs
        Image[] images = ImageUtils.split(image, maxTextureWidth, maxTextureHeight, true);
        // The caller's image loses its data once split, so the same Image cannot be given to init
        // again.
        image.setData(null);
        
        for (int i = 0; i < images.length; i++) {
            // A missing tile is only logged; the loop below still builds a quad and a texture for
            // it.
            if (images[i] == null || images[i].getData() == null) {
                logger.severe("Layer: image " + i + " is NULL");
            }
        }

        // Create the other arrays based on the number of textures
        textures = new Texture[images.length];
        quads = new Quad[images.length];

        // Iterate through the images and load the data properly
        for (int i = 0; i < images.length; i++) {
            // Deriving row and col from i assumes split returns tiles row by row, with cols tiles
            // per row.
            int row = i / cols;
            int col = i % cols;

            // generate a quad for this tile
            quads[i] = new Quad("layerQuad" + i, colWidths[col] * stretchFactor, rowHeights[row]);
            TextureState textureState = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();

            // Load and apply the texture
            Texture texture = ImageUtils.loadTexture(images[i], Texture.MM_NEAREST, Texture.FM_LINEAR, false);
            textureState.setTexture(texture);
            quads[i].setRenderState(textureState);

            textures[i] = texture;

            // Apply the correct texture buffer
            FloatBuffer textureBuffer = quads[i].getTextureBuffer(0, 0);
            // The coordinates span only colWidth/maxTextureWidth by rowHeight/maxTextureHeight of
            // the texture, e.g. 276/512, about 0.54, for a 276 pixel last column. The four pairs
            // follow the quad's vertex order.
            textureBuffer.rewind();
            textureBuffer.put(0).put(1f * ((float) rowHeights[row] / maxTextureHeight));
            textureBuffer.put(0).put(0);
            textureBuffer.put(1f * ((float) colWidths[col] / maxTextureWidth)).put(0);
            textureBuffer.put(1f * ((float) colWidths[col] / maxTextureWidth)).put(1f * ((float) rowHeights[row] / maxTextureHeight));
            textureBuffer.flip();

            // Calculate the location
            float tileX = 0;
            float tileY = 0;

            // Earlier stretched column widths and earlier row heights add up to this tile's
            // lower-left corner. The quad is centered on its translation, so half its size is
            // added when placing it.
            for (int k = 0; k < col; k++) {
                tileX += (colWidths[k] * stretchFactor);
            }

            for (int k = 0; k < row; k++) {
                tileY += (rowHeights[k]);
            }

            // Set the location of the quad
            quads[i].setLocalTranslation(new Vector3f(tileX + colWidths[col] * stretchFactor * .5f,
                    tileY + rowHeights[row] * .5f, 0));

            // Add a shared mesh to the node for performance enhancement
            SharedMesh sharedQuad = new SharedMesh("sharedQuad", quads[i]);
            mainNode.attachChild(sharedQuad);

            // Add this mesh to the normal node also (if necessary)
            if (wrapMode != Wrap.NONE) {
                // A second SharedMesh is needed because a spatial has a single parent; attaching
                // the first one here would take it out of mainNode.
                sharedQuad = new SharedMesh("sharedQuad", quads[i]);
                normalNode.attachChild(sharedQuad);
                // This starting offset puts the copy to the right of the main tiles; update
                // rewrites it every frame.
                normalNodeTranslation.x = totalWidth;
                normalNode.setLocalTranslation(normalNodeTranslation);

                // If we are flipping the texture create a second quad
                if (wrapMode == Wrap.FLIPPED) {
                    // make a quad, but don't use a sharedMesh (to allow proper
                    // texture coords)
                    Quad flippedQuad = new Quad("layerQuad" + i, colWidths[col] * stretchFactor, rowHeights[row]);
                    // The flipped quad reuses the tile's texture state, so only its coordinates
                    // and position differ.
                    flippedQuad.setRenderState(textureState);

                    // Apply the mirrored texture buffer
                    textureBuffer = flippedQuad.getTextureBuffer(0, 0);
                    textureBuffer.rewind();
                    textureBuffer.put(1f * ((float) colWidths[col] / maxTextureWidth)).put(1f * ((float) rowHeights[row] / maxTextureHeight)); //w, h
                    textureBuffer.put(1f * ((float) colWidths[col] / maxTextureWidth)).put(0); //w
                    textureBuffer.put(0).put(0); //blank
                    textureBuffer.put(0).put(1f * ((float) rowHeights[row] / maxTextureHeight)); //h
                    textureBuffer.flip();

                    // Set the mirrored location of the quad
                    flippedQuad.setLocalTranslation(new Vector3f(
                            totalWidth - (tileX + colWidths[col] * stretchFactor * .5f),
                            tileY + rowHeights[row] * .5f, 0));

                    // Attach this new quad
                    flippedNode.attachChild(flippedQuad);

                    flippedNodeTranslation.x = totalWidth;
                    flippedNode.setLocalTranslation(flippedNodeTranslation);
                }
            }
        }

        // Attach all the various nodes.
        if (flippedNode != null) {
            // flippedNode is null unless the mode is FLIPPED, and normalNode is null under NONE.
            attachChild(flippedNode);
        }

        if (normalNode != null) {
            attachChild(normalNode);
        }

        attachChild(mainNode);
        attachChild(extrasNode);

        // Add a CullState.
        CullState cullFace = DisplaySystem.getDisplaySystem().getRenderer().createCullState();
        cullFace.setEnabled(true);
        cullFace.setCullMode(0);

        setRenderState(cullFace);

        setNormalsMode(4);
        updateRenderState();
    }

    /**
     * This method sets the initial vertical position on this layer relative to
     * the height of the viewable area. 0.0 places the top of the layer at the
     * top of the viewable area, 1.0 places it at the bottom of the viewable
     * area.
     *
     * @param newY The vertical position of the layer.
     */
    public void setVerticalPos(float newY) {
        // With a 600 pixel display and totalHeight 200, newY 0 gives y = 400, so the top edge is
        // at 600, and newY 1 gives -200. This uses totalHeight, so call it after init. The result
        // becomes defaultY, which update adds the vertical offset to.
        thisNodeTranslation.y = (DisplaySystem.getDisplaySystem().getHeight() * (1.0f - newY))
                - totalHeight;
        setLocalTranslation(thisNodeTranslation);
        defaultY = thisNodeTranslation.y;
    }

    /**
     * This method returns the max height available for the texture.
     *
     * @return The max height available for the texture.
     */
    public int getMaxTextureHeight() {
        return maxTextureHeight;
    }

    /**
     * This method returns the max width available for the texture.
     *
     * @return The max width avaiable for the texture.
     */
    public int getMaxTextureWidth() {
        return maxTextureWidth;
    }

    /**
     * This method returns the layer's transformationFactor.
     *
     * @return The layer's transformationFactor.
     */
    public float getTransformationFactor() {
        return transformationFactor;
    }

    /**
     * This method sets the layer's transformationFactor, but multiplying this number
     * by the position on the x axis received from the TransformationProvider, it
     * controls how much the layer moves relative to the transformationProvider. A
     * negative transformationFactor means it will move the opposite direction than
     * the transformationProvider. A transformationFactor with a larger absolute value
     * allows the layer to move faster than the observed panning.
     *
     * @param newSpeed The new transformationFactor.
     */
    public void setTransformationFactor(float newSpeed) {
        transformationFactor = newSpeed;
    }

    /**
     * This method returns the TransformationProvider used to calculate scrolling.
     *
     * @return The TransformationProvider used to calculate scrolling.
     */
    public TransformationProvider getTransformationProvider() {
        return transformationProvider;
    }

    /**
     * This method sets the TransformationProvider used to calculate scrolling.
     *
     * @param newPan The new TransformationProvider used to calculate scrolling.
     */
    public void setTransformationProvider(TransformationProvider newPan) {
        transformationProvider = newPan;
    }
    
    boolean paused = false;
    public void setPaused(boolean pause) {
        paused = pause;
    }
    
    @Override
    public void setZOrder(int order) {
        // Walks the whole branch so that tile and extra batches created earlier take the order.
        // Quads added later do not take it unless they go through addExtra.
        setZOrderOnBranch(this, order);
    }

    private void setZOrderOnBranch(Spatial spatial, int order) {
        super.setZOrder(order);
        if (spatial instanceof Node) {
            Node node = (Node) spatial;
            if (node.getChildren() != null) {
                for (Spatial child : node.getChildren()) {
                    setZOrderOnBranch(child, order);
                }
            }
        } else if (spatial instanceof Geometry) {
            Geometry geometry = (Geometry) spatial;
            int i = geometry.getBatchCount();
            while (--i >= 0) {
                geometry.getBatch(i).setZOrder(order);
            }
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
     * This method sets whether whole pixels should be applied. Using whole
     * pixels can cause a sticking effect, while using floating point pixels can
     * cause a smearing effect.
     *
     * @param newWholePixels Should we force whole pixels.
     */
    public void setWholePixels(boolean newWholePixels) {
        wholePixels = newWholePixels;
    }

    /**
     * This method returns the total height of the layer.
     *
     * @return The total height of the layer.
     */
    public int getTotalHeight() {
        return totalHeight;
    }

    /**
     * This method returns the total width of the layer when rendered on a
     * screen, which may be different than the image width (such as when
     * stretched).
     *
     * @return The total width of the layer.
     */
    public int getTotalWidth() {
        return totalWidth;
    }

    /**
     * This method removes the textures from memory.
     */
    public void cleanup() {
        // Before init there are no textures and nothing is detached. Afterwards every child node,
        // including the extras, is detached, while the textures array keeps its references.
        if (textures == null) {
            return;
        }

        for (int i = 0; i < textures.length; i++) {
            if (textures[i] != null) {
                TextureManager.releaseTexture(textures[i]);
            }
        }

        detachAllChildren();
    }

    /**
     * This method returns the Y transformation factor.
     *
     * @return The Y transformation factor.
     */
    public float getYTransformationFactor() {
        return yTransformationFactor;
    }

    /**
     * This method set how much the parallax layer should respond to height
     * scrolling. The larger the value the more the parallax will respond; the
     * response is scaled by the screen height relative to 600. Values not above
     * zero disable the vertical response.
     *
     * @param yTransformationFactor The Y transformation factor.
     */
    public void setYTransformationFactor(float yTransformationFactor) {
        this.yTransformationFactor = yTransformationFactor;
    }

    /**
     * This method returns how much the parallax waits before starting to response
     * to the camera.
     * @return The YTransformationBias
     */
    public float getYTransformationBias() {
        return yTransformationBias;
    }

    /**
     * This method sets how much the parallax waits before starting to respond to the camera.
     *
     * @param yTransformationBias The Y transformation bias.
     */
    public void setYTransformationBias(float yTransformationBias) {
        this.yTransformationBias = yTransformationBias;
    }

    /**
     * This method returns true if the layer is paused.
     * @return True if the lauyer is paused.
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * This method adds an extra object onto the Layer that is repeated horizontally as necessary.
     * @param quad The Quad to display.
     * @param initialPosition The initial position of the quad, in pixel.
     * @param repeatInterval The repeatInterval, or -1 if it shouldn't be repeated.
     */
    public void addExtra(Quad quad, Vector2f initialPosition, float repeatInterval) {
        // The quad takes the layer's current z-order. A later setZOrder on the layer reaches it
        // through the branch walk once init has attached extrasNode.
        extras.add(new Extra(quad, initialPosition, repeatInterval));
        extrasNode.attachChild(quad);
        quad.setZOrder(this.getZOrder());
        quad.updateRenderState();
    }

    /**
     * This method removes all extra items from the layer.
     */
    public void clearExtras() {
        extrasNode.detachAllChildren();
        extras.clear();
    }

    /**
     * This class is responsible for holding information about extras on the layer.
     */
    private class Extra {

        Quad quad;
        Vector2f initialPosition;
        float repeatInterval;

        public Extra(Quad quad, Vector2f initialPosition, float repeatInterval) {
            this.quad = quad;
            this.initialPosition = initialPosition;
            this.repeatInterval = repeatInterval;

            // The z value of the quad is preserved; only x and y come from initialPosition.
            quad.setLocalTranslation(initialPosition.x, initialPosition.y, quad.getLocalTranslation().z);
        }

        public void setPosition(float notWrappedX, float x) {
            // Update the value based on the repeat interval and the scroll position.
            tempScreenPos = getPositionOnScreen(notWrappedX, x);
            // Subtracting x gives a position local to this layer, whose translation is x, so the
            // wrapping of the tiles never shifts the extras.
            quad.setLocalTranslation(tempScreenPos.x - x, tempScreenPos.y, quad.getLocalTranslation().z);
        }

        /**
         * This vector is reused for every call, so whatever getPositionOnScreen returned is
         * overwritten on the next call.
         */
        public Vector2f tempScreenPos = new Vector2f();

        /**
         * This method returns the position of the Extra in relation to the TransformationProvider.
         * @return The position of the Extra.
         */
        private Vector2f getPositionOnScreen(float notWrappedX, float x) { 
            // Don't need to repeat, so just return as is.
            if (repeatInterval <= 0) {
                // Any interval at or below zero, such as -1, draws a single copy that scrolls with
                // the layer.
                tempScreenPos.x = initialPosition.x + notWrappedX;
                tempScreenPos.y = initialPosition.y;
            } // Need to repeat, so we need to figure out where to draw.
            else {
                // This picks the repeat nearest the provider's scaled position. With interval
                // 1000, initial x 200 and notWrappedX -2500, round(2.3) = 2, so the screen x is
                // 200 + 2000 - 2500 = -300.
                int intervalNumber = Math.round((-notWrappedX - initialPosition.x) / repeatInterval);
                tempScreenPos.x = (initialPosition.x + (intervalNumber * repeatInterval) + notWrappedX);
                tempScreenPos.y = initialPosition.y;
            }

            return tempScreenPos;
        }
    }
}
