/* Stand-in for jME 1.0's com.jme.scene.SceneElement: written from the game's calls; not jME's code. */
package com.jme.scene;

import java.io.IOException;
import java.io.Serializable;

import com.jme.bounding.BoundingVolume;
import com.jme.renderer.Renderer;
import com.jme.scene.state.LightState;
import com.jme.scene.state.RenderState;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.Savable;

/**
 * Common base of {@link Spatial} and {@link com.jme.scene.batch.GeomBatch}: name, render states,
 * render modes, z-order and world bound. Nothing is drawn, so the modes are kept as data only.
 */
public abstract class SceneElement implements Serializable, Savable
{
	private static final long serialVersionUID = 1L;

	public static final int CULL_INHERIT = 0, CULL_DYNAMIC = 1, CULL_ALWAYS = 2, CULL_NEVER = 3;

	protected String name;
	protected RenderState[] renderStateList = new RenderState[RenderState.RS_MAX_STATE];
	protected BoundingVolume worldBound;
	protected int zOrder;
	protected int cullMode = CULL_INHERIT;
	protected int renderQueueMode = Renderer.QUEUE_INHERIT;
	/** textures: TextureState INHERIT (jME 1.0 numbering) */
	protected int lightCombineMode = LightState.INHERIT, textureCombineMode = 4;
	/** NM_INHERIT */
	protected int normalsMode = 0;

	public SceneElement()
	{
	}

	public SceneElement(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/** Sets the state in the slot of its type and returns the state it replaces. */
	public RenderState setRenderState(RenderState rs)
	{
		if (rs == null)
		{
			return null;
		}
		RenderState old = renderStateList[rs.getType()];
		renderStateList[rs.getType()] = rs;
		return old;
	}

	public RenderState getRenderState(int type)
	{
		return renderStateList[type];
	}

	public void clearRenderState(int type)
	{
		renderStateList[type] = null;
	}

	/** No-op: states are not combined since nothing is drawn. */
	public void updateRenderState()
	{
	}

	public int getZOrder()
	{
		return zOrder;
	}

	public void setZOrder(int zOrder)
	{
		this.zOrder = zOrder;
	}

	public int getCullMode()
	{
		return cullMode;
	}

	public void setCullMode(int mode)
	{
		cullMode = mode;
	}

	public int getRenderQueueMode()
	{
		return renderQueueMode;
	}

	public void setRenderQueueMode(int renderQueueMode)
	{
		this.renderQueueMode = renderQueueMode;
	}

	public int getLightCombineMode()
	{
		return lightCombineMode;
	}

	public void setLightCombineMode(int lightCombineMode)
	{
		this.lightCombineMode = lightCombineMode;
	}

	public int getTextureCombineMode()
	{
		return textureCombineMode;
	}

	public void setTextureCombineMode(int textureCombineMode)
	{
		this.textureCombineMode = textureCombineMode;
	}

	public int getNormalsMode()
	{
		return normalsMode;
	}

	public void setNormalsMode(int mode)
	{
		normalsMode = mode;
	}

	/** No-op (locking is an optimisation only). */
	public void lock()
	{
	}

	/** No-op (locking is an optimisation only). */
	public void unlock()
	{
	}

	/** No-op (locking is an optimisation only). */
	public void setLocks(int locks)
	{
	}

	public BoundingVolume getWorldBound()
	{
		return worldBound;
	}

	public abstract void updateWorldBound();

	public abstract void updateGeometricState(float time, boolean initiator);

	public Class getClassTag()
	{
		return getClass();
	}

	public void write(JMEExporter e) throws IOException
	{
		e.getCapsule(this).write(name, "name", null);
	}

	public void read(JMEImporter e) throws IOException
	{
		name = e.getCapsule(this).readString("name", null);
	}
}
