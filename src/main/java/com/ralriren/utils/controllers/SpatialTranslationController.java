/*
 * Moves a spatial through a queue of target positions with damped, spring-like easing. Each frame
 * it writes its own tracked position into the spatial's local translation. The queue methods
 * record entries that each have a begin and a final point. update takes entries one at a time
 * through getNextTranslation, which steps an index forward or backward by repeat type, and eases
 * toward the active target with doTranslation. When no next entry is available, it keeps easing
 * toward the last target until motion settles, then calls done and may round the spatial to whole
 * units.
 */
package com.ralriren.utils.controllers;

import com.jme.math.Vector3f;
import com.jme.scene.Controller;
import com.jme.scene.Spatial;

import java.util.ArrayList;

public class SpatialTranslationController extends AbstractSpatialController {
    /**
     * Entries in insertion order; an entry's begin point defaults to the previous entry's final
     * point.
     */
    private ArrayList<TranslationInfo> translationQueue;
    private TranslationInfo currentTranslation = null;
    /**
     * Entry whose minimum time has passed; if no successor is found, update keeps easing toward
     * its target until motion settles.
     */
    private TranslationInfo remainingTranslation = null;
    /**
     * -1 means no entry has been taken yet, so getNextTranslation starts at 0 instead of stepping.
     */
    private int currentTranslationIndex = -1;
    /**
     * Seconds accumulated since the active entry was taken, compared with its
     * minimumTimeBeforeNextTarget.
     */
    private float curTime = 0;

	/**
	 * True while walking the queue backward under RT_CYCLE; entries then ease toward their
	 * beginPosition.
	 */
	private boolean inReverse=false;
    /**
     * The controller's own position, copied onto the spatial by applyPosition; snapping rounds
     * only the spatial's value, not this one.
     */
    private com.jme.math.Vector3f position = new com.jme.math.Vector3f();
    private boolean snapToWholePixels = true;
    
    public SpatialTranslationController(Spatial spatial) {
        super(spatial);
        translationQueue = new ArrayList<TranslationInfo>();

        position.set(spatial.getLocalTranslation());
    }

    @Override
    public void update(float time) {
    	// Caps the step at 0.04 seconds, so a 0.1 second frame advances curTime and the easing as
    	// if 0.04 had passed.
    	if(time>0.04f){
    		time=0.04f;
    	}
        if(currentTranslation==null){
            currentTranslation = getNextTranslation();
        }
        
        if(currentTranslation!=null){
            boolean goNext=false;
            curTime += time;
        	// On the frame the minimum time is exceeded no easing step runs; the unchanged
        	// position is reapplied and the next entry is fetched.
        	if(curTime>currentTranslation.minimumTimeBeforeNextTarget){
        		goNext=true;
        	}else if(!inReverse){
                doTranslation( currentTranslation.finalPosition, currentTranslation.invTime, time);
            }else{
            	doTranslation( currentTranslation.beginPosition, currentTranslation.invTime, time );
            }
            applyPosition();
            if(goNext){
            	// Keeps the finished entry so the branch below can keep easing toward it when no
            	// successor exists.
            	remainingTranslation = currentTranslation;
            	currentTranslation = getNextTranslation();
            	if(currentTranslation==null && remainingTranslation==null){
                    done();
                    snapToWholePixels();
            	}
            } 
        }else if(remainingTranslation!=null){
            // Reached only when no next entry was found; it eases toward the last target until
            // doTranslation reports speed and change both near zero, then finishes.
            boolean doneTranslation=false;
            if(!inReverse){
                doneTranslation = doTranslation( remainingTranslation.finalPosition, remainingTranslation.invTime, time);
            }else{
            	doneTranslation = doTranslation( remainingTranslation.beginPosition, remainingTranslation.invTime, time );
            }
        	applyPosition();
        	if(doneTranslation){
                done();
                remainingTranslation=null;
                snapToWholePixels();
        	}
        }
    }

    /**
     * Rounds each component of the spatial's local translation in place, for example 3.6 to 4.0
     * and -2.5 to -2.0.
     */
    private void snapToWholePixels() {
        if(snapToWholePixels ){
            com.jme.math.Vector3f local = getSpatial().getLocalTranslation();
            local.x = Math.round( local.x );
            local.y = Math.round( local.y );
            local.z = Math.round( local.z );
        }
    }
    
