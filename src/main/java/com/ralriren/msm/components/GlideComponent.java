/*
 * A special ability whose trigger toggles a gliding flag; while the flag is set, each update marks
 * the bike as gliding. getFX creates the glide effect lazily, and setGliding scales the effect
 * open or closed when the flag changes. While gliding, or while that scaling still runs, the
 * effect is placed at the frame's footrest and rotated with the frame. reset and disabling both
 * end gliding.
 */
package com.ralriren.msm.components;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.ralriren.msm.gameobjects.FXGameObject;
import com.ralriren.msm.gameobjects.GlideFXGameObject;
import com.ralriren.msm.physics.objects.Bike;

import java.io.IOException;

/**
 * 
 * Special ability that toggles gliding on the bike and shows
 * a glide effect aligned with the bike's frame.
 */
public class GlideComponent extends SpecialAbilityComponent {
    
    private boolean gliding = false;
    private GlideFXGameObject glideFX;
    private Bike bike;
    
    public GlideComponent(String name, Bike bike) {
        super(name);
        this.bike = bike;
    }

    @Override
    public void reset() {
        setGliding(false);
    }

    @Override
    public void triggerSpecialAbility() {
        if(!isGliding()) {
            setGliding(true);
        } else {
            setGliding(false);
        }
        if(getTriggerListener() != null) {
            getTriggerListener().triggered(this);
        }
    }

    @Override
    protected void componentUpdate(float tpf) {
        if(isGliding()) {
            // The bike's flag is set again on each update while gliding; this component never sets
            // it to false.
            bike.setGliding(true);
        }
        if(isGliding() || glideFX.getScaling()) {
            alignWithBike();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(!enabled) {
            setGliding(false);
        }
    }

    @Override
    public FXGameObject getFX() {
        if(glideFX == null) {
            glideFX = new GlideFXGameObject();
            try {
                glideFX.init();
            } catch (IOException e) {
                // A failed load leaves glideFX null, so getFX returns null and tries again on the
                // next call.
                glideFX = null;
            }
        }
        return glideFX;
    }

    protected Vector3f tempVec = new Vector3f();
    protected Quaternion floatQuat = new Quaternion();
    /**
     * Fixed extra rotation applied after the frame's rotation, built from angles where only the z
     * value is non-zero.
     */
    protected Quaternion angle = new Quaternion(new float[] {0f, 0f, -1.5f});

    protected void alignWithBike() {
        if(bike != null) {
            Node node = getFX().getNode();
            bike.getFrame().getFootrest().getPosition().toVector3f(tempVec);
            bike.getFrame().getLocalRotation().toFloatQuaternion(floatQuat);
            floatQuat.multLocal(angle);
            node.getLocalRotation().set(floatQuat);
            node.getLocalTranslation().set(tempVec);

        }
    }
    
    public boolean isGliding() {
        return gliding;
    }

    public void setGliding(boolean gliding) {
        if(!isGliding() && gliding) {
            // The effect scales over 0.7 only on an actual change of state; setting the same value
            // again leaves the effect alone.
            glideFX.scaleYTo(1f, 0.7f);
        } else if(isGliding() && !gliding) {
            glideFX.scaleYTo(0f, 0.7f);
        }
        this.gliding = gliding;
    }
}
