/*
 * Gives each game object a NioReplay backed by one of six 5 MiB heap buffers, held in a static
 * pool shared by all instances. The pool is allocated by the first constructor call and handed out
 * round-robin, so the seventh component gets the first buffer again and clears it. componentUpdate
 * advances the replay every frame. The other methods start and stop recording and playback, swap
 * in another replay, or load and save one with jME binary import and export in the replay folder.
 */
package com.ralriren.msm.components;

import com.jme.util.export.binary.BinaryExporter;
import com.jme.util.export.binary.BinaryImporter;
import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.replay.nioreplay.BaseReplayData;
import com.ralriren.replay.nioreplay.NioReplay;
import com.ralriren.utils.folders.SystemFolder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

public class ReplayComponent extends AbstractComponent{
	
	
	private static ByteBuffer[] buffers;
	/**
	 * -1 means the pool has not been allocated yet; after that it is the index of the next buffer
	 * to hand out.
	 */
	private static int freeBufferIndex = -1;
	
	private NioReplay replay = null;
	
	public ReplayComponent(final String name){
		this(name,null);
	}
	
	public ReplayComponent(final String name,final Runnable doneListener){
		
		super(name);
		
		if(freeBufferIndex<0){
			buffers = new ByteBuffer[6];
			freeBufferIndex = 0;
			for(int i=0;i<buffers.length;i++){
				final int fiveMegs = 1024*1024*5;
				buffers[i] = ByteBuffer.allocate(fiveMegs);
			}
		}
		
		setPriority(100000);
		
		final ByteBuffer buffer = buffers[freeBufferIndex];
		freeBufferIndex ++ ;
		if(freeBufferIndex >= buffers.length){
			freeBufferIndex = 0;
		}
		// clear resets only position and limit; the old bytes stay until they are overwritten.
		buffer.clear();
		
		replay = new NioReplay(buffer,4);
		replay.setReplayDoneListener(doneListener);
	}
	
	public void init(){
	}

	protected void componentUpdate(float deltaTime) {
		replay.update(deltaTime);
	}
	

	public NioReplay getReplay() {
		return replay;
	}

	/**
	 * Copies every replay element from the current replay into the new one, stops the old replay
	 * and keeps its done listener, so a listener given at construction survives a load.
	 */
	public void setReplay(final NioReplay replay) {
		
		
		Runnable doneListener = null;
		if(this.replay!=null){
			final Iterator it = this.replay.getReplayElementsIterator();
			while(it.hasNext()){
				replay.addReplayElement((BaseReplayData) it.next());
			}
			this.replay.stopRecording();
			this.replay.stopReplaying();
			doneListener = this.replay.getReplayDoneListener();
		}
		
		this.replay = replay;
		
		if(this.replay!=null){
			this.replay.setReplayDoneListener(doneListener);
		}
	}

	/**
	 * Installs the loaded replay through setReplay, so existing elements and the done listener
	 * carry over.
	 */
	public NioReplay setReplay(String filename) throws IOException {
		final File dir = new File(SystemFolder.getReplayFolder(null));
		final File file = new File(dir,filename);
		setReplay((NioReplay) BinaryImporter.getInstance().load(file));
		
		return getReplay();
	}
	

	public void startRecording(){
		if(replay==null){
			return;
		}
		replay.startRecording();
	}

	public void stopRecording(){
		if(replay==null){
			return;
		}
		replay.stopRecording();
	}

	public void startReplaying() {
		if(replay==null){
			return;
		}
		replay.startReplaying();
	}

	public void stopReplaying(){
		if(replay==null){
			return;
		}
		replay.stopReplaying();
	}

	public void saveReplay(final String filename) throws IOException {
		if(replay==null){
			return;
		}
		final File dir = new File(SystemFolder.getReplayFolder(null));
		final File file = new File(dir,filename);
		BinaryExporter.getInstance().save(replay, file);
	}
	
	/**
	 * Playback stops before recording; each call returns early when no replay is set.
	 */
	public void reset(){
		stopReplaying();
		stopRecording();
	}
}
