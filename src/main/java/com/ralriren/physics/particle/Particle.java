/*
 * Holds one point mass for position-based (Verlet) simulation: the current and previous positions
 * together encode velocity, acceleration collects applied forces scaled by the inverse weight, and
 * the weight is stored only as its reciprocal.
 */
package com.ralriren.physics.particle;

import com.ralriren.utils.math.Vector3d;

public class Particle {
	public Vector3d position = new Vector3d();
	public Vector3d oldPosition = new Vector3d();
	public Vector3d acceleration = new Vector3d();
	/**
	 * Reciprocal of the weight. getWeight and setWeight convert through 1/x, so a weight of 0
	 * stores positive infinity.
	 */
	double invWeight;
	
	public Particle() {
	}

	public Particle(Vector3d pos, Vector3d opos, double weight) {
		init(pos, opos, weight);
	}

	public Particle(Vector3d pos, double weight) {
		// Old position equals the new one, so the particle starts with zero velocity.
		init(pos, pos, weight);
	}

	/**
	 * Unlike the two-argument init, this leaves the current acceleration as it was.
	 */
	public void init(Vector3d pos, Vector3d opos, double weight) {
		position.set(pos);

		oldPosition.set(opos);
		setWeight(weight);
	}

	public void init(Vector3d pos, double weight) {
		position.set(pos);
		oldPosition.set(pos);
		acceleration.set(0d,0d,0d);
		setWeight(weight);
	}

	public boolean alive = true;

	/**
	 * One scratch vector shared by every Particle instance, so applyForce calls on different
	 * particles must not run at the same time.
	 */
	protected static Vector3d tempVec = new Vector3d();

	/**
	 * Adds force times inverse weight to acceleration; for example, force (0,-10,0) on weight 2
	 * adds (0,-5,0).
	 */
	public void applyForce(Vector3d force) {
		tempVec.set(force).multLocal(invWeight);
		acceleration.addLocal(tempVec);
	}

	public Vector3d getPosition() {
		return position;
	}

	public double getWeight() {
		return 1 / invWeight;
	}

	public void setWeight(double weight) {
		// Only warns; the reciprocal is still stored, so a weight of 0.0005 gives an inverse
		// weight of 2000.
		if (weight < 0.001f)
			System.out.println("Warning: setting particle weight to " + weight);
		invWeight = 1 / weight;
	}

	/**
	 * @return Returns the invWeight.
	 */
	public double getInvWeight() {
		return invWeight;
	}

	/**
	 * @param invWeight
	 *            The invWeight to set.
	 */
	public void setInvWeight(double invWeight) {
		this.invWeight = invWeight;
	}

	/**
	 * @return Returns the oldPosition.
	 */
	public final Vector3d getOldPosition() {
		return oldPosition;
	}

	/**
	 * @param oldPosition
	 *            The oldPosition to set.
	 */
	public final void setOldPosition(Vector3d oldPosition) {
		// Stores the given reference rather than copying it, so the particle then shares the
		// caller's vector.
		this.oldPosition = oldPosition;
	}

	/**
	 * @param position
	 *            The position to set.
	 */
	public final void setPosition(Vector3d position) {
		this.position = position;
	}

}
