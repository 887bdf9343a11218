package com.ralriren.msm.states;

import com.jme.image.Texture;
import com.jme.renderer.ColorRGBA;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.SceneElement;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.ralriren.gui.Label;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.utils.Font;
import com.ralriren.utils.controllers.SpatialFadeController;

import java.io.IOException;

/**
 * Baic gamestate which displays a text label
 * 
 * The purpose of this gamestate is to give impression to the game to say that
 * something is happening while other states are beeing loaded. 
 */
public class StartupGameState extends BaseGameStateRootNode {
	private boolean inited = false;
	private String text;
	private String fontName;
	
	private ColorRGBA fadeInColor = new ColorRGBA(1f,1f,1f,1f);
	public StartupGameState(String name, String text, String fontName) {
		this.text = text;
		this.fontName = fontName;
		this.setName(name);
	}
	
	private Label label;
	
	public void setText(String text) {
		this.text = text;
	}
	
	@Override
	protected void onActivate() throws IOException {
		
	}

	@Override
	protected void stateRender(float tpf) {
		// The scene is built once, on the first render call; later calls only refresh the label.
		if(!inited) {
			inited = true;

			// Create a root node for the scene graph of the splach screen
			rootNode = new Node(name + ":rootNode");
			initDefaultRenderStates(rootNode);

			//create the renderpass to pass all of our spatials into a scene graph.
			rootRenderPass = new RenderPass(name + ":RootRenderPass");
			rootRenderPass.add(rootNode);
			passManager.add(rootRenderPass);
			// Ortho queue uses screen pixels, so placing quads at half width and height centres
			// them (1024x768 gives 512,384).
			rootNode.setRenderQueueMode(Renderer.QUEUE_ORTHO);
			rootNode.setCullMode(SceneElement.CULL_NEVER);
	
			DisplaySystem d = DisplaySystem.getDisplaySystem();
			// Create a quad covering the whole screen
			Quad backgroundQuad = new Quad("screenQuad", d.getWidth(), d.getHeight());
			rootNode.attachChild(backgroundQuad);
			backgroundQuad.setLocalTranslation(d.getWidth() / 2, d.getHeight() / 2, 0);
			
			
			// If the font fails to load, the label stays null and only the background and logo are
			// shown.
			try {
				Font font = (Font) ResourceManager.getInstance().load("font", fontName, null);
				label = new Label(font, 50);
				rootNode.attachChild(label);
				label.setLocalTranslation(d.getWidth() / 2, d.getHeight() / 2, 0);
			} catch (IOException e) {
			}

			SpatialFadeController fader = new SpatialFadeController(rootNode);
			fader.initRenderStates();
			// set the color of the root node
			fader.setColor(fadeInColor);
			
			// Add a texturestate for the logo quad
			Texture texture = null;
			try {
				texture = (Texture) ResourceManager.getInstance().load("texture", "ralriren", null);
				Quad logoQuad = new Quad("logo", texture.getImage().getWidth(), texture.getImage()
						.getHeight());
				rootNode.attachChild(logoQuad);
				// Logo centre sits at three quarters of the screen height: 768 - 192 = 576.
				logoQuad.setLocalTranslation(d.getWidth() / 2, d.getHeight() - d.getHeight() / 4, 0);
				TextureState textureState = d.getRenderer().createTextureState();
				textureState.setTexture(texture);
				logoQuad.setRenderState(textureState);
				logoQuad.updateRenderState();
			} catch (IOException e) {
			}
		}
		
		// The text is applied on every render, so setText takes effect on the next frame.
		if(label!= null) {
			label.setText(text);
			label.center();
			label.updateGeometricState(0.016f,true);
		}
		
	}

	@Override
	protected void stateUpdate(float tpf) {

	}
}
