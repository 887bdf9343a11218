package com.ralriren.statemachine;

import com.jme.system.GameSettings;
import com.cyvavo.tuple.Pair;
import com.ralriren.Updatable;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.statemachine.FadingTransitionGameState;
import com.ralriren.utils.Scheduling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Keeps exactly one current state. Received events go to that state, and update() advances any
 * running transition and then the scheduled tasks.
 */
public class StateMachine implements IEventListener, Updatable {

	private static final Logger logger = 
		Logger.getLogger(StateMachine.class.getName());
	
	/** All handled states */
	private ArrayList<IState> states;

	/** The registered transition work, keyed by source and destination state name */
	private Map<Pair<String, String>, ArrayList<TransitionWork>> transitions;
	
	/** The current game state - only one can be active at one time */
	private IState currentState;
	
	/** a image loading state */
	private TransitionGameState loadingGameState;

	/** Current transition */
	private Transition currentTransition;

	/** The current event manager */
	private EventManager eventManager;

	/** Game settings */
	private GameSettings settings;

	/** Manages stuff to happen in the future */
	private Scheduling taskManager;

	String name;

	/**
	 * The given state is added here, and because no state is current yet it is entered at once
	 * with a null previous name.
	 */
	public StateMachine(String name, EventManager eventManager, IState state,
			GameSettings settings, FadingTransitionGameState loadingGameState) {

		states = new ArrayList<IState>();

		this.loadingGameState = loadingGameState;
		this.settings = settings;
		this.eventManager = eventManager;
		this.taskManager = new Scheduling();

		this.transitions = new HashMap<Pair<String, String>, ArrayList<TransitionWork>>();

		setName(name);

		add(state);
	}

	/**
	 * Activates a given state.
	 * 
	 * @param state
	 *            The state to activate.
	 * @return Whether the requested state was found and therefore activated or
	 *         not.
	 */
	public boolean activateState(IState state) {

		if (states.contains(state)) {
			switchState(state);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Activates a given state.
	 * 
	 * @param stateName
	 *            The name of the state to activate.
	 * @return Whether the requested state was found and therefore activated or
	 *         not.
	 */
	public boolean activateState(String stateName) {

		IState temp = findState(stateName);

		if (temp != null) {

			switchState(temp);
			return true;
		} else {

			logger.severe("Could not find requested FSM state \"" + stateName
					+ "\".");
			return false;
		}
	}

	/**
	 * Search for a handled state by its name.
	 * 
	 * @param stateName
	 *            The name of the state to search for.
	 * @return The state as search for. Null if there was no state with the
	 *         given state name found.
	 */
	public IState findState(String stateName) {

		// Linear search by name where the first match wins. stateName must not be null, since
		// equals is called on it.
		for (int i = 0; i < states.size(); i++) {
			if (stateName.equals(states.get(i).getName())) {

				return states.get(i);
			}
		}

		return null;
	}

	/**
	 * Switches the current state of the state machine to the given state.
	 * 
	 * @param newState
	 *            The state to switch to.
	 * @return The previous state before the switch.
	 */
	private IState switchState(IState newState) {

		// Tasks scheduled before any switch are dropped and never run afterwards.
		taskManager.clearSchedule();

		IState oldState = currentState;
		// currentState is set before onLeave and onEnter run, so code called from either callback
		// already sees the new state.
		currentState = newState;

		if (oldState != null) {
			oldState.onLeave();
		}

		logger.info("Switched state from \"" + oldState + "\" to \"" + newState
				+ "\".");

		if (oldState != null) {

			currentState.onEnter(oldState.getName());
		} else {

			currentState.onEnter(null);
		}

		return oldState;
	}

	public boolean transitionToState(String stateName) {
		// Finds the work registered for this exact (current, target) name pair. If none is
		// registered the list is null and the transition runs without work. A current state is
		// required.
		return transitionToState(stateName, transitions.get(new Pair<String, String>(currentState.getName(), stateName)));		
	}

	/**
	 * Tries to switch to the given state. Depending on the transition
	 * associated, the processing and switching happens at a later time.
	 * 
	 * @param stateName
	 *            The name of the state to activate.
	 * @return Whether the requested state was found and therefore activated or
	 *         not.
	 */
	private boolean transitionToState(String stateName, ArrayList<TransitionWork> works) {

		IState transitionToState = findState(stateName);

		if (transitionToState != null) {

			Transition transition = getLoadingGameState().getTransition();

			transition.setStateMachine(this);
			transition.setTransitionToState(transitionToState);
			transition.setLoadingGameState(loadingGameState);

			// Replaces any running transition without finishing it first.
			currentTransition = transition;
			currentTransition.start(works);
			return true;
		} else {

			logger.severe("Could not find requested FSM state \"" + stateName
					+ "\".");
			return false;
		}
	}

	public void update(float delta) {

		if (!paused) {

			if (currentTransition != null) {

				currentTransition.update(delta);

				// isReadyToSwitch clears its flag when read, so the switch happens once per
				// transition. The target is cleared once it has been taken.
				if (currentTransition.isReadyToSwitch()
						&& !currentTransition.isDone()) {

					IState toState = currentTransition.getTransitionToState();

					currentTransition.setTransitionToState(null);
					switchState(toState);
				}

				// This is checked after the switch, so a transition that ends in this update is
				// dropped in the same call.
				if (currentTransition.isDone()) {

					currentTransition = null;
				}
			}

			// Scheduled tasks run after the transition step, and not at all while paused.
			taskManager.update(delta);
		}
	}

	public String getName() {

		return name;
	}

	public void setName(String name) {

		this.name = name;
	}

	public void handleEvent(ReceivedEvent event) {

		// A current state is required. Events are passed straight through and never queued.
		currentState.handleEvent(event);
	}

	public void registerForEvent(String callToListen, IState handler) {

		// The machine registers itself, so an event reaches whichever state is current when it
		// arrives.
		eventManager.registerListener(callToListen, this);
	}

	public boolean isRemoveMeFromEventmanager() {

		return false;
	}

	public boolean add(IState state) {

		// Duplicates are rejected. The first state added becomes current immediately.
		if (states.contains(state)) {

			return false;
		} else if (states.add(state)) {

			state.setStateMachine(this);

			if (currentState == null) {
				switchState(state);
			}

			return true;
		}

		return false;
	}

	public EventManager getEventManager() {

		return eventManager;
	}

	public GameSettings getSettings() {

		return settings;
	}

	private boolean paused = false;

	public void setPaused(boolean paused) {

		this.paused = paused;
	}

	TransitionGameState getLoadingGameState() {
		return loadingGameState;
	}

	void setLoadingGameState(TransitionGameState loadingGameState) {
		this.loadingGameState = loadingGameState;
	}

	public void addTransition(String sourceState, String destinationState, TransitionWork work) {
		
		// Several works may share one source/destination pair. They run in the order they were
		// added.
		ArrayList<TransitionWork> work2 = transitions.get(new Pair<String, String>(sourceState, destinationState));
		
		if (work2 == null) {
			work2 = new ArrayList<TransitionWork>();
			transitions.put(new Pair<String, String>(sourceState, destinationState), work2);
		}
		
		work2.add(work);
	}

	public Scheduling getTaskManager() {
		return taskManager;
	}

	public boolean isPaused() {

		return paused;
	}

	/**
	 * Returns the name of the current state, or null when no state is current.
	 */
	public String getCurrentState() {
		
		if (currentState == null) {
			return null;
		} else {
			return currentState.getName();
		}
	}
}
