/* Stand-in for jME 1.0's com.jme.util.GameTaskQueue: written from the game's calls; not jME's code. */
package com.jme.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Callables queued from any thread and run by {@link #execute()} on the game thread. A Future waited on
 * from the thread that executes the queue runs its task at once instead of waiting for itself.
 */
public class GameTaskQueue
{
	private static final Logger logger = Logger.getLogger(GameTaskQueue.class.getName());

	public static final String UPDATE = "update";
	public static final String RENDER = "render";

	private final ConcurrentLinkedQueue<Task<?>> queue = new ConcurrentLinkedQueue<Task<?>>();
	private volatile Thread executor;

	public <V> Future<V> enqueue(Callable<V> callable)
	{
		Task<V> task = new Task<V>(callable);
		queue.add(task);
		return task;
	}

	/** Runs the tasks queued so far (tasks they queue wait for the next call). */
	public void execute()
	{
		executor = Thread.currentThread();
		for (int n = queue.size(); n > 0; n--)
		{
			Task<?> task = queue.poll();
			if (task == null)
				break;
			task.run();
		}
	}

	private final class Task<V> extends FutureTask<V>
	{
		Task(Callable<V> callable)
		{
			super(callable);
		}

		private void runIfOnExecutor()
		{
			// In jME, get only waits, so on the game thread it never returns for a task not yet
			// run.
			if (!isDone() && Thread.currentThread() == executor)
			{
				queue.remove(this);
				run();
			}
		}

		public V get() throws InterruptedException, ExecutionException
		{
			runIfOnExecutor();
			return super.get();
		}

		public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
		{
			runIfOnExecutor();
			return super.get(timeout, unit);
		}

		protected void setException(Throwable t)
		{
			logger.log(Level.WARNING, "Queued task failed", t);
			super.setException(t);
		}
	}
}
