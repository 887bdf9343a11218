package com.ralriren;

/**
 * Implemented by objects that are updated via their #update(float) method
 * and can be paused.
 */
public interface Updatable
{

	/**
	 * Is responsible for updating the objects state / view
	 */
	void update(float tpf);

	/**
	 * Pauses or resumes updating.
	 */
	void setPaused(boolean paused);

	/**
	 * @return true if updating is paused
	 */
	boolean isPaused();
}
