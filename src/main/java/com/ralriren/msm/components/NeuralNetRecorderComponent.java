/*
 * Samples a bike's state at fixed intervals and writes each sample as one line of
 * semicolon-separated numbers to a file: the first 31 values describe the track ahead and the
 * bike's motion, and the last 4 describe throttle, brake and lean. startRecording opens the writer
 * and turns recording on. componentUpdate then accumulates frame time and calls record, which
 * fills the shared arr buffer through recordInputs and then recordOutputs before printing it.
 * handleEvent updates race, finish and crash flags once init has registered the listeners.
 */
package com.ralriren.msm.components;

import com.jme.math.Vector2f;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.msm.gameobjects.BikeGameObject;
import com.ralriren.msm.track.Track1D;
import com.ralriren.utils.math.Matrix4d;
import com.ralriren.utils.math.Vector3d;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.net.URL;

public class NeuralNetRecorderComponent extends AbstractComponent {

	protected Track1D track;
	
	protected BikeGameObject bike;
	
	protected BrakeComponent brakeComp;
	
	protected ThrottleComponent throttleComp;
	
	protected LeaningComponent leaningComp;
	
	protected boolean recording = false;
	
	protected PrintWriter writer = null;
	
	/**
	 * Number of height differences sampled ahead of the rear wheel; it sizes the first block of
	 * arr, so changing it shifts every later index.
	 */
	protected int numberOfTrackHeightsToRecord = 20;
	
	/**
	 * Horizontal spacing between track samples; 20 samples 2 apart reach 40 units past the wheel.
	 */
	protected double trackHeightStep = 2;
	
	protected double timeBetweenRecording = 0.2;
	
	/**
	 * Single reused row buffer holding 20 height deltas, 11 bike-state inputs and 4 outputs; every
	 * sample overwrites it.
	 */
	protected double[] arr;
	
	/**
	 * Lean limits are captured once and used to map the rider's lean into 0..1.
	 */
	private Vector2f leanRange;
	
	private Vector2f leanMin;
	
	public NeuralNetRecorderComponent(String name, Track1D track, BikeGameObject bike, BrakeComponent brakeComp, ThrottleComponent throttleComp, LeaningComponent leaningComp) {
		super(name);
		
		this.bike = bike;
		this.track = track;
		this.brakeComp = brakeComp;
		this.throttleComp = throttleComp;
		this.leaningComp = leaningComp;
		leanMin = leaningComp.getLeanMin();
		// The range is computed only here, so later changes to the lean limits do not reach the
		// recorded outputs.
		leanRange = leaningComp.getLeanMax().subtract(leaningComp.getLeanMin());
		
		// 20 + 11 + 4 = 35 slots: recordInputs fills indices 0..30 and recordOutputs fills 31..34,
		// so the 11 must match the number of inputs written after the height loop.
		arr = new double[numberOfTrackHeightsToRecord + 11 + 4];
	}
	
	public void init() {
		// Without these registrations handleEvent never receives the four events, and the race,
		// finish and crash flags stay false.
		eventManager.registerListener(raceStartedEvent, this);
		eventManager.registerListener(finishedEvent, this);
		eventManager.registerListener(crashedEvent, this);
		eventManager.registerListener(backOnBikeEvent, this);
	}
	
	/**
	 * If no writer can be obtained, recording stays off and the elapsed-time counter is not reset.
	 */
	public void startRecording(String filename, boolean overwrite) {
		
		writer = getPrintWriter(filename, overwrite);
		if (writer == null)
			return;
		
		totalTimeRecording = 0;
		recording = true;
	}

