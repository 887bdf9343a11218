/* Stand-in for jME 1.0's com.jme.scene.CameraNode: written from the game's calls; not jME's code. */
package com.jme.scene;

import com.jme.math.Vector3f;
import com.jme.renderer.Camera;

/**
 * A node that moves its camera: after each world update the camera gets the node's world location and
 * the columns of its world rotation as left (0), up (1) and direction (2).
 */
public class CameraNode extends Node
{
	private static final long serialVersionUID = 1L;

	private Camera camera;
	private final Vector3f left = new Vector3f(), up = new Vector3f(), direction = new Vector3f();

	public CameraNode()
	{
	}

	public CameraNode(String name, Camera camera)
	{
		super(name);
		this.camera = camera;
	}

	public Camera getCamera()
	{
		return camera;
	}

	public void setCamera(Camera camera)
	{
		this.camera = camera;
	}

	public void updateWorldData(float time)
	{
		super.updateWorldData(time);
		if (camera != null)
		{
			worldRotation.mult(Vector3f.UNIT_X, left);
			worldRotation.mult(Vector3f.UNIT_Y, up);
			worldRotation.mult(Vector3f.UNIT_Z, direction);
			camera.setFrame(worldTranslation, left, up, direction);
		}
	}
}
