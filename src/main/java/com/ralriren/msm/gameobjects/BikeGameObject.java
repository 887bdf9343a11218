/*
 * Builds and runs one motorbike participant in a race. init assembles a Bike particle simulation,
 * skins, shadow occluder shapes, sounds, a control component (human input, neural-net AI or replay
 * playback) and optional replay recording, all as components on this game object. The follower
 * nodes made from the frame and rider give sounds and ability effects a position to follow, so
 * they are built before the special ability and refreshed each update. setTurbo and
 * setTorqueFunction push engine settings into the throttle once control exists. update also runs
 * scheduled replay starts and the gyro debug lines, and onDetach removes the debug, effects,
 * occluder, follower and ability-effect nodes.
 */
package com.ralriren.msm.gameobjects;

import com.jme.input.InputHandler;
import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Line;
import com.jme.scene.Node;
import com.jme.scene.TriMesh;
import com.jme.scene.shape.Disk;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.CullState;
import com.jme.scene.state.LightState;
import com.jme.scene.state.RenderState;
import com.jme.scene.state.ZBufferState;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.jme.util.export.binary.BinaryImporter;
import com.jme.util.geom.BufferUtils;
import com.ralriren.NodeFollowingTransformationProvider;
import com.ralriren.WeakSpatialTransformationProvider;
import com.ralriren.gameobject.GameObject;
import com.ralriren.msm.components.BikeControlComponent;
import com.ralriren.msm.components.BoneBreakSoundComponent;
import com.ralriren.msm.components.BoostComponent;
import com.ralriren.msm.components.BoostComponentWithFX;
import com.ralriren.msm.components.ChallengeMonitorComponent;
import com.ralriren.msm.components.EngineSoundComponent;
import com.ralriren.msm.components.GlideComponent;
import com.ralriren.msm.components.GyroComponent;
import com.ralriren.msm.components.HumanBikeControlComponent;
import com.ralriren.msm.components.JetpackComponent;
import com.ralriren.msm.components.JumpComponent;
import com.ralriren.msm.components.ManySpatialsComponent;
import com.ralriren.msm.components.NNBikeControlComponent;
import com.ralriren.msm.components.NeuralNetZipRecorderComponent;
import com.ralriren.msm.components.NitroComponent;
import com.ralriren.msm.components.ParticleSystemComponent;
import com.ralriren.msm.components.ReplayComponent;
import com.ralriren.msm.components.ReplayControlComponent;
import com.ralriren.msm.components.RiderSoundComponent;
import com.ralriren.msm.components.SlowMotionComponent;
import com.ralriren.msm.components.SpecialAbilityComponent;
import com.ralriren.msm.components.TurboEngineSoundComponent;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.models.BikeWheelShadowMesh;
import com.ralriren.msm.physics.EngineTorqueFunction;
import com.ralriren.msm.physics.TurboEngineTorqueFunction;
import com.ralriren.msm.physics.collision.ParticleObjectEffectCollisionSpray;
import com.ralriren.msm.physics.objects.Bike;
import com.ralriren.msm.profile.Difficulty;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.replay.ReplayDataCollisionSpray;
import com.ralriren.msm.replay.ReplayDataCompositeSFX;
import com.ralriren.msm.replay.ReplayDataEngineSound;
import com.ralriren.msm.replay.ReplayDataParticleObject;
import com.ralriren.msm.replay.ReplayDataSpecialAbility;
import com.ralriren.msm.replay.ReplayParticipant;
import com.ralriren.msm.replay.ReplayableCompositeSFX;
import com.ralriren.msm.rewards.RewardComponent;
import com.ralriren.msm.skin.Skin;
import com.ralriren.msm.states.game.GameState;
import com.ralriren.physics.collision.CollisionStructure;
import com.ralriren.physics.particle.ConstraintStick;
import com.ralriren.physics.particle.ParticleEffectsSystem;
import com.ralriren.physics.particle.ParticleObject;
import com.ralriren.replay.nioreplay.NioReplay;
import com.ralriren.sound.CompositeSFX;
import com.ralriren.sound.SFX;
import com.ralriren.utils.Scheduling;
import com.ralriren.utils.math.Vector3d;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Properties;

/**
 * A GameObject whose behaviour comes from the components added in init; the fields are set there
 * and read by update, onDetach and the getters.
 */
public class BikeGameObject extends GameObject {
	/**
	 * Particle simulation of frame, wheels and rider; every skin, occluder, follower and sound
	 * below is bound to its parts.
	 */
	private Bike bikeParticleSystem;
	/**
	 * Created only when init gets an effects node and null otherwise; it is passed to the Bike in
	 * either case.
	 */
	private ParticleEffectsSystem particleEffects;
	private Node parentNode;

	private BikeControlComponent control;
	/**
	 * Set through setTurbo during init and kept so setTorqueFunction can hand it to a throttle
	 * component.
	 */
	private EngineTorqueFunction torqueFunction;

	/**
	 * True when init received an input handler; selects human control, player skin 1, rewards,
	 * challenges and recording.
	 */
	private boolean isPlayer = false;
	private Profile profile;

	/**
	 * Never changed in the shown code; when true, player runs outside replay also add a neural-net
	 * data recorder.
	 */
	private boolean recordAIData = false;

	private GameState gameState;

	private Node effectsNode;
	private Node debugNode;
	private Node shadowOccluders;

	/**
	 * True when this bike plays back a stored replay; decides whether the replay component replays
	 * or records.
	 */
	private boolean replay;
	private ReplayParticipant replayParticipant;
	private boolean turbo;

	private Difficulty difficulty;

	public BikeGameObject(String name) {
		super(name);
	}

