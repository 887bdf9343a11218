/* Stand-in for jME 1.0's com.jme.scene.Node: written from the game's calls; not jME's code. */
package com.jme.scene;

import java.io.IOException;
import java.util.ArrayList;

import com.jme.bounding.BoundingVolume;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;

/**
 * A spatial with children. Its world bound is the merge of its children's world bounds; model bounds
 * are set on and computed by the children. The child list is null until the first child is attached.
 */
public class Node extends Spatial
{
	private static final long serialVersionUID = 1L;

	protected ArrayList<Spatial> children;

	public Node()
	{
	}

	public Node(String name)
	{
		super(name);
	}

	public int getQuantity()
	{
		return children == null ? 0 : children.size();
	}

	/** Attaches the child (moving it from its former parent); returns the number of children. */
	public int attachChild(Spatial child)
	{
		if (child != null && child.getParent() != this)
		{
			if (child.getParent() != null)
			{
				child.getParent().detachChild(child);
			}
			child.setParent(this);
			if (children == null)
			{
				children = new ArrayList<Spatial>(1);
			}
			children.add(child);
		}
		return getQuantity();
	}

	/** Detaches the child; returns its former index, or -1 if it was not a child. */
	public int detachChild(Spatial child)
	{
		if (children == null || child == null || child.getParent() != this)
		{
			return -1;
		}
		int index = children.indexOf(child);
		if (index != -1)
		{
			detachChildAt(index);
		}
		return index;
	}

	/** Detaches the first direct child of that name; returns its former index, or -1. */
	public int detachChildNamed(String childName)
	{
		if (children != null && childName != null)
		{
			for (int i = 0; i < children.size(); i++)
			{
				if (childName.equals(children.get(i).getName()))
				{
					detachChildAt(i);
					return i;
				}
			}
		}
		return -1;
	}

	public Spatial detachChildAt(int index)
	{
		if (children == null)
		{
			return null;
		}
		Spatial child = children.remove(index);
		if (child != null)
		{
			child.setParent(null);
		}
		return child;
	}

	public void detachAllChildren()
	{
		if (children != null)
		{
			for (int i = children.size() - 1; i >= 0; i--)
			{
				detachChildAt(i);
			}
		}
	}

	public Spatial getChild(int i)
	{
		return children == null ? null : children.get(i);
	}

	/** Finds a descendant by name (depth first). */
	public Spatial getChild(String childName)
	{
		if (children == null || childName == null)
		{
			return null;
		}
		for (Spatial child : children)
		{
			if (childName.equals(child.getName()))
			{
				return child;
			}
			if (child instanceof Node)
			{
				Spatial found = ((Node) child).getChild(childName);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/** True if the spatial is a descendant of this node. */
	public boolean hasChild(Spatial spatial)
	{
		if (children == null)
		{
			return false;
		}
		if (children.contains(spatial))
		{
			return true;
		}
		for (Spatial child : children)
		{
			if (child instanceof Node && ((Node) child).hasChild(spatial))
			{
				return true;
			}
		}
		return false;
	}

	/** The child list, or null if no child was ever attached. */
	public ArrayList<Spatial> getChildren()
	{
		return children;
	}

	public void setZOrder(int zOrder, boolean setOnChildren)
	{
		super.setZOrder(zOrder, setOnChildren);
		if (setOnChildren && children != null)
		{
			for (Spatial child : children)
			{
				child.setZOrder(zOrder, true);
			}
		}
	}

	/** Updates this node, then each child (children detached meanwhile are skipped). */
	public void updateWorldData(float time)
	{
		super.updateWorldData(time);
		if (children != null && !children.isEmpty())
		{
			for (Spatial child : children.toArray(new Spatial[0]))
			{
				if (child.getParent() == this)
				{
					child.updateGeometricState(time, false);
				}
			}
		}
	}

	public void updateWorldBound()
	{
		if (children == null)
		{
			return;
		}
		BoundingVolume merged = null;
		for (Spatial child : children)
		{
			BoundingVolume bound = child.getWorldBound();
			if (bound == null)
			{
				continue;
			}
			if (merged == null)
			{
				merged = bound.clone(worldBound);
			}
			else
			{
				merged.mergeLocal(bound);
			}
		}
		worldBound = merged;
	}

	/** Gives each child a copy of the bound. */
	public void setModelBound(BoundingVolume modelBound)
	{
		if (children != null)
		{
			for (Spatial child : children)
			{
				child.setModelBound(modelBound == null ? null : modelBound.clone(null));
			}
		}
	}

	public void updateModelBound()
	{
		if (children != null)
		{
			for (Spatial child : children)
			{
				child.updateModelBound();
			}
		}
	}

	public void write(JMEExporter e) throws IOException
	{
		super.write(e);
		e.getCapsule(this).writeSavableArrayList(children, "children", null);
	}

	public void read(JMEImporter e) throws IOException
	{
		super.read(e);
		ArrayList list = e.getCapsule(this).readSavableArrayList("children", null);
		detachAllChildren();
		if (list != null)
		{
			for (Object child : list)
			{
				attachChild((Spatial) child);
			}
		}
	}
}
