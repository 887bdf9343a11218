package com.ralriren.gameobject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Manages a list of GameObjects.
 */
public class GameObjectHandler implements IGameObjectHandler {
	private static final Logger	logger				= Logger.getLogger(GameObjectHandler.class.getName());

	/**
	 * List used to save a snapshot of the paused GameObjects when this object is paused.
	 * This is so that we won't unpause any others that we did not pause.
	 */
	private List<GameObject>	pausedGameObjects;

	private List<GameObject>	gameObjectList;

	public GameObjectHandler() {
		gameObjectList = new ArrayList<GameObject>();
		pausedGameObjects = new ArrayList<GameObject>();
	}

	/**
	 * Adds a GameObject to the list of managed GameObjects.
	 * If this object is paused, the GameObject will also be paused.
	 * 
	 * @param gameObject - the GameObject that will be added.
	 */
	public void addGameObject(GameObject gameObject) {
		// Duplicates are rejected by equals() with a linear scan over the list.
		if (gameObjectList.contains(gameObject)) {
			logger.warning("gameObject " + gameObject + " already exists in the gameObjectList");
			return;
		}
		gameObjectList.add(gameObject);

		// Recorded in the snapshot so that unpausing this handler also resumes it.
		if (this.isPaused()) {
			pausedGameObjects.add(gameObject);
			gameObject.setPaused(true);
		}
	}

	/**
	 * Removes a GameObject.
	 * 
	 * @param gameObject - the GameObject to be removed.
	 * @return true if the removal was successful.
	 */
	public boolean removeGameObject(GameObject gameObject) {
		// A null argument is accepted so that removeGameObject(String) can pass a failed lookup
		// straight in.
		if (gameObject == null)
			return false;
		pausedGameObjects.remove(gameObject);
		if (gameObjectList.remove(gameObject)) {
			gameObject.onDetach();
			return true;
		}

		return false;
	}

	/**
	 * Removes a GameObject, identified by its name.
	 * 
	 * @param objectName - the name of the GameObject to be removed.
	 * @return true if the removal was successful.
	 */
	public boolean removeGameObject(String objectName) {
		GameObject g = hasGameObject(objectName);
		return removeGameObject(g);
	}

	/**
	 * Removes all the GameObjects from the system.
	 */
	public void removeAllGameObjects() {
		// Iterates over a copy because removeGameObject shrinks gameObjectList.
		for (GameObject gameObject : new ArrayList<GameObject>(gameObjectList)) {
			removeGameObject(gameObject);
		}

		pausedGameObjects.clear();
	}

	/**
	 * Updates all GameObjects.
	 * If this object is paused, none of its GameObjects (even if they're not individually paused) will be updated.
	 */
	public void update(float tpf) {
		// While paused, objects flagged by detachThis stay in the list until the handler is
		// unpaused.
		if (paused)
			return;

		for (GameObject object : gameObjectList) {
			if (object.isToBeDetached()) {
				// Queued instead of removed here, since removing from gameObjectList during the
				// for-each loop would throw ConcurrentModificationException. The flagged object
				// gets no update this frame.
				destructionQueue.add(object);
			}
			else
				object.update(tpf);
		}
		removeThoseQueuedForDestruction();
	}

	private boolean	paused	= false;

	/**
	 * Pauses all GameObjects if parameter is true, and unpauses them if it's false.
	 * A snapshot of the currently unpaused GameObject is taken. If this object
	 * is unpaused, only the saved paused GameObjects (those that were unpaused originally) will be unpaused.
	 * 
	 * @param pause
	 */
	public void setPaused(boolean pause) {
		if (!this.isPaused() && pause) {
			//if we are just switching to paused
			for (GameObject object : gameObjectList) {
				// Objects that were already paused individually are not recorded, so unpausing
				// leaves them paused.
				if (object != null && !object.isPaused()) {
					pausedGameObjects.add(object);
					object.setPaused(true);
				}
			}
		}
		else if (this.isPaused() && !pause) {
			for (int i = 0; i < pausedGameObjects.size(); i++) {
				GameObject g = pausedGameObjects.get(i);
				if (g != null && g.isPaused()) {
					g.setPaused(false);
				}
			}
			pausedGameObjects.clear();
		}
		// Set last because the branches test the old state.
		paused = pause;
	}

	/**
	 * Gets the GameObject with specified name, if it exists.
	 * 
	 * @param name - name of the required object.
	 * @return the GameObject. Null if no GameObject exists by this name.
	 */
	public GameObject hasGameObject(String name) {
		GameObject object = null;
		for (GameObject o : gameObjectList) {
			// The first match wins. Names are expected to be unique.
			if (o.getName().equals(name)) {
				object = o;
				break;
			}
		}
		return object;
	}

	/**
	 * Queue containing GameObjects that were marked for destruction,
	 * and will be destroyed when updating the GameObjectHandler if it is not paused.
	 */
	LinkedList<GameObject>	destructionQueue	= new LinkedList<GameObject>();

	/**
	 * Removes all GameObjects that are queued for destruction.
	 */
	protected void removeThoseQueuedForDestruction() {
		GameObject g;
		// poll() empties the queue, so each flagged object is removed only once.
		while ((g = destructionQueue.poll()) != null) {
			this.removeGameObject(g);
		}
	}

	public boolean isPaused() {
		return paused;
	}

}
