package com.ralriren.msm.rewards.listeners;

/**
 * An interface for listening when a stat watcher undoes an action
 *
 * @param <E> The type watched by the stat watcher
 * @see StatWatcher#undo()
 */
public interface IStatUndoListener<E extends Comparable<E>> {
    /**
     * Called when the StatWatchers stat undo's a change.
     *
     * @param oldValue The value the stat looked like before it undid
     * @param newValue The value the stat looks like after it undid
     */
    void onUndo(Comparable<E> oldValue, Comparable<E> newValue);
}
