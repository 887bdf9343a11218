/*
 * Builds and scrolls a full-screen credits roll in the ortho queue: a black quad behind a node of
 * centered text labels and two logos, moved upward each frame until it reaches a stop position
 * computed during layout. Layout is built lazily on first render and rebuilt on activation when
 * the display size has changed since the last build. Once the text has moved past 20 units, the
 * first mouse button or key press fires AnyKeyPressed, once per activation.
 */
package com.ralriren.msm.states;

import com.jme.image.Texture;
import com.jme.renderer.ColorRGBA;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.SceneElement;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.AlphaState;
import com.jme.scene.state.LightState;
import com.jme.scene.state.TextureState;
import com.jme.scene.state.ZBufferState;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.gui.Label;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.utils.Font;

import java.io.IOException;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Creates a scrolling text of credits
 */
public class CreditsGameState extends BaseGameStateRootNode {

	/**
	 * Stays false until init() runs; stateRender builds the layout on the first frame when it is
	 * still false.
	 */
	private boolean inited = false;
	private String font1Name = "normal_small_white";
	private String font2Name = "normal_large_white";
	/**
	 * '#' splits an entry into a heading and its lines, and an entry with no '#' is one large
	 * label. The array is created per instance, so the constructor's nulling only affects this
	 * object.
	 */
	protected String texts[] = {
		"Design & Code#Alex Example",
		"Sound & Music#Sam Sample",
		"Graphics#Robin Placeholder",
		"Used Technologies#Java#LWJGL#Pauls Sound System#jMonkeyEngine#JZipUpdate#Java Open Particle System#WinFolders",
		"www.studio.example"
		};

	private Node textNode;
	
	/**
	 * textYpos is the node's current upward offset and finalYpos the offset where scrolling stops.
	 */
	private float textYpos = 0f;
	private float finalYpos = 0f;
	protected EventManager eventManager = null;
	/**
	 * Latches after the first press so AnyKeyPressed fires only once; onActivate clears it.
	 */
	private boolean wasKeyDown;
	/**
	 * -1 never matches a display size, so the first activation always builds the layout.
	 */
	private int width = -1;
	private int height = -1;

	public CreditsGameState(String name, EventManager eventManager, GameSettings settings) {
		super(name);
                this.eventManager = eventManager;
                
                if (settings!=null && Boolean.parseBoolean(settings.get("showRalrirenLinks", "false"))) {
                      // show links
                } else {
                    // hide links
                    for (int i = 0; i < texts.length; i++) {
                        if (texts[i].indexOf("www.")>=0) {
                            // Nulled entries are skipped in init(), so they take no vertical
                            // space.
                            texts[i] = null;
                        }
                    }
                }
	}

	@Override
	protected void onActivate() throws IOException {
		// A resolution change since the last build rebuilds the whole layout with the new width
		// and height.
		if (width!=DisplaySystem.getDisplaySystem().getWidth() ||
			height!=DisplaySystem.getDisplaySystem().getHeight()) {
			init();
		}
		// textNode exists only after init(), hence the check before resetting the scroll to its
		// start.
		if (inited) {
			textNode.getLocalTranslation().y = 0f;
		}
		textYpos = 0;
		wasKeyDown = false;
	}

	@Override
	protected void stateRender(float tpf) {
		if (!inited) {
			init();
		}
	}

