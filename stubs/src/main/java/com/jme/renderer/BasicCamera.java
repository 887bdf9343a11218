/* Stand-in for jME 1.0's camera implementation: written from the game's calls; not jME's code. */
package com.jme.renderer;

import java.io.IOException;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;

/**
 * Camera with jME's conventions: it looks along direction, left is up x direction, and a parallel
 * projection maps frustum top to the bottom of the screen and frustum bottom to the top (as jME does, so
 * setFrustum(..., -h, h) shows y upwards). Only the maths is kept; nothing is drawn.
 */
public class BasicCamera implements Camera
{
	private static final long serialVersionUID = 1L;

	private int width, height;
	private final Vector3f location = new Vector3f();
	private final Vector3f left = new Vector3f(1, 0, 0);
	private final Vector3f up = new Vector3f(0, 1, 0);
	private final Vector3f direction = new Vector3f(0, 0, 1);
	private float frustumNear = 1, frustumFar = 2;
	private float frustumLeft = -0.5f, frustumRight = 0.5f, frustumTop = 0.5f, frustumBottom = -0.5f;
	private boolean parallelProjection;

	public BasicCamera()
	{
	}

	public BasicCamera(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public Vector3f getLocation()
	{
		return location;
	}

	public Vector3f getLeft()
	{
		return left;
	}

	public Vector3f getUp()
	{
		return up;
	}

	public Vector3f getDirection()
	{
		return direction;
	}

	public void setFrame(Vector3f location, Vector3f left, Vector3f up, Vector3f direction)
	{
		this.location.set(location);
		this.left.set(left);
		this.up.set(up);
		this.direction.set(direction);
	}

	public void setFrustum(float near, float far, float left, float right, float top, float bottom)
	{
		frustumNear = near;
		frustumFar = far;
		frustumLeft = left;
		frustumRight = right;
		frustumTop = top;
		frustumBottom = bottom;
	}

	public void setFrustumPerspective(float fovY, float aspect, float near, float far)
	{
		float h = (float) Math.tan(Math.toRadians(fovY) * 0.5) * near;
		float w = h * aspect;
		setFrustum(near, far, -w, w, h, -h);
	}

	public void setParallelProjection(boolean value)
	{
		parallelProjection = value;
	}

	/**
	 * This stub leaves it empty, so nothing is recomputed after a frame or frustum change; jME's
	 * camera update refreshes its frustum planes and matrices here.
	 */
	public void update()
	{
	}

	/**
	 * This is empty here, while jME's LWJGL camera applies its projection and view to OpenGL in
	 * apply().
	 */
	public void apply()
	{
	}

	/**
	 * This maps the screen position over the whole width and height straight through the frustum
	 * values. jME's camera inverts its view-projection matrix and also scales the position by the
	 * camera's viewport.
	 */
	public Vector3f getWorldCoordinates(Vector2f screenPosition, float zPos, Vector3f store)
	{
		if (store == null)
			store = new Vector3f();
		// normalised device coordinates in [-1, 1]
		float nx = 2 * screenPosition.x / Math.max(width, 1) - 1;
		float ny = 2 * screenPosition.y / Math.max(height, 1) - 1;
		float nz = 2 * zPos - 1;
		float n = frustumNear, f = frustumFar;
		float ex, ey, ez;
		if (parallelProjection)
		{
			ex = frustumLeft + (nx + 1) / 2 * (frustumRight - frustumLeft);
			ey = frustumTop + (ny + 1) / 2 * (frustumBottom - frustumTop);
			ez = -(n + (nz + 1) / 2 * (f - n));
		}
		else
		{
			ez = -2 * f * n / ((f + n) - nz * (f - n));
			float scale = -ez / n;
			ex = (frustumLeft + (nx + 1) / 2 * (frustumRight - frustumLeft)) * scale;
			ey = (frustumBottom + (ny + 1) / 2 * (frustumTop - frustumBottom)) * scale;
		}
		// eye space: x = -left, y = up, z = -direction
		return store.set(location.x - left.x * ex + up.x * ey - direction.x * ez,
				location.y - left.y * ex + up.y * ey - direction.y * ez,
				location.z - left.z * ex + up.z * ey - direction.z * ez);
	}

	public void write(JMEExporter ex) throws IOException
	{
		OutputCapsule c = ex.getCapsule(this);
		c.write(width, "width", 0);
		c.write(height, "height", 0);
		c.write(location, "location", null);
		c.write(left, "left", null);
		c.write(up, "up", null);
		c.write(direction, "direction", null);
		c.write(frustumNear, "frustumNear", 1);
		c.write(frustumFar, "frustumFar", 2);
		c.write(frustumLeft, "frustumLeft", -0.5f);
		c.write(frustumRight, "frustumRight", 0.5f);
		c.write(frustumTop, "frustumTop", 0.5f);
		c.write(frustumBottom, "frustumBottom", -0.5f);
		c.write(parallelProjection, "parallelProjection", false);
	}

	public void read(JMEImporter im) throws IOException
	{
		InputCapsule c = im.getCapsule(this);
		width = c.readInt("width", 0);
		height = c.readInt("height", 0);
		setFrame((Vector3f) c.readSavable("location", new Vector3f()), (Vector3f) c.readSavable("left", new Vector3f(1, 0, 0)),
				(Vector3f) c.readSavable("up", new Vector3f(0, 1, 0)), (Vector3f) c.readSavable("direction", new Vector3f(0, 0, 1)));
		setFrustum(c.readFloat("frustumNear", 1), c.readFloat("frustumFar", 2), c.readFloat("frustumLeft", -0.5f),
				c.readFloat("frustumRight", 0.5f), c.readFloat("frustumTop", 0.5f), c.readFloat("frustumBottom", -0.5f));
		parallelProjection = c.readBoolean("parallelProjection", false);
	}

	public Class getClassTag()
	{
		return BasicCamera.class;
	}
}
