package com.ralriren.msm.replay;

import com.ralriren.msm.components.SpecialAbilityComponent;
import com.ralriren.replay.nioreplay.BaseReplayData;

import java.nio.ByteBuffer;

/**
 * Records how often the ability fired between two captured states, as one byte. Playback fires it
 * that many times again.
 */
public class ReplayDataSpecialAbility extends BaseReplayData
{
	private SpecialAbilityComponent specialAbilityComponent;
	
	/** The data size of all elements of this replay data class. We only store one byte */
	private static final int elementSize = 1;
	
	/** A byte that counts the number of triggered abilities since the last state was added to the buffer */
	private byte triggeredAbilitySinceLastState = 0;

	public ReplayDataSpecialAbility(SpecialAbilityComponent specialAbilityComponent)
	{
		super();
		
		this.specialAbilityComponent = specialAbilityComponent;
		if (this.specialAbilityComponent != null)
		{
			this.specialAbilityComponent.setTriggerListener(new SpecialAbilityComponent.ITriggerListener() {
				public void triggered(SpecialAbilityComponent component)
				{
					triggeredAbility();
				}
			});
		}
		
		setSize(elementSize);
	}

	@Override
	public ByteBuffer getCurrentState()
	{
		tempBuffer.clear();
		
		tempBuffer.put(triggeredAbilitySinceLastState);
		// The count resets on every capture, so each state holds only the triggers since the
		// previous one.
		triggeredAbilitySinceLastState = 0;

		tempBuffer.flip();
		return tempBuffer;
	}

	@Override
	public void setCurrentState(ByteBuffer state1, ByteBuffer state2, double interpolationFactor)
	{
		// When there is no second state nothing is read and nothing fires.
		if (state2 == null || specialAbilityComponent == null)
			return;
		
		// If the current interpolation factor is less than the previous, the clock has restarted on a new image. Store the next special ability triggering count. 
		if (interpolationFactor < previousInterpolant) {
			// Exactly one byte is read per frame. The abilities then fire on a later call within
			// the same frame, not on this one.
			triggerAbilityUntilNextFrame = state2.get();
		}
		// Otherwise, trigger the list of abilities for this specific interpolation factor
		else {
			// Trigger the ability the given number of times by triggerAbilityUntilNextFrame
			while (triggerAbilityUntilNextFrame > 0) {
				specialAbilityComponent.triggerSpecialAbility();
				triggerAbilityUntilNextFrame--;
			}
		}
		previousInterpolant  = interpolationFactor;
	}
	/**
	 * Starting at MAX_VALUE makes the first call always count as a new frame, so a count is read.
	 */
	private double previousInterpolant = Double.MAX_VALUE;
	private byte triggerAbilityUntilNextFrame = 0;
	
	/**
	 * Increases the number of triggered abilities since last state capture, limited by the byte max limit.
	 */
	protected void triggeredAbility()
	{
		// The count stops at 127 so the byte never turns negative.
		if (triggeredAbilitySinceLastState < Byte.MAX_VALUE)
			triggeredAbilitySinceLastState++;
	}
}
