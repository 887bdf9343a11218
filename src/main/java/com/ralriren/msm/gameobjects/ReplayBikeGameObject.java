/*
 * Shows a recorded bike run by moving flat shadow-occluder shapes and replayed collision sprays
 * from a replay file. The constructor wires three components: a ManySpatialsComponent whose node
 * goes under shadowOccluders, a particle effects system under effectsNode, and a ReplayComponent.
 * initSpatials builds one shape per rider limb, the head, the frame and each wheel, pairs each
 * with a TransformationCoupler and stores the resulting provider list. startReplay needs that list
 * and feeds it to the replay's transformation data. If initCollisionSpray runs before startReplay,
 * the replay also plays back copies of a live system's collision sprays.
 */
package com.ralriren.msm.gameobjects;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.shape.Disk;
import com.jme.scene.shape.Quad;
import com.jme.util.export.binary.BinaryImporter;
import com.ralriren.TransformationCoupler;
import com.ralriren.TransformationProvider;
import com.ralriren.gameobject.GameObject;
import com.ralriren.msm.components.ManySpatialsComponent;
import com.ralriren.msm.components.ParticleSystemComponent;
import com.ralriren.msm.components.ReplayComponent;
import com.ralriren.msm.models.BikeWheelShadowMesh;
import com.ralriren.msm.physics.collision.ParticleObjectEffectCollisionSpray;
import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.msm.replay.ReplayDataCollisionSpray;
import com.ralriren.msm.replay.ReplayDataTransformation;
import com.ralriren.msm.states.MsmGameStateException;
import com.ralriren.physics.particle.ConstraintStick;
import com.ralriren.physics.particle.ParticleEffectsSystem;
import com.ralriren.physics.particle.ParticleObject;
import com.ralriren.replay.nioreplay.NioReplay;
import com.ralriren.utils.math.Vector3d;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.logging.Logger;

public class ReplayBikeGameObject extends GameObject
{
	private static final Logger logger = Logger.getLogger(ReplayBikeGameObject.class.getName());
	
	/**
	 * Scene nodes given by the caller: the occluder shapes go under shadowOccluders and the
	 * replayed particles under effectsNode.
	 */
	private Node parentNode, shadowOccluders, effectsNode;
	private NioReplay replay;
	/**
	 * Stays null until initCollisionSpray runs, and startReplay adds spray data only when it is
	 * set.
	 */
	private ReplayDataCollisionSpray replayDataSpray = null;
	private ReplayComponent replayComp;
	
	private ManySpatialsComponent mspComp;
	
	public ReplayBikeGameObject(String name, Node parentNode, Node shadowOccluders, Node effectsNode)
	{
		super(name);
		this.parentNode = parentNode;
		this.shadowOccluders = shadowOccluders;
		this.effectsNode = effectsNode;
		
		replay = null;
		
		mspComp = new ManySpatialsComponent(getName() + ":ManySpatialsComponent");
		addComponent(mspComp);
		
		effectsSystem = new ParticleEffectsSystem(getName() + ":effectsSystem");
		effectsNode.attachChild(effectsSystem.getNode());
		effectsComp = new ParticleSystemComponent(getName() + ":effectsComp",
				effectsSystem);
		addComponent(effectsComp);
		
		// shadowoccluder components
		shadowOccluders.attachChild(mspComp.getNode());
		
		replayComp = new ReplayComponent(getName() + ":replayComponent");
		addComponent(replayComp);
	}
	
	public void startReplay(String resourceDirName, String fileName) throws FileNotFoundException, IOException
	{
		// providers is assigned only at the end of initSpatials, so this guard enforces that call
		// order.
		if (providers == null)
		{
			logger.severe("Cannot start the replay before calling initSpatials");
			return;
		}
		File dirFile = null;
		
		try
		{
			// The resource directory is turned into a File through its URI, so it has to exist as
			// a real directory on disk.
			dirFile = new File(ReplayBikeGameObject.class
					.getClassLoader().getResource(resourceDirName).toURI());
		} catch (URISyntaxException e)
		{
			throw new MsmGameStateException(e);
		}
		
		File file = new File(dirFile, fileName);

		// The "rw" mode creates the file when it is missing instead of failing, and the file's
		// channel is what NioReplay reads.
		RandomAccessFile rf = new RandomAccessFile(file, "rw");
		replay = new NioReplay(rf.getChannel(), 5);

		ReplayDataTransformation transformation = new ReplayDataTransformation(
				10.0, new Vector3d(1, 1, 1));
		// Every provider is registered, so each coupled shape receives its recorded transform,
		// taken in the order of the provider list.
		for (int i = 0; i < providers.size(); i++)
		{
			transformation.addTransformationProvider(providers.get(i));
		}
		replay.addReplayElement(transformation);
		// Spray data is replayed only when initCollisionSpray ran before this.
		if (replayDataSpray != null)
		{
			replay.addReplayElement(replayDataSpray);
		}

		replay.startReplaying();
		
		replayComp.setReplay(replay);
	}
	
