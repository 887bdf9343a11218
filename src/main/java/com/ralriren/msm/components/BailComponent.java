package com.ralriren.msm.components;

import com.ralriren.gameobject.AbstractComponent;
import com.ralriren.msm.physics.objects.Bike;

//CSOFF: MagicNumber

public class BailComponent extends AbstractComponent {
	Bike bikeParticleSystem;
	private boolean bailing = false;
	
	/**
	 *
	 * @param name the name of the component.
	 * @param bike the particle system in charge of the bike.
	 */
	public BailComponent(String name, Bike bike) {
		super(name);
		this.bikeParticleSystem = bike;
	}
	

	@Override
	protected void componentUpdate(float deltaTime) {
		
		// One-shot flag. Any number of bailing() calls between updates give one feet release on
		// the next update.
		if(bailing) {
			// Release rider's feet from the peg
			bikeParticleSystem.releaseFeet();
			bailing = false;
		}
		
	}
	
	/**
	 * The player bails.
	 */
	public void bailing() {
		bailing = true;
	}

}
