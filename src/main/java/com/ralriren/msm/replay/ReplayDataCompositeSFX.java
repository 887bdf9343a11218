package com.ralriren.msm.replay;

import com.ralriren.replay.nioreplay.BaseReplayData;

import java.nio.ByteBuffer;
import java.util.logging.Logger;

/**
 * Class for replaying a {@link ReplayableCompositeSFX}. With the
 * {@link BaseReplayData} it simply helps out to be able to record sfx start and
 * stop events and in turn replay it. It piggybacks on the stateChanged-events
 * that the actual {@link ReplayableCompositeSFX} produces, doesn't have to deal
 * with them itself.
 * 
 */
public class ReplayDataCompositeSFX extends BaseReplayData {
	private static final Logger logger = Logger.getLogger(ReplayDataParticleObject.class.getName());

	private ReplayableCompositeSFX sfx;
	protected int elementSize = 3;

	public ReplayDataCompositeSFX() {

	}

	public ReplayDataCompositeSFX(ReplayableCompositeSFX sfx) {
		setCompositeSFX(sfx);
	}

	public void setCompositeSFX(ReplayableCompositeSFX sfx) {
		this.sfx = sfx;
		if (this.sfx != null) {
			// The listener only sets flags. The next getCurrentState turns them into one frame's
			// record and clears them.
			this.sfx.setStateChangedListener(new ReplayableCompositeSFX.ISFXListener() {
				
				public void changedState(boolean newState, int index, float volume, float pitch) {
					if (newState) {
						triggeredPlay(index, volume, pitch);
					} else {
						triggeredStop();
					}
				}
			});
		}
		
		// Each frame uses a fixed 3 bytes: the sound index, the volume and the pitch.
		setSize(elementSize);
	}

	/** A triggered stop event
	 */
	private void triggeredStop() {
		triggeredStop = true;
	}
	
	private void triggeredPlay(int index, float volume, float pitch) {
		triggeredPlay = true;
		this.index = index;
		this.volume = volume;
		this.pitch = pitch;
	}
	
	
	boolean triggeredStop = false;
	boolean triggeredPlay = false;
	int index;
	float volume;
	float pitch;
	
	@Override
	public ByteBuffer getCurrentState() {
		if (!isLocked()) {
			logger.warning("Cannot get current state for replay when not locked for recording");
			return null;
		}

		tempBuffer.clear();

		// An index of -1 means no event and -2 means stop. Any value of 0 or above is the index of
		// a sound to play.
		byte indexByte = -1; // Nothing happened
		byte volumeByte = 0;
		byte pitchByte = 0;
		
		// A stop takes precedence. If a play was also flagged in the same frame, it stays set and
		// is recorded on the next frame.
		if (triggeredStop) {
			triggeredStop = false;
			indexByte = -2; // stop
		} else if (triggeredPlay) {
			triggeredPlay = false;
			indexByte = (byte)index;
			// Volume is stored as a signed byte holding the offset from 0.5 times 255. For
			// example, 0.6 gives 25, and decoding gives about 0.598.
			volumeByte = (byte)((volume - 0.5f) * 0xFF);
			// Pitch is stored as the offset from 1 times 127. For example, 1.2 gives 25, and
			// decoding gives about 1.197.
			pitchByte = (byte)((pitch - 1f) * (0xFF>>1));
		}
		
		tempBuffer.put(indexByte);
		tempBuffer.put(volumeByte);
		tempBuffer.put(pitchByte);

		tempBuffer.flip();
		
		return tempBuffer;
	}

	@Override
	public void setCurrentState(ByteBuffer buf1, ByteBuffer buf2, double alpha) {
		// Events are not interpolated
		
		if (sfx != null && alpha < previousAlpha) {
			byte indexByte = buf2.get();
			byte volumeByte = buf2.get();
			byte pitchByte = buf2.get();
			
			if (indexByte == -2) {
				sfx.stopDontNotifyListener();
			} else if (indexByte >= 0) {
				float volume = 0.5f + (volumeByte / ((float)0xFF));
				float pitch = 1f + (pitchByte / ((float)(0xFF>>1)));
				sfx.play(indexByte, volume, pitch);
			}
		}
		previousAlpha = alpha;
	}
	private double previousAlpha = Double.MAX_VALUE;
	
}