	/**
	 * This object's own effects system, which the constructor attaches under effectsNode.
	 * initCollisionSpray adds the replay sprays here.
	 */
	private ParticleEffectsSystem effectsSystem;
	private ParticleSystemComponent effectsComp;
	
	public void initCollisionSpray(ParticleEffectsSystem effectsSystem)
	{
		// Initialize the collision spray replay data:
		replayDataSpray = new ReplayDataCollisionSpray(10.0);
		// The parameter shadows the field, so the sprays are read from the given system and the
		// copies go into this object's own system.
		for (ParticleObject object : effectsSystem.getParticleObjects())
		{
			if (object instanceof ParticleObjectEffectCollisionSpray)
			{
				ParticleObjectEffectCollisionSpray spray = (ParticleObjectEffectCollisionSpray) object;
				// Builds a copy rather than sharing the spray. Count, texture, interval and life
				// time are copied, and gravity is cloned so the copy has its own vector.
				ParticleObjectEffectCollisionSpray replaySpray = new ParticleObjectEffectCollisionSpray(
						spray.getNumParticles(), spray.getTexture());
				replaySpray.setEmitInterval(spray.getEmitInterval());
				replaySpray.setLifeTime(spray.getLifeTime());
				replaySpray.setGravity((Vector3d) spray.getGravity().clone());
				replayDataSpray.addCollisionSpray(replaySpray);
				
				this.effectsSystem.addParticleObject(replaySpray);
			}
		}
	}
	
	private ArrayList<TransformationProvider> providers = null;

