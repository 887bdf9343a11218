/*
 * Records and restores particle positions for a set of particle objects, building on BaseReplay
 * for timing and stored frames. Particles from each added object are appended to one array, and
 * that order fixes each particle's slot in every ReplayFrame. Frames are captured from this array,
 * interpolated between two stored frames, or applied directly.
 */
package com.ralriren.physics.particle;

import com.ralriren.replay.BaseReplay;
import com.ralriren.replay.IReplayFrame;
import com.ralriren.utils.math.Vector3d;

import java.util.List;
import java.util.logging.Logger;

public class Replay extends BaseReplay
{
    private static final Logger logger = Logger.getLogger(Replay.class.getName());
    /**
     * Particles of every added object in the order added; particle i's coordinates sit at
     * positions[i*3] to positions[i*3+2] in each frame.
     */
    private Particle[] particles;
    
    public Replay()
    {
        super();
    }
    
    public void addParticleObject(ParticleObject particleObject)
    {
        // The array is fixed once recording or replay has started, because stored frames depend on
        // its slot layout.
        if (isStarted()) {
            logger.warning("Cannot add ParticleObject while saving or replaying, create a new Replay");
            return;
        }

        if (particles == null) {
            particles = new Particle[particleObject.getParticles().size()];
            particleObject.getParticles().toArray(particles);
        } else {
            Particle[] particles2 = new Particle[particleObject.getParticles().size()];
            particleObject.getParticles().toArray(particles2);
            // Appends the new object's particles after the existing ones: 4 existing and 3 new
            // give an array of 7, with the new ones at indices 4 to 6.
            Particle[] tempParticles = new Particle[this.particles.length + particles2.length];
            
            for (int i = 0; i < this.particles.length; i++) {
                tempParticles[i] = this.particles[i];
            }
            for (int i = 0; i < particles2.length; i++) {
                tempParticles[i + this.particles.length] = particles2[i];
            }
            particles = tempParticles;
        }
    }

    public void addParticleSystem(ParticleSystem particleSystem) {
        List<ParticleObject> particleObjects = particleSystem.getParticleObjects();
        for (ParticleObject particleObject : particleObjects) {
            addParticleObject(particleObject);
        }
    }
    
    @Override
    public IReplayFrame getSnapshot() {
        return new ReplayFrame(getCurrentTime(), particles).save(particles);
    }
    
    @Override
    public void applyFrames(double inter, IReplayFrame fromFrame,
            IReplayFrame toFrame)
    {
        ReplayFrame newFrame = (ReplayFrame) toFrame;
        ReplayFrame prevFrame = (ReplayFrame) fromFrame;
        // Linear interpolation per coordinate: x=2 in fromFrame, x=6 in toFrame and inter 0.25
        // give 3. Only position is written here, not oldPosition.
        for (int i = 0; i < particles.length; i++)
        {
            Vector3d position = particles[i].position;
            position.x = prevFrame.positions[i * 3 + 0] + (newFrame.positions[i * 3 + 0] - prevFrame.positions[i * 3 + 0]) * inter;
            position.y = prevFrame.positions[i * 3 + 1] + (newFrame.positions[i * 3 + 1] - prevFrame.positions[i * 3 + 1]) * inter;
            position.z = prevFrame.positions[i * 3 + 2] + (newFrame.positions[i * 3 + 2] - prevFrame.positions[i * 3 + 2]) * inter;
        }
    }
    
    public void applyFrame(double time, Vector3d positionOffset)
    {
        ReplayFrame newFrame = null;
        // Picks the first frame later than time, or the last frame when none is later; nothing is
        // applied when there are no frames.
        for (IReplayFrame frame : frames)
        {
            newFrame = (ReplayFrame) frame;
            if (frame.getTime() > time)
            {
                break;
            }
        }
        if (newFrame != null)
        {
            applyFrame(newFrame, positionOffset);
        }
    }

    public void applyFrame(ReplayFrame newFrame, Vector3d positionOffset)
    {
        newFrame.applyFrame(particles, positionOffset);
    }
}
