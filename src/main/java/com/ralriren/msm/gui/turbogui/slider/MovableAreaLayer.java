/*
 * Builds one flat layer of the slider track: a quad of the given width and height with a texture
 * loaded through ResourceManager. The texture state is attached before loading, so if loading
 * fails the error is logged and the quad is still attached, just without a texture. Unlike the
 * knob layer, setSize stretches the quad to both given sizes with no aspect ratio kept.
 */
package com.ralriren.msm.gui.turbogui.slider;

import com.jme.image.Texture;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.utils.IResizableWidget;
import com.ralriren.msm.loaders.ResourceManager;

import java.io.IOException;
import java.util.logging.Logger;

public class MovableAreaLayer extends BaseWidget implements IResizableWidget{
    Slider slider;
    private Quad quad;
    public MovableAreaLayer(Slider slider, String imageName, float height,float width){
        super(slider.getName()+":MovableAreaLayer");
        this.slider = slider;
        this.quad = new Quad(getName()+":quad", width, height);
        // The texture state goes on the quad before the load, so a failed load still leaves the
        // quad with a texture state.
        TextureState tstate = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
        quad.setRenderState(tstate);
        try {
            Texture texture = (Texture) ResourceManager.getInstance().load("texture", imageName,getLoaderProperties());
            tstate.setTexture(texture);
        } catch (IOException ex) {
            Logger.getLogger(MovableAreaLayer.class.getName()).severe("Could not create MovableAreaLayer. Exception: " + ex);
        }
        this.attachChild(quad);
    }

    /**
     * @param width new width of the quad
     * @param height new height of the quad
     */
    public void setSize(float width, float height) {
        // Both sizes are used as given, so the track can stretch freely.
        quad.resize(width,height);
    }

}