    /**
     * Displacement added to position each frame; no method here resets it, so motion carries over
     * between entries and queue changes.
     */
    private Vector3f speed = new Vector3f();
    private Vector3f deltaSpeed=new Vector3f();
    /**
     * Fraction of the current speed removed each frame.
     */
    private float damping = 0.08f;

    /**
     * The needed average speed is (target - position) * invTime, and the change is (2 * average -
     * speed) * tpf - speed * damping. The change is added to speed, and speed is added to
     * position. Example: position 0, target 10, invTime 0.5, speed 0 and tpf 0.04 give average 5
     * and change 0.4, so speed becomes 0.4 and position 0.4. Returns true when speed and change
     * each have length below 0.01.
     */
    private boolean doTranslation(com.jme.math.Vector3f targetPosition, float invTime, float tpf){
        recalcAverageSpeed( targetPosition, invTime );
        deltaSpeed.set(averageSpeedNeeded).multLocal( 2 ).subtractLocal( speed );
        deltaSpeed.multLocal( tpf );
        // Reuses averageSpeedNeeded as scratch space for speed * damping; it is recalculated on
        // the next call.
        averageSpeedNeeded.set( speed );
        deltaSpeed.subtractLocal( averageSpeedNeeded.multLocal( damping ) );
        speed.addLocal( deltaSpeed );
        position.addLocal( speed );
        return speed.lengthSquared()<0.0001f && deltaSpeed.lengthSquared()<0.0001f;
    }
    private void clamp( com.jme.math.Vector3f vector, float value ) {
        if(vector.x>value){
            vector.x=value;
        }else if(vector.x<-value){
            vector.x=-value;
        }
        if(vector.y>value){
            vector.y=value;
        }else if(vector.y<-value){
            vector.y=-value;
        }
        if(vector.z>value){
            vector.z=value;
        }else if(vector.z<-value){
            vector.z=-value;
        }
        
    }

    /**
     * Stores the velocity that would cover the remaining distance to targetPosition in 1/invTime
     * seconds.
     */
    private void recalcAverageSpeed(
        com.jme.math.Vector3f targetPosition, float invTime) {
        averageSpeedNeeded.set( targetPosition ).subtractLocal( position );
        averageSpeedNeeded.multLocal( invTime );
    }
    private Vector3f averageSpeedNeeded = new Vector3f();

    /**
     * Moves at once without easing; queued entries and speed are untouched.
     */
    public void setPosition( com.jme.math.Vector3f newPosition ){
    	position.set( newPosition );
    	applyPosition();
        snapToWholePixels();
    }

    public void setPosition( float x, float y, float z ){
    	position.set( x, y, z );
    	applyPosition();
        snapToWholePixels();
    }

    /**
     * Replaces the queue with one entry that starts from the current position.
     */
    public void translateTo(com.jme.math.Vector3f targetPosition, float totalTimeInSeconds, float minimumTimeBeforeNextTarget){
        translate( null, targetPosition, totalTimeInSeconds, minimumTimeBeforeNextTarget );
    }

    /**
     * Clears the queue and reverse state first, so a running sequence is dropped in favour of this
     * single entry.
     */
    public void translate(com.jme.math.Vector3f startPosition, com.jme.math.Vector3f targetPosition, float totalTimeInSeconds, float minimumTimeBeforeNextTarget){
    	clearTranslationQueue();
    	addTranslationToQueue( startPosition, targetPosition, totalTimeInSeconds, minimumTimeBeforeNextTarget );
    }

    public void addTranslationToQueue(com.jme.math.Vector3f targetPosition, float totalTimeInSeconds, float minimumTimeBeforeNextTarget){
        addTranslationToQueue( null, targetPosition, totalTimeInSeconds, minimumTimeBeforeNextTarget );
    }

    public void addTranslationToQueue(com.jme.math.Vector3f startPosition, com.jme.math.Vector3f targetPosition, float totalTimeInSeconds, float minimumTimeBeforeNextTarget){
        // Create the translation info
        TranslationInfo ti = new TranslationInfo();
        if(startPosition!=null){
            // Vectors are copied, so later changes to the caller's vectors do not affect the
            // entry.
            ti.beginPosition = new com.jme.math.Vector3f( startPosition );
        }
        if(targetPosition!=null){
            ti.finalPosition = new com.jme.math.Vector3f( targetPosition );
        }
        
        ti.time = totalTimeInSeconds;
        // Stored as a reciprocal because doTranslation multiplies by it each frame; 2 seconds
        // gives 0.5.
        ti.invTime = 1/totalTimeInSeconds;
        ti.minimumTimeBeforeNextTarget = minimumTimeBeforeNextTarget;
        
        if(ti.beginPosition==null){
            if(translationQueue.size()>0){
            	// Set start from the last translation added
                ti.beginPosition = new com.jme.math.Vector3f(translationQueue.get(translationQueue.size()-1).finalPosition);
            }else{
            	// Set start from the current position
                ti.beginPosition = new com.jme.math.Vector3f(position);
            }
        }
        
        // Add to queue
        translationQueue.add( ti );
    }

