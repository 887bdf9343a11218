package com.ralriren.utils;

import java.util.ArrayList;

/**
 * A queue of one-shot tasks, each run once a given number of seconds of
 * {@link #update(float)} time has passed. Tasks run on the thread that calls
 * update, in the order they fall due; a task may add new tasks or clear the
 * schedule while it runs.
 */
public class Scheduling {

	private static class Task {
		final Runnable runnable;
		final double dueTime;

		Task(Runnable runnable, double dueTime) {
			this.runnable = runnable;
			this.dueTime = dueTime;
		}
	}

	/** Pending tasks, sorted by due time (ties in the order added) */
	private final ArrayList<Task> tasks = new ArrayList<Task>();

	/** Seconds of update time so far */
	private double time = 0;

	/**
	 * Runs the task once delaySeconds of update time have passed.
	 */
	public void add(Runnable task, float delaySeconds) {
		Task t = new Task(task, time + Math.max(0, delaySeconds));
		int i = tasks.size();
		while (i > 0 && tasks.get(i - 1).dueTime > t.dueTime) {
			i--;
		}
		tasks.add(i, t);
	}

	/**
	 * Advances the time and runs the tasks that have fallen due.
	 */
	public void update(float tpf) {
		time += tpf;
		ArrayList<Task> due = new ArrayList<Task>();
		for (Task t : tasks) {
			if (t.dueTime > time) {
				break;
			}
			due.add(t);
		}
		for (Task t : due) {
			// skip tasks removed by clearSchedule() from an earlier task
			if (tasks.remove(t)) {
				t.runnable.run();
			}
		}
	}

	/**
	 * Drops every pending task.
	 */
	public void clearSchedule() {
		tasks.clear();
	}
}
