/* Stand-in for jME 1.0's com.jme.renderer.Camera: written from the game's calls; not jME's code. */
package com.jme.renderer;

import java.io.Serializable;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.util.export.Savable;

/**
 * A camera: a frame (location, left, up, direction) and a perspective or parallel frustum.
 */
public interface Camera extends Serializable, Savable
{
	Vector3f getLocation();

	Vector3f getLeft();

	Vector3f getUp();

	Vector3f getDirection();

	/** Copies the given frame into the camera. */
	void setFrame(Vector3f location, Vector3f left, Vector3f up, Vector3f direction);

	void setFrustum(float near, float far, float left, float right, float top, float bottom);

	void setFrustumPerspective(float fovY, float aspect, float near, float far);

	void setParallelProjection(boolean value);

	/** Takes over frame and frustum changes. */
	void update();

	/** Makes the camera the one used for drawing. */
	void apply();

	/**
	 * The world point under a screen position (pixels, origin bottom left) at depth zPos
	 * (0 = near plane, 1 = far plane).
	 */
	Vector3f getWorldCoordinates(Vector2f screenPosition, float zPos, Vector3f store);
}
