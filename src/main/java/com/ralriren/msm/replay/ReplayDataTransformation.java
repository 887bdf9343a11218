/*
 * Records and replays a flat transformation for each provider. getCurrentState packs each
 * provider's x, y and the z and w rotation parts as four floats into the shared tempBuffer.
 * setTransformationState reads those floats from two recorded states and blends each one linearly
 * by interpolationFactor, while z, rotation x and y and scale come from defaults. write and read
 * store defaultZ and the scale field through a versioned capsule.
 */
package com.ralriren.msm.replay;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.OutputCapsule;
import com.ralriren.TransformationProvider;
import com.ralriren.utils.math.Quaternion;
import com.ralriren.utils.math.Vector3d;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

public class ReplayDataTransformation extends com.ralriren.replay.nioreplay.ReplayDataTransformation
{
	private Vector3d defaultScale;
	private double defaultZ;
	private double defaultRotationX, defaultRotationY;

	
	/**
	 * Default constructor.
	 * 
	 * @param defaultZ The default z position.
	 * @param defaultScale The default scale.
	 */
	public ReplayDataTransformation(double defaultZ, Vector3d defaultScale)
	{
		super();
		// 4 + 12 = 16 bytes, which is four 4-byte floats per provider.
		elementSize = 4 + 12; // four floats: x, y, rotation z and rotation w.
		this.defaultScale = new Vector3d(defaultScale);
		this.defaultZ = defaultZ;
		defaultRotationX = 0.0;
		defaultRotationY = 0.0;
	}
	
	
	/**
	 * Default constructor.
	 */
	public ReplayDataTransformation()
	{
		super();
		elementSize = 4 + 12; // four floats: x, y, rotation z and rotation w.
		this.defaultScale = new Vector3d(1.0, 1.0, 1.0);
		this.defaultZ = 0.0;
		defaultRotationX = 0.0;
		defaultRotationY = 0.0;
	}
	
	/*
	 * Writes 4 floats per transformation.
	 * First and second floats are the xy position 
	 * the third and fourth is the z rotation.
	 * No other rotation or scale is used.
	 */
	@Override
	public ByteBuffer getCurrentState()
	{
		// Gives null unless the data is locked for recording, so callers must handle a null
		// buffer.
		if (!isLocked()) {
			Logger.getLogger(com.ralriren.msm.replay.ReplayDataTransformation.class.getName()).warning("Cannot get current state for replay when not locked for recording");
			return null;
		}

		tempBuffer.clear();
		
		// Each provider adds 16 bytes in list order, and setTransformationState reads them back as
		// x, y, z, w in that same order.
		for (int i=0; i<providers.size(); i++) {
			TransformationProvider provider = providers.get(i);
			
			// Get position and rotation from the provider.
			Vector3d translation = provider.getLocalTranslation();
			Quaternion rotation = provider.getLocalRotation();

			tempBuffer.putFloat((float)translation.x);
			tempBuffer.putFloat((float)translation.y);
			// Only z and w of the quaternion are kept, and replay sets x and y to zero, so only
			// rotation about the z axis survives.
			tempBuffer.putFloat((float)rotation.z);
			tempBuffer.putFloat((float)rotation.w);
		}
		
		// flip sets the limit to the bytes written and the position to zero, ready for the caller
		// to read.
		tempBuffer.flip();
		return tempBuffer;
	}

	@Override
	protected void setTransformationState(Vector3d translation, Quaternion rotation, Vector3d scale,
			ByteBuffer state1, ByteBuffer state2, double interpolationFactor)
	{
		// translation.x first holds state1's value, then moves toward state2's. For example, 2.0
		// and 4.0 with factor 0.25 give 2.5.
		translation.x = state1.getFloat();
		double posX2 = state2.getFloat();
		double toAddX = posX2 - translation.x;
		translation.x += toAddX * interpolationFactor;
		
		translation.y = state1.getFloat();
		double posY2 = state2.getFloat();
		double toAddY = posY2 - translation.y;
		translation.y += toAddY * interpolationFactor;
		
		translation.z = defaultZ;
		
		// Reset/set the rotation
		rotation.x = defaultRotationX;
		rotation.y = defaultRotationY;
		rotation.z = state1.getFloat();
		double value2 = state2.getFloat();
		double value1 = rotation.z;
		double sum = value1 + (value2 - value1) * interpolationFactor;
		rotation.z = sum;
		rotation.w = state1.getFloat();
		value2 = state2.getFloat();
		value1 = rotation.w;
		sum = value1 + (value2 - value1) * interpolationFactor;
		rotation.w = sum;

		scale.set(defaultScale);
	}

	
	@Override
	public void write(JMEExporter e) throws IOException
	{
		super.write(e);
		OutputCapsule capsule = e.getCapsule(this);
		capsule.write(defaultZ, "defaultZ", 0.0);
		capsule.write(scale, "scale", null);
	}


	@Override
	protected void read(int version, InputCapsule capsule) throws IOException
	{
		super.read(version, capsule);
		
		// Only version 1 is known, and any other version throws IOException.
		switch (version)
		{
			case 1:
				defaultZ = capsule.readDouble("defaultZ", 0.0);
				scale = (Vector3d)capsule.readSavable("scale", null);
				break;
			default:
				throw new IOException("Do not know how to load version " + version + " of " + getClassTag());
		}
	}
}
