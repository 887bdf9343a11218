package com.ralriren.utils.controllers;

/**
 * Told when a controller has finished its task (for example a fade or a
 * movement reached its target).
 */
public interface IControllerListener {

	public void controllerTaskFinished(AbstractSpatialController controller);
}
