package com.ralriren.msm.components;

import com.jme.math.Vector2f;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.gameobject.GameObject;
import com.ralriren.gameobject.IComponent;
import com.ralriren.msm.gameobjects.BikeGameObject;
import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.msm.profile.Difficulty;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.logging.Logger;

//CSOFF: MagicNumber

/**
 * Base class for automatically attaching all bike control components
 * components and controlling the gyroscope effect.
 */
public abstract class BikeControlComponent extends AbstractComponent {

	private static final Logger logger = Logger.getLogger(BikeControlComponent.class.getName());
	
	// Variables

	/**
	 * Holds all attached components.
	 */
	protected Queue<IComponent> components;
	
	/**
	 * The bike game object.
	 */
	protected BikeGameObject bike;
	protected Bike bikeParticleSystem;
	
	/**
	 * The throttle component. 
	 */
	protected ThrottleComponent throttleComponent;
	
	/**
	 * Front brake component.
	 */
	protected BrakeComponent frontBrakeComponent;
	
	/**
	 * Rear brake component
	 */
	protected BrakeComponent rearBrakeComponent;
	
	/**
	 * The leaning component.
	 */
	protected LeaningComponent leaningComponent;
	
	/**
	 * The special ability component. At the moment, may be null.
	 */
	protected SpecialAbilityComponent specialAbilityComponent;
	
	/**
	 * The gyroscopic component. Only created for Arcade difficulty.
	 */
	protected GyroComponent gyroComponent;
	
	/**
	 * The bail component.
	 */
	protected BailComponent bailComponent;
	
	/**
	 * The current game difficulty.
	 */
	protected Difficulty difficulty;
	
	/**
	 * Is there a race ongoing?
	 */
	protected boolean ongoingRace = false;

	/**
	 * Is the bike crashing?
	 */
	protected boolean crashing = false;
	
	// Event name for crashes
	private static final String crashed = "Crashed";
	
	// Constructor

	/**
	 * @param name The name of the component.
	 * @param bike The bike object that this component controls.
	 */
	public BikeControlComponent(String name, BikeGameObject bike) {
		// Arcade by default, so attachComponents also creates a gyro component.
		this(name, bike, Difficulty.Arcade);
	}

	/**
	 * @param name The name of the component.
	 * @param bike The bike object that this component controls.
	 * @param difficulty The game difficulty.
	 */
	public BikeControlComponent(String name, BikeGameObject bike, Difficulty difficulty) {
		super(name);	
		this.bike = bike;
		this.bikeParticleSystem = bike.getBikeParticleSystem();
		components = new LinkedList<IComponent>();
		this.difficulty = difficulty;
	}
	
	/**
	 * @param name The name of the component.
	 * @param bike The bike object that this component controls.
	 * @param difficulty The game difficulty.
	 * @param specialAbilityComponent The special ability component that should be attached
	 * to this bike, usually nitro or whatever it's called.
	 */
	public BikeControlComponent(
			String name, 
			BikeGameObject bike, 
			Difficulty difficulty,
			SpecialAbilityComponent specialAbilityComponent) {
		this(name, bike, difficulty);
		this.specialAbilityComponent = specialAbilityComponent;
	}	
	
	// Methods
	
	@Override
	public void init() {
		// attachComponents must run before setBikeControlsEnabled, which dereferences the throttle
		// and brake components. Controls start disabled.
		eventManager.registerListener(crashed, this);
		attachComponents();
		setBikeControlsEnabled(false);
	}
	
	@Override
	public void handleEvent(ReceivedEvent event) {
		// Only crash events naming this bike's game object disable controls. A missing argument or
		// a missing game object is ignored.
		if(event.getName().equals(crashed)) {
			if(event.getArgumentValue("gameObject") != null &&
					getGameObject() != null &&
					event.getArgumentValue("gameObject").equals(getGameObject().getName())) {
				// A crash reported while paused leaves the controls as they are.
				if(isPaused()) {
					return;
				}
				setBikeControlsEnabled(false);
			}
		} 
	}
	
	/**
	 * Pauses throttle, both brakes and gyro. Leaning and bail keep running. The special ability is
	 * switched by enabled, not by paused.
	 */
	public void setBikeControlsEnabled(boolean enabled) {
		throttleComponent.setPaused(!enabled);
		rearBrakeComponent.setPaused(!enabled);
		frontBrakeComponent.setPaused(!enabled);
		if(gyroComponent != null) {
			gyroComponent.setPaused(!enabled);
		}
		if(specialAbilityComponent != null) {
			specialAbilityComponent.setEnabled(enabled);
		}
	}
	