	/**
	 * Entry point for live play: takes difficulty from the profile and passes no replay, no
	 * participant, no turbo and no fixed skin id, so the profile must be non-null here.
	 */
	public void init(
			float lockedZvalue,
			CollisionStructure collisionStructure,
			Node parentNode,
			Node shadowOccluders,
			Node effectsNode,
			Node debugNode,
			InputHandler bikeInputHandler,
			GameState gameState,
			Profile profile,
			String specialAbilityName) throws IOException {
		
		init(lockedZvalue, collisionStructure, parentNode, shadowOccluders, effectsNode, debugNode,
			bikeInputHandler, gameState, profile.getDifficulty(), profile, specialAbilityName,
			null, false, null, false, null);
	}
	
	public void init(
			float lockedZvalue,
			CollisionStructure collisionStructure,
			Node parentNode,
			Node shadowOccluders,
			Node effectsNode,
			Node debugNode,
			InputHandler bikeInputHandler,
			GameState gameState,
			Difficulty difficulty,
			Profile profile,
			String specialAbilityName,
			NioReplay replayIn,
			boolean replaying,
			ReplayParticipant replayParticipant,
			boolean turbo,
			Integer predefinedBikeSkinId
			) throws IOException {

		// Fields are stored first because components built later read them back through getters
		// such as isReplay.
		this.parentNode = parentNode;
		this.gameState = gameState;
		this.replayParticipant = replayParticipant;

		/////PLAYED BY HUMAN
		if (bikeInputHandler == null) {			
			// A null input handler marks an AI or replay bike.
			isPlayer = false;
		} else {			
			isPlayer = true;
		}
		
		this.replay = replaying;
		// difficulty must be set before setTurbo below, which reads it to choose torque values.
		this.difficulty = difficulty;

		this.profile = profile;

		/////PARTICLE EFFECTS
		if (effectsNode != null) {
			// Named after this object so several bikes in one scene keep distinct effect nodes.
			particleEffects = new ParticleEffectsSystem(getName() + ":particleEffects");
			this.effectsNode = effectsNode;
			effectsNode.attachChild(particleEffects.getNode());
		}
		
		/////CONSTRUCT PHYSICS
		setTurbo(turbo);
		// Spawn point; a replayed bike starts at x = -100 instead of 10. setTurbo above runs
		// before the Bike exists, so getControl() and getBikeParticleSystem() are still null: the
		// torque function is only stored and the friction changes inside setTurbo are skipped on
		// that call.
		Vector3d bikeConstructionPoint = new Vector3d(10, 0, 0);
		
		//in replay we have p in the left side of the screen
		if (replaying) {
			bikeConstructionPoint.x = -100;
		}
		
		// Built with the effects system and this object, so particleEffects may be null here when
		// no effects node was given.
		bikeParticleSystem = new Bike(null, bikeConstructionPoint, 0.03f, 0.03f, 0.03f,
				collisionStructure, /*particlePastFutureFlyWeightAmount*/ 0, particleEffects, this);
		bikeParticleSystem.setLockedZvalue(lockedZvalue);
		// Caps each integration step at 0.001; gravity is a constant 25 units downward along y.
		bikeParticleSystem.setMaximumTimeStep(0.001);
		bikeParticleSystem.setGravity(new Vector3d(0, -25, 0));

		//slightly stiffen the frame constraints
		bikeParticleSystem.getFrame().multiplyConstraintStiffness(1.2);
		bikeParticleSystem.getFrame().multiplyConstraintDamping(2);

		//slightly stiffen and dampen the rider constraints
		bikeParticleSystem.getRider().multiplyConstraintStiffness(2.1);
		bikeParticleSystem.getRider().multiplyConstraintDamping(1.5);
		
		// Arcade difficulty turns off the rear wheel chain drive; other difficulties keep the
		// Bike's own setting.
		if (difficulty == Difficulty.Arcade) {
			bikeParticleSystem.getRearWheel().setChaindrive(false);
		}

		//particle system component
		addComponent(new ParticleSystemComponent(this.getName() + ":particleEffectsSystemComp", particleEffects));

		//bike particle component
		ParticleSystemComponent bikeParticlesComponent = new ParticleSystemComponent(
				this.getName() + ":bikeParticleSystemComp", bikeParticleSystem);
		// Tells the simulation component whether this bike is being replayed.
		bikeParticlesComponent.setReplaying(isReplay());
		addComponent(bikeParticlesComponent);

		/////SKINIFY
		//bike spatial
		ManySpatialsComponent mspComp = new ManySpatialsComponent("BikeSkinSpatialComponent");
		// parentNode must be non-null, since attachChild is called on it without a check.
		addComponent(mspComp);
		parentNode.attachChild(mspComp.getNode());

		// lookInCache is set to false so ResourceManager is told not to hand back a cached skin.
		Properties skinLoadProps = new Properties();
		skinLoadProps.setProperty("lookInCache", "false");
		
		//load bike skin
		int skinId;
		
		// Random opponent skin: Math.random()*3 lies in [0,3), rounding gives 0 to 3 and adding 2
		// gives 2 to 5; e.g. 0.4*3 = 1.2 rounds to 1, giving skin 3. Ids 2 and 5 each cover a
		// range half as wide as 3 and 4.
		skinId = (int) Math.round(Math.random()*3) + 2; //the comp skins are 2-5
		
		// The player overrides this with skin 1; an AI or replay bike uses predefinedBikeSkinId
		// when given, else the random id.
		if (isPlayer) {
			//player is always 1st bike
			skinId = 1;
		} else {
			//if an id is predefined - use it
			if (predefinedBikeSkinId != null) {
				skinId = predefinedBikeSkinId.intValue();
			}
		}
		
		// The resource path is built from the id, so skin 3 loads bikes/bike3 and, below,
		// riders/rider3; bike and rider skins share the same number.
		Skin bike = (Skin) ResourceManager.getInstance().load("skin", "bikes/bike" + skinId, skinLoadProps);
		bike.apply(bikeParticleSystem, mspComp);

		ManySpatialsComponent rider = new ManySpatialsComponent("RiderSkinSpatialComponent");
		addComponent(rider);
		parentNode.attachChild(rider.getNode());
		Skin riderSkin = (Skin) ResourceManager.getInstance().load("skin", "riders/rider" + skinId, skinLoadProps);
		riderSkin.apply(bikeParticleSystem, rider);


		// Added to every quad occluder's length; with a rest length of 1.0, a thigh quad is 0.5
		// wide and 1.4 long.
		float shadowOccluderThicknessPad = 0.4f;//padding
		
		this.shadowOccluders = shadowOccluders;
		// Shadow occluders are optional; with a null node none of these shapes or their render
		// states are built, and mspCompOccluderNode stays null for onDetach.
		if (shadowOccluders != null) {
			ManySpatialsComponent shadowOccluderManySpatials = 
				new ManySpatialsComponent("BikeShadowOccluderSpatialComponent");
			addComponent(shadowOccluderManySpatials);
	
			// Kept so onDetach can remove exactly this node from shadowOccluders.
			mspCompOccluderNode = shadowOccluderManySpatials.getNode();
			shadowOccluders.attachChild(mspCompOccluderNode);
	
			{//BEGIN SHADOW OCCLUDER SPATIALS
				{//LEFT THIGH
					// Each limb quad follows its rider constraint stick; width is a fixed
					// thickness and length is the stick's rest length plus the pad. Left parts sit
					// at z -0.3 and right parts at +0.3.
					float thickness = 0.5f;
					String item = "leftThigh";
					ConstraintStick constraint = bikeParticleSystem.getRider().getLeftThigh();
					Quad occluder = new Quad(item + "ShadowOccluderQuad", 
							thickness, (float)constraint.getRestLength() + shadowOccluderThicknessPad);
					occluder.setLocalTranslation(new Vector3f(0.5f, 0, -0.3f));
					shadowOccluderManySpatials.put(occluder, constraint);
				}
			
				{//RIGHT THIGH
					float thickness = 0.5f;
					String item = "rightThigh";
					ConstraintStick constraint = bikeParticleSystem.getRider().getRightThigh();
					Quad occluder = new Quad(item + "ShadowOccluderQuad", 
							thickness, (float)constraint.getRestLength() + shadowOccluderThicknessPad);
					occluder.setLocalTranslation(new Vector3f(0.5f, 0, 0.3f));
					shadowOccluderManySpatials.put(occluder, constraint);
				}
				
				{//LEFT CALF
					float thickness = 0.35f;
					String item = "leftCalf";
					ConstraintStick constraint = bikeParticleSystem.getRider().getLeftCalf();
					Quad occluder = new Quad(item + "ShadowOccluderQuad", 
							thickness, (float)constraint.getRestLength() + shadowOccluderThicknessPad);
					occluder.setLocalTranslation(new Vector3f(0.5f, 0, -0.3f));
					shadowOccluderManySpatials.put(occluder, constraint);
				}
				
				{//RIGHT CALF
					float thickness = 0.35f;
					String item = "rightCalf";
					ConstraintStick constraint = bikeParticleSystem.getRider().getRightCalf();
					Quad occluder = new Quad(item + "ShadowOccluderQuad", 
							thickness, (float)constraint.getRestLength() + shadowOccluderThicknessPad);
					occluder.setLocalTranslation(new Vector3f(0.5f, 0, 0.3f));
					shadowOccluderManySpatials.put(occluder, constraint);
				}
				
				{//TORSO
					float thickness = 0.55f;
					String item = "torso";
					ConstraintStick constraint = bikeParticleSystem.getRider().getTorso();
					Quad occluder = new Quad(item + "ShadowOccluderQuad", 
							thickness, (float)constraint.getRestLength() + shadowOccluderThicknessPad);
					occluder.setLocalTranslation(new Vector3f(0.5f, 0, 0));
					shadowOccluderManySpatials.put(occluder, constraint);
				}
				
				{//LEFT UPPER ARM
					float thickness = 0.35f;
					String item = "leftUpperArm";
					ConstraintStick constraint = bikeParticleSystem.getRider().getLeftUpperArm();
					Quad occluder = new Quad(item + "ShadowOccluderQuad", 
							thickness, (float)constraint.getRestLength() + shadowOccluderThicknessPad);
					occluder.setLocalTranslation(new Vector3f(0.5f, 0, -0.3f));
					shadowOccluderManySpatials.put(occluder, constraint);
				}
				
				{//RIGHT UPPER ARM
					float thickness = 0.35f;
					String item = "rightUpperArm";
					ConstraintStick constraint = bikeParticleSystem.getRider().getRightUpperArm();
					Quad occluder = new Quad(item + "ShadowOccluderQuad", 
							thickness, (float)constraint.getRestLength() + shadowOccluderThicknessPad);
					occluder.setLocalTranslation(new Vector3f(0.5f, 0, 0.3f));
					shadowOccluderManySpatials.put(occluder, constraint);
				}
				
				{//LEFT LOWER ARM
					float thickness = 0.3f;
					String item = "leftLowerArm";
					ConstraintStick constraint = bikeParticleSystem.getRider().getLeftLowerArm();
					Quad occluder = new Quad(item + "ShadowOccluderQuad", 
							thickness, (float)constraint.getRestLength() + shadowOccluderThicknessPad);
					occluder.setLocalTranslation(new Vector3f(0.5f, 0, -0.3f));
					shadowOccluderManySpatials.put(occluder, constraint);
				}
		
				{//RIGHT LOWER ARM
					float thickness = 0.3f;
					String item = "rightLowerArm";
					ConstraintStick constraint = bikeParticleSystem.getRider().getRightLowerArm();
					Quad occluder = new Quad(item + "ShadowOccluderQuad", 
							thickness, (float)constraint.getRestLength() + shadowOccluderThicknessPad);
					occluder.setLocalTranslation(new Vector3f(0.5f, 0, 0.3f));
					shadowOccluderManySpatials.put(occluder, constraint);
				}
				
				{//HEAD
					String item = "head";
					// The head has no stick of its own here; it rides the torso stick and sits at
					// 0.8 of the torso rest length along y, e.g. 0.8 for a rest length of 1.0.
					ConstraintStick constraint = bikeParticleSystem.getRider().getTorso();
					Disk occluder = new Disk(item + "ShadowOccluderDisc", 2, 7, 0.5f);
					occluder.setLocalTranslation(new Vector3f(0.5f, (float)(constraint.getRestLength()*0.8), 0.3f));
					shadowOccluderManySpatials.put(occluder, constraint);
				}
				
				{ //REAR SUSPENSION ARM
					String item = "rearSuspensionArm";
					// This quad keeps the default zero local translation, unlike the rider limbs.
					ConstraintStick constraint = bikeParticleSystem.getFrame().getRearSuspensionArm();
					float thickness = 0.4f;
					Quad occluder = new Quad(item + "ShadowOccluderQuad", 
							thickness, (float)constraint.getRestLength() + shadowOccluderThicknessPad);
					shadowOccluderManySpatials.put(occluder, constraint);
				}
				
				{ // BIKE FRAME MESH
					String item = "bikeFrame";
					// Loaded from the classpath; an IOException from the importer propagates out
					// of init.
					Node frameOccluder = (Node)BinaryImporter.getInstance().load(
						BikeGameObject.class.getClassLoader().getResource(
								"models/bikeframe_shadow.jme"));
					// The cull state stored in the file is removed so the cull state set on the
					// occluder parent node further down applies instead.
					frameOccluder.clearRenderState(RenderState.RS_CULL);
					frameOccluder.setName("ShadowOccluderBikeFrame");
	
					//scale the mesh vertices down to bike size
					FloatBuffer fb = ((TriMesh)frameOccluder.getChild(0)).getVertexBuffer(0);
					for (int i=0; i<fb.capacity(); i++) {
						fb.put(i, fb.get(i)*0.043f);
					}
					
					// Bound to the whole frame rather than a single stick.
					shadowOccluderManySpatials.put(frameOccluder, bikeParticleSystem.getFrame());
					
					Quaternion quat = new Quaternion();
					quat.fromAngleNormalAxis(-1.7907078f, new Vector3f(0, 0, 1));
					frameOccluder.setLocalRotation(quat);
					
					// The offset is rotated by the same quaternion, so it is given in the mesh's
					// rotated frame.
					frameOccluder.setLocalTranslation(
							quat.mult(new Vector3f(0.5f, 0.4f, 0)));
				}
	
				//BIKE WHEELS
				{ //FRONT 
					String item = "frontWheel";
					// Both wheels use identical occluder meshes, each bound to its own wheel
					// object.
					BikeWheelShadowMesh occluder = new BikeWheelShadowMesh(
							item + "ShadowOccluder", 3, 9, 0.195f, 0.59999996f, 
							0.84f, 1.5f);
					shadowOccluderManySpatials.put(occluder, bikeParticleSystem.getFrontWheel());
				}
				
				{ //REAR
					String item = "rearWheel";
					BikeWheelShadowMesh occluder = new BikeWheelShadowMesh(
							item + "ShadowOccluder", 3, 9, 0.195f, 0.59999996f, 
							0.84f, 1.5f);
					shadowOccluderManySpatials.put(occluder, bikeParticleSystem.getRearWheel());
				}
			} //END SHADOW OCCLUDER SPATIALS

			// Cull and z-buffer states are set on the occluder root node and applied through
			// updateRenderState, so every occluder shape shares them.
			CullState cullState = DisplaySystem.getDisplaySystem().getRenderer().createCullState();
			cullState.setCullMode(1);
			shadowOccluderManySpatials.getNode().setRenderState(cullState);
	
			ZBufferState zs = DisplaySystem.getDisplaySystem().getRenderer().createZBufferState();
			zs.setFunction(7);
			shadowOccluderManySpatials.getNode().setRenderState(zs);

			shadowOccluderManySpatials.getNode().updateRenderState();
		}
		
		//FOLLOWER NODES
		frameFollower = new NodeFollowingTransformationProvider(bikeParticleSystem.getFrame());
		riderFollower = new NodeFollowingTransformationProvider(bikeParticleSystem.getRider());

		//SPECIAL ABILITY
		SpecialAbilityComponent specialAbilityComponent = constructSpecialAbility(specialAbilityName, gameState.getSettings());
		
		/////ADD BIKECONTROLCOMP
		if (isPlayer) {
			// Human control needs a non-null profile for its input data; only this branch sets
			// gyro, so the gyro debug lines exist only for the player.
			control = new HumanBikeControlComponent("humanBikeControlComponent", this, bikeInputHandler,
					difficulty, profile.getData().getInputData(), specialAbilityComponent);
			addComponent(control);
			this.gyro = control.getGyroComponent();
		} else {
			// Live AI bikes use a neural-net controller given the track; replayed opponents take a
			// replay controller instead.
			if (!replaying) {
				control = new NNBikeControlComponent("NNAIBikeControlComponent", gameState.getTrack(), this,
						specialAbilityComponent);
			} else {				
				control = new ReplayControlComponent("ReplayControlComponent", this, difficulty, specialAbilityComponent);
			}
			addComponent(control);
		}

		/////ADD BIKEWATCHERCOMP
		if (isPlayer) {
			// Reward and challenge tracking is attached only to the player bike.
			this.statComponent = new RewardComponent("bikeWatcherComponent", this.bikeParticleSystem);
			addComponent(statComponent);
		}

		if (isPlayer) {
			challengeMonitorComponent = new ChallengeMonitorComponent(this, gameState);
			addComponent(challengeMonitorComponent);
		}

		/////ADD RIDERSOUNDCOMP
		Properties soundLoadProps = new Properties();
		soundLoadProps.setProperty("lookInCache", "false");
		soundLoadProps.setProperty("putInCache", "false");
		
		CompositeSFX riderCompSFX = (CompositeSFX)ResourceManager.getInstance().load(
				"compositesfx", "argh", soundLoadProps);
		// Wrapped so the replay system can hold this effect; it is built even in replay because
		// the replay elements near the end of init reference it, while the triggering
		// RiderSoundComponent is added only outside replay.
		ReplayableCompositeSFX replayableRiderCompositeSFX = new ReplayableCompositeSFX(riderCompSFX);
		replayableRiderCompositeSFX.setVolumeCategory("GameSFXVolume");
		replayableRiderCompositeSFX.setSpatialToTrack(riderFollower);
		
		if (!isReplay()) {			
			addComponent(new RiderSoundComponent(this.getName() + ":riderSoundComponent",
					bikeParticleSystem.getRiderCollision(), bikeParticleSystem.getRider(),
					replayableRiderCompositeSFX));
		}
		
		CompositeSFX crackCompSFX = (CompositeSFX)ResourceManager.getInstance().load(
				"compositesfx", "crack", soundLoadProps);
		ReplayableCompositeSFX replayableCompositeCrackSFX = new ReplayableCompositeSFX(crackCompSFX);
		replayableCompositeCrackSFX.setVolumeCategory("GameSFXVolume");
		replayableCompositeCrackSFX.setSpatialToTrack(riderFollower);

		if (!isReplay()) {
			BoneBreakSoundComponent riderBoneBreakSoundComponent = 
				new BoneBreakSoundComponent(this.getName() + ":riderBoneBreakSoundComponent",
					replayableCompositeCrackSFX, bikeParticleSystem, 0.4, 0.5f);
			addComponent(riderBoneBreakSoundComponent);
			
			// Every bone-break trigger the rider reports is forwarded to the crack sound
			// component.
			for (int i=0; i<bikeParticleSystem.getRider().getBoneBreakTriggers().size(); i++) {
				riderBoneBreakSoundComponent.addTrigger(
						bikeParticleSystem.getRider().getBoneBreakTriggers().get(i));
			}
		}
		
		//ENGINE SOUND
		engineSoundComponent = null;
		
		//load sfx
		SFX sfxEngine = (SFX)ResourceManager.getInstance().load("SFX", "engine_22k", soundLoadProps);
		SFX sfxTurbo = (SFX)ResourceManager.getInstance().load("SFX", "turbo", soundLoadProps);

		WeakSpatialTransformationProvider engineSpatialProvider = null;
		String volumeCategory;
		// The player's engine sound follows the rider follower under the player volume category;
		// opponents follow the frame follower under the opponent category.
		if (isPlayer) {
			volumeCategory = "GamePlayerEngineVolume";
			engineSpatialProvider = new WeakSpatialTransformationProvider(riderFollower);
		} else {
			volumeCategory = "GameOpponentEngineVolume";
			engineSpatialProvider = new WeakSpatialTransformationProvider(frameFollower);
		}
		
		sfxEngine.setVolumeCategory(volumeCategory);
		sfxEngine.setProviderToTrack(engineSpatialProvider);
		sfxTurbo.setVolumeCategory(volumeCategory);
		sfxTurbo.setProviderToTrack(engineSpatialProvider);
		
		// control is non-null here since each branch above assigns it; turbo bikes add the
		// separate turbo sample.
		if (turbo) {
			engineSoundComponent = new TurboEngineSoundComponent(
					getName() + ":engineSoundComp", getBikeParticleSystem().getRearWheel(),
					control.getThrottleComponent(), sfxEngine, sfxTurbo);
		} else {
			engineSoundComponent = new EngineSoundComponent(
					getName() + ":engineSoundComp", getBikeParticleSystem().getRearWheel(),
					control.getThrottleComponent(), sfxEngine);
		}
		
		addComponent(engineSoundComponent);
		// A replayed bike marks its engine sound as replaying.
		if (isReplay()) {
			engineSoundComponent.setReplaying(true);
		}

		/////DEBUG
		this.debugNode = debugNode;
		// Debug geometry is attached only when a debug node is given; onDetach removes the same
		// nodes.
		if (debugNode != null) {
			debugNode.attachChild(bikeParticleSystem.getDebugNode());

			if (gyro != null) {
				gyroDebug = new Node("gyroDebugNode");
				gyroDebug.setLightCombineMode(LightState.OFF);
				debugNode.attachChild(gyroDebug);
			}
		}

		/////NEURAL STUFF
		if (recordAIData && isPlayer() && replaying == false) {
			aiRecordComponent = new NeuralNetZipRecorderComponent("nnrec", gameState, this,
					getControl().getFrontBrakeComponent(), getControl().getThrottleComponent(),
					getControl().getLeaningComponent());
			addComponent(aiRecordComponent);
		}

		/////ADD REPLAYCOMPONENT
		if (replaying == true) {			
			replayComponent = new ReplayComponent(this.getName() + ":replayComp");
			replayComponent.setReplay(replayIn);
		}
		
		//if we play and this is not replay
		//create a replay anyway
		if (isPlayer && replaying == false) {
			replayComponent = new ReplayComponent(this.getName() + ":replayComp");
			replayIn = replayComponent.getReplay();
		}
		
		//replay the game object
		if (replayIn != null) {
			// Cleared before filling so a reused replay does not keep elements from an earlier
			// bike. Recording and playback build this list with the same code, in the order
			// particles, collision spray, special ability, rider sound, crack sound, engine sound.
			replayIn.clearReplayElements();

			ArrayList<ParticleObject> pObjectList = bikeParticleSystem.getParticleObjects();
			for (int i=0; i<pObjectList.size(); i++) {
				ParticleObject pObject = pObjectList.get(i);
				
				ReplayDataParticleObject replayParticle = new ReplayDataParticleObject(pObject);
				// Each particle is stored with the z value the Bike is locked to.
				replayParticle.setZPos(lockedZvalue);

				replayIn.addReplayElement(replayParticle);
			}

			ReplayDataCollisionSpray replayCollSpray = new ReplayDataCollisionSpray(lockedZvalue);
			// The rider collision spray is cast to ParticleObjectEffectCollisionSpray; any other
			// spray type would throw ClassCastException here.
			replayCollSpray.addCollisionSpray(
					(ParticleObjectEffectCollisionSpray)bikeParticleSystem.getRiderCollision().getCollisionSpray());
			replayIn.addReplayElement(replayCollSpray);

			ReplayDataSpecialAbility replaySA = 
				new ReplayDataSpecialAbility(specialAbilityComponent);
			replayIn.addReplayElement(replaySA);

			{ //rider hit sound
				ReplayDataCompositeSFX replayComposite =
					new ReplayDataCompositeSFX(replayableRiderCompositeSFX);
				replayIn.addReplayElement(replayComposite);
			}

			//bone break
			{
				ReplayDataCompositeSFX replayComposite =
					new ReplayDataCompositeSFX(replayableCompositeCrackSFX);
				replayIn.addReplayElement(replayComposite);
			}
			
			//engine sound
			ReplayDataEngineSound replayEngineSound =
				new ReplayDataEngineSound(this.engineSoundComponent);
			replayIn.addReplayElement(replayEngineSound);

			//add the replay component to the game object
			addComponent(replayComponent);
		}
	}

