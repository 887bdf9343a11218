package com.ralriren.msm.states.editor.challenge;

import com.jme.util.export.Savable;

/**
 * Challenges guide players to do tricks and actions in the race route.
 */
public interface IChallenge extends Savable {

    /** @return name of the challenge */
    String getName();

    /**
     * Get the tooltip for given key.
     * 
     * @param key_
     *            key
     * @return tooltip
     */
    String getTooltip(String key_);

    /** @return parameters for the challenge */
    String[] getParameters();

    /**
     * Set a parameter value.
     * 
     * @param parameterName_
     *            parameter name
     * @param value_
     *            value
     */
    void setParameterValue(String parameterName_, int value_);

    /**
     * Get a parameter value.
     * 
     * @param parameterName_
     *            parameter name
     */
    int getParameterValue(String parameterName_);

    /**
     * @return the actual challenge object used in MSM track logic.
     */
    com.ralriren.msm.track.challenges.IChallenge getChallenge();

}