	/**
	 * Forcing the brakes unpauses them even while controls are disabled. Turning it off leaves
	 * their paused state unchanged.
	 */
	public void setBrakeAlways(boolean enabled) {
		if(enabled) {
			rearBrakeComponent.setBrakeAlways(1);
			frontBrakeComponent.setBrakeAlways(0.02f);
			rearBrakeComponent.setPaused(false);
			frontBrakeComponent.setPaused(false);
		} else {
			rearBrakeComponent.setBrakeAlways(0);
			frontBrakeComponent.setBrakeAlways(0);
		}
	}
	
	/**
	 * Adds a component to this game object.
	 */
	protected GameObject addComponent(IComponent component) {
		// The game object must already be set. Otherwise the component is not queued and null is
		// returned.
		if(gameObject == null) {
			logger.severe("gameObject is null. Will not work.");
			return null;
		}
		
		components.add(component);
		component.setGameObject(gameObject);
		return gameObject;
	}
	
	/**
	 * Remove a component from this game object.
	 */
	protected void removeComponent(IComponent component) {
		if(component == null) {
			return;
		}
		// The component is detached before it leaves the queue.
		component.onDetach();
		components.remove(component);
	}
	
	/**
	 * leaningComponent must exist before the gyro is built. The rear brake gets the throttle so
	 * that throttling releases it. Every component is dropped if gameObject is still null here.
	 */
	protected void attachComponents() {
		leaningComponent = new LeaningComponent(getName() + ":leaningComp", bikeParticleSystem.getRider());
		leaningComponent.setSpeed(new Vector2f(0.35f, 0.25f));
		addComponent(leaningComponent);
		
		throttleComponent = new ThrottleComponent(
				getName() + ":throttleComp", bikeParticleSystem.getRearWheel(), bike.getTorqueFunction());
		addComponent(throttleComponent);
				
		rearBrakeComponent = new BrakeComponent(getName() + ":breakRearWheelComp", bikeParticleSystem.getRearWheel(), throttleComponent);
		rearBrakeComponent.setBrakeStrength(2.0f);
		rearBrakeComponent.setMaxBrakeValue(30.0f);
		addComponent(rearBrakeComponent);
		
		frontBrakeComponent = new BrakeComponent(getName() + ":breakFrontWheelComp", bikeParticleSystem.getFrontWheel());
		frontBrakeComponent.setBrakeStrength(0.25f);
		frontBrakeComponent.setMaxBrakeValue(3.0f);
		addComponent(frontBrakeComponent);

		bailComponent = new BailComponent(getName() + ":bailComponent", bikeParticleSystem);
		addComponent(bailComponent);
		
		// A special ability passed to the constructor is attached here.
		if(specialAbilityComponent != null) {
			addComponent(specialAbilityComponent);
		}
		if(difficulty == Difficulty.Arcade) {
			gyroComponent = new GyroComponent(bikeParticleSystem, leaningComponent);
			addComponent(gyroComponent);
		}
	}

	@Override
	protected void componentUpdate(float deltaTime) {
		// Sort on priority and update them all
		Object[] sorted = components.toArray();
		// Sorts a copy each update, so the queue order never changes. The elements must be
		// Comparable, or Arrays.sort throws ClassCastException.
		Arrays.sort(sorted);
		
		for(Object component : sorted) {
			((IComponent)component).update(deltaTime);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		IComponent component = null;
		// poll empties the queue, so calling onDetach again does not detach the children twice.
		for(component = components.poll(); component != null; component = components.poll()) {
			component.onDetach();
		}
	}

	public ThrottleComponent getThrottleComponent() {
		return throttleComponent;
	}

	public BrakeComponent getFrontBrakeComponent() {
		return frontBrakeComponent;
	}

	public LeaningComponent getLeaningComponent() {
		return leaningComponent;
	}
	
	public BailComponent getBailComponent() {
		return bailComponent;
	}

	public BrakeComponent getRearBrakeComponent() {
		return rearBrakeComponent;
	}

	public void setThrottleComponent(ThrottleComponent throttleComponent) {
		this.throttleComponent = throttleComponent;
	}
	
	public SpecialAbilityComponent getSpecialAbilityComponent() {
		return specialAbilityComponent;
	}

	public GyroComponent getGyroComponent() {
		return gyroComponent;
	}

	/**
	 * The old ability is detached and removed before the new one is added. Passing null only
	 * removes the old one.
	 */
	public void changeSpecialAbility(SpecialAbilityComponent specialAbilityComponent) {
		if(getSpecialAbilityComponent() != null) {
			removeComponent(getSpecialAbilityComponent());
		}
		if(specialAbilityComponent != null) {
			addComponent(specialAbilityComponent);
		}
		this.specialAbilityComponent = specialAbilityComponent;
	}
}
