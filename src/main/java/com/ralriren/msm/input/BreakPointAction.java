package com.ralriren.msm.input;

import com.jme.input.action.InputAction;
import com.jme.input.action.InputActionEvent;
import com.jmex.game.state.GameStateManager;
import com.ralriren.msm.states.game.GameState;

/**
 * A debug action that prints a message, useful as a place to put a breakpoint.
 *
 */
public class BreakPointAction extends InputAction {

    @SuppressWarnings("unused")
    private GameStateManager gsm;
    @SuppressWarnings("unused")
    private GameState gameState;

    /**
     * Creates a BreakPointAction for keyboard key presses.
     * @param gsm The current GameStateManager
     * @param gameState The current GameState
     */
    public BreakPointAction(GameStateManager gsm, GameState gameState) {
        // Both references are kept only so they can be inspected while stopped at a breakpoint.
        // performAction does not use them.
        this.gsm = gsm;
        this.gameState = gameState;
    }

    /**
     * Prints "Breakpoint" to the console.
     */
    @Override
    public void performAction(InputActionEvent event) {
        // Prints on every event, press and release alike, since the trigger state is not checked.
        System.out.println("Breakpoint");
    }

}
