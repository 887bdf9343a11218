/*
 * Plays one particle effect, loaded from an .ops resource, in one or more independent slots, each
 * a JopsNode holding its own detached copy of the particle system. load must run before the other
 * methods touch the systems: it fills every slot, leaves it hidden and dead, and warms it up
 * through preInit. start and startFirstAvailable revive a slot, and stop lets a repeating slot
 * finish its current cycle. update advances live systems, frees slots whose system has died and,
 * when detachWhenDone is set, detaches the whole object once no slot is still running. All slots
 * share one repeat flag.
 */
package com.ralriren.msm.gameobjects;

import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.SceneElement;
import com.jme.scene.state.ZBufferState;
import com.jme.system.DisplaySystem;
import com.ralriren.jops.jme.JopsNode;

import java.io.IOException;
import java.net.URL;

import org.softmed.jops.ParticleManager;
import org.softmed.jops.ParticleSystem;
import org.softmed.jops.fileloading.DataFormatException;

public class ParticleFXGameObject extends FXGameObject {
	
	/**
	 * Key the manager returned for the loaded file; load uses it to take one copy per slot.
	 */
	private String particleSystemName;
	private ParticleManager particleManager;
	private JopsNode[] jopsNodes;
	private ParticleSystem[] particleSystems;
	/**
	 * Repeat setting that start applies to a slot. It is shared by all slots, filled from the
	 * loaded system, set by setRepeat and forced true by stop on a repeating slot.
	 */
	private boolean wasRepeat = false;
	/**
	 * When true, attachToNode puts each particle node beside its JopsNode under the parent instead
	 * of inside it, so the particles do not follow the JopsNode's transform.
	 */
	private boolean particlesWorldOriented = false;
	
	private int numberOfSystems;
	private boolean detachWhenDone = false;
	/**
	 * Per-slot flag that start sets and update clears once that slot's system is no longer alive;
	 * startFirstAvailable picks the first slot where it is false.
	 */
	private boolean[] started;
	public ParticleFXGameObject(String name) {
		this(name, 1);
	}
	
	/**
	 * Only the JopsNodes are created here, and particleSystems stays full of nulls until load.
	 * Before then start returns early, while update or preInit would hit a null entry.
	 */
	public ParticleFXGameObject(String name, int numberOfSystems) {
		super(name);
		this.numberOfSystems = numberOfSystems;
		
		particleManager = new ParticleManager();
		
		jopsNodes = new JopsNode[ getNumberOfSystems() ];
		particleSystems = new ParticleSystem[ getNumberOfSystems() ];
		started = new boolean[ getNumberOfSystems() ];
		for( int i = 0; i < getNumberOfSystems(); i++ ) {
			this.jopsNodes[i] = new JopsNode("JopsNode" + i);
			started[i] = false;
		}
	}
	
	public void load(String particleFilename) throws IOException, DataFormatException {
		// The name is resolved on the classpath, so "spark" becomes particles/spark.ops; a missing
		// resource raises IOException instead of handing null to the manager.
		URL classLoaderURL = ParticleFXGameObject.class.getClassLoader().getResource("particles/" + particleFilename + ".ops");
		if(classLoaderURL == null) throw new IOException("File does not exist.");
		
		particleSystemName = particleManager.load(classLoaderURL);
		
		for( int i = 0; i < getNumberOfSystems(); i++ ) {
			// Each slot gets a detached copy, so the slots run independently instead of sharing
			// one system's state.
			ParticleSystem currentParticleSystem = particleManager.getCopyDetached(particleSystemName);
			jopsNodes[i].setParticleSystem(currentParticleSystem);
			// This is overwritten on each pass, so the value from the last copy is the one start
			// later applies.
			wasRepeat = currentParticleSystem.isRepeat();
			currentParticleSystem.setLimited(true);
			// Loaded systems stay dead and culled until start, so nothing is emitted or drawn
			// before then.
			currentParticleSystem.setAlive(false);
			jopsNodes[i].attachChild(jopsNodes[i].getParticleNode());
			jopsNodes[i].setCullMode(SceneElement.CULL_ALWAYS);
			jopsNodes[i].updateRenderState();
			particleSystems[i] = currentParticleSystem;
		}
		preInit();
	}
	
