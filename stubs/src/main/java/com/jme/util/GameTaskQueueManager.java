/* Stand-in for jME 1.0's com.jme.util.GameTaskQueueManager: written from the game's calls; not jME's code. */
package com.jme.util;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * The game's two task queues: {@link GameTaskQueue#UPDATE} and {@link GameTaskQueue#RENDER}, both run
 * every frame by the game loop on the game thread.
 */
public class GameTaskQueueManager
{
	private static final GameTaskQueueManager manager = new GameTaskQueueManager();

	private final GameTaskQueue updateQueue = new GameTaskQueue();
	private final GameTaskQueue renderQueue = new GameTaskQueue();

	public static GameTaskQueueManager getManager()
	{
		return manager;
	}

	/** The queue named {@link GameTaskQueue#UPDATE} or {@link GameTaskQueue#RENDER}; null for other names. */
	public GameTaskQueue getQueue(String name)
	{
		return GameTaskQueue.UPDATE.equals(name) ? updateQueue : GameTaskQueue.RENDER.equals(name) ? renderQueue : null;
	}

	public <V> Future<V> update(Callable<V> callable)
	{
		return updateQueue.enqueue(callable);
	}

	public <V> Future<V> render(Callable<V> callable)
	{
		return renderQueue.enqueue(callable);
	}
}
