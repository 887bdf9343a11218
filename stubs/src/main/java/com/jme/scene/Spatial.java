/* Stand-in for jME 1.0's com.jme.scene.Spatial: written from the game's calls; not jME's code. */
package com.jme.scene;

import java.io.IOException;
import java.util.ArrayList;

import com.jme.bounding.BoundingVolume;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;

/**
 * A scene-graph element with local and world transforms (scale, then rotation, then translation),
 * a parent and controllers.
 * <p>
 * Update order: {@link #updateGeometricState(float, boolean)} calls {@link #updateWorldData(float)}
 * (active controllers, then the protected hooks {@link #updateWorldScale()},
 * {@link #updateWorldRotation()}, {@link #updateWorldTranslation()}), then {@link #updateWorldBound()},
 * and {@link #propagateBoundToRoot()} if it is the initiator.
 */
public abstract class Spatial extends SceneElement
{
	private static final long serialVersionUID = 1L;

	protected Quaternion localRotation = new Quaternion();
	protected Quaternion worldRotation = new Quaternion();
	protected Vector3f localTranslation = new Vector3f();
	protected Vector3f worldTranslation = new Vector3f();
	protected Vector3f localScale = new Vector3f(1, 1, 1);
	protected Vector3f worldScale = new Vector3f(1, 1, 1);
	protected transient Node parent;
	protected ArrayList<Controller> geometricalControllers = new ArrayList<Controller>(1);

	public Spatial()
	{
	}

	public Spatial(String name)
	{
		super(name);
	}

	public Node getParent()
	{
		return parent;
	}

	protected void setParent(Node parent)
	{
		this.parent = parent;
	}

	/** Detaches this spatial from its parent; returns false if it had none. */
	public boolean removeFromParent()
	{
		if (parent == null)
		{
			return false;
		}
		parent.detachChild(this);
		return true;
	}

	public Quaternion getLocalRotation()
	{
		return localRotation;
	}

	/** Keeps the given object (not a copy), as jME 1.0 does. */
	public void setLocalRotation(Quaternion rotation)
	{
		localRotation = rotation;
		worldRotation.set(localRotation);
	}

	public Vector3f getLocalScale()
	{
		return localScale;
	}

	/** Keeps the given object (not a copy), as jME 1.0 does. */
	public void setLocalScale(Vector3f scale)
	{
		localScale = scale;
		worldScale.set(localScale);
	}

	public void setLocalScale(float scale)
	{
		localScale.set(scale, scale, scale);
		worldScale.set(localScale);
	}

	public Vector3f getLocalTranslation()
	{
		return localTranslation;
	}

	/** Keeps the given object (not a copy), as jME 1.0 does. */
	public void setLocalTranslation(Vector3f translation)
	{
		localTranslation = translation;
		worldTranslation.set(localTranslation);
	}

	public void setLocalTranslation(float x, float y, float z)
	{
		localTranslation.set(x, y, z);
		worldTranslation.set(localTranslation);
	}

	public Quaternion getWorldRotation()
	{
		return worldRotation;
	}

	public Vector3f getWorldScale()
	{
		return worldScale;
	}

	public Vector3f getWorldTranslation()
	{
		return worldTranslation;
	}

	/** Sets the z-order of this spatial and, if asked, of all its descendants. */
	public void setZOrder(int zOrder, boolean setOnChildren)
	{
		setZOrder(zOrder);
	}

	public void addController(Controller controller)
	{
		if (controller != null && !geometricalControllers.contains(controller))
		{
			geometricalControllers.add(controller);
		}
	}

	public boolean removeController(Controller controller)
	{
		return geometricalControllers.remove(controller);
	}

	public ArrayList<Controller> getControllers()
	{
		return geometricalControllers;
	}

	public void updateGeometricState(float time, boolean initiator)
	{
		updateWorldData(time);
		updateWorldBound();
		if (initiator)
		{
			propagateBoundToRoot();
		}
	}

	/** Runs the active controllers (each may remove itself meanwhile), then the world-transform hooks. */
	public void updateWorldData(float time)
	{
		if (!geometricalControllers.isEmpty())
		{
			for (Controller controller : geometricalControllers.toArray(new Controller[0]))
			{
				if (controller.isActive() && geometricalControllers.contains(controller))
				{
					controller.update(time);
				}
			}
		}
		updateWorldScale();
		updateWorldRotation();
		updateWorldTranslation();
	}

	protected void updateWorldScale()
	{
		if (parent != null)
		{
			worldScale.set(parent.getWorldScale()).multLocal(localScale);
		}
		else
		{
			worldScale.set(localScale);
		}
	}

	protected void updateWorldRotation()
	{
		if (parent != null)
		{
			parent.getWorldRotation().mult(localRotation, worldRotation);
		}
		else
		{
			worldRotation.set(localRotation);
		}
	}

	protected void updateWorldTranslation()
	{
		if (parent != null)
		{
			parent.localToWorld(localTranslation, worldTranslation);
		}
		else
		{
			worldTranslation.set(localTranslation);
		}
	}

	/** Updates the world bounds of all ancestors. */
	public void propagateBoundToRoot()
	{
		if (parent != null)
		{
			parent.updateWorldBound();
			parent.propagateBoundToRoot();
		}
	}

	/** Converts a point from this spatial's frame to world coordinates. */
	public Vector3f localToWorld(Vector3f in, Vector3f store)
	{
		if (store == null)
		{
			store = new Vector3f();
		}
		store.set(in).multLocal(worldScale);
		worldRotation.multLocal(store);
		return store.addLocal(worldTranslation);
	}

	/** Converts a world point into this spatial's frame (inverse of {@link #localToWorld}). */
	public Vector3f worldToLocal(Vector3f in, Vector3f store)
	{
		if (store == null)
		{
			store = new Vector3f();
		}
		store.set(in).subtractLocal(worldTranslation);
		worldRotation.inverse().multLocal(store);
		store.set(store.x / worldScale.x, store.y / worldScale.y, store.z / worldScale.z);
		return store;
	}

	public abstract void setModelBound(BoundingVolume modelBound);

	public abstract void updateModelBound();

	public void write(JMEExporter e) throws IOException
	{
		super.write(e);
		OutputCapsule cap = e.getCapsule(this);
		cap.write(localTranslation, "localTranslation", null);
		cap.write(localRotation, "localRotation", null);
		cap.write(localScale, "localScale", null);
	}

	public void read(JMEImporter e) throws IOException
	{
		super.read(e);
		InputCapsule cap = e.getCapsule(this);
		Vector3f t = (Vector3f) cap.readSavable("localTranslation", null);
		Quaternion r = (Quaternion) cap.readSavable("localRotation", null);
		Vector3f s = (Vector3f) cap.readSavable("localScale", null);
		if (t != null)
		{
			setLocalTranslation(t);
		}
		if (r != null)
		{
			setLocalRotation(r);
		}
		if (s != null)
		{
			setLocalScale(s);
		}
	}
}
