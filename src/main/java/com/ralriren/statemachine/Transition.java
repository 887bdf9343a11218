/*
 * Drives a state change as three timed phases, Before, During and After, advanced one step per
 * update(delta) by the Phase enum. start resets the flags, calls before() on each TransitionWork
 * and then hands off to the subclass's startTransition. When the subclass's before(delta) returns
 * true, readyToSwitch is raised for StateMachine.update to consume through isReadyToSwitch and
 * swap states. During then waits for every work's during(delta), and After finishes with the
 * works' after() and done(). Progress arrives as SetProgress and IncProgress events and is only
 * stored while the phase is During.
 */
package com.ralriren.statemachine;

import com.ralriren.Updatable;
import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;

import java.util.ArrayList;

/**
 * Base class for every transition which can be used in the FSM.
 * 
 */
public abstract class Transition implements Updatable, IEventListener {

	/**
	 * Starts true so that update does nothing until start is called.
	 */
	private boolean done = true;
	private boolean readyToSwitch = false;
	
	private IState transitionToState;

	private StateMachine stateMachine;

	/** a image loading state */
	private TransitionGameState loadingGameState;

	public boolean isDone() {

		return done;
	}

	void start() {

		start(new ArrayList<TransitionWork>());
	}

	void start(TransitionWork work) {

		ArrayList<TransitionWork> transitionWork = new ArrayList<TransitionWork>();
		transitionWork.add(work);
		start(transitionWork);
	}

	/**
	 * Null when the state machine has no work registered for the source and destination pair; each
	 * phase that uses it checks for that.
	 */
	private ArrayList<TransitionWork> transitionWork;

	void start(ArrayList<TransitionWork> transitionWork) {

		done = false;
		readyToSwitch = false;
		
		// Assigned directly because setProgress ignores writes while the phase is not yet During.
		progress = 0;

		this.transitionWork = transitionWork;

		phase = Phase.Before;

		if (transitionWork != null) {

			for (int i = 0; i < transitionWork.size(); i++) {

				transitionWork.get(i).before();
			}
		}

		startTransition();
	}

	protected abstract void startTransition();

	/** Cleans up after the transition finishes */
	protected void done() {

		done = true;
		readyToSwitch = false;
		
		setProgress(0);

		transitionWork = null;
	}

	/**
	 * Work done before the actual switch of states. Returns true when the
	 * before phase is finished.
	 */
	protected abstract boolean before(float delta);

	private boolean paused = false;

	/**
	 * Work done during the transition, after the states have been switched.
	 * Returns true once the progress has reached 1.
	 */
	protected boolean during(float delta) {
		// The near-1 threshold lets a sum of fractional IncProgress steps that lands a hair under
		// 1 still count, and snaps progress to exactly 1.
		if (progress >= 0.9999999f) {
			progress = 1;
			return true;
		}
		return false;
	}

	/**
	 * Work done after the transition. Returns true when the after phase is
	 * finished.
	 */
	protected abstract boolean after(float delta);

	public void update(float delta) {

		if (!paused) {

			if (!done) {

				phase.update(delta, this);
			}
		}
	}

	public void setPaused(boolean paused) {

		this.paused = paused;
	}

	IState getTransitionToState() {

		return transitionToState;
	}

	void setTransitionToState(IState transitionToState) {

		this.transitionToState = transitionToState;
	}

	protected TransitionGameState getLoadingGameState() {
		return loadingGameState;
	}

	void setLoadingGameState(TransitionGameState loadingGameState) {
		this.loadingGameState = loadingGameState;
	}

	private Phase phase = Phase.Nothing;

	/**
	 * Read-and-clear: returns true only on the first call after the Before phase sets the flag, so
	 * the caller switches states once per transition.
	 */
	boolean isReadyToSwitch() {

		if (readyToSwitch) {
			readyToSwitch = false;
			return true;
		} else {
			return false;
		}
	}

	protected void setReadyToSwitch(boolean readyToSwitch) {

		this.readyToSwitch = readyToSwitch;
	}

	private enum Phase {

		Nothing {

			protected boolean update(float delta, Transition transition) {

				return false;
			}
		},
		Before {

			protected boolean update(float delta, Transition transition) {

				if (transition.before(delta)) {

					transition.phase = During;
					transition.setReadyToSwitch(true);
					return true;
				} else {

					return false;
				}
			}
		},
		During {
			protected boolean update(float delta, Transition transition) {

				transition.during(delta);

				// Phase.during calls during(delta) on all works every frame, without stopping at
				// the first false one; with no work list the move to After happens on the first
				// During update.
				if (transition.transitionWork != null
						&& !during(delta, transition.transitionWork)) {

					return false;
				} else {

					transition.phase = After;
					return true;
				}
			}
		},
		After {
			protected boolean update(float delta, Transition transition) {

				if (transition.after(delta)) {

					// Set to Nothing before done(), so the setProgress(0) inside done is ignored
					// and progress keeps its value until the next start.
					transition.phase = Nothing;

					if (transition.transitionWork != null) {
						// call after
						after(transition.transitionWork);
					}

					transition.done();

					// transition ended = true
					return true;
				} else {

					return false;
				}
			}
		};

		/**
		 * Runs the during() method of a TransitionWork series and returns
		 * whether all of them returned true.
		 */
		private static boolean during(float delta,
				ArrayList<TransitionWork> works) {

			boolean allDone = true;

			for (int i = 0; i < works.size(); i++) {

				if (!works.get(i).during(delta)) {

					allDone = false;
				}
			}

			return allDone;
		}

		/**
		 * Runs the after() method of a TransitionWork series.
		 */
		private static void after(ArrayList<TransitionWork> works) {

			for (int i = 0; i < works.size(); i++) {

				works.get(i).after();
			}
		}

		protected abstract boolean update(float delta, Transition sharedState);
	}

	protected StateMachine getStateMachine() {

		return stateMachine;
	}

	/**
	 * A null machine skips registration; otherwise this transition listens for both progress
	 * events on the machine's event manager.
	 */
	void setStateMachine(StateMachine stateMachine) {
		
		this.stateMachine = stateMachine;
		
		if(stateMachine != null) {
			
			stateMachine.getEventManager().registerListener("SetProgress", this);
			stateMachine.getEventManager().registerListener("IncProgress", this);
		}
	}
	
	private float progress = 0;
	
	float getProgress() {
		return progress;
	}

	void setProgress(float number) {
		if (phase == Phase.During) {
			progress = number;
		}
	}
	
	void incProgress(float number) {
		
		setProgress(getProgress() + number);
	}

	public String getName() {
		return "Transition";
	}

	public void handleEvent(ReceivedEvent event) {
		
		if(event.is("SetProgress")) {

			// The progress argument is parsed with Float.parseFloat, which throws on a missing or
			// non-numeric value; e.g. IncProgress with 0.25 during the During phase moves 0.5 to
			// 0.75.
			setProgress(Float.parseFloat(event.getArgumentValue("progress")));
		} else if(event.is("IncProgress")) {

			incProgress(Float.parseFloat(event.getArgumentValue("progress")));
		}
	}

	public boolean isRemoveMeFromEventmanager() {

		return false;
	}

	public boolean isPaused() {
		
		return paused;
	}

}
