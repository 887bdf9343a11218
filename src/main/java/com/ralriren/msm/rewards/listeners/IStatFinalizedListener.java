package com.ralriren.msm.rewards.listeners;

/**
 * An interface for listening to when a StatWatcher's stat is finalized.
 * The firing of this event marks the end of the stats grace period (i.e. when the stat is recorded and cannot
 * be changed by the immediate future)
 *
 * @param <E> The type of the stat being watched
 */
public interface IStatFinalizedListener<E extends Comparable<E>> {

    /**
     * Called when the StatWatchers stat finalizes. Once the finalization finishes no other changes can be applied to
     * the stat.
     *
     * @param oldValue The value the stat looked like before the change
     * @param newValue The value the stat looks like after the change
     */
    void onFinalize(Comparable<E> oldValue, Comparable<E> newValue);

    /** @return The last finalized interval that was reached
     * @see IStatChangedListener
     */
    int getFinalizedInterval();

    /**
     * Set the finalized interval to be set
     *
     * @param intervalIndex the interval the reward listener should be set at
     */
    void setFinalizedInterval(int intervalIndex);

    /**
     * @return The reward identifier that the reward listener is dealing with
     */
    String getRewardIdentifier();
}