	/**
	 * Runs one near-zero frame on each system and kills it again, so a first start does not begin
	 * from a never-processed system. It needs load to have filled every slot.
	 */
	public void preInit() {
		for( ParticleSystem system : particleSystems ) {
			system.reset();
			system.setAlive(true);
			system.processFrame(0.000001f);
			system.setAlive(false);
		}
	}
	
	public void setOrtho() {
		for( int i = 0; i < getNumberOfSystems(); i++ ) {
			JopsNode jopsNode = jopsNodes[i];
			
			jopsNode.setRenderQueueMode(Renderer.QUEUE_ORTHO);
			// The ZBufferState comes from the current renderer, so a display system must already
			// exist; depth is tested but not written for the particles.
			ZBufferState zbuf = DisplaySystem.getDisplaySystem().getRenderer().createZBufferState();
			zbuf.setEnabled(true);
			zbuf.setFunction(7);
			zbuf.setWritable(false);
			jopsNode.setRenderState(zbuf);
			jopsNode.updateRenderState();
			jopsNode.getParticleNode().updateRenderState();
		}
	}
	
	@Override
	public void attachToNode(Node newParent) {
		// A null parent is ignored here, while the per-index overload has no such guard.
		if( newParent == null ) return;
		
		for( int i = 0; i < getNumberOfSystems(); i++ ) {
			attachToNode(newParent, i);
		}
	}
	
	public void attachToNode(Node newParent, int nodeIndex) {
		newParent.attachChild(getNode(nodeIndex));
		// World-oriented particle nodes become siblings of the JopsNode; otherwise they hang
		// inside it and move with it.
		if( isParticlesWorldOriented() ) {
			newParent.attachChild(getParticleNode(nodeIndex));
		} else {
			getNode(nodeIndex).attachChild(getParticleNode(nodeIndex));
		}
	}
	
	@Override
	public void detachFromParent() {
		super.detachFromParent();
		
		for( int i = 0; i < getNumberOfSystems(); i++ ) {
			detachFromParent(i);
		}
	}
	
	public void detachFromParent(int nodeIndex) {
		if( getNode(nodeIndex).getParent() != null ) {
			// The particle node goes first because both calls read the JopsNode's parent, which is
			// null once the JopsNode itself is detached. Nothing happens when the node has no
			// parent.
			getNode(nodeIndex).getParent().detachChild(getParticleNode(nodeIndex));
			getNode(nodeIndex).getParent().detachChild(getNode(nodeIndex));
		}
	}
	
	@Override
	public Node getNode() {
		return getNode(0);
	}
	
	public Node getNode(int nodeIndex) {
		return jopsNodes[ nodeIndex ];
	}
	
	public Node getParticleNode() {
		return getParticleNode(0);
	}
	
	public Node getParticleNode(int nodeIndex) {
		return jopsNodes[ nodeIndex ].getParticleNode();
	}
	
	public void setRepeat(boolean repeat) {
		// Takes effect at each slot's next start, not on systems that are already running.
		wasRepeat = repeat;
	}
	
	public int startFirstAvailable() {
		// Returns the index of the slot it started, or -1 when every slot is still running; slots
		// free up only in update.
		for( int i = 0; i < numberOfSystems; i++ ) {
			if( ! started[i] ) {
				start(i);
				return i;
			}
		}
		return -1;
	}
	
	public void start() {
		for( int i = 0; i < getNumberOfSystems(); i++ ) {
			start(i);
		}
	}
	
	public void start(int nodeIndex) {
		// Before load every entry is null, so starting does nothing.
		if( particleSystems == null || particleSystems[nodeIndex] == null ) return;
		
		particleSystems[nodeIndex].reset();
		jopsNodes[nodeIndex].setCullMode(SceneElement.CULL_INHERIT);
		// reset, life 0 and remove false restart the effect from its beginning, and the cull
		// change above shows a node hidden at load or after a previous run.
		particleSystems[nodeIndex].setLife(0.0f);
		particleSystems[nodeIndex].setRepeat(wasRepeat);
		particleSystems[nodeIndex].setRemove(false);
		particleSystems[nodeIndex].setAlive(true);
		jopsNodes[nodeIndex].updateRenderState();
		jopsNodes[nodeIndex].getParticleNode().updateRenderState();
		
		started[nodeIndex] = true;
	}
	
