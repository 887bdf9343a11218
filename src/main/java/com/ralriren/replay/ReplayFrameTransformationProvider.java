package com.ralriren.replay;

import com.jme.util.geom.BufferUtils;
import com.ralriren.TransformationProvider;
import com.ralriren.utils.math.Quaternion;
import com.ralriren.utils.math.Vector3d;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * This replay frame will hold one or more transformations and provide them
 * with the ability to be saved to file.
 * 
 * @see BaseReplayToFile
 */
public class ReplayFrameTransformationProvider implements IReplayFrame
{
	/**
	 * The time at which this frame is.
	 */
	protected double time = 0.0;
	
	/**
	 * The data store. org, rot, scale.
	 */
	protected double[] values;
	
	/**
	 * Because the constructors require the array to be filled at construction,
	 * we need to make it easy to know what the array size is.
	 */
	public static final int providerSize = 10; // (3 + 4 + 3)
	
	/**
	 * One buffer is shared by every frame of this class. Each toByteBuffer or fromFileChannel call
	 * overwrites it, so its contents must be used before another frame touches it.
	 */
	private static ByteBuffer buffer;
	
	/**
	 * Creates a transformation replay frame to hold the values specified in ts.
	 * This should have a time and allows that to be set.
	 *  
	 * @param time The time at which this frame was generated.
	 * @param ts The array of TransformationProvider's to save to this frame.
	 */
	public ReplayFrameTransformationProvider(double time, ArrayList<TransformationProvider> ts){
		this.time = time;
		// This only sizes the array; save fills in the values.
		values = new double[ts.size() * providerSize];
	}
	
	/**
	 * Same as calling ReplayFrameTransformationProvider(0.0, ts);
	 * 
	 * @param ts The TransformationProviders to extract from
	 * @see ReplayFrameTransformationProvider(double time, ArrayList ts)
	 */
	public ReplayFrameTransformationProvider(ArrayList<TransformationProvider> ts){
		this(0, ts);
	}
	
	/**
	 * Saves the given transformations to the array
	 * @param ts
	 * @return this object
	 */
	protected IReplayFrame save(ArrayList<TransformationProvider> ts){
		int i = 0;
		for(TransformationProvider t : ts){
			Vector3d pos = t.getLocalTranslation();
			Quaternion quat = t.getLocalRotation();
			Vector3d scale = t.getLocalScale();
			
			// Write in the form [org, rotation, scale]
			values[i * providerSize + 0] = pos.x;
			values[i * providerSize + 1] = pos.y;
			values[i * providerSize + 2] = pos.z;
			values[i * providerSize + 3] = quat.x;
			values[i * providerSize + 4] = quat.y;
			values[i * providerSize + 5] = quat.z;
			values[i * providerSize + 6] = quat.w;
			values[i * providerSize + 7] = scale.x;
			values[i * providerSize + 8] = scale.y;
			values[i * providerSize + 9] = scale.z;
			
			i++;
		}
		return this;
	}
	
	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}
	
	public ByteBuffer toByteBuffer(){
		// The layout is the time followed by ten doubles per provider, 8 bytes each. Example: two
		// providers give 20 values, so 20 * 8 + 8 = 168 bytes.
		if(buffer == null || buffer.capacity() != values.length * 8 + 1 * 8){
			buffer = BufferUtils.createByteBuffer(values.length * 8 + 1 * 8);
		}
		buffer.clear();
		buffer.putDouble(time);
		for(int i = 0; i < values.length; i++){
			buffer.putDouble(values[i]);
		}
		buffer.flip();
		return buffer;
	}
	
	public boolean fromFileChannel(FileChannel file) throws IOException{
		if(buffer == null || buffer.capacity() != values.length * 8 + 1 * 8){
			buffer = BufferUtils.createByteBuffer(values.length * 8 + 1 * 8);
		}
		buffer.clear();
		// A short read, whether at end of file or on a partial trailing frame, returns false and
		// leaves time and values unchanged.
		if(file.read(buffer) < buffer.capacity()){ // filled the whole buffer?
			return false;
		}
		buffer.flip();
		
		// Begin reading back in the various data
		time = buffer.getDouble();
		for(int i = 0; buffer.hasRemaining() && i < values.length; i++){
			values[i] = buffer.getDouble();
		}
		return true;
	}
}
