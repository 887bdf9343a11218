/*
 * Shows reward progress on screen as a list of labels with star rows, and reacts to three events:
 * show, undo and collect. `handleEvent` recomputes screen-relative positions, reads the current
 * profile's stored reward data, and then updates, fades out or flies off the matching label.
 * Delayed star lighting, sound cooldown flags and the collect animation all run through a
 * `Scheduling` instance that `update` advances with the frame time. A particle effect object joins
 * the parent game state when one is set and leaves it on detach, where `reset` also clears labels,
 * pending tasks and sound flags.
 */
package com.ralriren.msm.rewards;

import com.jme.image.Texture;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Node;
import com.jme.scene.state.AlphaState;
import com.jme.scene.state.LightState;
import com.jme.system.DisplaySystem;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.gameobject.GameObject;
import com.ralriren.gui.VerticalAlignment;
import com.ralriren.gui.VerticalLabelList;
import com.ralriren.msm.gameobjects.ParticleFXGameObject;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.profile.RewardData;
import com.ralriren.msm.states.GameObjectState;
import com.ralriren.sound.SFX;
import com.ralriren.utils.Font;
import com.ralriren.utils.Scheduling;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

public class RewardDisplayer extends GameObject {

	private Node node;
	private Font font;
	private VerticalLabelList labelList;
	
	/**
	 * Passed as both time arguments of `translateTo` when a collected label flies to
	 * `collectedAnimPos`.
	 */
	private static final float collectedAnimTime = 3f;
	/**
	 * These three vectors are static, so all instances share them; `updatePositions` reassigns
	 * them from the current display size.
	 */
	private static Vector3f collectedAnimScale;
	private static Vector3f collectedAnimPos;
	private static Vector3f labelPos;
	
	private LabelRemover labelRemover;
	private Scheduling taskManager;
	
	/**
	 * While one of these flags is set, its sound is not started again; a scheduled task clears
	 * each flag after a short delay.
	 */
	private boolean showIsPlaying = false;
	private boolean showNewIsPlaying = false;
	private boolean lostIsPlaying = false;
	private boolean collectedIsPlaying = false;
	
	private SFX showSFX,showNewSFX,lostSFX,collectedSFX;
	
