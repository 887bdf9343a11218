/*
 * Watches a finish line and a second line placed before it, firing PassedFinishline or
 * CloseToFinishline with the passing object's name. init must be called before reset,
 * addObjectToCheckAgainstLine or getFinishOrder, since it creates both LineComponents. Subclasses
 * change the fired events by overriding the two protected hooks, which the line listeners call.
 */
package com.ralriren.msm.gameobjects;

import com.jme.scene.Node;
import com.jme.scene.state.LightState;
import com.ralriren.TransformationProvider;
import com.ralriren.gameobject.GameObject;
import com.ralriren.msm.components.LineComponent;

import java.util.ArrayList;

/**
 * <pre>
 * Fires Event: PassedFinishline, CloseToFinishline
 * </pre>
 */
public class FinishlineGameObject extends GameObject {

	private Node node;
	public FinishlineGameObject() {
		this("FinishLineGameObject");
	}
	
	protected FinishlineGameObject(String name) {
		super (name);
		
		node = new Node(getName() + ":node");
		// The line geometry is drawn without lighting.
		node.setLightCombineMode(LightState.OFF);
	}
	
	public void init(float z, String checkpointName) {
		node.detachAllChildren();
		
		// Only the real finish line gets the checkpoint name; the proximity line below gets null.
		lineComponent = new LineComponent("Startline", finishLineWidth, z, checkpointName);
		addComponent(lineComponent);
		
		lineComponent.setListener(new LineComponent.IGameObjectPassedLineListener() {
			public void gameObjectPassedLine(GameObject gameObject, LineComponent lineComponent) {
				aGameObjectPassedLine(gameObject);
			}			
		});
		
		node.attachChild(lineComponent.getSpatial());
		
		// Sits proximityThreshold before the line; with z = 500 it is at 430.
		proximityLine = new LineComponent("Startline", finishLineWidth, z - proximityThreshold, null);
		addComponent(proximityLine);

		proximityLine.setListener(new LineComponent.IGameObjectPassedLineListener() {
			public void gameObjectPassedLine(GameObject gameObject, LineComponent lineComponent) {
				aGameObjectCloseToLine(gameObject);
			}			
		});

		node.attachChild(proximityLine.getSpatial());
		
		// Refreshes render states and world transforms after the line spatials are attached.
		node.updateRenderState();
		node.updateGeometricState(0.0f, true);
	}
	
	public void reset() {
		lineComponent.reset();
		proximityLine.reset();
	}
	
	protected void aGameObjectPassedLine(GameObject gameObject) {
		// The argument table holds names in the first row and matching values in the second.
		getEventManager().fireEvent("PassedFinishline", new String[][] {{"gameObject"}, {gameObject.getName()}});
	}
	
	protected void aGameObjectCloseToLine(GameObject gameObject) {
		getEventManager().fireEvent("CloseToFinishline", new String[][] {{"gameObject"}, {gameObject.getName()}});
	}
	
	/**
	 * Each object is checked against both lines with the same outputs and scalars.
	 */
	public void addObjectToCheckAgainstLine(GameObject gameObject, TransformationProvider[] outputs, float[] scalars) {
		lineComponent.addObjectToCheckAgainstLine(gameObject, outputs, scalars);
		
		proximityLine.addObjectToCheckAgainstLine(gameObject, outputs, scalars);
	}
	
	public Node getNode() {
		return node;
	}
	
	/**
	 * Order comes only from the finish line, not the proximity line.
	 */
	public ArrayList<GameObject> getFinishOrder() {
		return this.lineComponent.getPassedLineOrder();
	}
	
	private float finishLineWidth = 2.0f;
	private float proximityThreshold = 70.0f;
	private LineComponent lineComponent;
	private LineComponent proximityLine;
}
