/*
 * Plays a composite bone-break sound while the rider is crashing, using registered wrong-bend
 * constraints as triggers. On each update, once the crash has lasted longer than
 * leastTimeSinceCrash and the sound is not already playing, each trigger whose violation exceeds
 * threshold plays the sound and is deactivated.
 */
package com.ralriren.msm.components;

import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.msm.physics.ConstraintDetectWrongBend;
import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.sound.CompositeSFX;

import java.util.ArrayList;

public class BoneBreakSoundComponent extends AbstractComponent {

	private CompositeSFX sfx;
	private Bike bike;
	private ArrayList<ConstraintDetectWrongBend> triggers;
	private double threshold;
	private float leastTimeSinceCrash;
	
	public BoneBreakSoundComponent(String name, CompositeSFX sfx, Bike bike, double threshold, float leastTimeSinceCrash) {
		super(name);
		this.sfx = sfx;
		this.bike = bike;
		this.triggers = new ArrayList<ConstraintDetectWrongBend>();
		this.threshold = threshold;
		this.leastTimeSinceCrash = leastTimeSinceCrash;
	}

	public void addTrigger(ConstraintDetectWrongBend bend) {
		triggers.add(bend);
	}
	
	public void clearTriggers() {
		triggers.clear();
	}
	
	@Override
	protected void componentUpdate(float deltaTime) {
		// The time test is strict, so a crash time exactly equal to leastTimeSinceCrash still
		// skips.
		if (!bike.isCrashing() || sfx.isPlaying() || !(bike.getRiderBeenCrashingForTime() > leastTimeSinceCrash)) {
			return;
		}
		
		for (int i = 0; i < triggers.size(); i++) {
			ConstraintDetectWrongBend bend = triggers.get(i);
			if (bend.getViolationAmount() > threshold) {
				sfx.play();
				// The constraint is switched off once it fires, but it stays in the list until
				// clearTriggers.
				bend.setActive(false);
			}
		}
	}
}
