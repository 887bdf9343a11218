/*
 * Records and replays the collision data of a set of collision-spray effects as fixed-size byte
 * frames for the replay base class. Each registered spray contributes one byte holding its count
 * for the frame, then five floats for every one of its maximum collision slots, in registration
 * order. getCurrentState packs the current values into the shared temp buffer while recording is
 * locked. setCurrentState reads two frames in the same order and interpolates between them. Only x
 * and y are stored, so z is restored from defaultZ.
 */
package com.ralriren.msm.replay;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.ralriren.msm.physics.collision.ParticleObjectEffectCollisionSpray;
import com.ralriren.msm.physics.collision.ParticleObjectEffectCollisionSpray.Collision;
import com.ralriren.replay.nioreplay.BaseReplayData;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Class for replaying a {@link ParticleObjectEffectCollisionSpray}. With the
 * {@link BaseReplayData} it simply helps out to be able to record collision
 * data and in turn replay it. It does not handle any trigger events for the
 * actual effect.
 * 
 */
public class ReplayDataCollisionSpray extends BaseReplayData {
	private static final Logger logger = Logger.getLogger(ReplayDataCollisionSpray.class.getName());

	/**
	 * Order matters: frames are written and read by walking this list, so recording and playback
	 * must register the same sprays in the same order.
	 */
	private ArrayList<ParticleObjectEffectCollisionSpray> sprays;
	// Five floats per collision: base x/y, towards x/y and speed
	private int elementSize = 20;
	private double defaultZ;

	public ReplayDataCollisionSpray() {
		sprays = new ArrayList<ParticleObjectEffectCollisionSpray>();
	}

	public ReplayDataCollisionSpray(double defaultZ) {
		this();
		this.defaultZ = defaultZ;
	}

	public void addCollisionSpray(ParticleObjectEffectCollisionSpray spray) {
		if (isLocked()) {
			logger.warning("Cannot add another collision spray while ReplayData is locked");
			return;
		}
		sprays.add(spray);
		// Grows the frame size by 1 count byte plus 20 bytes per slot, so a spray with 4 slots
		// adds 81 bytes.
		setSize(getSize() + 1 + elementSize * spray.getMaxSavedCollisions());
	}

	@Override
	public ByteBuffer getCurrentState() {
		if (!isLocked()) {
			logger.warning("Cannot get current state for replay when not locked for recording");
			return null;
		}

		tempBuffer.clear();

		ParticleObjectEffectCollisionSpray spray;
		Collision[] collisions;
		Collision col;
		for (int i = 0; i < sprays.size(); i++) {
			spray = sprays.get(i);

			tempBuffer.put((byte) spray.getSavedThisFrame());

			collisions = spray.getSavedCollisions();
			// Every slot is written, not just those used this frame, so each frame has the same
			// length.
			for (int j = 0; j < spray.getMaxSavedCollisions(); j++) {
				col = collisions[j];
				tempBuffer.putFloat((float) col.base.x);
				tempBuffer.putFloat((float) col.base.y);
				tempBuffer.putFloat((float) col.towards.x);
				tempBuffer.putFloat((float) col.towards.y);
				tempBuffer.putFloat((float) col.speed);
			}

		}

		tempBuffer.flip();
		return tempBuffer;
	}

	@Override
	public void setCurrentState(ByteBuffer buf1, ByteBuffer buf2, double alpha) {

		ParticleObjectEffectCollisionSpray spray;
		Collision[] collisions;
		Collision col;
		for (int i = 0; i < sprays.size(); i++) {
			spray = sprays.get(i);

			double max = buf1.get();
			// Linear blend between the two frames, truncated to int; alpha 0.25 between counts 2
			// and 6 gives 3.
			spray.setSavedThisFrame((int) (max + (buf2.get() - max) * alpha));

			collisions = spray.getSavedCollisions();
			for (int j = 0; j < spray.getMaxSavedCollisions(); j++) {
				col = collisions[j];

				double tmp1 = buf1.getFloat();
				double tmp2 = buf2.getFloat();
				col.base.x = tmp1 + (tmp2 - tmp1) * alpha;

				tmp1 = buf1.getFloat();
				tmp2 = buf2.getFloat();
				col.base.y = tmp1 + (tmp2 - tmp1) * alpha;
				col.base.z = defaultZ;

				tmp1 = buf1.getFloat();
				tmp2 = buf2.getFloat();
				col.towards.x = tmp1 + (tmp2 - tmp1) * alpha;

				tmp1 = buf1.getFloat();
				tmp2 = buf2.getFloat();
				col.towards.y = tmp1 + (tmp2 - tmp1) * alpha;
				col.towards.z = defaultZ;

				tmp1 = buf1.getFloat();
				tmp2 = buf2.getFloat();
				col.speed = tmp1 + (tmp2 - tmp1) * alpha;
			}

		}
	}

	@Override
	public Class getClassTag() {
		return this.getClass();
	}

	private int version = 1;

	@Override
	protected void read(int fileVersion, InputCapsule ic) throws IOException {
		super.read(fileVersion, ic);

		switch (fileVersion) {
		case 1:
			// Size is reset after loading and rebuilt as sprays are added again through
			// addCollisionSpray.
			setSize(0);
			break;
		default:
			throw new IOException("Do not know how to load version " + fileVersion + " of " + getClassTag());
		}
	}

	@Override
	public void write(JMEExporter ex) throws IOException {
		super.write(ex);
	}

}
