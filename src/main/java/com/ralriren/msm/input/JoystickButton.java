package com.ralriren.msm.input;

import com.jme.input.joystick.Joystick;
import com.jme.input.util.SyntheticButton;
import com.ralriren.Updatable;

/**
 * JoystickButton is a synthetic button hooking into the Joystick input
 * and triggers button inputs whenever the button is pressed or released.
 *
 */
public class JoystickButton extends SyntheticButton implements Updatable {
    
    private Joystick joystick;
    private int joystickButtonIndex;
    private boolean pressed = false;
    private boolean paused;
    
    /**
     * Create a new joystick button with a specific name.
     * @param name
     */
    public JoystickButton(String name, Joystick joystick, int buttonIndex) {
        super(name);
        this.joystick = joystick;
        joystickButtonIndex = buttonIndex;
    }

    /**
     * Update the state of the button.
     *  @see com.ralriren.Updatable#update(float)
     */
    @Override
    public void update(float tpf) {
        // While paused, presses are not seen. A state that differs at unpause fires on the next
        // update.
        if (paused) {
            return;
        }
        if (joystick != null) {
            boolean buttonPressed = joystick.isButtonPressed(joystickButtonIndex);
            // Fires only on transitions, so each press and each release triggers exactly once.
            if (pressed != buttonPressed) {
                pressed = buttonPressed;
                // The character is the first digit of the index, so indices 1 and 10 to 19 all
                // report '1'.
                trigger(0, Integer.toString(joystickButtonIndex).charAt(0), 0, pressed, null);
            }
        }
        
    }

    /**
     * Pause updating of the button.
     * @return the paused
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * Pause updating of the button.
     * @param paused the paused to set
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }
    
}
