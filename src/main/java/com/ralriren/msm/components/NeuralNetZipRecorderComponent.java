/*
 * Records the same sample rows as its parent but keeps them in memory rather than writing text. A
 * clone of each row goes into an AIRecordData, split into a countdown phase and a race phase.
 * startRecording creates the record along with the track's identity, countdownFinished switches
 * phase, and raceFinished adds result details and starts a thread that calls stopRecording. A
 * shared lock keeps record from adding a row while stopRecording detaches the record and writes it
 * as a gzip-compressed serialized object.
 */
package com.ralriren.msm.components;

import com.ralriren.msm.gameobjects.BikeGameObject;
import com.ralriren.msm.replay.AIRecordData;
import com.ralriren.msm.states.game.BikeResult;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.msm.states.game.RaceResults;
import com.ralriren.utils.folders.SystemFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NeuralNetZipRecorderComponent extends NeuralNetRecorderComponent {

	private String filename;
	
	private boolean append;
	
	private AIRecordData data;
	
	private boolean inCountdown;
	
	private GameState gameState;
	
	/**
	 * Lock shared by record, startRecording and stopRecording, which may run on the update thread
	 * or on the thread started by raceFinished.
	 */
	private Object lock = new Object();
	
	public NeuralNetZipRecorderComponent(String name, GameState gameState, BikeGameObject bikeGO, BrakeComponent brakeComp, ThrottleComponent throttleComp, LeaningComponent leaningComp) {
		super(name, gameState.getTrack(), bikeGO, brakeComp, throttleComp, leaningComp);
		
		this.gameState = gameState;
		
		// Dumps a stored recording as text
		try {
			// Reads one serialized AIRecordData from a fixed gzip file in the AIRecording folder
			// and prints its string form to test.txt. Missing files, read errors and unknown
			// classes are all ignored, so construction succeeds either way.
			ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(new File(SystemFolder.getUserCreatedContentFolder("AIRecording"),"AIrecording1218552640186.gz"))));
			
			AIRecordData in1 = (AIRecordData) in.readObject();
			
			in.close();
			
			File file = new File(SystemFolder.getUserCreatedContentFolder("AIRecording"), "test.txt");
			
			file.createNewFile();
			
			PrintWriter writer = new PrintWriter(file);
			
			writer.print(in1);
			
			writer.flush();
			writer.close();
			
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
	}
	
	/**
	 * Left empty, so unlike the parent this class registers no event listeners and the parent's
	 * event flags are never set.
	 */
	public void init() {
	}
	
	@Override
	protected void record(float deltaTime) {
		
		if (!super.fillArray(deltaTime))
			return;
		
		synchronized(lock) {
			// Rows that arrive before startRecording or after stopRecording are dropped.
			if (data == null)
				return;
			
			if (inCountdown) {
				// arr is overwritten on every sample, so each stored row must be its own copy.
				data.countdownData.add(arr.clone());
			} else
				data.raceData.add(arr.clone());
		}
		
	}

	@Override
	public void startRecording(String filename, boolean append) {
		
		if (gameState == null)
			return;
		
		track = gameState.getTrack();
		synchronized(lock) {
			totalTimeRecording = 0;
			recording = true;
			this.filename = filename;
			this.append = append;
			
			data = new AIRecordData();
			data.trackName = track.getName();
			data.trackLength = track.getActualLength();
			data.trackHash = hash(track.getOriginalHeightMap().getHeightMap());
			
			inCountdown = true;
		}
	}
	
	public void countdownFinished() {
		inCountdown = false;
	}
	
	public void raceFinished(RaceResults results) {
		BikeResult bikeResult = results.getBikeResult(bike.getName());
		data.profileName = bikeResult.getProfile().getName();
		data.mode = bikeResult.getProfile().getDifficulty().getName();
		data.numberOfCrashes = bikeResult.getNumberOfCrashes();
		data.passedFinishlineAt = bikeResult.getPassedFinishlineAtTime();
		data.passedStartlineAt = bikeResult.getPassedStartlineAtTime();
		
		data.trim();
		
		// Serialization runs on its own thread; because stopRecording takes the lock, it waits for
		// any record call already in progress.
		new Thread(new Runnable() {
			@Override
			public void run() {
				stopRecording();
			}
		}).start();
	}
	
	/**
	 * When overwrite is true the stream appends to the existing file; when false the file is
	 * deleted first. Returns null if the file cannot be created or opened.
	 */
	protected OutputStream getOutput(String filename, boolean overwrite) {
		String recordFolder = SystemFolder.getUserCreatedContentFolder("AIRecording");
		
		File file = new File(recordFolder, filename);
		if (!overwrite)
			file.delete();
		
		GZIPOutputStream gzip_out = null;
	    try {
	    	file.createNewFile();
	    	
	    	gzip_out = new GZIPOutputStream(new FileOutputStream(file, overwrite));
	    	
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    
	    return gzip_out;
	}
	
	/**
	 * Detaches data under the lock before writing it, so later record calls find null and return.
	 */
	public void stopRecording() {
		
		synchronized(lock) {
			recording = false;
			AIRecordData data = this.data;
			this.data = null;
			
			ObjectOutputStream out = null;
			try {
				out = new ObjectOutputStream(getOutput(filename, append));
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (out == null)
				return;
			
			try {
				out.writeObject(data);
			
				out.flush();
				out.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Folds the values in order as k = k * KK + value, with KK multiplied by M after each step. KK
	 * is an int, so 63689 * 378551 wraps at 32 bits, while k wraps at 64. For values {a, b}: k =
	 * a, then k = a * (wrapped 63689 * 378551) + b. An empty array hashes to 0.
	 */
	public long hash(int[] values) {
		
		int M = 378551;
		int KK = 63689;
		
		long k = 0;
		
		for (int i = 0; i < values.length; i++) {
			k = k * KK + values[i];
			KK *= M;
		}
		
		return k;
	}
	
}
