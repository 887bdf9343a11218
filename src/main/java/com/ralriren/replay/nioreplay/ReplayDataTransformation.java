/*
 * Records each provider's local translation, rotation and scale as ten floats per frame, and plays
 * them back by linear interpolation between two frames. Each added provider grows the element's
 * size by 40 bytes, and getCurrentState writes the providers in list order, so slot i of a frame
 * belongs to provider i. Playback writes into the couplers when any exist, and otherwise back into
 * the providers' own vectors. Export keeps only the provider names, which import turns into
 * couplers.
 */
package com.ralriren.replay.nioreplay;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.ralriren.TransformationCoupler;
import com.ralriren.TransformationProvider;
import com.ralriren.utils.math.Quaternion;
import com.ralriren.utils.math.Vector3d;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * This class is for replaying transformation data only. It records the translation,
 * rotation and scale of its providers and plays them back onto couplers or providers.
 * 
 */
public class ReplayDataTransformation extends BaseReplayData
{
	private static final Logger logger = Logger.getLogger(ReplayDataTransformation.class.getName());
	protected ArrayList<TransformationProvider> providers;
	protected ArrayList<TransformationCoupler> couplers;
	/**
	 * Bytes per provider per frame: 3 translation, 4 rotation and 3 scale floats of 4 bytes each.
	 */
	protected int elementSize = 10 * 4;
		
	public ReplayDataTransformation()
	{
		super();
		providers = new ArrayList<TransformationProvider>();
		couplers = new ArrayList<TransformationCoupler>();
	}
	
	public ByteBuffer getCurrentState()
	{
		// tempBuffer exists only between lock and unlock, so outside recording or playback this
		// returns null.
		if(!isLocked())
		{
			logger.warning("Cannot get current state for replay when not locked for recording");
			return null;
		}
			
		tempBuffer.clear();
		// Floats are cast down from double, so recorded values lose precision.
		for(int i = 0; i < providers.size(); i++)
		{
			TransformationProvider p = providers.get(i);
			
			Vector3d translation = p.getLocalTranslation();
			Quaternion rotation = p.getLocalRotation();
			Vector3d scale = p.getLocalScale();
			
			//supply the standard 10 floats
			tempBuffer.putFloat((float) translation.x);
			tempBuffer.putFloat((float) translation.y);
			tempBuffer.putFloat((float) translation.z);
			tempBuffer.putFloat((float) rotation.x);
			tempBuffer.putFloat((float) rotation.y);
			tempBuffer.putFloat((float) rotation.z);
			tempBuffer.putFloat((float) rotation.w);
			tempBuffer.putFloat((float) scale.x);
			tempBuffer.putFloat((float) scale.y);
			tempBuffer.putFloat((float) scale.z);
		}
		// Flip sets the limit to the bytes written, so the store receives exactly providers.size()
		// * 40 bytes, e.g. 80 for two providers, which matches getSize.
		tempBuffer.flip();
		return tempBuffer;
	}
	
	/*
	 * Reused to hold the interpolated state passed to the couplers.
	 */
	protected Vector3d translation = new Vector3d();
	protected Quaternion rotation = new Quaternion();
	protected Vector3d scale = new Vector3d();
	
	public void setCurrentState(ByteBuffer current, ByteBuffer next, double progress)
	{
		boolean coupledMode = true; //play back onto couplers if any were added
		// With no couplers, playback falls back to the providers themselves.
		if(couplers.size() == 0)
			coupledMode = false;
		
		if(coupledMode)
		{
			for(int i = 0; i < couplers.size(); i++)
			{
				// Each call consumes the next 40 bytes of both buffers, so coupler i takes the
				// data of the i-th recorded slot. The same three field objects are refilled for
				// every coupler.
				setTransformationState(translation, rotation, scale, current, next, progress);
							
				TransformationCoupler receiver = couplers.get(i);
				//assign the state to the spatial
				receiver.setLocalTranslation(translation);
				receiver.setLocalRotation(rotation);
				receiver.setLocalScale(scale);
			}
		}
		else
		{
			for(int i = 0; i < providers.size(); i++)
			{
				TransformationProvider provider = providers.get(i);
				// Interpolated values are written straight into the objects the provider returns.
				setTransformationState(provider.getLocalTranslation(), provider.getLocalRotation(), provider.getLocalScale(), current, next, progress);
			}
		}
	}
	
