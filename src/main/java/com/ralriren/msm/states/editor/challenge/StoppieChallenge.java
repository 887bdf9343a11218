/*
 * Defines the stoppie challenge, with one seconds parameter defaulting to 1, and builds the
 * track-logic version from it.
 */
package com.ralriren.msm.states.editor.challenge;

/**
 * Challenge for doing a stoppie during the race.
 */
public class StoppieChallenge extends AbstractChallenge {

    public StoppieChallenge() {
        super();

        // The name is set first so the next line stores the challenge tooltip under this name.
        name = "Stoppie challenge";
        setTooltip(getName(), "Player must do a stoppie for a number of seconds");

        setParameter("seconds", 1);
        setTooltip("seconds", "How long the stoppie must last");
    }

    @Override
    public com.ralriren.msm.track.challenges.IChallenge getChallenge() {
        // A new object is built from the current value on each call.
        return new com.ralriren.msm.track.challenges.StoppieChallenge(getParameterValue("seconds"));
    }
}
