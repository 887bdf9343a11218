/* Stand-in for jME 1.0's com.jme.input.Mouse: written from the game's calls; not jME's code. */
package com.jme.input;

import com.jme.math.Vector3f;
import com.jme.renderer.Renderer;
import com.jme.scene.shape.Quad;

/**
 * On-screen mouse cursor: a 32x32 quad in the ortho queue whose hotspot (offset and location) its
 * subclass moves with the input it registers.
 */
public abstract class Mouse extends Quad
{
	private static final long serialVersionUID = 1L;

	protected Vector3f hotSpotOffset = new Vector3f();
	protected Vector3f hotSpotLocation = new Vector3f();

	public Mouse(String name)
	{
		super(name, 32, 32);
		setRenderQueueMode(Renderer.QUEUE_ORTHO);
	}

	/** Adds the cursor's actions to the handler (and takes them off the previous one). */
	public abstract void registerWithInputHandler(InputHandler inputHandler);

	public abstract void setSpeed(float speed);
}
