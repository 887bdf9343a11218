/*
 * Defines the finish-time challenge, with seconds defaulting to 60, and builds the track-logic
 * version from it.
 */
package com.ralriren.msm.states.editor.challenge;

/**
 * Time challenge.
 */
public class TimeChallenge extends AbstractChallenge {
    public TimeChallenge() {
        super();

        // The name is set first so the next line stores the challenge tooltip under this name.
        name = "Time challenge";
        setTooltip(getName(), "Player must finish the race in a certain time");

        setParameter("seconds", 60);
        setTooltip("seconds", "How many seconds the player has to finish the race in");
    }

    @Override
    public com.ralriren.msm.track.challenges.IChallenge getChallenge() {
        // A new object is built from the current value on each call.
        return new com.ralriren.msm.track.challenges.TimeChallenge(getParameterValue("seconds"));
    }

}
