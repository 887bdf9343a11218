package com.ralriren.msm.gui.turbogui.textfield;

import com.jme.image.Texture;
import com.jme.renderer.ColorRGBA;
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
 * A basic caret used in text fields.
 * Without a texture the caret width is a tenth of its height, hence the factor of 0.1f.
 *
 */
public class Caret extends BaseWidget implements IResizableWidget {

    float height;
    float width;
    private Texture texture;
    private Quad quad;

    /**
     * Creates a basic caret. Uses a custom texture or if none is specified it creates a quad of solid color.
     * @param name The name of the caret widget.
     * @param textureName The name of the caret texture to be used. If null, a solid color caret is created.
     * @param height The height of the caret.
     */
    public Caret(String name, String textureName, float height) {
        super(name);
        this.height = height;
        // Without a texture the width is a tenth of the height, e.g. height 20 gives width 2. A
        // loaded texture replaces this below.
        width = 0.1f * height;

        quad = null;
        if (textureName != null) {
            TextureState state = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
            try {
                texture =
                        (Texture) ResourceManager.getInstance().load("texture", textureName,
                                getLoaderProperties());
                state.setTexture(texture);
                // Keeps the texture's aspect ratio. An 8x64 image at height 32 gives width 8 * (32
                // / 64) = 4.
                width = texture.getImage().getWidth() * (height / texture.getImage().getHeight());
            } catch (IOException e) {
                Logger.getLogger(Label.class.getName()).severe("Could not create Label. Exception: " + e);
            }
            // The quad is built even when loading failed. It then keeps the 0.1 * height width,
            // and its state has no texture.
            quad = new Quad(getName() + ":quad", width, height);
            quad.setRenderState(state);
        } else {
            quad = new Quad(getName() + ":quad", width, height);
            quad.setDefaultColor(new ColorRGBA(0, 0, 0, 1f));
        }
        attachChild(quad);
    }

    @Override
    public void setSize(float unusedWidth, float height) {
        // The passed width is ignored, so the caret width always derives from the height.
        width = 0.1f * height;
        this.height = height;
        if (texture != null) {
            // Same aspect rule as the constructor, used only when a texture was loaded.
            width = texture.getImage().getWidth() * (height / texture.getImage().getHeight());
        }
        quad.resize(width, this.height);
    }

}
