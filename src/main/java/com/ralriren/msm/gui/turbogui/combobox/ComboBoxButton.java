/*
 * A widget showing one texture on a quad whose width follows the texture's aspect ratio for a
 * given height. If the texture fails to load, the failure is logged and no quad is created.
 */
package com.ralriren.msm.gui.turbogui.combobox;

import com.jme.image.Texture;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.utils.IResizableWidget;
import com.ralriren.msm.loaders.ResourceManager;

import java.io.IOException;
import java.util.logging.Logger;

public class ComboBoxButton extends BaseWidget implements IResizableWidget {

	private Quad quad;
	private Texture texture;

	/**
	 * Creates a button showing the given texture, scaled to the given height
	 * while keeping the texture's aspect ratio.
	 * 
	 * @param name
	 * @param imageName
	 * @param height
	 */
	public ComboBoxButton(String name, String imageName, float height) {
		super(name);

		// Example: a 64x32 texture at height 1.1 gives width 64 * 1.1 / 32 = 2.2.
		float width = 0f;
		if (imageName != null) {
			try {
				texture = (Texture) ResourceManager.getInstance().load("texture", imageName, null);
				TextureState textureState = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
				textureState.setTexture(texture);
				
				width = (texture.getImage().getWidth()*height/texture.getImage().getHeight());
				
				quad = new Quad(this.getName() + ":quad", width, height);
				quad.setRenderState(textureState);

				this.attachChild(quad);

			} catch (IOException e) {
				Logger.getLogger(ComboBoxButton.class.getName()).severe("Could not create ComboBoxButton. Exception: " + e);
			}
		}
	}
	/**
	 * The width argument is overwritten from the texture's aspect ratio, so only height takes
	 * effect. The model bound is refreshed after the resize.
	 */
	public void setSize(float width, float height) {
		width = (texture.getImage().getWidth()*height/texture.getImage().getHeight());
		quad.resize(width, height);
		updateModelBound();
	}	
}
