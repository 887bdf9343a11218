/*
 * Builds a bike-and-rider skin preview. The constructor creates a bike physics object and steps it
 * once so it has a pose, then hangs two spatial components under one shared node. setSkin applies
 * the two skins to those components against that same bike. setSize scales the node so its
 * bounding-box height equals the requested height, so it should follow setSkin to measure the
 * skinned geometry.
 */
package com.ralriren.msm.gui.turbogui;

import com.jme.bounding.BoundingBox;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.utils.IResizableWidget;
import com.ralriren.msm.components.ManySpatialsComponent;
import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.msm.skin.Skin;
import com.ralriren.utils.math.Vector3d;

/**
 * A widget for showing a preview of a bike and rider skin.
 * 
 */
public class SkinWidget extends BaseWidget implements IResizableWidget {

	private Bike bikeParticleSystem;
	private ManySpatialsComponent bikeComp;
	private ManySpatialsComponent riderComp;
	private Node skinNode;
	
	public SkinWidget(String name) {
		super(name);

		skinNode = new Node(name+":skinNode");
		this.attachChild(skinNode);
		
		// Reset plus a single particle-system step give the bike a pose, which setSkin later
		// passes to both skins.
		bikeParticleSystem = new Bike(null, new Vector3d(-2, -2, 0), 0.03f, 0.03f, 0.03f, null, 0, null, null);
		bikeParticleSystem.reset(new Vector3d());
		bikeParticleSystem.updateParticleSystemOnly(0.016667f);

		bikeComp = new ManySpatialsComponent("BikeSkinSpatialComponent");
		skinNode.attachChild(bikeComp.getNode());
		riderComp = new ManySpatialsComponent("RiderSkinSpatialComponent");
		skinNode.attachChild(riderComp.getNode());
		
		// A BoundingBox is set here because setSize casts the world bound to BoundingBox.
		skinNode.setModelBound(new BoundingBox());
		skinNode.updateModelBound();
		skinNode.updateWorldBound();
	}
	
	/**
	 * Both skins are applied against the same bike object. Each component is then updated by the
	 * same fixed step so its spatials take that pose. A null skin throws NullPointerException.
	 */
	public void setSkin(Skin bikeSkin, Skin riderSkin) {
		bikeSkin.apply(bikeParticleSystem, bikeComp);
		riderSkin.apply(bikeParticleSystem, riderComp);
		bikeComp.update(0.016667f);
		riderComp.update(0.016667f);
	}

	/**
	 * Reused by every setSize call instead of allocating a new vector.
	 */
	private Vector3f temp = new Vector3f();
	
	/**
	 * The width argument is ignored; only height drives the scale. The scale is reset to 1 first
	 * so the measured extents are unscaled, otherwise repeated calls would compound. Example:
	 * yExtent 2.5 and height 10 give scale 10 / 5 = 2.
	 */
	public void setSize(float width, float height) {
		skinNode.setLocalScale(1);
		skinNode.updateWorldBound();
		skinNode.updateGeometricState(0, true);
		BoundingBox worldBound = (BoundingBox)skinNode.getWorldBound();
		
		float scale = height / (worldBound.yExtent * 2);
		// The tiny z scale flattens the model's depth.
		temp.set(scale, scale, 0.001f);
		skinNode.getLocalScale().set(temp);

		// The node is shifted left by the unscaled half-width xExtent.
		skinNode.setLocalTranslation(-worldBound.xExtent, 0, skinNode.getLocalTranslation().z);
	}

	public Node getSkinNode() {
		return skinNode;
	}
	
}