    /**
     * Resets sequencing state but leaves speed and curTime as they are; the next easing step
     * starts from the existing speed.
     */
    public void clearTranslationQueue(){
        translationQueue.clear();
		inReverse=false;
        currentTranslation = null;
        currentTranslationIndex=-1;
        remainingTranslation=null;
    }
    
    /**
     * False during the final settling phase, when only remainingTranslation is being eased toward.
     */
    public boolean isTranslating(){
    	return currentTranslation!=null;
    }

    @Override
    public void restart() {
    	// Rewinds to the first entry on the next update while keeping the queue; a settling
    	// remainingTranslation is not cleared.
    	currentTranslationIndex=-1;
    	curTime = 0;
    	currentTranslation = null;
		inReverse=false;
    }

    @Override
    public void setRepeatType(int repeatType){
    	super.setRepeatType( repeatType );
		// The next traversal step goes forward whatever the previous direction was.
		inReverse=false;
    }

    /**
     * Apply the position to the spatial
     */
    private void applyPosition(){
    	getSpatial().getLocalTranslation().set( position );
    }
    
    /**
     * Under RT_CLAMP returns null once the last entry is used. Under RT_CYCLE, stepping past
     * either end returns the end entry again with the direction flipped, so 3 entries give 0, 1,
     * 2, 2, 1, 0, 0, 1. Under RT_WRAP it returns to entry 0. curTime is reset only when an entry
     * is returned.
     */
    private TranslationInfo getNextTranslation(){
        if(translationQueue.size()<=0){
            return null; // Nothing to translate
        }
        if((getRepeatType() == Controller.RT_CLAMP) && ((currentTranslationIndex+1)>=translationQueue.size())){
            return null; // No more to animate
        }
        curTime = 0;
        if(currentTranslationIndex == -1){
        	currentTranslationIndex = 0;
        }else{
            if(!inReverse){
            	// Go forward
            	currentTranslationIndex++;
            }else{
            	// Go backward
            	currentTranslationIndex--;
            }
            
            if(currentTranslationIndex >= translationQueue.size()){
            	if(getRepeatType() == Controller.RT_CYCLE){
            		// Going forward and we've reached the end
                	currentTranslationIndex = translationQueue.size()-1;
            		inReverse=true;
            	}else if(getRepeatType() == Controller.RT_WRAP){
            		// Restart from the beginning
                	currentTranslationIndex = 0;
            		inReverse=false;
            	}
            }else if(currentTranslationIndex < 0){
            	// Going backwards and we've reached the start
            	currentTranslationIndex = 0;
        		inReverse=false;
            }
        }
        return translationQueue.get(currentTranslationIndex);
    }

    /**
     * One queued move; finalPosition is the target going forward and beginPosition going in
     * reverse.
     */
    private class TranslationInfo{
        com.jme.math.Vector3f beginPosition = null;
        com.jme.math.Vector3f finalPosition = null;
        float time;
        float invTime;
        float minimumTimeBeforeNextTarget;
        /**
         * Copies fields by reference, so the vectors are shared with info.
         */
        public TranslationInfo copy( TranslationInfo info ){
            beginPosition = info.beginPosition;
            finalPosition = info.finalPosition;
            time = info.time;
            invTime = info.invTime;
            minimumTimeBeforeNextTarget = info.minimumTimeBeforeNextTarget;
            return this;
        }
    }

    public float getDamping() {
        return damping;
    }

    /**
     * Damping factor
     * @param damping
     */
    public void setDamping( float damping ) {
        this.damping = damping;
    }

    public boolean isSnapToWholePixels() {
        return snapToWholePixels;
    }

    public void setSnapToWholePixels( boolean snapToWholePixels ) {
        this.snapToWholePixels=snapToWholePixels;
    }
}
