/*
 * Exposes BikeControlComponent's three constructors unchanged under its own type and adds no
 * behavior of its own.
 */
package com.ralriren.msm.components;

import com.ralriren.msm.gameobjects.BikeGameObject;
import com.ralriren.msm.profile.Difficulty;

public class ReplayControlComponent extends BikeControlComponent {

	public ReplayControlComponent(String name, BikeGameObject bikeGO) {
		super(name, bikeGO);
	}

	public ReplayControlComponent(String name, BikeGameObject bikeGO, Difficulty difficulty) {
		super(name, bikeGO, difficulty);
	}
	
	public ReplayControlComponent(String name, BikeGameObject bikeGO, Difficulty difficulty, SpecialAbilityComponent specialAbility) {
		super(name, bikeGO, difficulty, specialAbility);
	}
	
	
}
