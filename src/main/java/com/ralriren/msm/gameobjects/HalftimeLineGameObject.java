/*
 * A lap line that fires PassedHalftimeLine when passed and fires nothing when an object comes
 * close.
 */
package com.ralriren.msm.gameobjects;

import com.ralriren.gameobject.GameObject;

public class HalftimeLineGameObject extends LaplineGameObject {

	public HalftimeLineGameObject(String name) {
		super(name);
	}

	protected void aGameObjectPassedLine(GameObject gameObject) {
		getEventManager().fireEvent("PassedHalftimeLine",
				new String[][] { { "gameObject" }, { gameObject.getName() } });
	}

	protected void aGameObjectCloseToLine(GameObject gameObject) {
		//Nothing
	}
}
