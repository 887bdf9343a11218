package com.ralriren.msm.replay;

import com.ralriren.msm.components.EngineSoundComponent;
import com.ralriren.replay.nioreplay.BaseReplayData;

import java.nio.ByteBuffer;
import java.util.logging.Logger;

/**
 * Records the engine sound pitch as one signed byte per state. Playback interpolates the pitch
 * between two recorded states.
 */
public class ReplayDataEngineSound extends BaseReplayData
{
	private static final Logger logger = Logger.getLogger(ReplayDataParticleObject.class.getName());

	/** The engine component in question. */
	private EngineSoundComponent engineSoundComponent;
	/** The element size for this component */
	protected int elementSize = 1;

	/**
	 * Constructor.
	 */
	public ReplayDataEngineSound() {
	}

	/**
	 * Constructor.
	 * @param engineSoundComponent The engine component in question.
	 */
	public ReplayDataEngineSound(EngineSoundComponent engineSoundComponent) {
		setEngineSoundComponent(engineSoundComponent);
	}

	/**
	 * Set the EngineSoundComponent for this replay.
	 * 
	 * @param engineSoundComponent The engine component in question.
	 */
	public void setEngineSoundComponent(EngineSoundComponent engineSoundComponent)
	{
		this.engineSoundComponent = engineSoundComponent;
		// Every state holds exactly one byte whatever the component is, so the size is fixed here.
		setSize(elementSize);
	}

	@Override
	public ByteBuffer getCurrentState()
	{
		if (!isLocked()) {
			logger.warning("Cannot get current state for replay when not locked for recording");
			return null;
		}
		
		tempBuffer.clear();
		byte pitch = 0;

		// Example: pitch 1.5 gives 0.5 * 127 = 63.5, stored as 63. That reads back as 63 / 127 + 1
		// ≈ 1.496.
		if (engineSoundComponent != null)
		{
			// Note: assuming always plus pitch but may need it to be +/-
			// Normalize the pitch that is from 1.0 and up.
			double normalizedPitch = engineSoundComponent.getCurrentPitch() - 1.0;
			// Convert to byte (from 0-1.0+ -> 0-127)
			pitch = (byte) (normalizedPitch * 127.0);
		}
		// The byte is written even without a component (as 0), so every state keeps its one-byte
		// size.
		tempBuffer.put(pitch);

		tempBuffer.flip();
		return tempBuffer;
	}

	@Override
	public void setCurrentState(ByteBuffer buffer, ByteBuffer buffer2, double interpolant)
	{
		// Without a component nothing is read, and the buffers' positions are left unchanged.
		if (engineSoundComponent == null)
			return;

		// Get our current pitch.
		double value1 = (buffer.get()/127.0) + 1.0;

		// Get our new pitch.
		double value2 = (buffer2.get()/127.0) + 1.0;

		// Get the pitch interpolated between the two.
		double result = value1 + (value2 - value1) * interpolant;

		// Set the new pitch.
		engineSoundComponent.setPitchFromReplay(result);
	}
}
