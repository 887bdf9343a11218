package com.ralriren.msm.track;

import com.jme.image.Texture;
import com.jme.math.Vector3f;
import com.jme.renderer.Renderer;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.AlphaState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.ralriren.msm.loaders.ResourceManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * A row of banners along the back of a track, each showing a banner texture picked at random
 * from the textures "banner0", "banner1", ... (as many as exist, at least "banner0").
 * Each banner is twice as wide as it is high and faces the camera (+z).
 */
public class RandomBannerFence extends Fence
{
	/** The most banner textures looked for. */
	private static final int MAX_BANNERS = 16;

	/**
	 * @param origin the left end of the fence, at ground level
	 * @param length length of the fence along x
	 * @param height height of the banners
	 * @throws IOException if not even "banner0" can be loaded
	 */
	public RandomBannerFence(Vector3f origin, float length, float height) throws IOException
	{
		super("RandomBannerFence");
		Renderer renderer = DisplaySystem.getDisplaySystem().getRenderer();
		ArrayList<TextureState> banners = new ArrayList<TextureState>();
		for (int i = 0; i < MAX_BANNERS; i++)
		{
			Texture texture;
			try
			{
				texture = (Texture) ResourceManager.getInstance().load("texture", "banner" + i, null);
			}
			catch (FileNotFoundException e)
			{
				if (i == 0)
				{
					throw e;
				}
				break;
			}
			TextureState state = renderer.createTextureState();
			state.setTexture(texture);
			state.setEnabled(true);
			banners.add(state);
		}

		AlphaState alpha = renderer.createAlphaState();
		alpha.setBlendEnabled(true);
		alpha.setSrcFunction(AlphaState.SB_SRC_ALPHA);
		alpha.setDstFunction(AlphaState.DB_ONE_MINUS_SRC_ALPHA);
		alpha.setEnabled(true);
		setRenderState(alpha);

		float width = height * 2;
		int count = Math.max(1, (int) (length / width));
		Random random = new Random();
		for (int i = 0; i < count; i++)
		{
			Quad banner = new Quad("banner" + i, width, height);
			banner.setLocalTranslation(origin.x + (i + 0.5f) * width, origin.y + height * 0.5f, origin.z);
			banner.setRenderState(banners.get(random.nextInt(banners.size())));
			attachChild(banner);
		}
		updateRenderState();
	}
}
