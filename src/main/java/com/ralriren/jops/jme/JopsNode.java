package com.ralriren.jops.jme;

import com.jme.scene.Node;

import org.softmed.jops.ParticleSystem;

/**
 * A node that carries one JOPS particle system. The particles are drawn
 * under a separate particle node: attached to this node they move with it,
 * attached elsewhere they stay where they were emitted.
 * <p>
 * The owner advances the system (ParticleSystem.processFrame) itself, so the
 * node does not do it a second time.
 */
public class JopsNode extends Node {

	/** The particle system shown by this node */
	private ParticleSystem particleSystem;

	/** The node under which the particles are drawn */
	private Node particleNode;

	public JopsNode(String name) {
		super(name);
		particleNode = new Node(name + ":particles");
	}

	public void setParticleSystem(ParticleSystem particleSystem) {
		this.particleSystem = particleSystem;
	}

	public Node getParticleNode() {
		return particleNode;
	}
}
