package com.ralriren.msm.gameobjects;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.state.ZBufferState;
import com.jme.system.DisplaySystem;
import com.ralriren.gui.widget.BaseWidget;

/**
 * WidgetFXGameObject is a ParticleFXGameObject that provides an easy way to attach it to a BaseWidget.
 *
 * When started, the WidgetFXGameObject is placed at the local translation of the widget
 * and scaled from the widget's size.
 *
 * Developers should specify how a WidgetFXGameObject will relate to
 * the attached widget. WidthOfWidget means that the FXGameObject will get the width
 * of the widget assigned as both its width and height. HeightOfWidget means that the FXGameObject
 * will get the height of the widget assigned as both its width and height. Both means that the FXGameObject
 * will get both the width and the height of the widget assigned respectively.
 */
public class WidgetFXGameObject extends ParticleFXGameObject {

    private BaseWidget widget;
    private ResizeMode resizeMode = ResizeMode.HeightOfWidget;

    private Vector2f scaleMultiplier;

    public WidgetFXGameObject(String name, BaseWidget widget, ResizeMode rm) {
        super(name);

        setWidget(widget);
        setResizeMode(rm);
    }

    @Override
    public void start() {

        // Without a widget, start() does nothing at all, including not calling super.start().
        if (getWidget()== null) {
            return;
        }

        // Position and scale are taken from the widget once, before the systems start. Later
        // changes to the widget are not followed.
        setPosition(getWidget().getLocalTranslation());
        setScale();

        super.start();
    }

    private void setPosition(Vector3f pos) {
        for (int i=0; i < getNumberOfSystems(); i++) {

            // Every particle system node is moved to the widget's position.
            getNode(i).getLocalTranslation().set(pos);
        }
    }

    public void setScaleMultiplier(Vector2f mul) {
        scaleMultiplier = mul;
    }

    private void setScale() {
        for (int i=0; i < getNumberOfSystems(); i++) {

            Node node = getNode(i);
            // The resize mode writes only x and y, so z keeps its current value.
            resizeMode.getScale(getWidget(), node.getLocalScale());

            // The multiplier is applied after the resize mode. For example, a widget height of 40
            // with multiplier (0.5, 2) gives a scale of (20, 80).
            if (scaleMultiplier != null) {
                node.getLocalScale().set(
                    node.getLocalScale().x * scaleMultiplier.x,
                    node.getLocalScale().y * scaleMultiplier.y,
                    node.getLocalScale().z);
            }
        }
    }

    public void setResizeMode(ResizeMode rm) {
        resizeMode = rm;
    }

    public ResizeMode getResizeMode() {
        return resizeMode;
    }

    /**
     * Chooses which widget dimensions become the x and y scale. Each mode fills out and returns
     * it.
     */
    public enum ResizeMode {
        WidthOfWidget {
            @Override
            public Vector3f getScale(BaseWidget widget, Vector3f out) {
                out.x = widget.getWidth();
                out.y = widget.getWidth();
                return out;
            }
        },
        HeightOfWidget {
            @Override
            public Vector3f getScale(BaseWidget widget, Vector3f out) {
                out.x = widget.getHeight();
                out.y = widget.getHeight();
                return out;
            }
        },
        Both {
            @Override
            public Vector3f getScale(BaseWidget widget, Vector3f out) {
                out.x = widget.getWidth();
                out.y = widget.getHeight();
                return out;
            }
        };

        public abstract Vector3f getScale(BaseWidget widget, Vector3f out);
    }

    @Override
    public void preInit() {
        super.preInit(); 
        // Uses the ortho queue so the effect is drawn in screen space, the same as the widgets.
        setRenderQueueMode(Renderer.QUEUE_ORTHO);

        ZBufferState zbuff = DisplaySystem.getDisplaySystem().getRenderer().createZBufferState();
        zbuff.setEnabled(true);
        zbuff.setFunction(7);
        zbuff.setWritable(false);

        // The same z-buffer state is shared by every system node, and each node needs
        // updateRenderState() for the state to apply.
        for (int i=0; i < getNumberOfSystems(); i++) {
            Node node = getNode(i);
            node.setRenderState(zbuff);
            node.updateRenderState();
        }
    }

    public void setWidget(BaseWidget widget) {
        this.widget = widget;
    }

    public BaseWidget getWidget() {
        return widget;
    }
}
