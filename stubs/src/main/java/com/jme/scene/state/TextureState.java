/* Stand-in for jME 1.0's com.jme.scene.state.TextureState: written from the game's calls; not jME's code. */
package com.jme.scene.state;

import java.util.ArrayList;

import com.jme.image.Texture;

/**
 * The textures of a branch, one per texture unit.
 */
public abstract class TextureState extends RenderState
{
	private static final long serialVersionUID = 1L;

	private final ArrayList<Texture> texture = new ArrayList<Texture>(1);

	public int getType()
	{
		return RS_TEXTURE;
	}

	/** Sets the texture of unit 0. */
	public void setTexture(Texture tex)
	{
		setTexture(tex, 0);
	}

	public void setTexture(Texture tex, int textureUnit)
	{
		while (texture.size() <= textureUnit)
		{
			texture.add(null);
		}
		texture.set(textureUnit, tex);
		setNeedsRefresh(true);
	}

	/** The texture of that unit, or null. */
	public Texture getTexture(int textureUnit)
	{
		return textureUnit < texture.size() ? texture.get(textureUnit) : null;
	}

	/** There is no GL texture to delete; with removeTextures the textures are also dropped. */
	public void deleteAll(boolean removeTextures)
	{
		if (removeTextures)
		{
			texture.clear();
			setNeedsRefresh(true);
		}
	}
}