	public boolean isStarted(int nodeIndex) {
		return started[nodeIndex];
	}
	
	public void stop() {
		for( int i = 0; i < getNumberOfSystems(); i++ ) {
			stop(i);
		}
	}
	
	public void stop(int nodeIndex) {
		// Slots that are unloaded or not running are ignored.
		if( particleSystems[nodeIndex] == null || ! started[nodeIndex] ) return;
		
		
		// The system is not killed: repeat is switched off so the current cycle plays out and
		// update then frees the slot. wasRepeat is set so that the next start repeats again.
		if( particleSystems[nodeIndex].isRepeat() ) {
			wasRepeat = true;
			particleSystems[nodeIndex].setRepeat(false);
		}
	}
	
	@Override
	public void onDetach() {
		detachNode();
		super.onDetach();
	}
	
	/**
	 * Removes only the JopsNodes; world-oriented particle nodes stay under the parent.
	 */
	private void detachNode() {
		for( int i = 0; i < getNumberOfSystems(); i++ ) {
			if( getNode(i).getParent() != null ) getNode(i).getParent().detachChild(getNode(i));
		}
	}
	
	@Override
	public void update(float interpolation) {
		super.update(interpolation);
		boolean anyAnimationFinished = false;
		for( int i = 0; i < getNumberOfSystems(); i++ ) {
			// Expects load to have run first, because a null entry here throws.
			if( particleSystems[i].isAlive() ) {
				particleSystems[i].processFrame(interpolation);
				
				if( particleSystems[i].isRemove() ) {
					// Once the system flags removal its node is hidden, but it keeps being
					// processed until it stops being alive.
					jopsNodes[i].setCullMode(SceneElement.CULL_ALWAYS);
					jopsNodes[i].updateRenderState();
				}
			} else {
				// A dead slot is reported only once, because its started flag is cleared here.
				if( started[i] ) {
					started[i] = false;
					anyAnimationFinished = true;
				}
			}
		}
		
		if( anyAnimationFinished && isDetachWhenDone() ) {
			// Any slot still running keeps the object attached. With three slots where two have
			// just died and one is running, remove stays false.
			boolean remove = true;
			for( int i = 0; i < started.length; i++ ) {
				if( started[i] ) { remove = false; }
			}
			
			if( remove ) {
				detachThis();
				detachFromParent();
				detachNode();
			}
		}
	}
	
	@Override
	public void setPaused(boolean paused) {
		super.setPaused(paused);
	}
	
	public ParticleSystem getParticleSystem() {
		return getParticleSystem(0);
	}
	
	public ParticleSystem getParticleSystem(int nodeIndex) {
		return this.particleSystems[nodeIndex];
	}

	public boolean isParticlesWorldOriented() {
		return particlesWorldOriented;
	}

	public void setParticlesWorldOriented(boolean particlesWorldOriented) {
		this.particlesWorldOriented = particlesWorldOriented;
	}

	public void setZOrder(int zOrder) {
		// Both the JopsNode and its particle node get the order, because the particle node may sit
		// outside the JopsNode when world-oriented.
		for( int i = 0; i < jopsNodes.length; i++ ) {
			if( jopsNodes[i] == null ) continue;
			
			jopsNodes[i].setZOrder(zOrder, true);
			if( jopsNodes[i].getParticleNode() == null ) continue;
			
			jopsNodes[i].getParticleNode().setZOrder(zOrder, true);
		}
	}
	
	public void setRenderQueueMode(int mode) {
		for( int i = 0; i < jopsNodes.length; i++ ) {
			if( jopsNodes[i] == null ) continue;
			jopsNodes[i].setRenderQueueMode(mode);
			jopsNodes[i].updateRenderState();
		}
	}

	public int getNumberOfSystems() {
		return numberOfSystems;
	}

	public void setDetachWhenDone(boolean detachWhenDone) {
		this.detachWhenDone = detachWhenDone;
	}

	public boolean isDetachWhenDone() {
		return detachWhenDone;
	}
}
