/*
 * Turns the lengths of physics sticks into sound effects on each update. It keeps two separate
 * stick lists, one watched for bottoming out and one watched for fast compression, each with
 * per-index state arrays that newArrays rebuilds whenever either list changes. componentUpdate
 * compares each stick's current length with its rest length or its previous length, then plays the
 * matching SFX and sets its volume and pitch. The update loops index those arrays by list
 * position, so sticks must be added through the add methods, which resize the arrays.
 */
package com.ralriren.msm.components;

import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.physics.particle.ConstraintStick;
import com.ralriren.sound.SFX;

import java.util.ArrayList;
import java.util.Collection;

/*
 * Play a sound when a particular damper bottoms out.
 * 
 * Only play again once the damper has left the bottomed out range.
 * 
 * Also plays a compress sound when a damper compresses quickly.
 */
public class DamperSoundComponent extends AbstractComponent {

    // Damper bottom out stuff
    private SFX bottomOutSound;
    private ArrayList<ConstraintStick> bottomOutDampers;

    /**
     * Per bottom-out damper: whether its hit has already sounded during the current bottoming, and
     * the deepest penetration seen so far.
     */
    private boolean[] playedBottomedOut;
    private double bottomOutThreshold = 0.03;
    private double bottomOutMinVolume = 0.02;
    private double bottomOutMaxVolume = 0.1;
    private double bottomOutDeltaVolume = 10;
    private double[] maxBottomedOut;
    private double pitchRandomizer = 0.5;

    // Actual suspension.
    private SFX damperSoundCompress;
    private SFX damperSoundDeflate;
    private ArrayList<ConstraintStick> dampers;

    private double[] damperPreviousLength;
    private int[] damperPlaying;

    private double damperSpeedThreshold = 0.01;
    private double damperMinVolume = 0.0001;
    private double damperMaxVolume = 0.0001;
    private double damperDeltaVolume = 0.01;
    private double damperMinPitch = 0.5;
    private double damperMaxPitch = 2.0;
    private double damperDeltaPitch = 10;

    /*
     * Any of the sounds can be null.
     */
    public DamperSoundComponent(String name, SFX bottomOutSound, SFX damperSoundCompress, SFX damperSoundDeflate) {
        super(name);

        this.damperSoundCompress = damperSoundCompress;
        this.damperSoundDeflate = damperSoundDeflate;
        this.bottomOutSound = bottomOutSound;

        bottomOutDampers = new ArrayList<ConstraintStick>();
        dampers = new ArrayList<ConstraintStick>();

    }

    @Override
    protected void componentUpdate(float tpf) {
        if (null != bottomOutSound) {
            // update fork / rear bottom out sound

            for (int i = 0; i < bottomOutDampers.size(); i++) {
                ConstraintStick damper = bottomOutDampers.get(i);
                // Positive once the stick is shorter than rest length by more than the threshold;
                // for example, rest 0.5 and current 0.45 give 0.5 - 0.48 = 0.02.
                double deltaBottomedOut = damper.getRestLength() - (damper.getCurrentLength() + bottomOutThreshold);

                if (deltaBottomedOut > 0) {
                    if (!playedBottomedOut[i]) {
                        // Waits for the peak: while penetration keeps growing it is only recorded,
                        // and the sound fires on the first update where it stops growing, once per
                        // bottoming.
                        if (deltaBottomedOut > maxBottomedOut[i]) {
                            maxBottomedOut[i] = deltaBottomedOut;
                        } else {
                            playedBottomedOut[i] = true;
                            // Volume grows with depth up to a cap; a depth of 0.005 gives 0.02 +
                            // 0.05 = 0.07, and any depth of 0.008 or more reaches the 0.1 cap.
                            double volIncrease = bottomOutMinVolume + bottomOutDeltaVolume * deltaBottomedOut;
                            double gain = Math.min(bottomOutMaxVolume, volIncrease);

                            bottomOutSound.play();
                            bottomOutSound.setVolume((float)gain);
                            bottomOutSound.setTargetPitch(1f + (float)(Math.random() * pitchRandomizer));
                        }
                    }

                } else {
                    // Leaving the range rearms the sound and clears the peak for the next
                    // bottoming.
                    playedBottomedOut[i] = false;
                    maxBottomedOut[i] = 0;

                }
            }
        }

        if (damperSoundCompress != null && damperSoundDeflate != null) {
            for (int i = 0; i < dampers.size(); i++) {
                ConstraintStick damper = dampers.get(i);

                double currentLength = damper.getCurrentLength();
                // Change per update, not divided by tpf.
                double deltaLength = currentLength - damperPreviousLength[i];

                // damperPlaying holds the last direction (1 extending, -1 compressing, 0 still),
                // so the compress sound starts only on a change into compression, not on every
                // frame of it.
                if (deltaLength > damperSpeedThreshold && damperPlaying[i] != 1) {
                    // Extending.
                    damperPlaying[i] = 1;

                } else if (deltaLength < -damperSpeedThreshold && damperPlaying[i] != -1) {

                    // Compressing. plays compress sound
                    damperPlaying[i] = -1;
                    // Only speed beyond the threshold raises volume; with the default minimum and
                    // maximum both 0.0001, the gain always ends at 0.0001.
                    double speed = -deltaLength - damperSpeedThreshold;
                    double volIncrease = damperMinVolume + damperDeltaVolume * speed;
                    double gain = Math.min(damperMaxVolume, volIncrease);

                    damperSoundCompress.play();
                    damperSoundCompress.setVolume((float)gain);
                    damperSoundCompress.setPitch(1f + (float)(Math.random() * pitchRandomizer));

                } else if (Math.abs(deltaLength) <= damperSpeedThreshold) {
                    damperPlaying[i] = 0;
                }

                damperPreviousLength[i] = currentLength;
            }
        }

    }

    /**
     * Rebuilds both lists' state arrays from scratch, which drops any bottoming or direction state
     * in progress. Previous lengths start at the current lengths, so the next update sees no
     * movement.
     */
    private void newArrays() {
        if (bottomOutDampers.size() > 0) {
            playedBottomedOut = new boolean[bottomOutDampers.size()];
            maxBottomedOut = new double[bottomOutDampers.size()];

            for (int i = 0; i < bottomOutDampers.size(); i++) {
                playedBottomedOut[i] = false;
                maxBottomedOut[i] = 0;
            }
        }

        if (dampers.size() > 0) {
            damperPlaying = new int[dampers.size()];
            damperPreviousLength = new double[dampers.size()];

            for (int i = 0; i < dampers.size(); i++) {
                damperPreviousLength[i] = dampers.get(i).getCurrentLength();
                damperPlaying[i] = 0;
            }
        }

    }

    public void addBottomOutConstraints(ConstraintStick constraints) {
        bottomOutDampers.add(constraints);
        newArrays();
    }

    public void addAllBottomOutConstraints(Collection<? extends ConstraintStick> constraints) {
        bottomOutDampers.addAll(constraints);
        newArrays();
    }

    public void removeAllBottomOutConstraints() {
        bottomOutDampers.clear();
        newArrays();
    }

    public void addDamperConstraints(ConstraintStick constraints) {
        dampers.add(constraints);
        newArrays();
    }

    public void addAllDamperConstraints(Collection<? extends ConstraintStick> constraints) {
        dampers.addAll(constraints);
        newArrays();
    }

    public void removeAllDamperConstraints() {
        dampers.clear();
        newArrays();
    }

}
