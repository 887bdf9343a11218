package com.ralriren.msm.track;

import com.jme.image.Texture;
import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.AlphaState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.ralriren.physics.particle.Particle;

/**
 * A cheap blob shadow of a group of physics particles (a bike frame, a rider), laid on the track
 * surface below their centre. It is made of a row of textured quads that each follow the slope of
 * the track, and it shrinks and fades out as the particles rise above the ground.
 */
public class SimpleShadow extends Node
{
	private static final Vector3f X_AXIS = new Vector3f(1, 0, 0);
	private static final Vector3f Z_AXIS = new Vector3f(0, 0, 1);

	private final Track1D track;
	private final Particle[] particles;
	private final float width;
	private final float fadeHeight;
	private final Vector3f offset;
	private final Quad[] segments;
	private final Quaternion flat = new Quaternion().fromAngleAxis(-FastMath.HALF_PI, X_AXIS);
	private final ColorRGBA color = new ColorRGBA(1, 1, 1, 1);

	/**
	 * @param name name of the node
	 * @param track the track the shadow falls on
	 * @param particles the particles that cast the shadow
	 * @param width length of the shadow along the track (x)
	 * @param depth size of the shadow across the track (z)
	 * @param fadeHeight height of the particles above the ground at which the shadow has vanished
	 * @param segmentCount number of quads the shadow is made of along the track (at least 1)
	 * @param offset shift of the shadow from the particles' centre; y lifts it off the ground
	 * @param texture the shadow texture (may be null)
	 */
	public SimpleShadow(String name, Track1D track, Particle[] particles, int width, int depth,
			int fadeHeight, int segmentCount, Vector3f offset, Texture texture)
	{
		super(name);
		this.track = track;
		this.particles = particles;
		this.width = width;
		this.fadeHeight = Math.max(fadeHeight, 0.001f);
		this.offset = new Vector3f(offset);

		Renderer renderer = DisplaySystem.getDisplaySystem().getRenderer();
		if (texture != null)
		{
			TextureState textureState = renderer.createTextureState();
			textureState.setTexture(texture);
			textureState.setEnabled(true);
			setRenderState(textureState);
		}
		AlphaState alpha = renderer.createAlphaState();
		alpha.setBlendEnabled(true);
		alpha.setSrcFunction(AlphaState.SB_SRC_ALPHA);
		alpha.setDstFunction(AlphaState.DB_ONE_MINUS_SRC_ALPHA);
		alpha.setEnabled(true);
		setRenderState(alpha);
		setRenderQueueMode(Renderer.QUEUE_TRANSPARENT);

		segments = new Quad[Math.max(1, segmentCount)];
		for (int i = 0; i < segments.length; i++)
		{
			segments[i] = new Quad(name + ":segment" + i, this.width / segments.length, depth);
			attachChild(segments[i]);
		}
		updateRenderState();
		placeSegments();
	}

	@Override
	public void updateWorldData(float time)
	{
		placeSegments();
		super.updateWorldData(time);
	}

	/** Puts the segments on the ground under the particles' centre and fades them by height. */
	private void placeSegments()
	{
		if (particles == null || particles.length == 0 || track == null)
		{
			return;
		}
		double x = 0, z = 0, lowest = Double.MAX_VALUE;
		for (Particle particle : particles)
		{
			x += particle.position.x;
			z += particle.position.z;
			lowest = Math.min(lowest, particle.position.y);
		}
		x = x / particles.length + offset.x;
		z = z / particles.length + offset.z;

		float altitude = (float) (lowest - track.getInterpolatedHeightAt(x));
		float fade = 1f - Math.max(0f, Math.min(1f, altitude / fadeHeight));
		color.a = fade;

		float segmentWidth = width / segments.length;
		for (int i = 0; i < segments.length; i++)
		{
			double left = x - width * 0.5f + i * segmentWidth;
			double right = left + segmentWidth;
			double yLeft = track.getInterpolatedHeightAt(left);
			double yRight = track.getInterpolatedHeightAt(right);
			float angle = (float) Math.atan2(yRight - yLeft, segmentWidth);

			Quad segment = segments[i];
			segment.setLocalTranslation((float) (left + right) * 0.5f, (float) (yLeft + yRight) * 0.5f + offset.y, (float) z);
			segment.getLocalRotation().fromAngleAxis(angle, Z_AXIS).multLocal(flat);
			segment.setLocalScale(0.5f + 0.5f * fade);
			segment.setDefaultColor(color);
		}
	}
}