    public RewardDisplayer (Font f) {
        super("RewardDisplayer");
        
        node = new Node(getName() + ":node");
        font = f;
        
        taskManager = new Scheduling();
        
        DisplaySystem display = DisplaySystem.getDisplaySystem();
        
        // The third argument is 5% of the display height, for example 0.15 * 720 / 3 = 36 on a
        // 720-pixel-high display.
        labelList = new VerticalLabelList(new Vector3f(),new Vector3f(),display.getHeight()*0.15f/3f);
        labelList.setMoveDamping(9f/100f);
        labelList.setVerticalAlignment(VerticalAlignment.TOP);
        // Must run after `labelList` exists, because it sets the list's bounds and entry position.
        updatePositions();
        
        node.attachChild(labelList.getNode());
        
        // Gets the root node because collected labels are reattached there, and this listener
        // detaches them when their move ends.
        labelRemover = new LabelRemover(node);
        
        // Standard source-alpha blending, so labels faded through translucent colors blend with
        // what is behind them.
        AlphaState as1 = display.getRenderer().createAlphaState();
        as1.setBlendEnabled(true);
        as1.setTestEnabled(false);
        as1.setSrcFunction(AlphaState.SB_SRC_ALPHA);
        as1.setDstFunction(AlphaState.DB_ONE_MINUS_SRC_ALPHA);
        
        node.setRenderState(as1);
        // `REPLACE` makes the node use its own light state below instead of combining with lights
        // inherited from parents.
        node.setLightCombineMode(LightState.REPLACE);
        
        LightState light = display.getRenderer().createLightState();
        light.setEnabled(true);
        
        node.setRenderState(light);
        
        try{
        	Properties p = new Properties();
        	p.setProperty("textureMinFilter", "5");
        	p.setProperty("textureMagFilter", "1");
        	starOnTexture = (Texture) ResourceManager.getInstance().load("texture", "star_on", p);
         	starOffTexture = (Texture) ResourceManager.getInstance().load("texture", "star_off", p);
        }
        catch(IOException e){
        	Logger.getLogger(RewardDisplayer.class.getCanonicalName()).severe("Could not load \"star\" texture. Exception: "+e);
        }
        
        fxGameObject = new ParticleFXGameObject("starFX", 10);

        try {
        	fxGameObject.load("light_star");
        	fxGameObject.setRepeat(false);
        	fxGameObject.setOrtho();

        } catch(Exception e) {
        	// A null effect object makes `setParentGameState` and `onDetach` skip adding or
        	// removing it from the game state.
        	fxGameObject = null;
        }
        
        try{
        	// Loading stops at the first `IOException`, so the later sounds stay null; each `play`
        	// call in `handleEvent` checks for null first.
        	showSFX = (SFX) ResourceManager.getInstance().load("sfx", "show_reward", null);
        	showNewSFX = (SFX) ResourceManager.getInstance().load("sfx", "show_new_reward", null);
        	lostSFX = (SFX) ResourceManager.getInstance().load("sfx", "lost_reward", null);
        	collectedSFX = (SFX) ResourceManager.getInstance().load("sfx", "collect_reward", null);
        	showSFX.setVolumeCategory("GameSFXVolume");
        	showNewSFX.setVolumeCategory("GameSFXVolume");
        	lostSFX.setVolumeCategory("GameSFXVolume");
        	collectedSFX.setVolumeCategory("GameSFXVolume");
        }
        catch(IOException e){
        	Logger.getLogger(RewardDisplayer.class.getCanonicalName()).severe("Could not load reward sound effects. Exception: "+e);
        }
    }
    
    /**
     * Example for a 1280x720 display: the collect target is (1408, 936), beyond the top-right
     * corner; the list spans (896, 432) to (1152, 720); new lines enter at (921.6, 561.6).
     */
    private void updatePositions(){
        DisplaySystem display = DisplaySystem.getDisplaySystem();
        collectedAnimScale = new Vector3f(0.2f,0.2f,1);
        collectedAnimPos = new Vector3f(display.getWidth()*1.1f,display.getHeight()*1.3f,0);
        labelPos = new Vector3f(display.getWidth()*0.3f,display.getHeight()*0.8f,0);
        
        labelList.setMin(new Vector3f(display.getWidth()*0.7f,display.getHeight()*0.6f,0));
        labelList.setMax(new Vector3f(display.getWidth()*0.9f,display.getHeight()*1.0f,0));
        labelList.setNewLinesEnterPosition(new Vector3f(display.getWidth()*0.72f,display.getHeight()*0.78f,0));
        labelList.setMoveDamping(9f/100f);
        labelList.setVerticalAlignment(VerticalAlignment.TOP);
    }
    
    @Override
    public void setParentGameState(GameObjectState parentGameState) {
        super.setParentGameState(parentGameState);
        // Adds the effect only when it loaded and a parent state exists; `onDetach` undoes this.
        if(fxGameObject != null && getParentGameState() != null) {
        	getParentGameState().addGameObject(fxGameObject);
        }
        // Needed so the alpha and light states set in the constructor take effect on the node.
        node.updateRenderState();
    }
    
    @Override
    public void onDetach() {
        if(fxGameObject != null) {
        	fxGameObject.detachFromParent();
        	if(getParentGameState() != null) {
        		getParentGameState().removeGameObject(fxGameObject);
        	}
        }
        // `reset` drops pending scheduled tasks, so delayed star lighting or collect moves never
        // run after detach.
        reset();
        super.onDetach();
    }
    
