/*
 * Extends the standard state with a list of game objects that are updated after the state's own
 * update each frame. During updateGameObjects, objects flagged for detaching are put on
 * destructionQueue and removed only after the loop, so the list is not changed while its iterator
 * runs. Pausing the state pauses its running objects and records them in pausedGameObjects, so
 * resuming restarts only those. Adding and removing keep both lists and each object's parent state
 * in step.
 */
package com.ralriren.msm.states;

import com.jme.system.GameSettings;
import com.ralriren.gameobject.GameObject;
import com.ralriren.gameobject.IGameObjectHandler;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * StandardState that also keeps track of, updates and pauses its game objects
 * 
 */
public abstract class GameObjectState extends StandardState implements IGameObjectHandler {
	private static Logger logger = Logger.getLogger(GameObjectState.class.getCanonicalName());

	private List<GameObject> gameObjectList;
	private List<GameObject> pausedGameObjects;

	public GameObjectState(String name, GameSettings settings, URL eventURL) {
		super(name, settings, eventURL);
		gameObjectList = new LinkedList<GameObject>();
		pausedGameObjects = new ArrayList<GameObject>();
	}

	protected void stateUpdate(float tpf) {
		super.stateUpdate(tpf);
		// update the gameobjects
		updateGameObjects(tpf);
	}

	@Override
	public void addGameObject(GameObject gameObject) {
		// Duplicates are found with contains, so by equals; a duplicate is only logged and not
		// added a second time.
		if (gameObjectList.contains(gameObject)) {
			logger.warning("gameObject " + gameObject + " already exists in the gameObjectList");
		} else {
			gameObjectList.add(gameObject);
			gameObject.setParentGameState(this);
			
			// A state that is already paused pauses the new object too and records it, so a later
			// unpause resumes it.
			if(isPaused()) {
				pausedGameObjects.add(gameObject);
				gameObject.setPaused(true);
			}
		}
	}
	

	/**
	 * Linear search returning the first object whose name equals the argument, or null when none
	 * does; removeGameObject(String) relies on that null.
	 */
	public GameObject hasGameObject(String name) {
		GameObject exists = null;
		Iterator<GameObject> iter = gameObjectList.iterator();
		while (iter.hasNext()) {
			GameObject other = iter.next();
			if (other.getName().equals(name)) {
				exists = other;
				break;
			}
		}
		return exists;
	}

	@Override
	public boolean removeGameObject(GameObject gameObject) {
		if (gameObject == null) {
			return false;
		}
		// The object leaves the paused list even if it was not in the main list; onDetach and the
		// parent reset run only when it was.
		pausedGameObjects.remove(gameObject);
		boolean remove = gameObjectList.remove(gameObject);
		if (remove) {
			gameObject.onDetach();
			// we set the parent gamestate of the gameobject to null
			gameObject.setParentGameState(null);
			logger.info("Detached GameObject \"" + gameObject.getName() + "\" from state \"" + getName() + "\"");

		}
		return remove;
	}

	/**
	 * 
	 * @see com.ralriren.gameobject.IGameObjectHandler#removeGameObject(java.lang.String)
	 */
	@Override
	public boolean removeGameObject(String name) {
		// An unknown name gives null from hasGameObject, which the null check turns into false.
		return removeGameObject(hasGameObject(name));
	}

	/**
	 * @see com.ralriren.gameobject.IGameObjectHandler#removeAllGameObjects()
	 */
	@Override
	public void removeAllGameObjects() {
		for (int i = 0; i < gameObjectList.size(); i++) {
			GameObject gameObject = gameObjectList.get(i);
			gameObject.onDetach();
			logger.info("Detached GameObject \"" + gameObject.getName() + "\" from state \"" + getName() + "\"");
		}
		gameObjectList.clear();
		pausedGameObjects.clear();
	}

	private void updateGameObjects(float tpf) {
		Iterator<GameObject> iter = gameObjectList.iterator();
		while (iter.hasNext()) {
			GameObject gameObject = iter.next();
			if (gameObject.isToBeDetached()) {
				destructionQueue.add(gameObject);
			} else {
				gameObject.update(tpf);
			}
		}
		// Runs after the loop ends, because removing from the list inside the loop would break its
		// iterator with a ConcurrentModificationException.
		removeThoseQueuedForDestruction();

	}

	public void cleanup() {
		String names = "[";
		Iterator<GameObject> iter = gameObjectList.iterator();
		while (iter.hasNext()) {
			GameObject gameObject = iter.next();
			names += gameObject.getName() + ",";
		}
		names += "]";
		logger.info("Cleaning up all gameobjects " + names + " of state \"" + getName() + "\"");

		// Game objects are detached before the base state is cleaned up.
		removeAllGameObjects();

		logger.info("All gameobjects of state \"" + getName() + "\" have been detached");
		// now clean the state
		super.cleanup();
		// the eventmanager used by the state, needs to be cleaned after the state
		if (getEventManager() != null) {
			getEventManager().cleanUp();
		}
	}

	LinkedList<GameObject> destructionQueue = new LinkedList<GameObject>();

	protected void removeThoseQueuedForDestruction() {
		// remove those that it is queued for destruction
		GameObject gameObject;
		while ((gameObject = destructionQueue.poll()) != null) {
			removeGameObject(gameObject);
		}
	}


	@Override
	public void setPaused(boolean paused) {
		// Only a real change does work here, since super.setPaused runs last and isPaused still
		// gives the old value. Example: with A running and B already paused, pausing records and
		// pauses only A; unpausing resumes A and leaves B paused.
		if(!isPaused() && paused) {
			Iterator<GameObject> iter = gameObjectList.iterator();
			while(iter.hasNext()) {
				GameObject next = iter.next();
				if(next != null) {
					if(!next.isPaused()) {
						pausedGameObjects.add(next);
						next.setPaused(true);
					}
				}
			}
		} else if(isPaused() && !paused) {
			for(int i = 0; i < pausedGameObjects.size(); i++) {
				GameObject gameObject = pausedGameObjects.get(i);
				if( gameObject != null) {
					if(gameObject.isPaused()) {
						gameObject.setPaused(false);
					}
				}
			}
			pausedGameObjects.clear();
		}
		super.setPaused(paused);
	}

}
