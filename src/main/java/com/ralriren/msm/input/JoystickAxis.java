package com.ralriren.msm.input;

import com.jme.input.joystick.Joystick;
import com.jme.input.util.SyntheticAxis;
import com.ralriren.Updatable;

/**
 * JoystickAxis is a synthetic axis hooking into the Joystick input and triggers axis inputs whenever the joystick is moved.
 * 
 *
 */
public class JoystickAxis extends SyntheticAxis implements Updatable {

    private Joystick joystick;
    private int joystickAxisIndex;
    private float value = 0;
    private boolean paused = false;
    private boolean arcade = false;
    private float factor = 1;
    private boolean inverted = false;
    private float maximum = 1;
    private float minimum = -1;

    /**
     * Create a new joystick axis button with a specific name. 
     * @param name
     */
    public JoystickAxis(String name, Joystick joystick, int index) {
        super(name);
        this.joystick = joystick;
        joystickAxisIndex = index;
    }

    /* (non-Javadoc)
     * @see com.ralriren.Updatable#update(float)
     */
    public void update(float tpf) {
        // While paused the axis is not read, so value keeps the last reading. The first update
        // after unpausing measures change from that old value.
        if (paused) {
            return;
        }
        // Skips the update when minimum equals maximum, which would divide by zero below.
        if (joystick != null && maximum - minimum != 0) {
            // Maps the raw value from [minimum, maximum] to [-1, 1]. With minimum 0 and maximum 1,
            // a raw 0.25 gives -0.5.
            float newValue = 2f * (joystick.getAxisValue(joystickAxisIndex) - minimum) / (maximum - minimum) - 1f;
            // Factor is applied after normalising, and its sign carries the inversion.
            newValue *= factor;
            float change = (newValue - value);
            value = newValue;

            // Arcade mode fires every frame with value * tpf. Otherwise it fires only when the
            // value moved, with change * tpf.
            if (arcade) {
                trigger(value * tpf, (char) 0, value, false, null);
            } else if (Math.abs(change) > Float.MIN_VALUE) {
                trigger(change * tpf, (char) 0, value, false, null);
            }
        }
    }

    /**
     * @return the paused
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * @param paused the paused to set
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Whether to create a change event (false) everu time update i called or to fire every frame  as long as the button remains pushed(true).
     * @return the arcade
     */
    public boolean isArcade() {
        return arcade;
    }

    /**
     * Whether to create a change event (false) everu time update i called or to fire every frame  as long as the button remains pushed(true).
     * @param arcade the arcade to set
     */
    public void setArcade(boolean arcade) {
        this.arcade = arcade;
    }

    /**
     * @return the factor
     */
    public float getFactor() {
        return factor;
    }

    /**
     * @param factor the factor to set
     */
    public void setFactor(float factor) {
        this.factor = factor;
        // Factor's sign encodes inversion, so a new factor is flipped to keep an inverted axis
        // inverted.
        if (inverted) {
            invert();
        }
    }

    private void invert() {
        factor = -factor;
    }

    /**
     * @return the inverted
     */
    public boolean isInverted() {
        return inverted;
    }

    /**
     * @param inverted the inverted to set
     */
    public void setInverted(boolean inverted) {
        // Flips only on an actual change, so repeated setInverted(true) calls do not undo each
        // other.
        if (this.inverted != inverted) {
            invert();
        }
        this.inverted = inverted;
    }

    /**
     * @return the maximum
     */
    public float getMaximum() {
        return maximum;
    }

    /**
     * @param maximum the maximum to set
     */
    public void setMaximum(float maximum) {
        this.maximum = maximum;
    }

    /**
     * @return the minimum
     */
    public float getMinimum() {
        return minimum;
    }

    /**
     * @param minimum the minimum to set
     */
    public void setMinimum(float minimum) {
        this.minimum = minimum;
    }

}
