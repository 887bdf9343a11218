/*
 * Advances a set of particle objects in fixed-size substeps, carrying unsimulated frame time
 * between frames. Each frame applies gravity, forces and impulses, then integrates and satisfies
 * constraints per substep. While a replay is replaying, update hands the frame time to the replay
 * instead and only refreshes coordinate frames and the debug node. Snapshots and applied frames go
 * through the stored Replay, or a throwaway one bound to this system when none is set. Applying a
 * frame skips constraint satisfaction on the next simulated frame.
 */
package com.ralriren.physics.particle;

import com.jme.scene.Node;
import com.jme.scene.state.LightState;
import com.ralriren.TransformationProvider;
import com.ralriren.Updatable;
import com.ralriren.replay.IReplay;
import com.ralriren.replay.IReplayFrame;
import com.ralriren.utils.math.Vector3d;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

public class ParticleSystem implements Updatable
{
	private static final Logger logger = Logger.getLogger(ParticleSystem.class.getName());
	/**
	 * Length of one integrate step; the default of 0.001 gives about 1000 substeps per simulated
	 * second.
	 */
	private double maximumTimeStep;
	private Replay replay;
    private ReplayFrame initialState = null;
	
	public ParticleSystem()
	{
		// Defaults to downward gravity of 9.82 along Y; this same Vector3d instance is handed to
		// each particle object added later.
		this.gravity = new Vector3d();
		this.gravity.set(0, -9.82, 0);
		maximumTimeStep = 0.001;
	}
	
 	public void addParticleObject(ParticleObject particleObject)
 	{
 		particleObjects.add(particleObject);
 		// Added objects get the system gravity, but not the Z-lock settings, which are pushed only
 		// to objects present when they are set.
 		particleObject.setGravity(gravity);
 	}

 	public boolean removeParticleObject(ParticleObject particleObject)
 	{
 	    return particleObjects.remove(particleObject);
 	}

 	public void removeAll() {
 	    // Removes through the iterator, emptying the list; an already built debug node keeps its
 	    // attached children.
 	    Iterator<ParticleObject> it = particleObjects.iterator();
 	    while(it.hasNext()) {
 	        it.next();
 	        it.remove();
 	    }
 	}
 	
 	/**
 	 * Time accumulated but not yet simulated. For tpf 0.0165 and a step of 0.001, sixteen substeps
 	 * run and 0.0005 carries over; an exact 0.001 remainder also waits, since the loop test is
 	 * strict.
 	 */
 	double tempTpf = 0;
 	
 	/**
 	 * Set by applyReplayFrame so the frame after forced positions only integrates; cleared after
 	 * that one frame.
 	 */
 	private boolean noContraintSatisfactionThisFrame = false;
	public void update(float tpf)
	{
	    if (paused)
            return;
        
        // During replay no physics runs; coordinate frames are refreshed for every object, paused
        // ones included.
        if (replay != null && replay.isReplaying())
        {
            replay.update(tpf);

            // still need to update coordinate frames
            for (int i = 0; i < particleObjects.size(); i++)
            {
                particleObjects.get(i).updateCoordinateFrame();
            }
            updateDebugNode();
        	return;
        }
        tempTpf += tpf;

		for (int i = 0; i < particleObjects.size(); i++)
		{
		    ParticleObject particleObject = particleObjects.get(i);
		    if (particleObject.isPaused())
		        continue;
		    // set accelerations equal to gravitational force
			particleObject.setAccelerationOnAllParticles(particleObject.gravity);
			particleObject.applyForces();
			// Impulses get the whole accumulated time, leftover included, once per frame rather
			// than per substep.
			particleObject.applyImpulses(tempTpf);
		}
		
		// The while loop below is the whole body of this if; the else pairs with this if.
		if (!noContraintSatisfactionThisFrame)
		while (tempTpf > maximumTimeStep)
		{
			for (int i = 0; i < particleObjects.size(); i++)
			{
			    ParticleObject particleObject = particleObjects.get(i);
	             if (particleObject.isPaused())
	                    continue;
				particleObject.integrate(maximumTimeStep);
				particleObject.satisfyConstraints(maximumTimeStep);
			}
			tempTpf -= maximumTimeStep;
		}
		else
		{
	        noContraintSatisfactionThisFrame = false;
	        while (tempTpf > maximumTimeStep)
	        {
	            for (int i = 0; i < particleObjects.size(); i++)
	            {
	                ParticleObject particleObject = particleObjects.get(i);
	                 if (particleObject.isPaused())
	                        continue;
	                particleObject.integrate(maximumTimeStep);
	            }
	            tempTpf -= maximumTimeStep;
	        }
		}
		
        for (int i = 0; i < particleObjects.size(); i++)
        {
            ParticleObject particleObject = particleObjects.get(i);
            if (particleObject.isPaused())
                continue;
            particleObject.updateCoordinateFrame();
        }
		// While recording, the replay is updated after the substeps, so it sees this frame's
		// results.
		if (replay != null)
		    replay.update(tpf);
		updateDebugNode();
	}
	
    public void startSavingReplay() {
        replay = new Replay();
        replay.addParticleSystem(this);
        replay.startRecording();
    }
    
    /**
     * Needs a replay from startSavingReplay or setReplay first.
     */
    public void replay() {
        replay.startReplaying();
    }

