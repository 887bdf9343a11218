/*
 * Drives a looping engine sound's pitch from the wheel's angular velocity. In live play, each
 * update maps the clamped angular velocity linearly onto the pitch range while the throttle is
 * held. Without throttle the target is the minimum pitch, and the current pitch eases toward the
 * target. In replay mode the pitch comes from setPitchFromReplay instead. startEngine, stopEngine,
 * init, onDetach and setPaused keep engineStarted matched to playback, and pitch easing runs only
 * while engineStarted is set.
 */
package com.ralriren.msm.components;

import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.msm.physics.objects.BikeWheel;
import com.ralriren.sound.SFX;

/**
 * 
 * Plays a looping engine sound whose pitch follows the wheel's
 * angular velocity while throttling.
 * 
 */
public class EngineSoundComponent extends AbstractComponent {

	private ThrottleComponent throttle;
	private SFX sound;
	private BikeWheel wheel;
	private boolean replaying = false;
	private boolean engineStarted = false;
	
	private double minPitch;
	private double maxPitch;
	private double minAngVel;
	private double maxAngVel;
	
	private double randomPitchThreshold = 0.06;
	private double randomPitchAmount = 0.25;
	private double pitchFadeDownRate = 2;
	private double pitchFadeUpRate = 8;
	
	public EngineSoundComponent(String name, BikeWheel wheel, ThrottleComponent throttle, SFX sound) {
		super(name);

		this.wheel = wheel;
		this.throttle = throttle;
		
		setMinPitch(0.2);
		setMaxPitch(2.0);
		setMinAngVel(0.0);
		setMaxAngVel(80.0);
		
		this.sound = sound;
		this.sound.setLooping(true);
		
		setSoundPitch((float) getMinPitch());
		pitchFromReplay = (float) getMinPitch();
	}
	
	@Override
	protected void componentUpdate(float tpf) {
		if (null == sound) {
			return;
		}
		
		if (!replaying) {
			double newPitch = 0;

			// Easing starts each frame from the sound's actual pitch.
			curPitch = sound.getPitch();

            if(throttle.isThrottling()) {
                if (!sound.isPlaying()){
                    startEngine();
                }
                
                double angVel = wheel.getAngularVelocity(tpf);

				if (angVel < minAngVel) {
					angVel = minAngVel;
				}

				if (angVel > maxAngVel) {
					angVel = maxAngVel;
				}
                // Linear map; with the defaults dPitch = (2.0 - 0.2) / (80 - 0) = 0.0225, so an
                // angular velocity of 40 gives 0.2 + 0.9 = 1.1.
                newPitch = minPitch + angVel * dPitch;
            
            } else {
                newPitch = minPitch;
            }
            
            if(engineStarted) {
                if (curPitch < newPitch) {
                    // The step is proportional to the current pitch; a pitch of 1.0 at tpf 0.016
                    // rises by 8 * 0.016 * 1.0 = 0.128. Falling uses rate 2, so the pitch rises
                    // faster than it falls.
                    curPitch += pitchFadeUpRate * tpf * curPitch;
                    
                    if (curPitch > maxPitch) {
                        curPitch = maxPitch;
                    }
                    
                } else {
                    curPitch -= pitchFadeDownRate * tpf * curPitch;

                    // Near idle, a random amount of up to 0.25 is added, which roughens the idle
                    // sound; the minimum pitch still bounds it.
                    if (curPitch < minPitch + randomPitchThreshold) {
                        curPitch += (float) (Math.random() * randomPitchAmount);
                        
                        if (curPitch < minPitch) {
                            curPitch = minPitch;
                        }
                    }
                }

                setSoundPitch((float) curPitch);
            }

		} else {
			if(!sound.isPlaying()) {
				// In replay, a stopped sound restarts after replayNoPlayTime seconds of
				// accumulated update time, and the countdown resets to one second.
				replayNoPlayTime -= tpf;
			
				if (replayNoPlayTime < 0) {
					replayNoPlayTime = 1;
					engineStarted = true;
					
					playSound();
				}
			}

			setSoundPitch(pitchFromReplay);
		}
	}
	
	float replayNoPlayTime = 1;
	
	protected void playSound() {
		sound.play();
	}
	
	protected void pauseSound() {
		sound.pause();
	}
	
	protected void stopSound() {
		sound.stop();
	}
	
	protected void setSoundPitch(float pitch) {
		sound.setPitch(pitch);
	}
	
	
	private float pitchFromReplay = 1;
	
	/**
	 * Set by updateRanges from the pitch and angular velocity limits; dPitch is the pitch gained
	 * per unit of angular velocity.
	 */
	private double pitchRange;
	private double angVelRange;
	private double dPitch;
	private double curPitch;

    @Override
    public void init() {
        super.init();
        stopEngine();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        stopEngine();
    }
    
    public void stopEngine() {
        engineStarted = false;
        stopSound();
    }
    
    public void startEngine() {
        engineStarted = true;
        playSound();
    }
    
    @Override
    public void setPaused(boolean paused) {
        super.setPaused(paused);
        
        // Pauses or resumes only when the engine was started, so a stopped engine stays silent
        // after unpausing.
        if(paused) {
            if(sound.isPlaying() && engineStarted) {
                pauseSound();
            }
        } else if(!sound.isPlaying() && engineStarted) {
            playSound();
        }
    }
    
	/**
	 * Runs after every limit setter and also resets the replay pitch to the minimum, overriding
	 * any earlier setPitchFromReplay value.
	 */
	private void updateRanges() {
		pitchRange = getMaxPitch() - getMinPitch();
		angVelRange = getMaxAngVel() - getMinAngVel();
		dPitch = pitchRange / angVelRange;
		pitchFromReplay = (float) getMinPitch();
	}
	

	public double getMaxAngVel() {
		return maxAngVel;
	}

	public void setMaxAngVel(double maxAngVel) {
		this.maxAngVel = maxAngVel;
		updateRanges();
	}

	public double getMaxPitch() {
		return maxPitch;
	}

	public void setMaxPitch(double maxPitch) {
		this.maxPitch = maxPitch;
		updateRanges();
	}

	public double getMinAngVel() {
		return minAngVel;
	}

	public void setMinAngVel(double minAngVel) {
		this.minAngVel = minAngVel;
		updateRanges();
	}

	public double getMinPitch() {
		return minPitch;
	}

	public void setMinPitch(double minPitch) {
		this.minPitch = minPitch;
		updateRanges();
	}
	
	public void setPitchFromReplay(double pitchFromReplay) {
		this.pitchFromReplay = (float) pitchFromReplay;
	}
	
	public boolean isReplaying() {
		return replaying;
	}

	public void setReplaying(boolean replaying) {
		this.replaying = replaying;
	}
	
	public double getCurrentPitch() {
		return curPitch;
	}

}
