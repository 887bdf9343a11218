/*
 * Defines the backflip challenge, with flips defaulting to 1 and seconds to 0, and builds the
 * track-logic version from the current values.
 */
package com.ralriren.msm.states.editor.challenge;

/**
 * Challenge for doing a number of backflips during the race.
 */
public class BackflipChallenge extends AbstractChallenge {
    public BackflipChallenge() {
        super();

        // The name is set before setTooltip(getName(), ...) so the challenge tooltip is stored
        // under this name.
        name = "Backflip challenge";

        setTooltip(getName(), "Player must do a number of backflips in a number of seconds during the race");

        setParameter("flips", 1);
        setParameter("seconds", 0);

        setTooltip("flips", "How many backflips the player must do");
        setTooltip("seconds", "In so many seconds (0 = unlimited time)");
    }

    @Override
    public com.ralriren.msm.track.challenges.IChallenge getChallenge() {
        // Each call builds a new object from the values as they stand now.
        return new com.ralriren.msm.track.challenges.BackflipChallenge(getParameterValue("flips"),
                getParameterValue("seconds"));
    }
}