    public IReplayFrame getSnapshot() {
        // A temporary Replay lets a snapshot be taken without recording.
        Replay replay;
        if (this.replay != null)
            replay = this.replay;
        else {
            replay = new Replay();
            replay.addParticleSystem(this);
        }
        return replay.getSnapshot();
    }
    public void applyReplayFrame(ReplayFrame frame, Vector3d positionOffset) {
        Replay replay;
        if (this.replay != null)
            replay = this.replay;
        else {
            replay = new Replay();
            replay.addParticleSystem(this);
        }
        replay.applyFrame(frame, positionOffset);
        // The next update then only integrates, so constraints do not immediately pull the applied
        // positions.
        this.noContraintSatisfactionThisFrame = true;
    }
    
    /**
     * Store current state of paritlces
     */
    public void saveInitialState() {
        // The snapshot is cast to ReplayFrame because applyReplayFrame takes that type.
        initialState = (ReplayFrame) getSnapshot();
    }
    
    /**
     * This just sets the position of the particles. It's up to the caller to make sure that this makes sense
     */
    public void resetToInitialState()
    {
        resetToInitialState(new Vector3d());
    }
    
    /**
     * This just sets the position of the particles. It's up to the caller to make sure that this makes sense
     */
    public void resetToInitialState(Vector3d positionOffset)
    {
        // Without a prior saveInitialState there is nothing to apply, so only an error is logged.
        if (initialState == null) {
            logger.severe("There is no initial state to revert to");
            return;
        }
        applyReplayFrame(initialState, positionOffset);
    }
    
	private Vector3d massTempVec3d = new Vector3d();
	/**
	 * Mass-weighted mean of the objects' centres: masses 1 at x=0 and 3 at x=4 give (0 + 12) / 4 =
	 * 3. The scratch vector is shared between calls.
	 */
	public Vector3d getCenterOfMass(Vector3d storeResult)
	{
		storeResult = (storeResult != null? storeResult : new Vector3d()).set(0,0,0);
		
		// calc sum
		for (ParticleObject particleObject : particleObjects)
		{
			particleObject.getCenterOfMass(massTempVec3d).multLocal(particleObject.getMass());
			storeResult.addLocal(massTempVec3d);
		}

		// divide by total mass
		return storeResult.multLocal(1d/getMass());
	}
    
	public double getMass()
	{
		double mass = 0;
		for (ParticleObject particleObject : particleObjects)
		{
			mass += particleObject.getMass();
		}
		return mass;
	}

	private Vector3d gravity;
	/**
	 * Kept only for the getter; the locked flag itself is not stored here.
	 */
	private double lockedZvalue;
    private ArrayList<ParticleObject> particleObjects = new ArrayList<ParticleObject>();
    
	public Vector3d getGravity() {
		return gravity;
	}
	public void setGravity(Vector3d gravity) {
		this.gravity = gravity;
		for (ParticleObject particleObject : particleObjects)
		{
			particleObject.setGravity(gravity);
		}
	}
	public void setLockedZ(boolean lockedZ) {
        for (ParticleObject particleObject : particleObjects)
        {
            particleObject.setLockedZ(lockedZ);
        }
	}
	public void setLockedZvalue(double lockedZvalue) {
        for (ParticleObject particleObject : particleObjects)
        {
            particleObject.setLockedZvalue(lockedZvalue);
        }
        this.lockedZvalue = lockedZvalue;
	}
	public double getLockedZvalue() {
		return lockedZvalue;
	}
	public double getMaximumTimeStep() {
		return maximumTimeStep;
	}
	public void setMaximumTimeStep(double maximumTimeStep) {
		this.maximumTimeStep = maximumTimeStep;
	}
	/**
	 * Returns the live list, so changes by the caller change the simulated set.
	 */
	public ArrayList<ParticleObject> getParticleObjects() {
		return particleObjects;
	}
    protected boolean paused;
    public void setPaused(boolean isPaused)
    {
        this.paused = isPaused;
    }


    // #####################
    // ## Debug rendering ##
    // #####################
    
    private Node debugNode;
    private boolean shouldUpdateDebugNode;
    
    /**
     * Asking for the node turns on per-frame debug updates from update.
     */
    public Node getDebugNode() {
        shouldUpdateDebugNode = true;
        updateDebugNode();
        return debugNode;
    }

    /**
     * Stops debug updates; the next getDebugNode builds a fresh node.
     */
    public void releaseDebugNode() {
        this.shouldUpdateDebugNode = false;
        this.debugNode = null;
    }
    
    public void updateDebugNode() {
        if (!shouldUpdateDebugNode)
            return;
        if (debugNode == null) {
            // Built once from the objects present now; objects added later are not attached.
            debugNode = new Node("debugNode");
            debugNode.setLightCombineMode(LightState.OFF);
			for (ParticleObject po : particleObjects)
				debugNode.attachChild(po.getDebugNode());
        }
        else {
        	for (ParticleObject po : particleObjects)
				po.updateDebugNode();
        }
    }
    public IReplay getReplay() {
        return replay;
    }
    public void setReplay(Replay replay) {
        this.replay = replay;
    }
    
    /**
     * Objects are searched in list order, each by its own name first and then its stick
     * constraints; the first match wins.
     */
    public TransformationProvider getTransformationProvider(String name)
    {
        if (name == null)
            return null;
        for (int i = 0; i < particleObjects.size(); i++)
        {
            ParticleObject particleObject = particleObjects.get(i);
            if (name.equals(particleObject.getName()))
                return particleObject;
            for (int j = 0; j < particleObject.constraints.size(); j++) {
                IConstraint constraint = particleObject.constraints.get(j);
                if (constraint instanceof ConstraintStick) {
                    ConstraintStick cs = ((ConstraintStick) constraint);
                    if (name.equals(cs.getName()))
                        return cs;
                }
            }
        }
        return null;
    }
    public boolean isPaused() {
        return paused;
    }
}
