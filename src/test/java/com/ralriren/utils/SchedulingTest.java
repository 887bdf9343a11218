/*
 * Scheduling runs each added task once, after its delay, in order of due time. A task can add
 * another task while it runs, and clearSchedule called from inside a task drops the tasks still
 * waiting. Time moves on only through update.
 */
package com.ralriren.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SchedulingTest {

	private final List<String> log = new ArrayList<String>();
	private final Scheduling scheduling = new Scheduling();

	private Runnable logs(final String s) {
		return new Runnable() {
			public void run() {
				log.add(s);
			}
		};
	}

	@Test
	public void tasksRunOnceWhenDueInOrderOfDueTime() {
		scheduling.add(logs("late"), 1f);
		scheduling.add(logs("early"), 0.5f);
		scheduling.add(new Runnable() {
			public void run() {
				log.add("chain");
				scheduling.add(logs("chained"), 0.2f);
			}
		}, 0.6f);
		// At 0.4 s no task is due; the earliest is due at 0.5.
		scheduling.update(0.4f);
		assertEquals("[]", log.toString());
		// At about 0.7 s "early" (0.5) and "chain" (0.6) have run but "late" (1.0) has not, and
		// "chain" has added "chained" with a 0.2 s delay.
		scheduling.update(0.3f);
		assertEquals("[early, chain]", log.toString());
		scheduling.update(0.3f);
		// By 2 s both are due, and "chained", being due earlier, runs before "late".
		scheduling.update(1f);
		assertEquals("[early, chain, chained, late]", log.toString());
	}

	@Test
	public void clearingFromATaskDropsTheOthers() {
		scheduling.add(new Runnable() {
			public void run() {
				log.add("switch");
				scheduling.clearSchedule();
			}
		}, 1);
		scheduling.add(logs("dropped"), 1);
		// Both tasks are due at 1; the first clears the schedule, and the second update shows
		// "dropped" is never run later.
		scheduling.update(2f);
		scheduling.update(2f);
		assertEquals("[switch]", log.toString());
	}
}