	/**
	 * Maps an ability name to a configured component and records its FX in specialAbilityFX. Null
	 * or unrecognised names give null. Jumper, nitro and jetpack read a properties resource whose
	 * missing keys fall back to defaults; an IOException from that load builds a default component
	 * instead, and a null properties result leaves the component null. It reads bikeParticleSystem
	 * and the follower nodes, so those must be set first.
	 */
	private SpecialAbilityComponent constructSpecialAbility(String specialAbilityName, GameSettings gameSettings) throws IOException {
		SpecialAbilityComponent specialAbilityComponent = null;
		Properties soundProps = new Properties();
		soundProps.setProperty("putInCache", "false");
		soundProps.setProperty("lookInCache", "false");
		
		if (specialAbilityName != null) {
			// Example: a jumper file lacking force gives the file's duration and a force of 3000.
			if (specialAbilityName.equals("jumper")) {
				
				try {
					Properties jumpProps = (Properties)ResourceManager.getInstance().load("properties",
							"jumper", null);
					if (jumpProps != null) {
						specialAbilityComponent = new JumpComponent(this.getName() +
								":JumpComponent", Float.parseFloat(jumpProps.getProperty("duration", "0.1")),
								Float.parseFloat(jumpProps.getProperty("force", "3000")), bikeParticleSystem);
					}
				} catch (IOException e) {
					//creating default one
					specialAbilityComponent = new JumpComponent(this.getName() + ":JumpComponent",
							0.1f, 3000, bikeParticleSystem);
				}
				
				if (specialAbilityComponent != null) {
					// Sound loads sit outside the try, so their IOException leaves the method.
					specialAbilityComponent.setSfx((SFX)ResourceManager.getInstance().load("sfx", "jumper", soundProps));
					specialAbilityComponent.getSfx().setSpatialToTrack(getFrameFollower());
				}
			} else if (specialAbilityName.equals("glider")) {
				// Glider and slowmo take no properties file and no sound.
				specialAbilityComponent = new GlideComponent(this.getName() + ":GlideComponent", 
						bikeParticleSystem);
			} else if (specialAbilityName.equals("nitro")) {
				
				try {
					Properties bikeProps = (Properties)ResourceManager.getInstance().load("properties",
							"nitro", null);
					if (bikeProps != null) {
						// The file path builds a NitroComponent with game settings; the fallback
						// builds a BoostComponentWithFX without them.
						specialAbilityComponent = new NitroComponent(this.getName() + ":BoostComponent",
								Float.parseFloat(bikeProps.getProperty("duration", "5")),
								Float.parseFloat(bikeProps.getProperty("force", "120")), bikeParticleSystem,
								gameSettings);
					}
				} catch (IOException e) {
					//creating default one
					specialAbilityComponent = new BoostComponentWithFX(this.getName() + ":BoostComponent",
							5, 120, bikeParticleSystem);
				}
				
				if (specialAbilityComponent != null) {
					((BoostComponent)specialAbilityComponent).setInitialExplosion(true, 42);
					specialAbilityComponent.setSfx((SFX)ResourceManager.getInstance().load("sfx", "nitro", soundProps));
					specialAbilityComponent.getSfx().setSpatialToTrack(getFrameFollower());
				}
			} else if (specialAbilityName.equals("jetpack")) {
				
				try {
					Properties bikeProps = (Properties)ResourceManager.getInstance().load("properties",
							"jetpack", null);
					if (bikeProps != null) {
						specialAbilityComponent = new JetpackComponent(this.getName() + ":JetpackComponent",
								Float.parseFloat(bikeProps.getProperty("duration", "5")),
								Float.parseFloat(bikeProps.getProperty("force", "80")), bikeParticleSystem);
					}
				} catch (IOException e) {
					//creating default
					specialAbilityComponent = new JetpackComponent(this.getName() + ":JetpackComponent",
							5, 80, bikeParticleSystem);
				}
				
				if (specialAbilityComponent != null) {
					specialAbilityComponent.setSfx((SFX)ResourceManager.getInstance().load("sfx", "jetshoes", soundProps));
					// The jetpack sound follows the rider; jumper and nitro sounds follow the
					// frame.
					specialAbilityComponent.getSfx().setSpatialToTrack(getRiderFollower());
				}
			} else if (specialAbilityName.equals("slowmo")) {
				// Fixed values 0.5 and 4.3, with no properties file.
				specialAbilityComponent = new SlowMotionComponent(getName() + ":slowMotionComponent", 0.5f,
						4.3f);
			} 
		}
		
		//set sfx
		specialAbilityFX = null; // "none" has no FX
		// specialAbilityFX was reset to null just above, so a call with no ability also clears the
		// previous reference.
		if (specialAbilityComponent != null) {
			specialAbilityFX = specialAbilityComponent.getFX();
			// NitroComponent sounds keep whatever volume category they already have; every other
			// ability sound goes to GameSFXVolume.
			if (specialAbilityComponent.getSfx() != null && !(specialAbilityComponent instanceof NitroComponent)) {
				specialAbilityComponent.getSfx().setVolumeCategory("GameSFXVolume");
			}
		}
		
		return specialAbilityComponent;
	}

