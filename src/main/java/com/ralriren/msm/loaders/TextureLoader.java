/*
 * Loads an image file as a jME Texture through TextureManager, taking filtering, anisotropy and
 * vertical flip from optional properties. Each filter property may be an integer or a Texture
 * constant name, and unknown names fall back to FM_NEAREST. Without properties the filters stay at
 * 1, anisotropy at 0 and flip on.
 */
package com.ralriren.msm.loaders;

import com.jme.image.Texture;
import com.jme.util.TextureManager;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public class TextureLoader extends AbstractLoader<Texture> {

	public TextureLoader() {
		addSuffix("tga");
		addSuffix("dds");
		addSuffix("jpg");
		addSuffix("png");
	}

	public Texture load(URL url, Properties properties) throws IOException {
		int minFilter = 1;
		int magFilter = 1; //Default linear
		int anisotropicLevel = 0;
		boolean flip = true;

		if (properties != null) {
			String filter = properties.getProperty("textureMinFilter");
			if (filter != null) {
				try {
					// A numeric value is used as is. Only when parsing fails is the text matched
					// against constant names, which is how "MM_LINEAR" from the skin loader is
					// resolved.
					minFilter = Integer.parseInt(filter);
				} catch (NumberFormatException e) {
					if (filter.equals("FM_LINEAR")) {
						minFilter = Texture.FM_LINEAR;
					} else if (filter.equals("FM_NEAREST")) {
						minFilter = Texture.FM_NEAREST;
					} else if (filter.equals("MM_LINEAR")) {
						minFilter = Texture.MM_LINEAR;
					} else if (filter.equals("MM_LINEAR_LINEAR")) {
						minFilter = Texture.MM_LINEAR_LINEAR;
					} else if (filter.equals("MM_LINEAR_NEAREST")) {
						minFilter = Texture.MM_LINEAR_NEAREST;
					} else if (filter.equals("MM_NEAREST")) {
						minFilter = Texture.MM_NEAREST;
					} else if (filter.equals("MM_NEAREST_LINEAR")) {
						minFilter = Texture.MM_NEAREST_LINEAR;
					} else if (filter.equals("MM_NEAREST_NEAREST")) {
						minFilter = Texture.MM_NEAREST_NEAREST;
					} else {
						minFilter = Texture.FM_NEAREST;
					}
				}
			}

			// Magnification accepts only the two FM names; any other name, an MM one included,
			// becomes FM_NEAREST.
			String magFilterName = properties.getProperty("textureMagFilter");
			if (magFilterName != null) {
				try {
					magFilter = Integer.parseInt(magFilterName);
				} catch (NumberFormatException e) {
					if (magFilterName.equals("FM_LINEAR")) {
						magFilter = Texture.FM_LINEAR;
					} else if (magFilterName.equals("FM_NEAREST")) {
						magFilter = Texture.FM_NEAREST;
					} else {
						magFilter = Texture.FM_NEAREST;
					}
				}
			}

			if (properties.getProperty("textureAnisotropic")!=null) {
				// Unlike the filters, a non-numeric value here is not caught, and the
				// NumberFormatException leaves load.
				anisotropicLevel = Integer.parseInt(properties.getProperty("textureAnisotropic"));
			}

			if (properties.getProperty("textureFlip")!=null) {
				// parseBoolean gives false for any text other than "true" in any case, so "yes"
				// turns flipping off.
				flip = Boolean.parseBoolean(properties.getProperty("textureFlip"));
			}
		}

		return TextureManager.loadTexture(url, minFilter, magFilter, anisotropicLevel, flip);
	}

	String[] loads = {"texture"};

	public String[] loads() {
		return loads;
	}

}