	private void init() {
		inited = true;
		// Clearing the root first keeps a rebuild from stacking a second copy of the layout.
		rootNode.detachAllChildren();
		
		rootNode.setRenderQueueMode(Renderer.QUEUE_ORTHO);
		rootNode.setCullMode(SceneElement.CULL_NEVER);
		ZBufferState zBufferState = DisplaySystem.getDisplaySystem().getRenderer().createZBufferState();
		zBufferState.setEnabled(true);
		zBufferState.setFunction(7);
		rootNode.setRenderState(zBufferState);
		
		DisplaySystem ds = DisplaySystem.getDisplaySystem();
		width = ds.getWidth();
		height = ds.getHeight();
		Quad screenQuad = new Quad("screenQuad", width, height);
		rootNode.attachChild(screenQuad);
		// The quad is centered on its origin, so shifting it by half the screen size makes it
		// cover the whole screen.
		screenQuad.setLocalTranslation(width/2, height/2, 0);
		screenQuad.setDefaultColor(new ColorRGBA(0, 0, 0, 1));
		
		textNode = new Node("textNode");
		rootNode.attachChild(textNode);
		textNode.setLightCombineMode(LightState.OFF);
		AlphaState as = DisplaySystem.getDisplaySystem().getRenderer().createAlphaState();
		as.setBlendEnabled(true);
		as.setSrcFunction(AlphaState.SB_SRC_ALPHA);
		as.setDstFunction(AlphaState.DB_ONE_MINUS_SRC_ALPHA);
		textNode.setRenderState(as);
		
		Font font = null;
		Font font2 = null;
		try {
			font = (Font) ResourceManager.getInstance().load("font", font1Name, null);
			font2 = (Font) ResourceManager.getInstance().load("font", font2Name, null);
		} catch (IOException e) {
		}
		
		// lay out the credit lines downwards from the top; '#' separates a heading from its entries
		float y = -40;
		// Both steps are negative, so y moves downward as labels are added.
		float fontBig = -40;
		float fontSmall = -80;
		// Labels are centered with center(), so this x puts each one in the middle of the screen.
		float fontMargin = width/2.0f;
		for (int i = 0; i < texts.length; i++) {
			if (texts[i]!=null) {
			String pieces[] = texts[i].split("#");
			// A single-piece entry is one large label followed by an 80-unit gap.
			if (pieces.length == 1) {
				Label lbl = new Label(font2, pieces[0].length());
				lbl.setText(pieces[0]);
				lbl.center();
				textNode.attachChild(lbl);
				lbl.setLocalTranslation((int)fontMargin, (int)y, 0);
				y += fontSmall;
			} else {
				// With 2 or 3 pieces, for example "Graphics#Name": the heading is at -40 with y
				// becoming -80, the name at -80 with y becoming -130, and the gap leaves -210 for
				// the next entry.
				if (pieces.length < 4) {
					Label lbl = new Label(font, pieces[0].length());
					lbl.setText(pieces[0]);
					lbl.center();
					textNode.attachChild(lbl);
					lbl.setLocalTranslation((int)fontMargin, (int)y, 0);
					y += fontBig;
					
					for (int p = 1; p < pieces.length; p++) {
						Label lbl2 = new Label(font2, pieces[p].length());
						lbl2.setText(pieces[p]);
						lbl2.center();
						textNode.attachChild(lbl2);
						lbl2.setLocalTranslation((int)fontMargin, (int)y, 0);
						y += fontBig - 10;
					}
					y += fontSmall;
				} else {
					// With 4 or more pieces the heading uses the large font and the wider step,
					// and its lines use the small font with 90-unit steps, then a 40-unit gap.
					Label lbl = new Label(font2, pieces[0].length());
					lbl.setText(pieces[0]);
					lbl.center();
					textNode.attachChild(lbl);
					lbl.setLocalTranslation((int)fontMargin, (int)y, 0);
					y += fontSmall;
					
					for (int p = 1; p < pieces.length; p++) {
						Label lbl2 = new Label(font, pieces[p].length());
						lbl2.setText(pieces[p]);
						lbl2.center();
						textNode.attachChild(lbl2);
						lbl2.setLocalTranslation((int)fontMargin, (int)y, 0);
						y += fontSmall - 10;
					}
					y += fontBig;
				}
			}
			}
		}
		
		// add game logo
		try {
			Texture logoTex = (Texture) ResourceManager.getInstance().load("texture", "logomenu", null);
			Quad logo = new Quad("msmlogo", logoTex.getImage().getWidth(), logoTex.getImage().getHeight());
			TextureState logoTextureState = ds.getRenderer().createTextureState();
			logoTextureState.setTexture(logoTex);
			logo.setRenderState(logoTextureState);
			textNode.attachChild(logo);
			// The game logo sits at positive y, above every text line, which all lie below 0.
			logo.setLocalTranslation(width/2, logoTex.getImage().getHeight()*0.6f, 0);
		} catch (IOException ex) {
		}
		
		// add studio logo
		try {
			Texture logo2Tex = (Texture) ResourceManager.getInstance().load("texture", "ralriren_on_black", null);
			Quad logo2 = new Quad("turborillalogo", logo2Tex.getImage().getWidth(), logo2Tex.getImage().getHeight());
			TextureState textureState = ds.getRenderer().createTextureState();
			textureState.setTexture(logo2Tex);
			logo2.setRenderState(textureState);
			textNode.attachChild(logo2);
			// The studio logo hangs below the last line, its center half its height under the
			// final y.
			logo2.setLocalTranslation(width/2, (int)(y-logo2Tex.getImage().getHeight()*0.5f), 0);
		} catch (IOException ex) {
		}
		
		// Uses the y where layout ended, for example -1500 on a 768-high display gives a stop
		// offset of 2268.
		finalYpos = -y + height;
		
		// Applies the new alpha, z-buffer and texture states to every attached child.
		rootNode.updateRenderState();
	}

	@Override
	protected void stateUpdate(float tpf) {

		// Capping tpf keeps a long frame from making a large jump in the scroll.
		if (tpf > 0.02f)
			tpf = 0.02f;

		if (inited) {
			if (textYpos < finalYpos) {
				// The speed is scaled to the display height; at tpf 0.02 on a 768-high display
				// each frame adds about 0.67, while a 1536-high display doubles that.
				textYpos += tpf / 0.03f * (DisplaySystem.getDisplaySystem().getHeight()/768f);
				textNode.getLocalTranslation().y = textYpos;
			} else {
				// After the stop position is reached, the offset is snapped down to a whole unit.
				textNode.getLocalTranslation().y = (int) Math.floor(textNode.getLocalTranslation().y);
			}
		}
		
		// Input is ignored until the text has moved 20 units, so a key already held when the
		// credits open does not skip them.
		if (textYpos > 20) {
                        // The left mouse button is checked first, and the keyboard is scanned only
                        // if it is not down.
                        if (Mouse.isButtonDown(0)&&!wasKeyDown) {
                                wasKeyDown = true;
                                anyKeyPressed();
                        } else 
                        if (!wasKeyDown) {
                                for (int i = 0; i < Keyboard.getKeyCount(); i++) {
                                        if (Keyboard.isKeyDown(i)) {
                                                wasKeyDown = true;
                                                anyKeyPressed();
                                                break;
                                        }
                                }
                        }
		}
	}

	/**
	 * Protected so a subclass can react differently to the first press.
	 */
	protected void anyKeyPressed() {
		eventManager.fireEvent("AnyKeyPressed");
	}
	
}