	//--
	//GYRO FEEDBACK MONITOR
	//--
	private Node gyroDebug = null;
	/**
	 * Assigned only for human control; null for AI and replay bikes.
	 */
	private GyroComponent gyro = null;
	/**
	 * Created lazily on the first update that has both gyroDebug and gyro.
	 */
	private Line bikeUp;
	private Line wantedUp;
	/**
	 * Scratch vectors reused by the gyro lines on every update instead of allocating new ones.
	 */
	private Vector3d tempVecd = new Vector3d();
	private Vector3f tempVecf1 = new Vector3f();
	private Vector3f tempVecf2 = new Vector3f();
	private NeuralNetZipRecorderComponent aiRecordComponent;
	private RewardComponent statComponent;
	private Node frameFollower;
	private Node riderFollower;
	private Node mspCompOccluderNode;
	private ChallengeMonitorComponent challengeMonitorComponent;
	private FXGameObject specialAbilityFX;
	private ReplayComponent replayComponent;
	/**
	 * Holds delayed tasks from startReplayComponent; advanced in update and cleared in onDetach.
	 */
	private Scheduling taskManager = new Scheduling();
	private EngineSoundComponent engineSoundComponent;

	@Override
	public void update(float tpf) {
		super.update(tpf);

		//update task manager
		if (taskManager != null) {
			// Advancing here is what lets a delayed replay start fire.
			taskManager.update(tpf);
		}
		
		//update followers
		if (frameFollower != null) {
			// Refreshed each frame so sounds and effects tracking these nodes read current
			// transforms.
			frameFollower.updateGeometricState(tpf, true);
		}
		
		if (riderFollower != null) {
			riderFollower.updateGeometricState(tpf, true);
		}

		if (gyroDebug != null && gyro != null) {
			if (bikeUp == null) {
				bikeUp = new Line("bikeupLine", BufferUtils.createVector3Buffer(2), null, null, null);
				wantedUp = new Line("wantedupLine", BufferUtils.createVector3Buffer(2), null, null, null);

				bikeUp.setDefaultColor(ColorRGBA.cyan);
				bikeUp.setLineWidth(5);
				wantedUp.setDefaultColor(ColorRGBA.orange);
				wantedUp.setLineWidth(5);

				gyroDebug.attachChild(bikeUp);
				gyroDebug.attachChild(wantedUp);
			}

			//bike up
			bikeParticleSystem.getCenterOfMass(tempVecd);
			tempVecd.toVector3f(tempVecf1);
			// The angle is measured from vertical: the direction (sin a, cos a, 0) is scaled to
			// length 5 and added to the centre of mass, so a = 0 puts the end point 5 units
			// straight above it.
			tempVecf2.set(FastMath.sin((float)gyro.getBikeAngle()), FastMath.cos((float)gyro.getBikeAngle()), 0);
			tempVecf2.multLocal(5);
			tempVecf1.add(tempVecf2, tempVecf2);
			FloatBuffer vb = bikeUp.getVertexBuffer(0);
			// clear, two puts of three floats and flip rewrite the line's two vertices in place.
			vb.clear();
			vb.put(tempVecf1.x).put(tempVecf1.y).put(tempVecf1.z);
			vb.put(tempVecf2.x).put(tempVecf2.y).put(tempVecf2.z);
			vb.flip();

			//wanted up
			tempVecd.toVector3f(tempVecf1);
			// Same construction, using gyro.getAngle() instead of the bike's measured angle.
			tempVecf2.set(FastMath.sin((float)gyro.getAngle()), FastMath.cos((float)gyro.getAngle()), 0);
			tempVecf2.multLocal(5);
			tempVecf1.add(tempVecf2, tempVecf2);
			vb = wantedUp.getVertexBuffer(0);
			vb.clear();
			vb.put(tempVecf1.x).put(tempVecf1.y).put(tempVecf1.z);
			vb.put(tempVecf2.x).put(tempVecf2.y).put(tempVecf2.z);
			vb.flip();
		}
	}

