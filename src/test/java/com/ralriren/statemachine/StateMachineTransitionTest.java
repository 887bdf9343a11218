/*
 * Work added with addTransition for A→B must run when transitionToState("B") is called, even
 * though the keys are new, equal but not identical Strings, so the table must match by value. The
 * loading state supplies an InstantTransition whose phases all finish at once. The log fixes the
 * order: A enters on construction, the work's before runs, B enters, and then during and after
 * run.
 */
package com.ralriren.statemachine;

import static org.junit.Assert.assertEquals;

import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.ReceivedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The transition table is keyed by Pair: work registered for (A,B) must run when going from A to B. */
public class StateMachineTransitionTest {

	/**
	 * Filled by both the states and the transition work, so it shows their order.
	 */
	private final List<String> log = new ArrayList<String>();

	/**
	 * A state that only logs its entry; it registers for no events.
	 */
	private class TestState extends AbstractState {
		TestState(String name) {
			setName(name);
		}

		@Override
		protected void registerEvents(StateMachine stateMachine) {
		}

		public void onEnter(String previousStateName) {
			log.add("enter " + getName());
		}

		public void onLeave() {
		}

		public void handleEvent(ReceivedEvent event) {
		}
	}

	/**
	 * Its before and after return true on the first call.
	 */
	private static class InstantTransition extends Transition {
		@Override
		protected void startTransition() {
		}

		@Override
		protected boolean before(float delta) {
			return true;
		}

		@Override
		protected boolean after(float delta) {
			return true;
		}
	}

	/**
	 * Returns the same InstantTransition on every call, and its other hooks do nothing.
	 */
	private static class LoadingState extends TransitionGameState {
		private final Transition transition = new InstantTransition();

		LoadingState() {
			super("loading");
		}

		@Override
		public Transition getTransition() {
			return transition;
		}

		@Override
		public void before(Callable task) {
		}

		@Override
		public void after(Callable task) {
		}

		@Override
		protected void stateUpdate(float tpf) {
		}

		@Override
		protected void stateRender(float tpf) {
		}

		@Override
		protected void onActivate() {
		}
	}

	@Test
	public void registeredWorkRunsDuringTheTransition() {
		EventManager eventManager = new EventManager(getClass().getResource("TransitionEvents.xml"));
		StateMachine sm = new StateMachine("sm", eventManager, new TestState("A"), null, null);
		// The transition to B goes through this loading state's transition.
		sm.setLoadingGameState(new LoadingState());
		sm.add(new TestState("B"));
		// keys built from other String instances than the state names
		sm.addTransition(new String("A"), new String("B"), new TransitionWork() {
			public void before() {
				log.add("before");
			}

			// It returns true on its first call, so "during" is logged once.
			public boolean during(float delta) {
				log.add("during");
				return true;
			}

			public void after() {
				log.add("after");
			}
		});

		sm.transitionToState("B");
		// Four 0.1 s frames give the instant phases enough updates; only the end state and the log
		// are checked.
		for (int i = 0; i < 4; i++) {
			sm.update(0.1f);
		}
		assertEquals("B", sm.getCurrentState());
		// B is entered after the work's before and before its during and after.
		assertEquals("[enter A, before, enter B, during, after]", log.toString());
	}
}
