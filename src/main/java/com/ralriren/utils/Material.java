package com.ralriren.utils;

import com.jme.image.Texture;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Spatial;
import com.jme.scene.state.MaterialState;
import com.jme.scene.state.TextureState;

/**
 * Holds lighting colours, a texture and its UV scale. Changes reach the scene only when update()
 * is called.
 */
public class Material {

	public interface IMaterialChangedListener {
		public void materialChanged(Material material);
	}
	
	/**
	 * This is an inner class, so each instance needs an enclosing Material. Null spatial, texture
	 * state or material state are skipped.
	 */
	public class UpdateSpatialOnMaterialChange implements IMaterialChangedListener {

		private Spatial spatial;
		private MaterialState ms;
		private TextureState ts;
		
		public UpdateSpatialOnMaterialChange(Spatial spatial, TextureState ts, 
				MaterialState ms) {
			this.spatial = spatial;
			this.ms = ms;
			this.ts = ts;
		}
		
		/**
		 * Ensures that the texture wraps and scales appropriately and the
		 * lighting is set appropriately for the material.  Also forces the
		 * spatial to update its render states after it has been changed.<br><br>
		 * 
		 * This method is called every time {@link Material#update()} is
		 * called on a material using this listener.
		 */
		@Override
		public void materialChanged(Material material) {
			if (material.getTexture() != null) {
				// Wrapping lets scale factors above 1 tile the texture rather than stretch it.
				material.getTexture().setWrap(Texture.WM_WRAP_S_WRAP_T);
				material.getTexture().setScale(new Vector3f(material.getScaleU(),
						material.getScaleV(),
						1.0f));
			} 
			
			if (ms != null) {
				material.applyLightingToMaterialState(ms);
			}
			
			if (ts != null) {
				// Passes null through when the material has no texture.
				ts.setTexture(material.getTexture());
			}
			
			if (spatial != null) {
				// Needed after changing states so that the spatial picks them up.
				spatial.updateRenderState();
			}
		}
		
	}
	
	private ColorRGBA diffuse;
	private ColorRGBA ambient;
	private ColorRGBA emissive;
	private Texture texture;
	private float scaleU;
	private float scaleV;
	
	private IMaterialChangedListener materialChangedListener;
	
	public Material(ColorRGBA diffuse, ColorRGBA ambient,
			ColorRGBA emissive) {
		super();
		this.diffuse = diffuse;
		this.ambient = ambient;
		this.emissive = emissive;
	}

	public Material() {
		super();
	}
	
	public void setLighting(ColorRGBA diffuse, ColorRGBA ambient,
			ColorRGBA emissive) {
		this.diffuse = diffuse;
		this.ambient = ambient;
		this.emissive = emissive;
	}
	
	public void setTexture(Texture texture, float scaleU, float scaleV) {
		this.texture = texture;
		this.scaleU = scaleU;
		this.scaleV = scaleV;
	}
	
	public void applyLightingToMaterialState(MaterialState ms) {
		// Colours are passed as-is, including null ones.
		ms.setDiffuse(diffuse);
		ms.setAmbient(ambient);
		ms.setEmissive(emissive);
	}
	
	public void update() {
		// Only one listener is kept, and setting another replaces it.
		if (materialChangedListener != null) {
			materialChangedListener.materialChanged(this);
		}
	}

	/**
	 * @return the ambient
	 */
	public ColorRGBA getAmbient() {
		return ambient;
	}

	/**
	 * @return the diffuse
	 */
	public ColorRGBA getDiffuse() {
		return diffuse;
	}

	/**
	 * @return the emissive
	 */
	public ColorRGBA getEmissive() {
		return emissive;
	}

	/**
	 * @return the scaleU
	 */
	public float getScaleU() {
		return scaleU;
	}

	/**
	 * @return the scaleV
	 */
	public float getScaleV() {
		return scaleV;
	}

	/**
	 * @return the texture
	 */
	public Texture getTexture() {
		return texture;
	}

	public IMaterialChangedListener getMaterialChangedListener() {
		return materialChangedListener;
	}

	public void setMaterialChangedListener(
			IMaterialChangedListener materialChangedListener) {
		this.materialChangedListener = materialChangedListener;
	}

}