	/**
	 * Replay component utility
	 */
	public void startReplayComponent() {
		// Offset 0 takes the immediate path below.
		startReplayComponent(0);
	}
	
	/**
	 * Replay component utility
	 * @param offset delay before starting
	 */
	public void startReplayComponent(float offset) {
		// A bike without a replay component, such as a live AI bike, does nothing.
		if (replayComponent == null) {
			return;
		}
		
		// Replaying bikes start playback; others start recording.
		Runnable task = new Runnable() {
			public void run() {
				if (replay) {
					replayComponent.startReplaying();
				} else {
					replayComponent.startRecording();
				}
			}
		};

		// Offsets up to 0.001 run at once; e.g. 0.5 is handed to taskManager and runs from a later
		// update.
		if (offset <= 0.001f) {
			task.run();
		} else {
			taskManager.add(task, offset);
		}
	}
	
	/**
	 * Replay component utility
	 * Immediately stops replaying or recording
	 */
	public void stopReplayComponent() {
		if (replayComponent == null) {
			return;
		}
		
		// Chooses playback or recording the same way startReplayComponent does.
		if (replay) {
			replayComponent.stopReplaying();
		} else {
			replayComponent.stopRecording();
		}
	}
	
	/**
	 * Does nothing without a replay component; otherwise delegates the reset.
	 */
	public void resetReplayComponent() {
		if (replayComponent == null) {
			return;
		}
		replayComponent.reset();
	}

