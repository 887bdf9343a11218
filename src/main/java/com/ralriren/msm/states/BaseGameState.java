package com.ralriren.msm.states;

import com.jme.renderer.pass.BasicPassManager;
import com.jme.scene.Spatial;
import com.jme.scene.state.ZBufferState;
import com.jme.system.DisplaySystem;
import com.jmex.game.state.GameState;
import com.jmex.game.state.GameStateNode;
import com.ralriren.Updatable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Base class for game states. It handles:
 * - abstract methods for updating/rendering (stateUpdate() and stateRender())
 *   that are called from update() and render()
 * - pass manager updating, rendering and cleanup
 * - updatables that are updated every frame
 * - ZBuffer initialization
 */
public abstract class BaseGameState extends GameStateNode<GameState> {
	
	private static final Logger logger = Logger.getLogger(BaseGameState.class.getName());
	
	protected BasicPassManager passManager = new BasicPassManager();
	
	private ArrayList<Updatable> updatables = new ArrayList<Updatable>();
	
	public BaseGameState(String name) {
		super(name);
	}
	
	/**
	 * Called every frame from update(), before the passes and
	 * child states are updated.
	 */
	protected abstract void stateUpdate(float tpf);
	
	/**
	 * Called every frame from render(), before the passes and
	 * child states are rendered.
	 */
	protected abstract void stateRender(float tpf);
	
	/**
	 * Override this function to add things that must be done before
	 * this gamestate becomes active. 
	 * 
	 * @throws IOException 
	 */
	protected abstract void onActivate() throws IOException;
	
	protected void onDeactivate() {
		
	};
	
	@Override
	public void setActive(boolean active) {
		// The hooks run only when the state actually changes. They run before super.setActive, so
		// onActivate still sees isActive() as false.
		if (active && !isActive()) {
			try {
				onActivate();
			} catch (IOException e) {
				// A failing onActivate surfaces as an unchecked MsmGameStateException.
				// super.setActive is then never reached, so the state stays inactive.
				throw new MsmGameStateException(e);
			}
		} else if (!active && isActive()) {
			onDeactivate();
		}
		super.setActive(active);
	}
	
	public void addUpdatable(Updatable u) {
		// Duplicates are rejected with a warning, so each updatable is updated once per frame.
		if (!hasUpdatable(u)) {
			updatables.add(u);
		} else {
			logger.warning("Updatable is already present in this gamestate");
		}
	}
	
	public boolean hasUpdatable(Updatable u) {
		return updatables.contains(u);
	}
	
	public boolean removeUpdatable(Updatable u) {
		// Returns false if u was not registered.
		return updatables.remove(u);
	}
	
	public void initZBuffer(Spatial spatial) {
		ZBufferState zs = DisplaySystem.getDisplaySystem().getRenderer().createZBufferState();
		zs.setEnabled(true);
		zs.setFunction(3);
		spatial.setRenderState(zs);
	}
	
	@Override
	public void cleanup() {
		// passManager is protected and can be replaced, so every use checks it for null.
		if (passManager!=null) {
			passManager.cleanUp();
		}
		super.cleanup();
	}
	
	@Override
	public void render(float tpf) {
		// Render order: the state itself, then its passes, then child states.
		stateRender(tpf);
		
		if (passManager!=null) {
			passManager.renderPasses(DisplaySystem.getDisplaySystem().getRenderer());
		}
		
		super.render(tpf); // renders child states
	}
	
	@Override
	public void update(float tpf) {
		// Frame order: updatables, then stateUpdate, then passes, then child states.
		updateUpdatables(tpf);
		
		stateUpdate(tpf);
		
		// update rendering passes
		if (passManager!=null) {
			passManager.updatePasses(tpf);
		}
		
		super.update(tpf); // updates child states
	}

	private void updateUpdatables(float tpf) {
		if (updatables!=null) {
			// size() is read on every pass. An updatable added during the loop is updated in the
			// same frame, and removing one during the loop can skip the next.
			for (int i=0; i<updatables.size(); i++) {
				updatables.get(i).update(tpf);
			}
		}
	}
}
