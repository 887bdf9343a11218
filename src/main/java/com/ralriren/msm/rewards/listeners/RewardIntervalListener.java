package com.ralriren.msm.rewards.listeners;

import com.ralriren.event.typesafe.EventManager;

/**
 * A reward listener that triggers events at different point intervals and stat changes.
 *
 * @param <E> The type being watched.
 */
public class RewardIntervalListener<E extends Comparable<E>> implements IStatChangedListener<E>, IStatUndoListener<E>,
        IStatFinalizedListener<E> {

    /**
     * Index of the next interval not yet reached. intervals.length means every interval has been
     * reached.
     */
    protected EventManager eventManager;
    private String reward;
    protected E[] intervals;
    private int intervalIndex = 0;
    protected String textBeforeNumber;
    private int finalizedIntervalIndex = 0;

    /**
     * Creates a RewardIntervalListener responsible for firing events and adding rewards at set intervals of the stat.
     *
     * @param eventManager   The event manager responsible for sending out events
     * @param reward         The reward to be given
     * @param intervals      The intervals to have events fire at
     * @param textBeforeNumber Text that precedes the numerical value
     */
    public RewardIntervalListener(EventManager eventManager, String reward, E[] intervals, String textBeforeNumber) {
        this.eventManager = eventManager;
        this.reward = reward;
        this.intervals = intervals;
        this.textBeforeNumber = textBeforeNumber;
    }

    @Override
    public void onFinalize(Comparable<E> oldValue, Comparable<E> newValue) {
        eventManager.fireEvent("CollectReward", new String[][]{{"reward"}, {reward}});
        // Remembers how far progress had got when the stat was locked in.
        finalizedIntervalIndex = intervalIndex;
    }

    @Override
    public void onUndo(Comparable<E> oldValue, Comparable<E> newValue) {
        // Only an undo that drops the stat below the last reached interval takes a reward back. A
        // null restored value means there is no stat, which counts as below every interval.
        if (intervalIndex > 0 && (newValue == null || newValue.compareTo(intervals[intervalIndex - 1]) < 0)) {
            eventManager.fireEvent("UndoReward", new String[][]{{"reward"}, {reward}});
            if (newValue != null) {
                // Moves the index back to the first interval the restored value no longer reaches.
                for (int i = 0; i < intervals.length; i++) {
                    if (newValue.compareTo(intervals[i]) < 0) {
                        intervalIndex = i;
                        return;
                    }
                }
            } else {
                intervalIndex = 0;
            }

        }
    }

    @Override
    public void onChange(Comparable<E> oldValue, Comparable<E> newValue) {
        //Once it hits the last interval we will no longer check it
        if (intervalIndex >= intervals.length) {
            return;
        }

        // The index before this change, sent as "previous" in the event.
        int startingAt = intervalIndex;
        //If we have increased and it greater than the interval
        if (newValue.compareTo(intervals[intervalIndex]) >= 0) {
            intervalIndex++;

            boolean found = false;
            //if we did not reach an interval at the end
            if (intervalIndex < intervals.length) {
                //check for the next
                for (int i = intervalIndex; i < intervals.length; i++) {
                    if (newValue.compareTo(intervals[i]) < 0) {
                        intervalIndex = i;
                        found = true;
                        break;
                    }
                }
                //If we went through everything and didn't find one then set our current value to be past the end
                if (!found) {
                    intervalIndex = intervals.length;
                }
            }
            String rewardText = getRewardText(intervalIndex - 1);
            eventManager.fireEvent("ShowReward",
                                   new String[][]{{"reward", "text", "previous", "accomplished"},
                            {reward, rewardText, "" + startingAt, "" + intervalIndex}});
        }
    }

    /**
     * The base class ignores the index. Subclasses can vary the text for each interval.
     */
    protected String getRewardText(int intervalIndex) {
        return textBeforeNumber;
    }

    /**
     * Set the number preceding text
     *
     * @param text The text to be set
     */
    public void setText(String text) {
        textBeforeNumber = text;

    }

    @Override
    public void reset() {
        intervalIndex = 0;
        finalizedIntervalIndex = 0;
    }

    @Override
    public String getRewardIdentifier() {
        return reward;
    }

    @Override
    public int getFinalizedInterval() {
        return finalizedIntervalIndex;
    }

    @Override
    public void setFinalizedInterval(int intervalIndex) {
        // Also moves the live index, so restored progress does not fire ShowReward again for
        // intervals already reached.
        this.intervalIndex = intervalIndex;
        finalizedIntervalIndex = intervalIndex;
    }
}
