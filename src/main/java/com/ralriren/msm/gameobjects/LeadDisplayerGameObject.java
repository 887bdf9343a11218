package com.ralriren.msm.gameobjects;

import com.jme.scene.Node;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.gameobject.GameObject;
import com.ralriren.msm.gui.turbogui.InRaceLabel;
import com.ralriren.utils.Font;
import com.ralriren.utils.math.Vector3d;

/**
 * A gameobject that shows the difference in distance between the player and the opponent
 */
public class LeadDisplayerGameObject extends GameObject{
	/**
	 * The opponent
	 */
	private BikeGameObject opponent;
	/**
	 * The player
	 */
	private BikeGameObject player;
	/**
	 * The font
	 */
	private Font font;
	/**
	 * Our node
	 */
	private Node node;
	/**
	 * The distance in meters between the front and rear wheel
	 */
	private static final double metersBetweenTires = 1.5;
	/**
	 * Used for fetching the bike data
	 */
	private Vector3d tempVec = new Vector3d();
	/**
	 * The name-font constructor
	 * @param name
	 * @param font
	 * @param player
	 * @param opponent
	 */
	public LeadDisplayerGameObject(String name, Font font, BikeGameObject player, BikeGameObject opponent) {
		// player must be non-null here, because the scale below reads its wheels. Only handleEvent
		// tolerates a null player.
		super(name);
		this.font = font;
		this.player = player;
		this.opponent = opponent;

		node = new Node(getName() + ":node");

		leadLabel = new InRaceLabel("leadLabel", font, 7, 0.05f, 0.83f, new String("WWLap 1/2"), "racelabel_background");
		leadLabel.setUpdateInterval(0.33f);
		leadLabel.setAttachToParent(node);
		
		node.updateRenderState();
		
		//Scale units to meters using the distance between the player's wheel centers
		metersPerUnit = metersBetweenTires / player.getBikeParticleSystem().getFrontWheel().getCenterOfMass(new Vector3d()).distance(player.getBikeParticleSystem().getRearWheel().getCenterOfMass(new Vector3d()));
	}
	/**
	 * Display object that shows the text
	 */
	private InRaceLabel leadLabel;

	/**
	 * Field initializers run before the constructor body, so this 1.0 never overwrites the
	 * computed scale. That scale is 1.5 divided by the player's wheel-centre distance, e.g. wheels
	 * 3 units apart give 0.5 m per unit. Coinciding wheels would make it infinite.
	 */
	private double metersPerUnit = 1.0f; 

	/**
	 * True while the player has crashed
	 */
	private boolean crashing;
	
	/**
	 * The update code
	 */
	public void update(float tpf){
		super.update(tpf);

		//Calculate the distance
		double distance = getDistanceInMeters();
		
		//Sign in front of the number
		String additionChar = "+";
		// Positive means the player's rider has the larger x. The sign is taken before rounding,
		// so -0.4 shows "-0m" and -2.6 shows "-3m".
		if(distance < 0){
			additionChar = "-";
		}
		//Use the absolute value
		distance = Math.abs(distance);
		//Convert distance
		String text = additionChar + (int) Math.round(distance) + "m";
		leadLabel.setText(text);
	}
	/**
	 * Returns the distance between the two bikes in meters
	 * @return
	 */
	private double getDistanceInMeters(){
		return getDistanceInUnits() * metersPerUnit;
	}
	/**
	 * Returns the distance between the two riders in world units
	 * @return
	 */
	private double getDistanceInUnits(){
		//Only when the opponent's rider is at a non-negative x
		if(opponent.getBikeParticleSystem().getRider().getCenterOfMass(tempVec).x >= 0 ){
			// tempVec is overwritten by each getCenterOfMass call, so each x is read before the
			// next call. With the opponent's rider at negative x the lead reads 0.
			return player.getBikeParticleSystem().getRider().getCenterOfMass(tempVec).x - opponent.getBikeParticleSystem().getRider().getCenterOfMass(tempVec).x;
		}
		return 0;
	}

