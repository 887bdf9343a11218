/*
 * Two TestStates each register for "Go" and, on it, activate the other. fireEvent only queues the
 * event and handleAllEvents delivers it, so the current state is checked after each handle. The
 * log records the call order: the first state registers and enters with a null previous name when
 * the machine is built, and the second registers when added. On each switch the old state leaves
 * before the new one enters with the old name.
 */
package com.ralriren.statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.ReceivedEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AbstractStateTest {

	/**
	 * Shared by both states, so one list shows the order of calls across the machine.
	 */
	private final List<String> log = new ArrayList<String>();

	/** Registers for "Go" and, on it, switches to the other state. */
	private class TestState extends AbstractState {
		/**
		 * The name of the state to activate when "Go" arrives.
		 */
		private final String next;

		TestState(String name, String next) {
			setName(name);
			this.next = next;
		}

		@Override
		protected void registerEvents(StateMachine stateMachine) {
			log.add(getName() + ".register");
			stateMachine.registerForEvent("Go", this);
		}

		public void onEnter(String previousStateName) {
			log.add(getName() + ".enter(" + previousStateName + ")");
		}

		public void onLeave() {
			log.add(getName() + ".leave");
		}

		public void handleEvent(ReceivedEvent event) {
			if (event.is("Go")) {
				getStateMachine().activateState(next);
			}
		}
	}

	@Test
	public void eventSwitchesBetweenStates() {
		EventManager eventManager = new EventManager(getClass().getResource("/statemachine/StateEvents.xml"));
		eventManager.setLoggingEnabled(false);
		TestState a = new TestState("A", "B");
		TestState b = new TestState("B", "A");
		StateMachine sm = new StateMachine("sm", eventManager, a, null, null);
		sm.add(b);
		// add hands the machine to b, which b needs to reach activateState from handleEvent.
		assertSame(sm, b.getStateMachine());
		assertEquals("A", sm.getCurrentState());

		eventManager.fireEvent("Go");
		eventManager.handleAllEvents();
		assertEquals("B", sm.getCurrentState());

		eventManager.fireEvent("Go");
		eventManager.handleAllEvents();
		assertEquals("A", sm.getCurrentState());

		// Each switch logs the leave of the old state before the enter of the new, and the enter
		// carries the old name.
		assertEquals("[A.register, A.enter(null), B.register, A.leave, B.enter(A), B.leave, A.enter(B)]", log.toString());
	}
}