	@Override
	public void onDetach() {
		//this is generated debug
		if (debugNode != null) {
			// Mirrors the debug attachments made in init.
			debugNode.detachChild(bikeParticleSystem.getDebugNode());
			if (gyroDebug != null) {
				debugNode.detachChild(gyroDebug);
			}
		}

		//remove particle effect nodes from particle effects system
		if (effectsNode != null) {
			// particleEffects is non-null whenever effectsNode is, since init sets both together.
			effectsNode.detachChild(particleEffects.getNode());
		}

		//remove the occluder
		if (shadowOccluders != null && mspCompOccluderNode != null) {
			shadowOccluders.detachChild(mspCompOccluderNode);
		}

		//remove follower nodes if any
		if (frameFollower != null && getParentGameState() != null) {
			// Followers are removed from the parent game state's root node if they were placed
			// there.
			getParentGameState().getRootNode().detachChild(frameFollower);
		}

		if (riderFollower != null && getParentGameState() != null) {
			getParentGameState().getRootNode().detachChild(riderFollower);
		}
		
		//remove the special ability fx
		if (specialAbilityFX != null) {
			// The FX node is detached from whatever parent it has, then the FX object is removed
			// from the game state.
			if (specialAbilityFX.getNode().getParent() != null) {
				specialAbilityFX.getNode().getParent().detachChild(specialAbilityFX.getNode());
			}
			
			//removes the actual object
			if (getParentGameState() != null) {
				getParentGameState().removeGameObject(specialAbilityFX);
			}
		}

		if (taskManager != null) {
			// Clearing the schedule keeps a pending delayed replay start from running after
			// detach.
			taskManager.clearSchedule();
		}
		
		// Superclass detach runs last, after this object's scene nodes are gone.
		super.onDetach();
	}