	public void initSpatials(Bike bike)
	{
		// Container objects that hold the Spatials and connect them to the
		// transformations:
		TransformationCoupler leftThighCoupler, rightThighCoupler, leftCalfCoupler, rightCalfCoupler, torsoCoupler, bikeFrameCoupler, frontWheelCoupler, rearWheelCoupler, leftUpperArmCoupler, rightUpperArmCoupler, leftLowerArmCoupler, rightLowerArmCoupler, headCoupler;

		// Each limb quad is 0.4 longer than its stick's rest length. Left limbs sit at z -0.3,
		// right limbs at +0.3 and the torso at 0.
		float boxPadding = 0.4f;
		float shadowBoxPadding = boxPadding;
		float movementAreaThickness = 0.3f;

		Quad quad;

		// Define the quad mesh for the object
		leftThighCoupler = new TransformationCoupler();
		String leftThighID = "leftThigh";
		ConstraintStick leftThigh = bike.getRider().getLeftThigh();
		// A thigh with rest length 0.45 gives a 0.5 by 0.85 quad.
		quad = new Quad(leftThighID + "ShadowOccluderQuad", 0.5f,
				(float) leftThigh.getRestLength() + shadowBoxPadding);
		quad.setLocalTranslation(new Vector3f(0, 0, -movementAreaThickness));
		mspComp.put(quad, leftThighCoupler);

		rightThighCoupler = new TransformationCoupler();
		String rightThighID = "rightThigh";
		ConstraintStick rightThigh = bike.getRider().getRightThigh();
		quad = new Quad(rightThighID + "ShadowOccluderQuad", 0.5f,
				(float) rightThigh.getRestLength() + shadowBoxPadding);
		quad.setLocalTranslation(new Vector3f(0, 0, movementAreaThickness));
		mspComp.put(quad, rightThighCoupler);

		leftCalfCoupler = new TransformationCoupler();
		String leftCalfID = "leftCalf";
		ConstraintStick leftCalf = bike.getRider().getLeftCalf();
		quad = new Quad(leftCalfID + "ShadowOccluderQuad", 0.35f,
				(float) leftCalf.getRestLength() + shadowBoxPadding);
		quad.setLocalTranslation(new Vector3f(0, 0, -movementAreaThickness));
		mspComp.put(quad, leftCalfCoupler);

		rightCalfCoupler = new TransformationCoupler();
		String rightCalfID = "rightCalf";
		ConstraintStick rightCalf = bike.getRider().getRightCalf();
		quad = new Quad(rightCalfID + "ShadowOccluderQuad", 0.35f,
				(float) rightCalf.getRestLength() + shadowBoxPadding);
		quad.setLocalTranslation(new Vector3f(0, 0, movementAreaThickness));
		mspComp.put(quad, rightCalfCoupler);

		torsoCoupler = new TransformationCoupler();
		String torsoID = "torso";
		ConstraintStick torso = bike.getRider().getTorso();
		quad = new Quad(torsoID + "ShadowOccluderQuad", 0.55f,
				(float) torso.getRestLength()
						+ shadowBoxPadding);
		quad.setLocalTranslation(new Vector3f(0, 0, 0));
		mspComp.put(quad, torsoCoupler);

		leftUpperArmCoupler = new TransformationCoupler();
		String leftUpperArmID = "leftUpperArm";
		ConstraintStick leftUpperArm = bike.getRider().getLeftUpperArm();
		quad = new Quad(leftUpperArmID + "ShadowOccluderQuad", 0.35f,
				(float) leftUpperArm.getRestLength() + shadowBoxPadding);
		quad.setLocalTranslation(new Vector3f(0, 0, -movementAreaThickness));
		mspComp.put(quad, leftUpperArmCoupler);

		rightUpperArmCoupler = new TransformationCoupler();
		String rightUpperArmID = "rightUpperArm";
		ConstraintStick rightUpperArm = bike.getRider().getRightUpperArm();
		quad = new Quad(rightUpperArmID + "ShadowOccluderQuad", 0.35f,
				(float) rightUpperArm.getRestLength() + shadowBoxPadding);
		quad.setLocalTranslation(new Vector3f(0, 0, movementAreaThickness));
		mspComp.put(quad, rightUpperArmCoupler);

		leftLowerArmCoupler = new TransformationCoupler();
		String leftLowerArmID = "leftLowerArm";
		ConstraintStick leftLowerArm = bike.getRider().getLeftLowerArm();
		quad = new Quad(leftLowerArmID + "ShadowOccluderQuad", 0.3f,
				(float) leftLowerArm.getRestLength() + shadowBoxPadding);
		quad.setLocalTranslation(new Vector3f(0, 0, -movementAreaThickness));
		mspComp.put(quad, leftLowerArmCoupler);

		rightLowerArmCoupler = new TransformationCoupler();
		String rightLowerArmID = "rightLowerArm";
		ConstraintStick rightLowerArm = bike.getRider().getRightLowerArm();
		quad = new Quad(rightLowerArmID + "ShadowOccluderQuad", 0.3f,
				(float) rightLowerArm.getRestLength() + shadowBoxPadding);
		quad.setLocalTranslation(new Vector3f(0, 0, movementAreaThickness));
		mspComp.put(quad, rightLowerArmCoupler);

		headCoupler = new TransformationCoupler();
		String headID = "head";
		ConstraintStick torsoForHead = bike.getRider().getTorso();
		// A jME Disk of radius 0.5 placed at 0.8 torso lengths along negative y; a torso of rest
		// length 0.6 puts it at y -0.48, on the right-limb z side.
		Disk disk = new Disk(headID + "ShadowOccluderQuad", 2, 7, 0.5f);
		disk.setLocalTranslation(new Vector3f(0, (float) (-torsoForHead.getRestLength() * 0.8), movementAreaThickness));
		mspComp.put(disk, headCoupler);

		bikeFrameCoupler = new TransformationCoupler();
		String bikeFrameID = "bikeFrame";
		Node bikeFrameNode = null;
		try
		{
			// Loaded through BikeGameObject's class loader from the models directory on the
			// classpath.
			bikeFrameNode = (Node) BinaryImporter
					.getInstance()
					.load(
							BikeGameObject.class.getClassLoader()
									.getResource("models/bikeframe_shadow.jme"));
		} catch (IOException e)
		{
			// A failed load is only logged. The frame then gets no shape or coupler entry, and the
			// other parts are still built.
			logger.severe("Could not load shadow for " + bikeFrameID);
		} finally
		{
			// The finally block also runs after a successful load, and the null check keeps a
			// failed load out.
			if (bikeFrameNode != null)
			{
				mspComp.put(bikeFrameNode, bikeFrameCoupler);
				float xScale = 0.041f;
				float yScale = 0.045f;
				// A z scale of 0 flattens the model into the xy plane, like the other occluder
				// shapes.
				bikeFrameNode.setLocalScale(new Vector3f(xScale, yScale, 0f));
				float xDist = 0.5f;
				float yDist = 0.4f;
				Quaternion rotQuat = new Quaternion();
				rotQuat.fromAngleNormalAxis(-1.7907078f, new Vector3f(0, 0, 1));
				bikeFrameNode.setLocalRotation(rotQuat);
				// The offset (0.5, 0.4, -0.1) is turned by the same rotation about z, so x and y
				// move with the rotation while z stays -0.1.
				bikeFrameNode.setLocalTranslation(rotQuat.mult(new Vector3f(xDist, yDist, -0.1f)));
			}
		}
		
		frontWheelCoupler = new TransformationCoupler();
		String frontWheelID = "frontWheel";
		// Both wheels use identical mesh parameters and differ only in name.
		BikeWheelShadowMesh frontWheel = new BikeWheelShadowMesh(
				frontWheelID + "ShadowOccluder", 3, 9, 0.195f, 0.59999996f, 0.84f, 2.2f);
		mspComp.put(frontWheel, frontWheelCoupler);

		rearWheelCoupler = new TransformationCoupler();
		String rearWheelID = "rearWheel";
		BikeWheelShadowMesh rearWheel = new BikeWheelShadowMesh(
				rearWheelID + "ShadowOccluder", 3, 9, 0.195f, 0.59999996f, 0.84f, 2.2f);
		mspComp.put(rearWheel, rearWheelCoupler);

		// This is assigned last, so startReplay refuses to run until every shape is registered.
		this.providers = mspComp.getProviderList();
	}
}
