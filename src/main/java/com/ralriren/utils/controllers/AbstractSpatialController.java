package com.ralriren.utils.controllers;

import com.jme.scene.Controller;
import com.jme.scene.Spatial;

import java.util.ArrayList;

/**
 * Base of the controllers that animate one spatial. A controller runs once it
 * is constructed: it adds itself to its spatial, which updates it every frame
 * (adding it to the spatial again changes nothing). If instead its owner
 * calls {@link #update(float)} by hand, the controller leaves the spatial so
 * that it still runs once per frame (see {@link #checkUpdateDriver()}).
 * Listeners are told each time the task is finished and stay registered
 * until {@link #clearListeners()}.
 */
public abstract class AbstractSpatialController extends Controller {

	private static final long serialVersionUID = 1L;

	/** How many of the first updates are checked for a caller other than the spatial */
	private static final int DRIVER_CHECKS = 8;

	private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

	private final Spatial spatial;

	private final ArrayList<IControllerListener> listeners = new ArrayList<IControllerListener>();

	private int driverChecksLeft = DRIVER_CHECKS;

	protected AbstractSpatialController(Spatial spatial) {
		this.spatial = spatial;
		spatial.addController(this);
	}

	public Spatial getSpatial() {
		return spatial;
	}

	public void add(IControllerListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void clearListeners() {
		listeners.clear();
	}

	/**
	 * Tells every listener that the task is finished. Listeners may add or
	 * clear listeners or start new tasks while being told.
	 */
	protected void done() {
		for (IControllerListener listener : listeners.toArray(new IControllerListener[0])) {
			listener.controllerTaskFinished(this);
		}
	}

	/** Starts the queued task over from its beginning. */
	public abstract void restart();

	/**
	 * Called first thing in update(float) by subclasses. While the controller
	 * is still new, checks who calls update: if it is not a spatial (the
	 * owner drives the controller by hand), the controller leaves its
	 * spatial's controller list so that it is not updated twice a frame.
	 */
	protected void checkUpdateDriver() {
		if (driverChecksLeft <= 0) {
			return;
		}
		driverChecksLeft--;
		// the first frame outside the controller classes is the caller of update
		Class<?> caller = WALKER.walk(frames -> frames.map(StackWalker.StackFrame::getDeclaringClass)
				.filter(c -> !AbstractSpatialController.class.isAssignableFrom(c)).findFirst().orElse(null));
		if (caller == null || !Spatial.class.isAssignableFrom(caller)) {
			spatial.removeController(this);
			driverChecksLeft = 0;
		}
	}
}