	public Bike getBikeParticleSystem() {
		return bikeParticleSystem;
	}

	public ParticleEffectsSystem getParticleEffects() {
		return particleEffects;
	}
	
	public BikeControlComponent getControl() {
		return control;
	}

	public EngineTorqueFunction getTorqueFunction() {
		return torqueFunction;
	}

	/**
	 * Stores the function and, when control and its throttle exist, passes it on; before control
	 * is built it is only stored.
	 */
	public void setTorqueFunction(EngineTorqueFunction torqueFunction) {
		this.torqueFunction = torqueFunction;
		
		//check if we have throttle component
		if (getControl() != null) {
			if (getControl().getThrottleComponent() != null) {
				getControl().getThrottleComponent().setTorqueFunction(torqueFunction);
			}
		}
	}

	public boolean isPlayer() {
		return isPlayer;
	}

	public Profile getProfile() {
		return profile;
	}

	public NeuralNetZipRecorderComponent getAiRecordComponent() {
		return aiRecordComponent;
	}

	public RewardComponent getStatComponent() {
		return statComponent;
	}

	public ChallengeMonitorComponent getChallengeMonitorComponent() {
		return challengeMonitorComponent;
	}

	public FXGameObject getSpecialAbilityFX() {
		return specialAbilityFX;
	}

