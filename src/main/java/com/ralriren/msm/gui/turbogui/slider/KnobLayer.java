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

/**
 * Knob image of a slider. The height is given and the width follows the image's aspect ratio.
 * Mouse over and out are passed on to the owning slider, which switches the knob's look.
 */
public class KnobLayer extends BaseWidget implements IResizableWidget{
    Slider slider;
    private Texture texture;
    private Quad quad;
    public KnobLayer(Slider slider, String imageName, float height){
        super(slider.getName()+":knobLayer");
        this.slider = slider;
        quad = null;
        try {
            texture = (Texture) ResourceManager.getInstance().load("texture", imageName,getLoaderProperties());
            TextureState tstate = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
            tstate.setTexture(texture);
            // Keeps the image's aspect ratio. For example, a 32x64 image at height 20 gives width
            // 10.
            float width = texture.getImage().getWidth() * (height/texture.getImage().getHeight());
            this.quad = new Quad(getName()+":quad", width, height);
            quad.setRenderState(tstate);
        } catch (IOException ex) {
            Logger.getLogger(KnobLayer.class.getName()).severe("Could not create KnobLayer. Exception: " + ex);
        }
        this.attachChild(quad);
    }


    /**
     * Activates this widget.
     */
    public void onActivate(){}

    /**
     * Deactivates this widget.
     */
    public void onDeactivate(){}

    /**
     * Notifies the widget that the mouse has moved out of its area.
     */
    public void onMouseOut(){
        slider.onMouseOutKnob();
    }

    /**
     * Notifies the widget that the mouse has moved over its area.
     */
    public void onMouseOver(boolean pressed){
        slider.onMouseOverKnob();
    }

    /**
     * Resizes the quad to the given height, keeping the texture's aspect ratio.
     * @param width ignored
     * @param height new height of the quad
     */
    public void setSize(float width, float height) {
        // Applies the same aspect rule as the constructor, so the width argument has no effect.
        float quadWidth = texture.getImage().getWidth() * (height/texture.getImage().getHeight());
        quad.resize(quadWidth,height);
    }

}
