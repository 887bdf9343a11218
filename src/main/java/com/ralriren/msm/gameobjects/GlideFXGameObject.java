/*
 * Shows a transparent textured glider quad whose height opens and closes over time. init must run
 * before scaleYTo, since it creates the quad. scaleYTo sets a per-time rate and update moves the
 * quad's y scale by it each frame until it reaches the target. While the scale changes the quad
 * also slides vertically by up to yScaleOffset, so it opens downward and closes upward.
 */
package com.ralriren.msm.gameobjects;

import com.jme.image.Texture;
import com.jme.math.Vector3f;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.AlphaState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.ralriren.msm.loaders.ResourceManager;

import java.io.IOException;

public class GlideFXGameObject extends FXGameObject {

	private Quad quad;
	private float targetYScale = 1.0f;
	private float deltaY = 0.0f;
	private boolean scaling = false;

	private final float width = 2.34f;
	private final float height = 2.34f;

	private float yScaleOffset = 0.3f;
	
	private Vector3f offset = new Vector3f(0.5f, -0.35f, 0);

	public GlideFXGameObject() {
		super("GlideFXGameObject");
	}

	public void init() throws IOException {

		// Load texture
		Texture texture = (Texture) ResourceManager.getInstance().load(
				"texture", "glider", null);
		TextureState textureState = DisplaySystem.getDisplaySystem()
				.getRenderer().createTextureState();
		textureState.setTexture(texture);

		// Set up blending so we get transparent glider
		AlphaState alphaState = DisplaySystem.getDisplaySystem().getRenderer()
				.createAlphaState();
		alphaState.setBlendEnabled(true);
		alphaState.setSrcFunction(AlphaState.SB_SRC_ALPHA);
		alphaState.setDstFunction(AlphaState.DB_ONE_MINUS_SRC_ALPHA);

		// Create quad, start with zero height and apply the horizontal offset
		quad = new Quad("wings", width, height);
		// Zero y scale hides the quad until scaleYTo is called.
		quad.setLocalScale(new Vector3f(1.0f, 0.0f, 1.0f));
		
		// Only x is applied here; y is set from offset.y while scaling.
		quad.getLocalTranslation().x = offset.x;

		// Attach quad to node
		getNode().attachChild(quad);
		getNode().setRenderState(textureState);
		getNode().setRenderState(alphaState);

		getNode().updateRenderState();
	}

	public void scaleYTo(float yScale, float time) {
		previousTargetYScale = targetYScale;
		targetYScale = yScale;
		scaling = true;

		// The rate is per unit of update time: from 0 to 1 over a time of 0.5 it is 2, so a tpf of
		// 0.1 adds 0.2 to the scale. A time of zero gives an infinite or NaN rate.
		deltaY = (targetYScale - quad.getLocalScale().y) / time;
	}

	/**
	 * Used while shrinking, since targetYScale then holds the smaller value.
	 */
	private float previousTargetYScale = 1.0f;

	public void update(float tpf) {
		super.update(tpf);
		if (scaling) {
			quad.getLocalScale().y += deltaY * tpf;

			// A step that goes past the target is clamped to it and ends the animation.
			if ((deltaY < 0 && quad.getLocalScale().y < targetYScale)
					|| (deltaY > 0 && quad.getLocalScale().y > targetYScale)) {
				scaling = false;
				quad.getLocalScale().y = targetYScale;
			}

			// Growing from 0 to a target of 1 moves y from offset.y + 0.3 down to offset.y.
			if (deltaY > 0) {
				quad.getLocalTranslation().y = offset.y
						+ ((targetYScale - quad.getLocalScale().y) / targetYScale)
						* yScaleOffset;
			} else {
				// Shrinking from the previous target to 0 moves y from offset.y back up to
				// offset.y + 0.3.
				quad.getLocalTranslation().y = offset.y
						+ ((previousTargetYScale - quad.getLocalScale().y) / previousTargetYScale)
						* yScaleOffset;
			}
		}
	}

	public boolean getScaling() {
		return scaling;
	}

}
