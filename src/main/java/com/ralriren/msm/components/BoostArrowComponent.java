/*
 * Turns boost-arrow pads on the track into boosts. While either wheel touches one of the track's
 * boost-arrow collision grids, it requests a boost with duration seconds left on every update. It
 * also raises a simulated rpm that sets the pitch of a looping sound. Away from the arrows the rpm
 * decays and the sound fades out. The boost itself is applied by the parent's componentUpdate,
 * which is called last.
 */
package com.ralriren.msm.components;

import com.jme.system.GameSettings;
import com.ralriren.msm.physics.collision.CollisionGrid;
import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.msm.physics.objects.BikeWheel;
import com.ralriren.msm.track.Track1D;
import com.ralriren.physics.collision.IntersectionResult;
import com.ralriren.physics.particle.Particle;
import com.ralriren.sound.SFX;
import com.ralriren.utils.math.Vector3d;

import java.util.ArrayList;

public class BoostArrowComponent extends BoostComponent {
	protected float duration = 0; 
	protected Track1D track;
	protected final float minRpm = 0.5f;
	protected float rpm = minRpm;
	protected final float maxRpm = 5;
	/**
	 * 1 / (5 - 0.5) = 1 / 4.5, about 0.222, which maps the rpm range onto 0..1.
	 */
	private final float invRpmRange = 1f/(maxRpm - minRpm);
	
	public BoostArrowComponent(float duration, float strength, Bike bike, Track1D track, GameSettings settings) {
		super("BoostArrowComponent", duration, strength, bike);
		this.track = track;
		this.duration = duration;
		this.settings = settings;
		setEnabled(true);
	}
	
	private GameSettings settings; 
	
	@Override
	public void setSfx(SFX sfx) {
		super.setSfx(sfx);
		sfx.setLooping(true);
		sfx.setPitch(0.5f);
	}
	
	@Override
	protected void componentUpdate(float deltaTime) {
		if(anyWheelTouching(bike)) {
			boostAll(duration);
			
			// Grows in proportion to itself: rpm 0.5 with deltaTime 0.1 becomes 0.55, capped at 5.
			rpm = rpm + rpm * deltaTime;
			if(rpm > maxRpm) {
				rpm = maxRpm;
			}
			// Maps rpm 0.5..5 onto pitch 0.5..2.0. For example, rpm 5 gives 0.5 + 1.5 * 1 = 2.0.
			float pitch = 0.5f + 1.5f * ((rpm - 0.5f) * invRpmRange);
			// The playing flag limits the fade-in to once per spell of contact.
			if(sfx != null && playing == false) {
				playing = true;
				sfx.fadeIn(0.1f);
			}
			if(sfx != null) {
				sfx.setPitch(pitch);
			}
		} else {
			// Decays at a fifth of the rise rate: rpm 5 with deltaTime 0.1 drops to 4.9, floored
			// at 0.5.
			rpm = rpm - rpm * deltaTime * 0.2f;
			if(rpm < minRpm) {
				rpm = minRpm;
			}
			if(sfx != null && playing == true) {
				playing = false;
				sfx.fadeOut(0.75f);
			}
		}
		super.componentUpdate(deltaTime);
	}

	@Override
	public void reset() {
		super.reset();
		if(sfx != null) {
			sfx.stop();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if(sfx != null) {
			sfx.stop();
		}
	}

	@Override
	public void setPaused(boolean paused) {
		super.setPaused(paused);
		// Pausing stops the sound; unpausing restarts it only while the wheels were still on an
		// arrow.
		if(sfx != null && sfx.isPlaying() == true && paused) {
			sfx.pause();
		} else if(sfx != null && paused == false && playing) {
			sfx.play();
		}
	}

	private boolean playing = false;
	
	private IntersectionResult result = new IntersectionResult();
	private float volume;
	
	private boolean anyWheelTouching(Bike bike) {
		return wheelTouching(bike.getFrontWheel()) || wheelTouching(bike.getRearWheel());
	}
	
	private Vector3d tempVec = new Vector3d();
	private boolean wheelTouching(BikeWheel wheel) {
		boolean touching = false;
		Particle wheelCenter = wheel.getWheelCenter();
		CollisionGrid[] boostArrowCollisionGrids = track.getBoostArrowCollisionGrids();
		if(wheel != null) {
			ArrayList<Particle> particles = wheel.getParticles();
			for (int i = 0; i < boostArrowCollisionGrids.length; i++) {
				for(int j = 0; j < particles.size() ; j++) {
					Particle particle = particles.get(j);
					// Tests only rim particles below the wheel center, so only the lower half of
					// the wheel can hit an arrow.
					if(particle != wheelCenter && particle.position.y < wheelCenter.position.y) {
						// Segment from the wheel center slightly past the rim particle
						tempVec.set(particle.position).subtractLocal(wheelCenter.position);
						// With the center at (0,0) and the particle at (0,-1), the segment end is
						// (0,-1.2).
						tempVec.multLocal(0.2f);
						tempVec.addLocal(particle.position);
						// Only the boolean result is used; the shared result object is overwritten
						// by each test.
						if(boostArrowCollisionGrids[i].intersectSegment(wheelCenter.position, tempVec, result)) {
							touching = true;
							break;
						}
					}
				}
				if(touching) {
					break;
				}
			}
		}
		return touching;
	}
}
