package com.ralriren.msm.replay;

import com.ralriren.physics.particle.Particle;
import com.ralriren.physics.particle.ParticleObject;
import com.ralriren.replay.nioreplay.BaseReplayData;
import com.ralriren.utils.math.Vector3d;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * A class describing particle object data when writing and reading it to/from replays. This class keeps track of the
 * relative object positions compared to a leading particle in the object. The leading particle is compressed in full
 * resolution and all other particles are compressed to reflect their relative distance to that particle.
 */

public class ReplayDataParticleObject extends BaseReplayData
{
	private static final Logger logger = Logger.getLogger(ReplayDataParticleObject.class.getName());

	/** The particle object in question. */
	private ParticleObject particleObject;
	/** Array of particles that is updated from the particleObject so we don't need to iterate. */
	private Particle[] particles;
	/** Base size of this replay */
	protected int baseSize = 8;
	/** The element size for this component */
	protected int elementSize = 2;
	/** The uncompressed size of the object. */
	private double objectSize = 10.0;
	/** The z position for all the particles of this object. */
	protected double zPos = 0.0;

	/**
	 * Constructor.
	 */
	public ReplayDataParticleObject()
	{
		// Do nothing.
	}

	/**
	 * Constructor.
	 * 
	 * @param particleObject The object in question
	 */
	public ReplayDataParticleObject(ParticleObject particleObject)
	{
		setParticleObject(particleObject);
	}

	/**
	 * Set the particle object for this replay.
	 * 
	 * @param particleObject The object in question
	 */
	public void setParticleObject(ParticleObject particleObject)
	{
		this.particleObject = particleObject;
		initForParticleObject();
	}

	/**
	 * Calculate particle references and initing.
	 */
	private void initForParticleObject()
	{
		// Particles are copied in the collection's iteration order. Index 0 becomes the leading
		// particle, and recording and playback rely on that order staying the same.
		Collection<Particle> particleCollection = particleObject.getParticles();
		// The array length fixes the state size: 8 bytes for the leading x and y floats plus 2
		// bytes per particle. For example, 5 particles give 18 bytes.
		particles = new Particle[particleCollection.size()];
		Iterator<Particle> particleIterator = particleCollection.iterator();
		int i = 0;
		while (particleIterator.hasNext() && i<particles.length) {
			Particle particle = particleIterator.next();
			particles[i] = particle;
			i++;
		}
		// Calculate the final size of this data chunk.
		setSize(baseSize + particles.length * elementSize);

		// Determine the most remote particles and the furthest distance between them, the endpoint.
		double particleDistance = 0;
		// Every pair is compared, each particle with itself too, so with zero or one particle the
		// span stays 0. The object size is the largest span times 1.8: a span of 5 gives 9. Only
		// the positions at the time the object is set count.
		Vector3d remoteDistance = new Vector3d();
		for (Particle particle1 : particles) {
			for (Particle particle2 : particles) {
				 particle1.position.subtract(particle2.position, remoteDistance);
				 double length = remoteDistance.length();
				 if (length > particleDistance)
					 particleDistance = length;
			}
		}

		// Calculate the final object size.
		objectSize = particleDistance * 1.8;
	}

	@Override
	public ByteBuffer getCurrentState()
	{
		if (!isLocked()) {
			logger.warning("Cannot get current state for replay when not locked for recording");
			return null;
		}

		tempBuffer.clear();

		// Add the leading particle
		double firstPositionX = 0;
		double firstPositionY = 0;
		// With no particles the leading position is written as 0, 0 and no byte pairs follow.
		if (particles.length > 0) {
			firstPositionX = particles[0].position.x;
			firstPositionY = particles[0].position.y;
		}
		tempBuffer.putFloat((float)firstPositionX);
		tempBuffer.putFloat((float)firstPositionY);

		// Index 0 is the leading particle itself, so its own offset is always 0.
		for (int i=0; i<particles.length; i++)
		{
			Particle particle = particles[i];
			double posX = particle.position.x - firstPositionX;
			double posY = particle.position.y - firstPositionY;

			// Keep x and y within objectSize as byte values in the range -127 to 127.
			// Particles that are further apart are simply moved to where it makes sense.
			if (posX > 0 && posX > objectSize)
				posX = objectSize;
			if (posY > 0 && posY > objectSize)
				posY = objectSize;
			if (posX < 0 && posX < -objectSize)
				posX = -objectSize;
			if (posY < 0 && posY < -objectSize)
				posY = -objectSize;
			// Clamping to ±objectSize keeps the result within -127..127. Example: objectSize 9 and
			// offset 4.5 give 63.5, stored as 63. With objectSize 0 every offset is 0, and 0 / 0
			// gives NaN, which the cast turns into 0.
			byte xPos = (byte) ((posX / objectSize) * 127);
			byte yPos = (byte) ((posY / objectSize) * 127);
			tempBuffer.put(xPos);
			tempBuffer.put(yPos);
		}

		tempBuffer.flip();
		return tempBuffer;
	}

	@Override
	public void setCurrentState(ByteBuffer state1, ByteBuffer state2, double interpolationFactor)
	{
		// Initialize all variables. Notice that byte values go from -128 to 127 which is interpreted as -1 to +1 here.
		double posX1 = 0;
		double posY1 = 0;
		double posX2 = 0;
		double posY2 = 0;
		byte xValue1;
		byte yValue1;
		byte xValue2;
		byte yValue2;

		// Get the leading particle.
		posX1 = state1.getFloat();
		posX2 = state2.getFloat();
		double leadingX = posX1 + (posX2-posX1)*interpolationFactor;
		posY1 = state1.getFloat();
		posY2 = state2.getFloat();
		double leadingY = posY1 + (posY2-posY1)*interpolationFactor;

		// Both buffers are read in the recorded layout: leading x, then y, then an x and y byte
		// per particle. They must hold as many particles as this array.
		for (int i=0; i<particles.length; i++)
		{
			Vector3d particlePos = particles[i].position;
			// Keep track of the old position for rendering purposes
			particles[i].oldPosition.x = particlePos.x;
			particles[i].oldPosition.y = particlePos.y;

			xValue1 = state1.get();
			xValue2 = state2.get();
			// Decoding reverses the scaling: byte 63 with objectSize 9 gives 63 / 127 * 9 ≈ 4.46
			// from the leading particle.
			double boundedObjectSize = objectSize;
			// Scale back to a position relative to the leading particle
			posX1 = ((xValue1 / 127.0) * boundedObjectSize);
			posX2 = ((xValue2 / 127.0) * boundedObjectSize);
			// Add the values to the leading particle. The End result should be the position of this particle.
			particlePos.x = (posX1 + (posX2-posX1)*interpolationFactor) + leadingX;

			yValue1 = state1.get();
			yValue2 = state2.get();
			// Scale back to a position relative to the leading particle
			posY1 = ((yValue1 / 127.0) * objectSize);
			posY2 = ((yValue2 / 127.0) * objectSize);
			// Add the values to the leading particle. The End result should be the position of this particle.
			particlePos.y = (posY1 + (posY2-posY1)*interpolationFactor) + leadingY;

			// z is not recorded; every particle gets the value set through setZPos.
			particlePos.z = zPos;
		}
	}

	public double getZPos()
	{
		return zPos;
	}

	public void setZPos(double zPos)
	{
		this.zPos = zPos;
	}

}
