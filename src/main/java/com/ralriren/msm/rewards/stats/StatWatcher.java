package com.ralriren.msm.rewards.stats;

import com.ralriren.msm.rewards.listeners.IStatChangedListener;
import com.ralriren.msm.rewards.listeners.IStatFinalizedListener;
import com.ralriren.msm.rewards.listeners.IStatUndoListener;

/**
 * StatWatchers can be used to track data as the user plays. This stat watcher also has the functionality of being able
 * to undo changes. This is useful if the stat needs to instantly change and then back. i.e. the user lifts the handle
 * bars up and then immediately puts them down.
 *
 * @param <StatType>    The type of stat being watched
 * @param <ClassToWatch> The watched object
 */
public abstract class StatWatcher<StatType extends Comparable<StatType>, ClassToWatch>
{
	
    private StatType stat;
    private StatType previousStat;
    protected ClassToWatch object;
    private float timeToUndo;
    private float timeSinceChanged;
    private boolean undo;
    private boolean pendingChange;

    private IStatChangedListener<StatType> changedListener;
    private IStatUndoListener<StatType> undoListener;
    private IStatFinalizedListener<StatType> finalizedListener;


    /**
     * Sets up a StatWatcher for the given bike. And has no delay to undo changes.
     *
     * @param theBike The bike the stat will watch
     */
    public StatWatcher(ClassToWatch theBike)
    {
        // A negative undo time means setStat never marks a change as pending, so update neither
        // undoes nor finalizes anything.
        this(-1, theBike);
    }

    /**
     * Sets up a StatWatcher for the given bike
     *
     * @param theTimeToUndo The amount of time before a stat is "locked"
     * @param theBike       The bike the stat will watch
     */
    public StatWatcher(float theTimeToUndo, ClassToWatch theBike)
    {
        timeToUndo = theTimeToUndo;
        object = theBike;
        changedListener = null;
        undoListener = null;
        // doReset runs before subclass field initializers. Those fields then take their declared
        // values afterwards. No listener is set yet, so none is reset here.
        reset();
    }


    /**
     * @return The stat being watched
     */
    public final StatType getStat()
    {
        return stat;
    }

    /**
     * Is only meant to be called by the inheriter
     *
     * @param theStat The new stat
     */
    protected final void setStat(StatType theStat)
    {
        // Only one step of history is kept. A second setStat before finalizing overwrites
        // previousStat, so undo goes back only to the value just before the latest change.
        previousStat = stat;
        stat = theStat;
        // Every new value restarts the undo window.
        timeSinceChanged = 0;
        if (timeToUndo >= 0)
        {
            pendingChange = true;
        }
        fireChangeEvent(previousStat, stat);
    }

    /**
     * Sets a pending undo action for that should be triggered the next time the stat is updated
     */
    public final void undo()
    {
        // Takes effect on the next update, and only if a change is still pending. Otherwise the
        // request is dropped.
        undo = true;
    }

    /**
     * Updates the stat with the amount of time sense the last call. Do not pass in any other units besides seconds.
     *
     * @param secondsSinceLastUpdate The amount of time in seconds sense the last call.
     */
    public final void update(float secondsSinceLastUpdate)
    {
        if (pendingChange)
        {
            // If undo is requested, it wins over finalizing in the same update.
            if (undo)
            {
                fireUndoEvent(stat, previousStat);
                // The undone change never gets a finalize event.
                stat = previousStat;
                pendingChange = false;
            }
            else
            {
                timeSinceChanged += secondsSinceLastUpdate;
                // The comparison is strict. With timeToUndo 0.5 and updates of 0.25 s, finalizing
                // happens on the third update (0.75 > 0.5).
                if (timeSinceChanged > timeToUndo)
                {
                    pendingChange = false;
                    fireFinalizedEvent(previousStat, stat);
                }
            }
        }
        if (undo)
        {
            // Always cleared, so an undo with nothing pending is not held over for a later change.
            undo = false;
        }
        // Runs after the pending checks, so a setStat made here starts counting on the next
        // update.
        doUpdate(secondsSinceLastUpdate);
    }

    /**
     * Resets the stat watcher
     */
    public final void reset()
    {
        undo = false;
        pendingChange = false;
        stat = null;
        previousStat = null;
        timeSinceChanged = 0;
        // Listeners stay attached. Only the change listener is told about the reset.
        if (changedListener != null)
        {
            changedListener.reset();
        }
        doReset();
    }

    /**
     * Forcefully makes sure the pending stat is applied.
     */
    public final void forceApplyPendingChange()
    {
        checkAndRecord();
        // Any setStat triggered by checkAndRecord is left non-pending, so update will neither undo
        // nor finalize it.
        pendingChange = false;
    }

    /**
     * Forcefully finalizes the current stat changes
     */
    public final void forceFinalize()
    {
        // Fires whether or not a change is pending, and leaves pendingChange as it is.
        fireFinalizedEvent(previousStat, stat);
    }

    /**
     * Method to be implemented by inheritor, this should contain the logic to update the stat
     *
     * @param secondsSinceLastUpdate Seconds sense last update that is being passed along from the subclass
     */
    protected abstract void doUpdate(float secondsSinceLastUpdate);

    /**
     * Method to be implemented by inheritor, this should contain the logic necessary to reset an inheritors fields
     */
    protected abstract void doReset();

    /**
     * Method to be implemented by inheritor, this should contain the logic to check if the current stat needs to be
     * recorded. Usually it transpires this is when the stat becomes locked (the ability to undo is no longer possible)
     */
    protected abstract void checkAndRecord();

    /**
     * Sets a listener to listen for when the stat changes
     *
     * @param listener The listener that should be fired upon when the stat changes
     * @return This stat watcher (for method chaining)
     */
    public StatWatcher<StatType, ClassToWatch> setChangedListener(IStatChangedListener<StatType> listener)
    {
        changedListener = listener;
        return this;
    }

    /**
     * Sets a listener to listen for when an undo action is performed
     *
     * @param listener The listener that should be fired upon when the stat changes
     * @return This stat watcher (for method chaining)
     */
    public StatWatcher<StatType, ClassToWatch> setUndoListener(IStatUndoListener<StatType> listener)
    {
        undoListener = listener;
        return this;
    }

    public StatWatcher<StatType, ClassToWatch> setFinalizedListener(IStatFinalizedListener<StatType> listener)
    {
        finalizedListener = listener;
        return this;
    }

    private final void fireChangeEvent(StatType oldValue, StatType newValue)
    {
        if (changedListener != null)
        {
            changedListener.onChange(oldValue, newValue);
        }
    }

    private final void fireUndoEvent(StatType oldValue, StatType newValue)
    {
        if (undoListener != null)
        {
            undoListener.onUndo(oldValue, newValue);
        }
    }

    private final void fireFinalizedEvent(StatType previousStat, StatType newStat)
    {
        if (finalizedListener != null)
        {
            finalizedListener.onFinalize(previousStat, newStat);
        }
    }

    public IStatFinalizedListener<StatType> getFinalizedListener()
    {
        return finalizedListener;
    }
}