    private Vector3f tempVec = new Vector3f();
    private Texture starOffTexture;
    private Texture starOnTexture;

    private static final String EVENT_SHOWREWARD = "ShowReward";
    private static final String EVENT_UNDOREWARD = "UndoReward";
    private static final String EVENT_COLLECTREWARD = "CollectReward";

    private ParticleFXGameObject fxGameObject;
    
    @Override
    public void handleEvent(ReceivedEvent event) {
        
        // Runs on every event, so positions follow the current display size.
        updatePositions();
        
        // Requires a parent game state. `p` is captured by the collect task and read when that
        // task runs, not when the event arrives.
        final RewardData p = Profile.getCurrentProfile(getParentGameState().getSettings()).getData().getRewardData();
        
        if(event.getName().equals(EVENT_SHOWREWARD)){
            
            final String reward = event.getArgumentValue("reward");
            final String text = event.getArgumentValue("text");
            // `parseInt` throws `NumberFormatException` if the argument is missing or not numeric.
            final int from = Integer.parseInt(event.getArgumentValue("previous"));
            final int to = Integer.parseInt(event.getArgumentValue("accomplished"));
            final int alreadyCompleted = p.getNumberOfStars(reward);
            
            final LabelAndStarsEntry lse = LabelAndStarsEntry.getOrCreateLabel(reward, text, labelList, font, starOnTexture, starOffTexture);
            
            // The show sound plays at most once until the task scheduled with delay 1 clears its
            // flag.
            if(!showIsPlaying && showSFX != null){
            	showSFX.play();
            	showIsPlaying = true;
            	taskManager.add(new Runnable(){
            		public void run(){
            			showIsPlaying = false;
            		}
            	}, 1);
            }
            
            // Example: stored 1, previous 2, accomplished 3 gives `ofFrom` = 2. Two stars light at
            // once, and 0.7 later the third lights with particles. If accomplished is at most the
            // stored count, the stars are set directly, with no effect or new-star sound.
            if(to > alreadyCompleted){
            	int ofFrom = alreadyCompleted;
            	if(from > ofFrom) ofFrom = from; 
            	
            	lse.getStars().setNumberOfLit(ofFrom);
            	
	            taskManager.add(new Runnable(){
	                public void run(){
	                	// The returned array holds one value per star; non-negative values are
	                	// node indexes in `fxGameObject`, and those nodes are enlarged to 45x45.
	                	int[] newStars = lse.getStars().setNumberOfLit(to,fxGameObject);
	                	for(int i=0;i<newStars.length;i++){
	                		int val = newStars[i];
	                		if(val >= 0){
	                			fxGameObject.getNode(val).setLocalScale(new Vector3f(45f,45f,0.1f));
	                		}
	                	}
	                	
	                	// The new-star sound is also held back while the lost sound is playing.
	                	if(!showNewIsPlaying && !lostIsPlaying && showNewSFX != null){
	                    	showNewSFX.play();
	                    	showNewIsPlaying = true;
	                    	taskManager.add(new Runnable(){
	                    		public void run(){
	                    			showNewIsPlaying = false;
	                    		}
	                    	}, 1);
	                    }
	                }
	            }, 0.7f);
            } else {
            	lse.getStars().setNumberOfLit(to);
            }
            
        }
        else if(event.getName().equals(EVENT_UNDOREWARD)){
            String reward = event.getArgumentValue("reward");
            
            // Labels are found by reward key. A missing label is skipped, but the sounds below
            // still run.
            LabelAndStarsEntry se = (LabelAndStarsEntry) labelList.findLabel(reward);
            if(se != null) labelList.fadeOutAndRemoveLabel(se, 0.8f, null, new ColorRGBA[]{lostColor1,lostColor2});
            // Stopping the show sounds keeps them from overlapping the lost sound.
            if(showSFX != null && showSFX.isPlaying()) showSFX.stop();
            if(showNewSFX != null && showNewSFX.isPlaying()) showNewSFX.stop();
            if(!lostIsPlaying && lostSFX != null){
            	lostSFX.play();
            	lostIsPlaying = true;
            	taskManager.add(new Runnable(){
            		public void run(){
            			lostIsPlaying = false;
            		}
            	}, 1);
            }
        }
        else if(event.getName().equals(EVENT_COLLECTREWARD)){
            final String reward = event.getArgumentValue("reward");
            final LabelAndStarsEntry lse = (LabelAndStarsEntry) labelList.findLabel(reward);
            
            // Move to collect position, then detach
            if(lse != null) {
                // After a delay of 1, the label leaves the list layout and is reattached to the
                // root node, so it moves on its own toward `collectedAnimPos`.
                taskManager.add(new Runnable(){
                    public void run(){
                        labelList.removeLabel(lse);
                        node.attachChild(lse.getLabel());
                        // Clearing listeners and queued moves drops any list-driven motion before
                        // the fly-off starts, and adding `labelRemover` detaches the label once it
                        // arrives.
                        lse.getMover().clearListeners();
                        lse.getMover().clearTranslationQueue();
                        lse.getMover().translateTo(collectedAnimPos, collectedAnimTime, collectedAnimTime);
                        lse.getMover().add(labelRemover);
                       
                        // Play the sound effect only for newly collected stars, and not again while it is still playing.
                        if((lse.getStars().getNumberOfLit() > p.getNumberOfStars(reward)) && !collectedIsPlaying && collectedSFX != null){
                        	collectedSFX.play();
                        	collectedIsPlaying = true;
                        	taskManager.add(new Runnable(){
                        		public void run(){
                        			collectedIsPlaying = false;
                        		}
                        	}, 0.2f);
                        }
                        
                    }
                }, 1f);
            }
        }
    }

