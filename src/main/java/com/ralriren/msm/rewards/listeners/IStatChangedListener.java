package com.ralriren.msm.rewards.listeners;

/**
 * Interface for listeners that want to be notified when a stat changes.
 * This is most commonly used when you want to take some action when a stat changes multiple times.
 *
 * @param <E> Type of the stat that is being listened to
 * @see StatWatcher
 */
public interface IStatChangedListener<E extends Comparable<E>> {
    /**
     * Called when the stat changes. Note this event can be overwritten if the change is less than theTimeToUndo
     * in the StatWatcher.
     *
     * @param oldValue The value the stat looked like before the change
     * @param newValue The value the stat looks like after the change
     */
    void onChange(Comparable<E> oldValue, Comparable<E> newValue);

    /** Called when the StatWatcher reset */
    void reset();
}
