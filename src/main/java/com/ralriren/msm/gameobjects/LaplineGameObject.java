/*
 * Uses the finish line's two-line setup but fires PassedLapline when an object passes the line and
 * CloseToLapline when it passes the earlier proximity line.
 */
package com.ralriren.msm.gameobjects;

import com.ralriren.gameobject.GameObject;

public class LaplineGameObject extends FinishlineGameObject {
	
	public LaplineGameObject(String name){
		super(name);
	}

	protected void aGameObjectPassedLine(GameObject gameObject){
		getEventManager().fireEvent("PassedLapline", new String[][] {{"gameObject"}, {gameObject.getName()}});
	}
	
	protected void aGameObjectCloseToLine(GameObject gameObject){
		getEventManager().fireEvent("CloseToLapline", new String[][] {{"gameObject"}, {gameObject.getName()}});
	}

}
