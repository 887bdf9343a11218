/*
 * A VerticalLabelList entry that places a row of five star quads next to its label.
 * getOrCreateLabel looks up an entry by identifier or builds and registers one, then sets its text
 * either way. Stars switches each quad's texture between lit and unlit. An overload of
 * setNumberOfLit also moves a particle effect onto each star that has just become lit.
 */
package com.ralriren.msm.rewards;

import com.jme.image.Texture;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.ralriren.gui.Label;
import com.ralriren.gui.VerticalLabelList;
import com.ralriren.msm.gameobjects.ParticleFXGameObject;
import com.ralriren.utils.Font;

public class LabelAndStarsEntry extends VerticalLabelList.LabelEntry {
		
	public class Stars extends Node {
		
		private int numberOfStars = 5;
		private Quad[] starQuads;
		private TextureState[] ts;
		private float padding;
		private Texture onTexture;
		private Texture offTexture;
		private int numberOfLit = 0;
		
		public int getNumberOfLit() {
			return numberOfLit;
		}

		public Stars(Texture onTexture, Texture offTexture, float padding) {
			this.padding = padding;
			this.onTexture = onTexture;
			this.offTexture = offTexture;
			// Quads are 10% larger than the lit texture's image; the unlit texture's size is not
			// used.
			float actualQuadWidth = onTexture.getImage().getWidth() * 1.1f;
			float actualQuadHeight = onTexture.getImage().getHeight() * 1.1f;
			float actualPadding = actualQuadWidth * this.padding;
			starQuads = new Quad[numberOfStars];
			ts = new TextureState[numberOfStars];
			for (int i = 0; i < numberOfStars; ++i) {
				// Quads are centred on their translation, so the first left edge falls at half the
				// padding. With a 32-pixel image and padding 0.1, the width is 35.2 and the gap is
				// 3.52, so star 0 is centred at 19.36 and each later star sits 38.72 further
				// right.
				float xOff = (actualPadding * 0.5f) + (actualQuadWidth * 0.5f) + (actualPadding + actualQuadWidth) * i;
				Quad quad = new Quad("starQuad" + i, actualQuadWidth , actualQuadHeight);
				attachChild(quad);
				quad.setLocalTranslation(xOff, 0, 0);
				
				// Each quad has its own TextureState, so setNumberOfLit can change one star's
				// texture without affecting the others.
				ts[i] = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
				ts[i].setTexture(offTexture);
				quad.setRenderState(ts[i]);
				quad.updateRenderState();
				
				starQuads[i] = quad;
			}		
		
		}
		
		public void setNumberOfLit(int numberOfLit) {			
			this.numberOfLit = numberOfLit;			
			for (int i = 0; i < numberOfStars; ++i) {
				if (i < numberOfLit) {
					ts[i].setTexture(onTexture);
				} else {
					ts[i].setTexture(offTexture);
				}
			}
			updateRenderState();	
		}
		
		// Starts a particle effect on each newly lit star; returns the particle index per star, -1 where none started.
		public int[] setNumberOfLit(int numberOfLit, ParticleFXGameObject particles) {
			int[] pParticleIndex = new int[numberOfStars];
			for (int i = 0; i < numberOfStars; ++i) {
				pParticleIndex[i] = -1;
				if (i < numberOfLit) {
					ts[i].setTexture(onTexture);
					// This is true only for stars that were unlit before the call. With 2 stars
					// lit and a new count of 4, particles start on stars 2 and 3 only.
					if (i + 1 > this.numberOfLit) {
						pParticleIndex[i] = particles.startFirstAvailable();
						// A negative index from startFirstAvailable means no effect was started,
						// and that value is returned for this star.
						if (pParticleIndex[i] >= 0) {
							Node node = particles.getNode(pParticleIndex[i]);
							particles.detachFromParent(pParticleIndex[i]);							
							particles.attachToNode(Stars.this, pParticleIndex[i]);
							// The particle node is now a child of Stars, so copying the quad's
							// local translation centres the effect on that star.
							node.getLocalTranslation().set(starQuads[i].getLocalTranslation());
						}
					}
				} else {
					ts[i].setTexture(offTexture);
				}
			}
			
			// The stored count is updated only after the loop, because the loop compares against
			// the previous value.
			this.numberOfLit = numberOfLit;
			
			updateRenderState();
			
			return pParticleIndex;
		}
		
		
		
	}
	
	public LabelAndStarsEntry(VerticalLabelList parent, Label label, Font font, Texture onTexture, Texture offTexture) {
		// This is the qualified superclass constructor call that LabelEntry, an inner class of
		// VerticalLabelList, needs.
		parent.super(label);
		
		stars = new Stars(onTexture, offTexture, 0.1f);
		label.attachChild(stars);
		stars.setLocalTranslation(5.0f, -font.getLineHeight() * 0.5f 
				, 0.0f);
		
		// The label is scaled against a 1024-pixel display height; for example, a 768-pixel
		// display gives 0.75.
		label.setLocalScale(1.0f * (DisplaySystem.getDisplaySystem().getHeight() / 1024.0f));
	}
	
	public Stars getStars() {
		return stars;
	}
	
	private Stars stars;
	private static Vector3f tempVec = new Vector3f();
		
	
	public static LabelAndStarsEntry getOrCreateLabel(String identifier, String text, VerticalLabelList labelList, 
			Font font, Texture onTexture, Texture offTexture) {
		// The cast assumes that any entry stored under this identifier was created as a
		// LabelAndStarsEntry.
		LabelAndStarsEntry entry = (LabelAndStarsEntry) labelList.findLabel(identifier);
		if (entry == null) {
			Label l = new Label(identifier, font, text.length() + 5);
			l.setRightAligned(true);
			entry = new LabelAndStarsEntry(labelList, l, font, onTexture, offTexture);
			labelList.addLabel(entry);
		} 
		// The text is set on both paths, so calling this again with an existing identifier
		// refreshes its label.
		entry.getLabel().setText(text);
		return entry;
	}
	
	
}