	/**
	 * Relative gets advance both buffers by 40 bytes, in the order written by getCurrentState.
	 * Each float is blended as v1 + (v2 - v1) * progress, e.g. 2.0 to 6.0 at 0.25 gives 3.0.
	 * Quaternion components are blended one by one, like the rest.
	 */
	protected void setTransformationState(Vector3d tra, Quaternion rot, Vector3d sca, ByteBuffer current, ByteBuffer next, double progress)
	{
		//progress = 0 means use current buffer, 1 means use next buffer
		double v1 = current.getFloat();
		double v2 = next.getFloat();
		tra.x = v1 + ( (v2-v1) * progress );
		
		double v3 = current.getFloat();
		double v4 = next.getFloat();
		tra.y = v3 + ( (v4-v3) * progress );
		
		double v5 = current.getFloat();
		double v6 = next.getFloat();
		tra.z = v5 + ( (v6-v5) * progress );
		
		double q1 = current.getFloat();
		double q2 = next.getFloat();
		rot.x = q1 + ( (q2-q1) * progress );
		
		double q3 = current.getFloat();
		double q4 = next.getFloat();
		rot.y = q3 + ( (q4-q3) * progress );
		
		double q5 = current.getFloat();
		double q6 = next.getFloat();
		rot.z = q5 + ( (q6-q5) * progress );

		double q7 = current.getFloat();
		double q8 = next.getFloat();
		rot.w = q7 + ( (q8-q7) * progress );
		
		double s1 = current.getFloat();
		double s2 = next.getFloat();
		sca.x = s1 + ( (s2-s1) * progress );
		
		double s3 = current.getFloat();
		double s4 = next.getFloat();
		sca.y = s3 + ( (s4-s3) * progress );
		
		double s5 = current.getFloat();
		double s6 = next.getFloat();
		sca.z = s5 + ( (s6-s5) * progress );
	}
	
	/**
	 * Adds a TransformationProvider to record and replay
	 * 
	 * @param provider
	 */
	public void addTransformationProvider(TransformationProvider provider)
	{
		// Providers are fixed while locked because each one changes getSize, which NioReplay sums
		// into its frame size at lock time; three providers give 120 bytes.
		if(isLocked())
		{
			logger.warning("Cannot add a TransformationProvider while ReplayData is locked");
			return;
		}
		providers.add(provider);
		setSize( super.getSize() + elementSize);
	}

	/**
	 * Adds a Transformation coupler to playback onto. 
	 * 
	 * @param coupler
	 */
	public void addTransformationCoupler(TransformationCoupler coupler)
	{
		if(isLocked())
		{
			logger.warning("Cannot add a TransformationCoupler while ReplayData is locked");
			return;
		}		
		couplers.add(coupler);
	}
	
	public TransformationCoupler getTransformationCoupler(String name)
	{
		// Linear search that returns the first coupler whose name matches; name must not be null.
		for(int i = 0; i < couplers.size(); i++)
			if(name.equals(couplers.get(i).getName()))
				return couplers.get(i);
		return null;
	}
	
	public Class getClassTag()
	{
		return this.getClass();
	}

	private int version = 1;
	public void read(JMEImporter im) throws IOException
	{
		InputCapsule ic = im.getCapsule(this);
		int readVersion = ic.readInt("version", 0);
		if (readVersion != version)
			Logger.getLogger(getClassTag().getName()).warning("Loading a different version of "+getClassTag()+". Version on file: "+readVersion+" current version: "+version);
		
		read(readVersion,ic);
	}
	
	protected void read(int version, InputCapsule ic) throws IOException
	{
		switch(version)
		{
		case 1:
			// Stored provider names come back as new couplers that replace the list; when none
			// were stored, the existing couplers stay.
			String[] array = ic.readStringArray("providers", null);
			if(array != null)
			{
				couplers = new ArrayList<TransformationCoupler>();
				for(String name : array)
					couplers.add(new TransformationCoupler(name));
			}
			break;
		default:
			throw new IOException("Do not know how to load version "+version+" of "+getClassTag());
		}
	}
	
	public void write(JMEExporter ex) throws IOException
	{
		OutputCapsule oc = ex.getCapsule(this);
		oc.write(version,"version",0);
		// Only the version and the providers' names, in list order, are written; the base size and
		// the coupler list are not.
		String[] array = new String[providers.size()];
		
		int i = 0;
		Iterator iterator = providers.iterator();
		while(iterator.hasNext())
			array[i++] = ((TransformationProvider) iterator.next()).getName();
		oc.write(array,"providers", null);
	}
}