    @Override
    public void registerForEvents(EventManager eventManager) {
        eventManager.registerListener(EVENT_SHOWREWARD, this);
        eventManager.registerListener(EVENT_UNDOREWARD, this);
        eventManager.registerListener(EVENT_COLLECTREWARD, this);
    }
    
    public Node getNode(){
        return node;
    }
    
    /**
     * Controller listener that detaches the finished controller's spatial from the node given at
     * construction.
     */
    private class LabelRemover implements IControllerListener{
        
        Node node;
        
        public LabelRemover(Node node){
            this.node = node;
        }
        
        public void controllerTaskFinished(AbstractSpatialController source) {
            node.detachChild(source.getSpatial());
        }
        
    }
    
    private static final ColorRGBA noAlphaColor = new ColorRGBA(1,1,1,0);
    private static final ColorRGBA pendingColor1 = new ColorRGBA(1,0.3f,0.3f,0.5f);
    private static final ColorRGBA pendingColor2 = new ColorRGBA(1,1,1,0.5f);
    private static final ColorRGBA collectedColor1 = new ColorRGBA(1,0,0,1);
    private static final ColorRGBA collectedColor2 = new ColorRGBA(1,1,1,1);
    /**
     * Passed to the 0.8 fade-out when a reward is undone.
     */
    private static final ColorRGBA lostColor1 = new ColorRGBA(0,0,0,0.4f);
    private static final ColorRGBA lostColor2 = new ColorRGBA(0,0,0,0);
     
    /**
     * Also called from `onDetach`; it clears all four sound flags, so sounds can play again at
     * once.
     */
    public void reset(){
        labelList.clear();
        taskManager.clearSchedule();
        showIsPlaying = false;
        showNewIsPlaying = false;
        lostIsPlaying = false;
        collectedIsPlaying = false;
    }
    
    @Override
    public void update(float tpf) {
        super.update(tpf);
        // Scheduled tasks only advance here, so delays are measured in the `tpf` passed to
        // `update`.
        if(taskManager != null){
        	taskManager.update(tpf);
        }
    }
}
