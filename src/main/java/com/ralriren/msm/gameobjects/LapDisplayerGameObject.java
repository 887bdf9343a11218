package com.ralriren.msm.gameobjects;

import com.jme.scene.Node;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.gameobject.GameObject;
import com.ralriren.msm.gui.turbogui.InRaceLabel;
import com.ralriren.utils.Font;

/**
 * Displays the number of laps to be driven and the current number
 */
public class LapDisplayerGameObject extends GameObject {
	/**
	 * The node of this gameobject
	 */
	private Node node;
	/**
	 * Our tracked player
	 */
	private GameObject gameObject;
	
	/**
	 * Our current lap
	 */
	private int curLap;
	
	/**
	 * The total number of laps.
	 */
	private int totLaps;

	private static String EVENT_PASSEDLAP = "PassedLapline";
	private static String EVENT_CLOSETOLAP = "CloseToLapline";
	private static String EVENT_CRASH = "Crashed";
	private static String EVENT_UNCRASH = "BackOnBike";
	/**
	 * The text on the lap display
	 */
	private InRaceLabel lapLabel;
	/**
	 * True while the tracked object has crashed
	 */
	private boolean crashing;
	/**
	 * Name-font constructor
	 * @param name
	 * @param font
	 * @param tracked
	 * @param totLaps
	 */
	public LapDisplayerGameObject(String name, Font font, GameObject tracked,
			int totLaps) {
		super(name);

		node = new Node(getName() + ":node");
		gameObject = tracked;
		this.totLaps = totLaps;
		curLap = 0;

		lapLabel = new InRaceLabel("LapLabel", font, 7, 0.07f, 0.9f, new String("WWLap 1/2"), "racelabel_background");
		lapLabel.setUpdateInterval(0.033f);
		lapLabel.setAttachToParent(node);

		node.updateRenderState();

		// Overwrites the curLap = 0 set above, so the label starts at "Lap 1/totLaps".
		setCurrentLap(1);
	}

	/**
	 * Handles event
	 */
	public void handleEvent(ReceivedEvent e) {
		// With no tracked object every event is ignored, display-mode changes included.
		if (gameObject == null) {
			return;
		}

		//When we pass a lap line
		if (e.is(EVENT_PASSEDLAP) && e.getArgumentValue("gameObject").equals(gameObject.getName())) {
			setCurrentLap(getCurrentLap() + 1);
			// While crashed, the crash branch has already shown the label with Float.MAX_VALUE, so
			// the 1-second show is skipped.
			if(!crashing){
				lapLabel.show(1.0f);
			}
		}
		//Show while approaching the lap line
		if (e.is(EVENT_CLOSETOLAP) && e.getArgumentValue("gameObject").equals(gameObject.getName())) {
			// Float.MAX_VALUE serves as an effectively unbounded show duration.
			lapLabel.show(Float.MAX_VALUE);
		}
		//If we have a crash, activate gui
		if (e.is(EVENT_CRASH) && e.getArgumentValue("gameObject").equals(gameObject.getName())) {
			lapLabel.show(Float.MAX_VALUE);
			crashing = true;
		}
		//If we regain our bike
		if (e.is(EVENT_UNCRASH) && e.getArgumentValue("gameObject").equals(gameObject.getName())) {
			// A BackOnBike with no earlier Crashed produces no show.
			if(crashing){
				lapLabel.show(0.5f);
			}
			crashing = false;
		}
		//If display changes, fix gui as well.
		if (e.is("DisplayModeChanged") || e.is("DisplayChangeReverted")) {
			lapLabel.newDisplaySize();
		}
	}

	/**
	 * Register for events
	 */
	public void registerForEvents(EventManager e) {
		e.registerListener(EVENT_PASSEDLAP, this);
		e.registerListener(EVENT_CLOSETOLAP, this);
		e.registerListener(EVENT_CRASH, this);
		e.registerListener(EVENT_UNCRASH, this);
		
		// Display events come from the global manager, not the one passed in. onDetach unregisters
		// from it.
		getParentGameState().getGlobalEventManager().registerListener("DisplayModeChanged", this);
		getParentGameState().getGlobalEventManager().registerListener("DisplayChangeReverted", this);
	}

	/**
	 * Returns the node
	 */
	public Node getNode() {
		return node;
	}

	/**
	 * Sets the current lap
	 * @param curLap
	 */
	public void setCurrentLap(int curLap) {
		this.curLap = curLap;
		lapLabel.setText("Lap " + this.curLap + "/" + totLaps);
	}

	/**
	 * Returns current lap
	 * @return 
	 */
	public int getCurrentLap() {
		return curLap;
	}

	/**
	 * Called on detach from world
	 */
	public void onDetach() {
		// Only global listeners are removed here. The passed-in manager is not touched.
		if(getParentGameState() != null){
			if(getParentGameState().getGlobalEventManager() != null){
				getParentGameState().getGlobalEventManager().unregisterListener(this);
			}
		}
		if (node.getParent() != null) {
			node.getParent().detachChild(getNode());
		}
		super.onDetach();
	}

	/**
	 * Hides the display while paused
	 */
	public void setPaused(boolean isPaused) {
		super.setPaused(isPaused);
		setVisible(!isPaused);
	}

	/**
	 * "Hard" reset of info
	 */
	public void reset(GameObject tracked, int totLaps) {
		// Listeners are not re-registered. Events are matched against the new tracked object's
		// name.
		this.gameObject = tracked;
		this.totLaps = totLaps;
		crashing = false;
		setCurrentLap(1);
		lapLabel.hide();
	}

	/**
	 * Sets our visibility
	 */
	private void setVisible(boolean visible) {
		// Unpausing shows the label for 3. Pausing hides it.
		if (visible) {
			lapLabel.show(3.0f);
		}
		else {
			lapLabel.hide();
		}
	}

}
