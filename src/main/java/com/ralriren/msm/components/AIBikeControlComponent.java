/*
 * Drives a bike without a player: each update it picks throttle and lean from race state and wheel
 * motion, then runs the inherited update. Race-start and finish events, received through the event
 * manager, set the flags that switch it between holding still, racing and stopping.
 */
package com.ralriren.msm.components;

import com.jme.math.Vector2f;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.gameobjects.BikeGameObject;

public class AIBikeControlComponent extends BikeControlComponent {

	public AIBikeControlComponent(String name, BikeGameObject bike) {
		super(name, bike);
	}
	
	protected boolean raceStarted = false;
	protected boolean passedFinishline = false;
	protected void processAI() {
		
		if(raceStarted == false) {
			// Lean backwards before the start
			leanAddVector.set(0.1f, -0.1f);
			leaningComponent.addLean(leanAddVector);
			return;
		}
		// After this bike finishes or while it is crashing, the AI gives no throttle or lean at
		// all.
		if(passedFinishline || bikeParticleSystem.isCrashing()) {
			return;
		}
		
		throttleComponent.throttling(1);
		
		// Airborne?
		if(bikeParticleSystem.isAirborne()) {
			leanAddVector.set(0.01f, -0.01f);
			leaningComponent.addLean(leanAddVector);
			return;
		}
		
		// The front wheel centre moving right by more than 0.03 since its old position counts as
		// fast enough, so the bike leans the other way.
		if(bikeParticleSystem.getFrontWheel().getWheelCenter().position.x - bikeParticleSystem.getFrontWheel().getWheelCenter().oldPosition.x > 0.03) {
			leanAddVector.set(-0.01f, 0.01f);
			leaningComponent.addLean(leanAddVector);
		}
	}
	
	private Vector2f leanAddVector = new Vector2f();
	private Vector2f speedVector = new Vector2f();

	@Override
	protected void attachComponents() {
		
		super.attachComponents();
		
		// Without these registrations handleEvent never sees either event, so the flags would stay
		// false.
		eventManager.registerListener(raceStartedEvent, this);
		eventManager.registerListener(finishedEvent, this);
	}
	
	@Override
	protected void componentUpdate(float deltaTime) {
		// AI input is set before the inherited update runs each frame.
		processAI();
		super.componentUpdate(deltaTime);
	}
	
	protected String raceStartedEvent = "RaceStarted";
	protected String finishedEvent = "PassedFinishline";
	
	
	@Override
	public void handleEvent(ReceivedEvent event) {
		
		if(raceStartedEvent.equals(event.getName())) {
			raceStarted = true;
		} else if(finishedEvent.equals(event.getName())) {
			// The finish event carries a game object name, so only this bike's own crossing stops
			// its AI.
			if(gameObject.getName().equals(event.getArgumentValue("gameObject"))) {
				passedFinishline = true;
			}
		}
		super.handleEvent(event);
	}
}