	/**
	 * Events the display reacts to
	 */
	private static String EVENT_PASSEDLAP = "PassedLapline";
	private static String EVENT_PASSEDHALFTIME = "PassedHalftimeLine";
	private static String EVENT_CLOSETOLAP = "CloseToLapline";
	private static String EVENT_CRASH = "Crashed";
	private static String EVENT_UNCRASH = "BackOnBike";
	@Override
	public void handleEvent(ReceivedEvent e) {
		if (player == null) {
			return;
		}

		//Display on half time line pass
		if (e.is(EVENT_PASSEDHALFTIME) && e.getArgumentValue("gameObject").equals(player.getName())) {
			// Crossing the half-time line shows the lead for 3.
			leadLabel.show(3.0f);
		}
		//When we pass a lap line
		if (e.is(EVENT_PASSEDLAP) && e.getArgumentValue("gameObject").equals(player.getName()) 
				 && !crashing) {
			leadLabel.show(1.0f);
		}
		//Show while approaching the lap line
		if (e.is(EVENT_CLOSETOLAP) && e.getArgumentValue("gameObject").equals(player.getName())) {
			leadLabel.show(Float.MAX_VALUE);
		}
		//If we have a crash, activate gui
		if (e.is(EVENT_CRASH) && e.getArgumentValue("gameObject").equals(player.getName())) {
			leadLabel.show(Float.MAX_VALUE);
			crashing = true;
		}
		//If we regain our bike
		if (e.is(EVENT_UNCRASH) && e.getArgumentValue("gameObject").equals(player.getName())) {
			if(crashing){
				leadLabel.show(0.5f);
			}
			crashing = false;
		}
		//If display changes, fix gui as well.
		if (e.is("DisplayModeChanged") || e.is("DisplayChangeReverted")) {
			leadLabel.newDisplaySize();
		}
	}

	/**
	 * Registers for events
	 */
	@Override
	public void registerForEvents(EventManager e) {
		e.registerListener(EVENT_PASSEDLAP, this);
		e.registerListener(EVENT_CLOSETOLAP, this);
		e.registerListener(EVENT_PASSEDHALFTIME, this);
		e.registerListener(EVENT_CRASH, this);
		e.registerListener(EVENT_UNCRASH, this);
		// Display events are registered on the global manager and removed again in onDetach.
		getParentGameState().getGlobalEventManager().registerListener("DisplayModeChanged", this);
		getParentGameState().getGlobalEventManager().registerListener("DisplayChangeReverted", this);
	}

	/**
	 * Gets the display node
	 */
	public Node getNode() {
		return node;
	}

	/**
	 * Unregisters global listeners and detaches the node
	 */
	@Override
	public void onDetach() {
		if(getParentGameState() != null){
			if(getParentGameState().getGlobalEventManager() != null){
				getParentGameState().getGlobalEventManager().unregisterListener(this);
			}
		}
		//if there is a parent to our node..
		if (node.getParent() != null) {
			//detach node
			node.getParent().detachChild(getNode());
		}
		//detach
		super.onDetach();
	}

	/**
	 * On pause we hide the HUD
	 */
	public void setPaused(boolean isPaused) {
		super.setPaused(isPaused);
		//If we are paused, we are not visible
		setVisible(!isPaused);
	}

	/**
	 * Hard reset
	 * @param player
	 * @param opponent
	 */
	public void reset(BikeGameObject player, BikeGameObject opponent) {
		// metersPerUnit is not recomputed, so the scale from the constructor's player stays in
		// use.
		this.player = player;
		this.opponent = opponent;
		crashing = false;
		leadLabel.hide();
	}

	/**
	 * Sets visibility of display
	 * @param visible
	 */
	private void setVisible(boolean visible) {
		if (visible) {
			final double distInMeters = getDistanceInMeters();
			//Only show when the bikes are not close together
			if(distInMeters > 2 || distInMeters < -7 ){
				leadLabel.show(3.0f);
			}
		}
		else {
			leadLabel.hide();
		}
	}
}