	/**
	 * Finds the NNrecordings folder as a class-path resource, so recording works only when that
	 * folder resolves to a plain directory; a URI that File cannot accept (for example inside a
	 * jar) leaves pluginDir null and the method returns null. The overwrite flag is passed to
	 * FileWriter as its append argument: true keeps the file and adds rows, false deletes it and
	 * starts empty. I/O errors are printed and the method returns null.
	 */
	protected PrintWriter getPrintWriter(String filename, boolean overwrite) {
		String recordFolder = "NNrecordings/";
		
		File pluginDir = null;
		URL recordUrl = ManySpatialsComponent.class.getClassLoader().getResource(recordFolder);
		try {
			if (recordUrl != null)
				pluginDir = new File(recordUrl.toURI());
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		}
		if (pluginDir == null)
			return null;
		File file = new File(pluginDir, filename);
		if (!overwrite)
			file.delete();
		
		PrintWriter filewriter = null;
		try {
			
			file.createNewFile();
			// The second PrintWriter argument turns on auto-flush for println.
			filewriter = new PrintWriter(new BufferedWriter(new FileWriter(file, overwrite)), true);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return filewriter;
	}
	
	
	protected double timeSinceLastRecording = 0;
	protected double totalTimeRecording= 0;
	protected boolean raceStarted = false;
	protected boolean passedFinishline = false;
	protected boolean crashing = false;
	
	/**
	 * Emits at most one row per call, once timeBetweenRecording has built up. The counter is reset
	 * to zero rather than reduced, so any leftover time is lost. With 0.016 frames, 12 frames add
	 * up to 0.192 and produce no row; the 13th reaches 0.208 and records. After 300 units of total
	 * time no further rows are written.
	 */
	protected void componentUpdate(float deltaTime) {
		
		if (!recording)
			return;
		
		if (totalTimeRecording > 5*60)
			return;
		
		timeSinceLastRecording += deltaTime;
		totalTimeRecording += deltaTime;
		
		if (timeSinceLastRecording < timeBetweenRecording)
			return;
		
		timeSinceLastRecording = 0;
		
		// Only the last frame's deltaTime is passed on, not the time since the previous row;
		// recordInputs divides by it to get a rate.
		record(deltaTime);
	}

	/**
	 * Prints arr with separators between values but none after the last, then ends the line; the
	 * row is skipped when fillArray reports failure.
	 */
	protected void record(float deltaTime) {
		if (!fillArray(deltaTime))
			return;
		
		for (int i = 0; i < arr.length; i++) {
			writer.print(arr[i]);
			
			if (i < arr.length - 1)
				writer.print(";");
		}
		writer.println();
		writer.flush();
	}
	
	/**
	 * Inputs must be written first, because recordOutputs starts writing at arr.length - 4, just
	 * after the 31 input slots.
	 */
	protected boolean fillArray(float deltaTime) {
		if (!recordInputs(arr, deltaTime))
			return false;
		recordOutputs(arr, arr.length - 4, deltaTime);
		return true;
	}
	
	/**
	 * Throttle and brake become 1 or 0, and each lean axis is rescaled against the limits captured
	 * at construction. For example, limits -1..1 and a lean of 0 give (0 - -1) / 2 = 0.5.
	 */
	private void recordOutputs(double[] outputs, int i, double deltaTime) {
		outputs[i++] = (throttleComp.isThrottling() ? 1 : 0);
		outputs[i++] = (brakeComp.isBraking() ? 1 : 0);
		
		outputs[i++] = (leaningComp.getLean().getX() - leanMin.getX()) / leanRange.getX();
		outputs[i++] = (leaningComp.getLean().getY() - leanMin.getY()) / leanRange.getY();
	}
	
	
	private double[] max = new double[]{0.8,0.8,0.8,0.8,0.8,0.8,0.8,0.8,0.8,0.8,0.8,0.8,0.8,0.8,0.8,0.8,0.8,0.8,0.8,0.8,5.522353124,5.518338944,5.51406172,5.523613872,5.521829244,5.521691857,5.518888738,5.524361599,5.524855735,5.523236632,9.506864636,5.489831432,1.73373867,115.0705493,0.999975276,119.9998964,0.5,0.19999999,1.5499988,1.0,1.0,1.0,0.4};
	private double[] min = new double[]{0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.40157122,-0.626011646,-2.122977018,-117.4406088,-0.999990391,-119.9520127,-0.5,-0.19999999,0.0,-1.0,-1.0,-1.0,-0.4};
	
	/**
	 * Fills indices 0..30 in order: height deltas, wheel height, scaled wheel displacement, wheel
	 * spin rate, frame tilt, frame turn rate, actual lean, airborne time, elapsed recording time
	 * and a crash flag. Returns true on every path.
	 */
	private boolean recordInputs(double[] inputs, double deltaTime) {
		
		int i = 0;
		
		Vector3d wheelPos = bike.getBikeParticleSystem().getRearWheel().getWheelCenter().getPosition();
		
		double startHeight = track.getInterpolatedHeightAt(wheelPos.x);
		double prevSampleHeight = startHeight;
				
		// Sampling starts one step ahead of the wheel. Each entry is the rise from the previous
		// sample, and the first is measured from the height under the wheel. With the wheel at x =
		// 10 and a step of 2, entry 0 is h(12) - h(10) and entry 19 is h(50) - h(48).
		double curX = wheelPos.x + trackHeightStep;
		for (int k = 0; k < numberOfTrackHeightsToRecord; k++) {
			double curSampleHeight = track.getInterpolatedHeightAt(curX);
			
			curX += trackHeightStep;
			
			inputs[i++] = (curSampleHeight - prevSampleHeight);
			prevSampleHeight = curSampleHeight;
		}
		
		inputs[i++] = wheelPos.y;
		
		Vector3d oldWheelPos = bike.getBikeParticleSystem().getRearWheel().getWheelCenter().getOldPosition();
		// Displacement since the previous physics step, scaled by 100.
		inputs[i++] = 100 * (wheelPos.x - oldWheelPos.x);
		inputs[i++] = 100 * (wheelPos.y - oldWheelPos.y);
		
		double angularVelocity = bike.getBikeParticleSystem().getRearWheel().getAngularVelocity(deltaTime);
		inputs[i++] = angularVelocity;
		
		Matrix4d coordinateFrame = bike.getBikeParticleSystem().getFrame().getCoordinateFrame();
		// Projects the (m10, m11) components into the xy plane and normalises them, so the dot
		// with unit Y is the cosine of the angle to Y: 1 when aligned and 0 when perpendicular.
		Vector3d normal = new Vector3d(coordinateFrame.m10, coordinateFrame.m11, 0);
		normal.normalizeLocal();
		
		double angle = normal.dot(Vector3d.UNIT_Y);
		inputs[i++] = angle;
		
		// Turns the per-step change from getAngularVelocity into a rate using this frame's
		// deltaTime; a deltaTime of zero gives an infinite or NaN value.
		double angularVelocity2 = 1d / deltaTime * getAngularVelocity(coordinateFrame, bike.getBikeParticleSystem().getFrame().getPreviousCoordinateFrame());
		inputs[i++] = angularVelocity2;
		
		inputs[i++] = leaningComp.getActualLean().x;
		inputs[i++] = leaningComp.getActualLean().y;
		
		inputs[i++] = bike.getBikeParticleSystem().getAirborneForTime();
		
		// This is the same elapsed time that componentUpdate checks against its 300 limit.
		inputs[i++] = totalTimeRecording;
		
		inputs[i++] = (bike.getBikeParticleSystem().isCrashing() ? 1 : 0);
		
		return true;
	}
	
	private void normalize(double[] inputs, double[] min, double[] max) {
		for (int i = 0; i < inputs.length; i++) {
			int k = i >= 20 ? i + 10 : i;
			if (k >= max.length)
				return;
			double range = max[k]-min[k];
			inputs[i] = (inputs[i] - min[k])/range;
			if (inputs[i] < 0) inputs[i] = 0;
			if (inputs[i] > 1) inputs[i] = 1;
		}
	}
	
	private Vector3d yAxis = new Vector3d();
	private Vector3d yAxisPrev = new Vector3d();
	private Vector3d dir = new Vector3d();
	private Vector3d tempAngularVelocity = new Vector3d();
	
	/**
	 * Measures how far the (m10, m11) direction moved between two frames: the length of the
	 * difference vector, signed by the z of current × previous. For unit vectors that length is
	 * 2·sin(θ/2), which is close to θ for small steps. A counter-clockwise turn comes out
	 * negative: previous (0,1) and current (-sin θ, cos θ) give z = -sin θ. Because the scratch
	 * vectors are fields, each call overwrites the previous call's intermediates.
	 */
	public double getAngularVelocity(Matrix4d currentFrame, Matrix4d previousFrame) {
		yAxis.set(currentFrame.m10, currentFrame.m11, 0);
		yAxisPrev.set(previousFrame.m10, previousFrame.m11, 0);
		
		//Get the differential of the rotation matrix Y components
		yAxis.subtract(yAxisPrev, tempAngularVelocity);

		yAxis.cross(yAxisPrev, dir);
		
		double value = tempAngularVelocity.length();
		
		return  Math.signum(dir.z)*value;
	}
	
	private static final String raceStartedEvent = "RaceStarted";
	private static final String finishedEvent = "PassedFinishline";
	private static final String crashedEvent = "Crashed";
	private static final String backOnBikeEvent = "BackOnBike";
	
	@Override
	public void handleEvent(ReceivedEvent event) {
		// A race start clears passedFinishline. The other three events act only when their
		// gameObject argument equals this component's game object name, so events for other bikes
		// are ignored.
		if (raceStartedEvent.equals(event.getName())) {
			raceStarted = true;
			passedFinishline = false;
		} else if (finishedEvent.equals(event.getName())) {
			Object value = event.getArgumentValue("gameObject");
			if (gameObject.getName().equals(value))
				passedFinishline = true;
		} else if (crashedEvent.equals(event.getName()) ) {
			Object value = event.getArgumentValue("gameObject");
			if (gameObject.getName().equals(value))
				crashing = true;
		} else if (backOnBikeEvent.equals(event.getName()) ) {
			Object value = event.getArgumentValue("gameObject");
			if (gameObject.getName().equals(value))
				crashing = false;
		}
		
		// The parent sees the event only after the local flags have been updated.
		super.handleEvent(event);
	}
}
