/*
 * Defines the wheelie challenge, with one seconds parameter defaulting to 1, and builds the
 * track-logic version from it.
 */
package com.ralriren.msm.states.editor.challenge;

/**
 * Challenge for doing a wheelie during the race.
 */
public class WheelieChallenge extends AbstractChallenge {
    /**
     * With no explicit super() call, Java still runs the AbstractChallenge constructor first, so
     * the parameter map and tooltips exist before they are used here.
     */
    public WheelieChallenge() {

        // The name is set before setTooltip(getName(), ...) so the challenge tooltip is stored
        // under this name.
        name = "Wheelie challenge";

        setTooltip(getName(), "Player must do a wheelie for a number of seconds");

        setParameter("seconds", 1);
        setTooltip("seconds", "How long the wheelie must last");
    }

    @Override
    public com.ralriren.msm.track.challenges.IChallenge getChallenge() {
        return new com.ralriren.msm.track.challenges.WheelieChallenge(getParameterValue("seconds"));
    }
}
