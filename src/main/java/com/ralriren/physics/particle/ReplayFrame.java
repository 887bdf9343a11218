/*
 * Holds one time-stamped snapshot of particle positions as a flat x, y, z array. It can write that
 * snapshot back onto particles, optionally shifted by an offset.
 */
package com.ralriren.physics.particle;

import com.ralriren.replay.IReplayFrame;
import com.ralriren.utils.math.Vector3d;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class ReplayFrame implements IReplayFrame {
    double time;
    /**
     * Three entries per particle in particle order; sized by the constructor but left at zero
     * until save fills it.
     */
    double[] positions;
    
    public ReplayFrame(double time, Particle[] particles) {
        super();
        this.time = time;
        this.positions = new double[particles.length * 3];
    }
    
    /**
     * Copies each particle's position into its three slots and returns this frame, so construction
     * and saving chain in one expression.
     */
    public IReplayFrame save(Particle[] particles) {
        for (int i = 0; i < particles.length; i++) {
            Vector3d position = particles[i].position;
            positions[i * 3 + 0] = position.x;
            positions[i * 3 + 1] = position.y;
            positions[i * 3 + 2] = position.z;
        }
        return this;
    }

    public ByteBuffer toByteBuffer()
    {
        return null;
    }

    /**
     * Converts the list to an array and applies the frame with no offset.
     */
    public void applyFrame(ArrayList<Particle> particles) {
        applyFrame(particles.toArray(new Particle[0]), null);
    }
    public void applyFrame(ArrayList<Particle> particles, Vector3d positionOffset) {
        applyFrame(particles.toArray(new Particle[0]), positionOffset);
    }
    public void applyFrame(Particle[] particles, Vector3d positionOffset)
    {
        assert particles.length <= positions.length * 3;
        double positionX;
        double positionY;
        double positionZ;
        // A null offset means no shift.
        if (positionOffset == null) {
            positionX = 0;
            positionY = 0;
            positionZ = 0;
        } else {
            positionX = positionOffset.x;
            positionY = positionOffset.y;
            positionZ = positionOffset.z;
        }

        for (int i = 0; i < particles.length; i++) {
            // Position and oldPosition both get the stored value plus the offset, so they match:
            // stored (1,2,3) with offset (10,0,0) gives (11,2,3) for both.
            particles[i].position.x = positions[i * 3 + 0] + positionX;
            particles[i].oldPosition.x = particles[i].position.x;
            particles[i].position.y = positions[i * 3 + 1] + positionY;
            particles[i].oldPosition.y = particles[i].position.y;
            particles[i].position.z = positions[i * 3 + 2] + positionZ;
            particles[i].oldPosition.z = particles[i].position.z;

        }
    }
    public double getTime()
    {
        return time;
    }

    public void setTime(double time)
    {
        this.time = time;
    }

    public boolean fromFileChannel(FileChannel fileChannel) throws IOException {
        return false;
    }
}
