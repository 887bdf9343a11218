/*
 * Checks that a component added to a game object is found by the name given to its constructor,
 * and that removing it by that name succeeds and leaves no component under that name.
 */
package com.ralriren.gameobject;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ComponentHandlerTest {

	@Test
	public void anAttachedComponentIsFoundAndRemovedByTheNameItWasGiven() {
		GameObject bike = new GameObject("computerBikeGameObject0");
		// The anonymous subclass has an empty componentUpdate, so the component only carries its
		// name.
		AbstractComponent boost = new AbstractComponent("BoostArrowComponent") {
			protected void componentUpdate(float tpf) {
			}
		};
		bike.addComponent(boost);

		assertSame(boost, bike.hasComponent("BoostArrowComponent"));
		assertTrue(bike.removeComponent("BoostArrowComponent"));
		assertNull(bike.hasComponent("BoostArrowComponent"));
	}
}
