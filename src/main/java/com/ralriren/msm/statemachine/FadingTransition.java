/*
 * Fading transition that disables input and fades the game music out when it starts. It then asks
 * the loading game state to fade out and later back in. Each phase returns false until the loading
 * state's callback sets retValue back to true, and input is re-enabled only in the callback of the
 * fade-in.
 */
package com.ralriren.msm.statemachine;

import com.jme.input.InputHandler;
import com.ralriren.statemachine.Transition;

import java.util.concurrent.Callable;

public class FadingTransition extends Transition {
	private boolean retValue = true;
	private boolean before, during, after;
	private InputHandler input;

	public FadingTransition(InputHandler input) {
		this.input = input;
	}

	@Override
	protected void startTransition() {
		input.setEnabled(false);
		getStateMachine().getEventManager().fireEvent("TemporaryFadeOut", new String[][] {{"category", "time"}, {"GameMusicVolume", "0.5"}});
		before = false;
		after = false;
	}

	@Override
	protected boolean before(float tpf) {
		if (retValue) {
			// Runs once per transition: the before flag is cleared in startTransition, and
			// retValue stays false until the fade-out callback fires.
			if (!before) {
				retValue = false;
				before = true;
				if (getLoadingGameState() != null) {
					getLoadingGameState().before(new Callable() {
						public Object call() throws Exception {
							retValue = true;
							return null;
						}});
				}
			}
		}
		return retValue;
	}

	@Override
	protected boolean after(float tpf) {
		if (!after) {
			// Waits until the before phase has finished (retValue true) before starting the
			// fade-in and firing FadeBackIn.
			if (retValue) {
				after = true;
				getStateMachine().getEventManager().fireEvent("FadeBackIn", new String[][] {{"category", "time"}, {"GameMusicVolume", "0.5"}});
				retValue = false;
				if (getLoadingGameState() != null) {
					getLoadingGameState().after(new Callable() {
						public Object call() throws Exception {
							retValue = true;
							input.setEnabled(true);
							return null;
						}});
				}
			}
		}
		return retValue;
	}
}
