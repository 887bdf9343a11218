package com.ralriren.replay;

import com.ralriren.TransformationCoupler;
import com.ralriren.TransformationProvider;
import com.ralriren.utils.math.Quaternion;
import com.ralriren.utils.math.Vector3d;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * A discrete replay of the Transformation of objects that
 * will write each frame to disk (please specify file path/filename)
 */
public class ReplayToFileTransformationProvider extends BaseReplayToFile
{
	private static final Logger logger = Logger.getLogger(ReplayToFileTransformationProvider.class.getName());
	/**
	 * The collection of objects to observe.
	 * 
	 * These are just references held from the outside to the
	 * observers. Only the TransformationCompound's should be added here,
	 * but not actually out of necessity, there will just be some invalid
	 * or duplicate data in there.
	 */
	protected ArrayList<TransformationProvider> providers;
	
	/**
	 * The collection of TransformationProviders to apply to.
	 * 
	 * Only the transformation coupler's should be here since this
	 * BaseReplay is designed to be attached to a TransformationCompound.
	 * Failure to do this will result in double-moving or something unintended.
	 */
	protected ArrayList<TransformationCoupler> couplers;

	protected int numberOfProviders = 0;

	/**
	 * Will create the replay system to load/record/etc to specified file location.
	 * Note that this constructor will not start recording until you use startRecording().
	 * @param path
	 * @param filename
	 */
	public ReplayToFileTransformationProvider(String path, String filename){
		super(path, filename);
		providers = new ArrayList<TransformationProvider>();
		couplers = new ArrayList<TransformationCoupler>();
	}

	/**
	 * @see com.ralriren.replay.BaseReplayToFile#loadFrameFromFileChannel(java.nio.channels.FileChannel)
	 */
	public IReplayFrame loadFrameFromFileChannel(FileChannel file) throws IOException {
		ReplayFrameTransformationProvider f = new ReplayFrameTransformationProvider(providers);
		f.values = new double[numberOfProviders * ReplayFrameTransformationProvider.providerSize];
		if(! f.fromFileChannel(file))
			return null; // end of file
		return f;
	}
	
	public void addTransformationProvider(TransformationProvider t){
		if(isRecording()){
			logger.warning("Cannot add a TransformationProvider while recording replay");
			return;
		}
		providers.add(t);
	}
	
	public void addTransformationCoupler(TransformationCoupler c){
		if(isReplaying()){
			logger.warning("Cannot add a TransformationCoupler while replaying");
			return;
		}
		couplers.add(c);
	}
	
	/**
	 * Takes two frames and applies them in a linear fashion,
	 * by adjusting any variable by 
	 * (1 - alpha) * frame1 + alpha * frame2
	 * @param alpha Same as alpha from a linear slerp
	 * @param frame1
	 * @param frame2
	 */
	public void applyFrames(double alpha, IReplayFrame frame1, IReplayFrame frame2){
		ReplayFrameTransformationProvider f1 = (ReplayFrameTransformationProvider)frame1;
		ReplayFrameTransformationProvider f2 = (ReplayFrameTransformationProvider)frame2;
		int i = 0;
		// Iterate through the couplers(since providers hold external references we don't have
		// much choice here) and apply the correct transformation to each coupler.
		for(TransformationCoupler coupler : couplers){
			int p = i * ReplayFrameTransformationProvider.providerSize;
			tempTranslation.x = f1.values[p + 0] + (f2.values[p + 0] - f1.values[p + 0]) * alpha;
			tempTranslation.y = f1.values[p + 1] + (f2.values[p + 1] - f1.values[p + 1]) * alpha;
			tempTranslation.z = f1.values[p + 2] + (f2.values[p + 2] - f1.values[p + 2]) * alpha;
			tempRotation.x = f1.values[p + 3] + (f2.values[p + 3] - f1.values[p + 3]) * alpha;
			tempRotation.y = f1.values[p + 4] + (f2.values[p + 4] - f1.values[p + 4]) * alpha;
			tempRotation.z = f1.values[p + 5] + (f2.values[p + 5] - f1.values[p + 5]) * alpha;
			tempRotation.w = f1.values[p + 6] + (f2.values[p + 6] - f1.values[p + 6]) * alpha;
			tempScale.x = f1.values[p + 7] + (f2.values[p + 7] - f1.values[p + 7]) * alpha;
			tempScale.y = f1.values[p + 8] + (f2.values[p + 8] - f1.values[p + 8]) * alpha;
			tempScale.z = f1.values[p + 9] + (f2.values[p + 9] - f1.values[p + 9]) * alpha;
			
			coupler.setLocalTranslation(tempTranslation);
			coupler.setLocalRotation(tempRotation);
			coupler.setLocalScale(tempScale);
			if(++i >= numberOfProviders)
				break;
		}
	}
	
	/**
	 * Temporaries reused on every frame so that no new objects are created
	 * while replaying.
	 */
	private Vector3d tempTranslation = new Vector3d();
	private Quaternion tempRotation = new Quaternion();
	private Vector3d tempScale = new Vector3d();

	/**
	 * Creates a frame holding the current transformations of the providers.
	 * @return The frame with this objects value set
	 */
	public IReplayFrame getSnapshot() {
		ReplayFrameTransformationProvider frame = new ReplayFrameTransformationProvider(providers);
		return frame.save(providers); 
	}

	/**
	 * On top of normal behaviour, this saves a number of providers.
	 * Used to perform a simple sanity check (ie, the number of coupler
	 * objects is the same when we're replaying.)
	 */
	public void startRecording() {
		numberOfProviders = providers.size();
		super.startRecording();
	}

	/**
	 * On top of normal behaviour, this performs a simple sanity check
	 */
	public void startReplaying() {
		if(numberOfProviders == 0)
			numberOfProviders = couplers.size(); // nothing was recorded here: the file holds one transformation per coupler
		if(numberOfProviders != couplers.size())
			logger.warning("There are " + couplers.size() + " TransformationCouplers in the replay, but there were " + numberOfProviders + " TransformationProviders when the replay was recorded. It doesn't make sense");
		super.startReplaying();
	}

}