	/**
	 * Builds a new ability and hands it to control; constructSpecialAbility also replaces
	 * specialAbilityFX with the new ability's FX, and a null result is passed through.
	 */
	public void changeSpecialAbility(String newSpecialAbilityName) throws IOException {
		SpecialAbilityComponent saComponent  =
			constructSpecialAbility(newSpecialAbilityName, gameState.getSettings());
		
		//check if we have control
		if (getControl() != null) {
			getControl().changeSpecialAbility(saComponent); // null ("none") removes the ability
		}
	}
	
	public ReplayComponent getReplayComponent() {
		return replayComponent;
	}
	
	public boolean isReplay() {
		return replay;
	}

	public ReplayParticipant getReplayParticipant() {
		return replayParticipant;
	}
	
	public Node getFrameFollower() {
		return frameFollower;
	}
	
	public Node getRiderFollower() {
		return riderFollower;
	}
	
	//Whether bike is turbo or not
	public void setTurbo(boolean turbo) {
		// Picks torque and wheel friction for turbo or normal engines; it reads difficulty, so
		// call it after difficulty is set.
		this.turbo = turbo;
		
		EngineTorqueFunction function = null;
		
		if (turbo) {
			// Turbo: minimum torque 50 and maximum velocity 150; Arcade adds a turbo charge torque
			// of 70 at velocity 30 and peaks at 250 at 90, others peak at 112 at 73.
			function = new TurboEngineTorqueFunction();
			function.setMinTorque(50);
			
			if (difficulty == Difficulty.Arcade) {
				((TurboEngineTorqueFunction)function).setTurboChargeTorque(70.0);
				((TurboEngineTorqueFunction)function).setTurboChargeVelocity(30);
				function.setPeakTorque(250.0);
				function.setPeakVelocity(90.0);
			} else {
				function.setPeakTorque(112.0);
				function.setPeakVelocity(73.0);
			}
			
			function.setMaxVelocity(150.0);
			
		} else {
			// Normal: minimum torque 50 and maximum velocity 100; Arcade peaks at 100 at 70,
			// others at 112 at 73, the same peak as non-Arcade turbo.
			function = new EngineTorqueFunction();
			function.setMinTorque(50);
			
			if (difficulty == Difficulty.Arcade) {
				function.setPeakTorque(100.0);
				function.setPeakVelocity(70.0);
			} else {
				function.setPeakTorque(112.0);
				function.setPeakVelocity(73.0);
			}
			
			function.setMaxVelocity(100.0);
		}
		
		setTorqueFunction(function);
		
		//try changing friction coeffs
		Bike bike = getBikeParticleSystem();
		// Skipped while the Bike is not yet built, as on the call from init. Turbo sets rear
		// friction 450 and front 25; normal sets 45 on both.
		if (bike != null) {
			if (turbo) {			
				bike.getRearWheelCollision().setFriction(450);
			} else {
				bike.getRearWheelCollision().setFriction(45);
			}
				
			if (turbo) {			
				bike.getFrontWheelCollision().setFriction(25);
			} else {
				bike.getFrontWheelCollision().setFriction(45);
			}
		}
	}
	
	public boolean isTurbo() {
		return turbo;
	}
	
	public void stopEngine() {
		// Does nothing when no engine sound component exists.
		if (engineSoundComponent != null) {
			engineSoundComponent.stopEngine();
		}
	}
}
