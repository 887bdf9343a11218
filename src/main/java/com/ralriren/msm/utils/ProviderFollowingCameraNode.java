package com.ralriren.msm.utils;

import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jme.scene.CameraNode;
import com.ralriren.TransformationProvider;

/*
 * A camera node that follows a transformation provider.
 * 
 * 1. When the provider is inside the camera's slack, the camera does not follow it.
 *    If a preferred position and a speed for it are set, the camera instead moves
 *    towards that preferred position, without leaving the slack.
 * 2. When the provider is *out* of slack, the camera moves towards it, treating the
 *    slack edge as origin.
 */
public class ProviderFollowingCameraNode extends CameraNode {
	/** Where everyone follows */
	protected TransformationProvider transformationProvider;
	
	/** How quick the camera moves, on each side */
	protected Vector3f cameraSpeed;
	
	/** The lower slack bound, relative to the camera */
	protected Vector3f cameraSlackMin;
	
	/** The upper slack bound, relative to the camera */
	protected Vector3f cameraSlackMax;
	
	/** Any translation we might want to appear */
	protected Vector3f translationBias;

	/**
	 * The preferred target for the camera when the camera is inside slack. It will move
	 * at the speed set by speed for preferred pos, outside of slack.
	 */
	protected Vector3f preferredPosWhileInsideSlack;
	
	/**
	 * The speed for the preferred position while inside of slack
	 */
	protected Vector3f speedForPreferredPos;	
	
	/** The upper limit applied to the provider position */
	protected Vector3f providerMaximum;
	
	/** The lower limit applied to the provider position */
	protected Vector3f providerMinimum;	
	
	/** Camera delay factor */
	protected float delay = 1.0f;
	
	/**
	 * Create a provider-following camera node
	 * 
	 * @param provider Where we get our position from
	 * @param speed The camera translation speed
	 */
	public ProviderFollowingCameraNode(TransformationProvider provider, Vector3f speed) {
		// Slack, bias, clamps and preferred position start off; the zero preferred speed keeps
		// preferred movement off until a speed is set.
		super();
		setCameraSpeed(speed);
		setTransformationProvider(provider);
		
		translationBias = null;
		cameraSlackMax = cameraSlackMin = null;
		preferredPosWhileInsideSlack = null;
		speedForPreferredPos = new Vector3f();
		providerMinimum = providerMaximum = null;
	}	
	
	/**
	 * Create a provider-following camera node
	 * 
	 * @param name The name of the camera node
	 * @param camera The camera to import to follow
	 * @param provider Where we get our position from
	 * @param speed The camera translation speed
	 */
	public ProviderFollowingCameraNode(String name, Camera camera, TransformationProvider provider, Vector3f speed) {
		// Same defaults as the other constructor: no slack, bias or clamps, and zero preferred
		// speed.
		super(name, camera);
		setCameraSpeed(speed);
		setTransformationProvider(provider);
		
		translationBias = null;
		cameraSlackMax = cameraSlackMin = null;
		preferredPosWhileInsideSlack = null;
		speedForPreferredPos = new Vector3f();
		providerMinimum = providerMaximum = null;		
	}
	
	/**
	 * Create a provider-following camera node
	 * 
	 * @param name The name of the camera node
	 * @param camera The camera to import to follow
	 */
	public ProviderFollowingCameraNode(String name, Camera camera) {
		// With a null provider or speed, updateWorldData skips all movement and only calls the
		// parent.
		this(name, camera, null, null);
	}
	
	/**
	 * These scratch vectors are shared by every instance, so their values only hold within one
	 * updateWorldData call and instances must not update at the same time.
	 */
	private static Vector3f cameraToProvider = new Vector3f();
	private static Vector3f cameraToPreferred = new Vector3f();

	// (non-Javadoc)
	// @see com.jme.scene.CameraNode#updateWorldData(float)
	public void updateWorldData(float tpf) {
		
		// Camera movement logic
		if (transformationProvider != null && cameraSpeed != null) {

			// First we must get the difference between our translation and the rider's translation
			transformationProvider.getWorldTranslation().toVector3f(cameraToProvider);
			
			// Limitation enforcement
			if (providerMaximum != null) {
				// Clamps the provider position per axis; the maximum is applied before the
				// minimum, so if a minimum exceeds a maximum the minimum wins.
				cameraToProvider.x = Math.min(cameraToProvider.x, providerMaximum.x);
				cameraToProvider.y = Math.min(cameraToProvider.y, providerMaximum.y);
				cameraToProvider.z = Math.min(cameraToProvider.z, providerMaximum.z);
			}
			// A null limit leaves that side unclamped.
			if (providerMinimum != null) {
				cameraToProvider.x = Math.max(cameraToProvider.x, providerMinimum.x);
				cameraToProvider.y = Math.max(cameraToProvider.y, providerMinimum.y);
				cameraToProvider.z = Math.max(cameraToProvider.z, providerMinimum.z);
			}
			
			// Final translation is between the camera and stuff
			cameraToProvider.subtractLocal(localTranslation);
			
			// Cleared every frame so a preferred step from the last frame is not applied again; it
			// stays zero on any axis not inside slack.
			cameraToPreferred.set(0,0,0);

			// If it exists, apply the translation bias; it's simpler to just compare against camera position
			if (translationBias != null) {
				// Adding the bias to the offset is the same as following a provider shifted by the
				// bias.
				cameraToProvider.addLocal(translationBias);
			}
			
			// Now, compare against the slack (if it exists)
			if (cameraSlackMin != null) {
				// Slack is on whenever cameraSlackMin is set, and cameraSlackMax must then be set
				// too or this throws. An axis with speed at or below 0.0001 skips slack and is
				// only scaled by that near-zero speed.
				if (cameraSpeed.x > 0.0001f) {
					// Outside slack the camera chases the slack edge, not the provider: with a max
					// of 2 and an offset of 5, only 3 is followed.
					if (cameraToProvider.x >= cameraSlackMax.x) {
						// Since we're _out_ of slack, then we must treat this slack
						// as origin to get in
						cameraToProvider.x -= cameraSlackMax.x;
					}
					else if (cameraToProvider.x <= cameraSlackMin.x) {
						// Same as above but going in the opposite direction
						cameraToProvider.x -= cameraSlackMin.x;
					}					
					else {
						// In slack; enforce the preffered position and slam that translation
						if (speedForPreferredPos.x > 0.0001f) {
							// If we're not 0 going in as well, then the bike can *move* in slack without violating it
							// (it seems easier to do this as a function of the bike's diff with us, but it's not!)
							cameraToPreferred.x = preferredPosWhileInsideSlack.x - localTranslation.x;
							// The step toward the preferred position is a per-frame fraction: 10
							// units away, speed 2 and tpf 0.016 give a step of 0.32.
							// preferredPosWhileInsideSlack must be non-null whenever this speed is
							// positive.
							cameraToPreferred.x *= speedForPreferredPos.x * tpf;
							
							////// IT'S ONLY ONCE WE APPLY THE TRANSLATION TO THE CAMERA THAT WE CHECK AGAINST THE SLACK
							cameraToProvider.x -= cameraToPreferred.x;
							// If the preferred step would push the provider out of slack, the step
							// is cut so the provider sits on the edge: a max of 2, offset 1.8 and
							// step -0.5 give 2.3, and the step becomes -0.2.
							if (cameraToProvider.x >= cameraSlackMax.x) {
								// OK, we can do this forever, but clamp the forever
								cameraToPreferred.x += (cameraToProvider.x - cameraSlackMax.x);
							}
							else if (cameraToProvider.x <= cameraSlackMin.x) {
								// Same as above but clamp in the opposite direction
								cameraToPreferred.x += (cameraToProvider.x - cameraSlackMin.x);
							}
						}
						// Inside slack the follow term is zeroed, so only the preferred step moves
						// the camera on this axis.
						cameraToProvider.x = 0;
					}
				}

				// Same per-axis slack rules as x, using the y components.
				if (cameraSpeed.y > 0.0001f) {
					if (cameraToProvider.y >= cameraSlackMax.y) {
						// Since we're _out_ of slack, then we must treat this slack
						// as origin to get in
						cameraToProvider.y -= cameraSlackMax.y;
					}
					else if (cameraToProvider.y <= cameraSlackMin.y) {
						// Same as above but going in the opposite direction
						cameraToProvider.y -= cameraSlackMin.y;
					}					
					else {
						// In slack; enforce the preffered position and slam that translation
						if (speedForPreferredPos.y > 0.0001f) {
							// If we're not 0 going in as well, then the bike can *move* in slack without violating it
							// (it seems easier to do this as a function of the bike's diff with us, but it's not!)
							cameraToPreferred.y = preferredPosWhileInsideSlack.y - localTranslation.y;
							// Same per-frame fraction as x, scaled by the y preferred speed and
							// tpf.
							cameraToPreferred.y *= speedForPreferredPos.y * tpf;
							
							////// IT'S ONLY ONCE WE APPLY THE TRANSLATION TO THE CAMERA THAT WE CHECK AGAINST THE SLACK
							cameraToProvider.y -= cameraToPreferred.y;
							// Cuts the y step so the provider stays on the slack edge rather than
							// beyond it.
							if (cameraToProvider.y >= cameraSlackMax.y) {
								// OK, we can do this forever, but clamp the forever
								cameraToPreferred.y += (cameraToProvider.y - cameraSlackMax.y);
							}
							else if (cameraToProvider.y <= cameraSlackMin.y) {
								// Same as above but clamp in the opposite direction
								cameraToPreferred.y += (cameraToProvider.y - cameraSlackMin.y);
							}
						}
						// Zeroed so only the preferred step moves the camera on y while inside
						// slack.
						cameraToProvider.y = 0;
					}
				}

				// Same per-axis slack rules as x, using the z components.
				if (cameraSpeed.z > 0.0001f) {
					if (cameraToProvider.z >= cameraSlackMax.z) {
						// Since we're _out_ of slack, then we must treat this slack
						// as origin to get in
						cameraToProvider.z -= cameraSlackMax.z;
					}
					else if (cameraToProvider.z <= cameraSlackMin.z) {
						// Same as above but going in the opposite direction
						cameraToProvider.z -= cameraSlackMin.z;
					}					
					else {
						// In slack; enforce the preffered position and slam that translation
						if (speedForPreferredPos.z > 0.0001f) {
							// If we're not 0 going in as well, then the bike can *move* in slack without violating it
							// (it seems easier to do this as a function of the bike's diff with us, but it's not!)
							cameraToPreferred.z = preferredPosWhileInsideSlack.z - localTranslation.z;
							cameraToPreferred.z *= speedForPreferredPos.z * tpf;
							
							////// IT'S ONLY ONCE WE APPLY THE TRANSLATION TO THE CAMERA THAT WE CHECK AGAINST THE SLACK
							cameraToProvider.z -= cameraToPreferred.z;
							// Cuts the z step so the provider stays on the slack edge rather than
							// beyond it.
							if (cameraToProvider.z >= cameraSlackMax.z) {
								// OK, we can do this forever, but clamp the forever
								cameraToPreferred.z += (cameraToProvider.z - cameraSlackMax.z);
							}
							else if (cameraToProvider.z <= cameraSlackMin.z) {
								// Same as above but clamp in the opposite direction
								cameraToPreferred.z += (cameraToProvider.z - cameraSlackMin.z);
							}
						}
						// Zeroed so only the preferred step moves the camera on z while inside
						// slack.
						cameraToProvider.z = 0;
					}
				}
			}
			
			// Start translating our logical distance by a factor of the speed!
			cameraToProvider.multLocal(cameraSpeed).multLocal(tpf);

			// Apply the translation
			localTranslation.addLocal(cameraToProvider);
			
			// If we have a preferred pos for this camera, use it
			localTranslation.addLocal(cameraToPreferred);
		}
		
		// Call the parent method that does other necessary updates
		super.updateWorldData(tpf);
	}
	

	/**
	 * Get the camera speed
	 * 
	 * @return The camera speed
	 */
	public Vector3f getCameraSpeed() {
		return cameraSpeed;
	}

	/**
	 * Set the camera speed
	 * 
	 * @param cameraSpeed The new camera speed
	 */
	public void setCameraSpeed(Vector3f cameraSpeed) {
		// The vector is kept by reference and read every frame; null disables all following.
		this.cameraSpeed = cameraSpeed;
	}

	/**
	 * Get the transformation provider 
	 * 
	 * @return The transformation provider
	 */
	public TransformationProvider getTransformationProvider() {
		return transformationProvider;
	}

	/**
	 * Set the transformation provider
	 * 
	 * @param transformationProvider The transformation provider
	 */
	public void setTransformationProvider(
			TransformationProvider transformationProvider) {
		this.transformationProvider = transformationProvider;
	}

	/**
	 * Get the translation bias of this node
	 * 
	 * @return The translation bias of this node
	 */
	public Vector3f getTranslationBias() {
		return translationBias;
	}

	/**
	 * Set the translation bias of this node
	 * 
	 * @param translationBias The translation bias of this node
	 */
	public void setTranslationBias(Vector3f translationBias) {
		this.translationBias = translationBias;
	}

	/**
	 * Get the preferred position while inside the slack
	 * 
	 * @return The preferred position while inside the slack
	 */
	public Vector3f getPreferredPosWhileInsideSlack() {
		return preferredPosWhileInsideSlack;
	}

	/**
	 * Set the preferred position while inside the slack
	 * 
	 * @param preferredPos The preferred position while inside the slack
	 */
	public void setPreferredPosWhileInsideSlack(Vector3f preferredPos) {
		this.preferredPosWhileInsideSlack = preferredPos;
	}

	/**
	 * Get the speed for preferred position while inside slack
	 * 
	 * @return The speed for preferred position while inside slack
	 */
	public Vector3f getSpeedForPreferredPos() {
		return speedForPreferredPos;
	}

	/**
	 * Set the speed for preferred position while inside slack
	 * 
	 * @param speedForPreferredPos The speed for preferred position while inside slack
	 */
	public void setSpeedForPreferredPos(Vector3f speedForPreferredPos) {
		// Read without a null check while inside slack, so null here throws once slack is in use.
		this.speedForPreferredPos = speedForPreferredPos;
	}

	/**
	 * @return the providerMaximum
	 */
	public Vector3f getProviderMaximum() {
		return providerMaximum;
	}

	/**
	 * @param providerMaximum the providerMaximum to set
	 */
	public void setProviderMaximum(Vector3f providerMaximum) {
		this.providerMaximum = providerMaximum;
	}

	/**
	 * @return the providerMinimum
	 */
	public Vector3f getProviderMinimum() {
		return providerMinimum;
	}

	/**
	 * @param providerMinimum the providerMinimum to set
	 */
	public void setProviderMinimum(Vector3f providerMinimum) {
		this.providerMinimum = providerMinimum;
	}

	/**
	 * @return the max slack
	 */
	public Vector3f getCameraSlackMax() {
		return cameraSlackMax;
	}

	/**
	 * Set the max slack
	 * 
	 * @param cameraSlackMax the max slack
	 */
	public void setCameraSlackMax(Vector3f cameraSlackMax) {
		// Slack is checked only through cameraSlackMin, so setting a max alone has no effect.
		this.cameraSlackMax = cameraSlackMax;
	}

	/**
	 * @return the cameraSlackMin
	 */
	public Vector3f getCameraSlackMin() {
		return cameraSlackMin;
	}

	/**
	 * @param cameraSlackMin the cameraSlackMin to set
	 */
	public void setCameraSlackMin(Vector3f cameraSlackMin) {
		// Setting a min without a max turns slack on and throws in updateWorldData.
		this.cameraSlackMin = cameraSlackMin;
	}	
	
	/**
	 * Set the min/max slack automatically from a single vector
	 * 
	 * @param slack The min/max slack from the origin
	 */
	public void setCameraSlack(Vector3f slack) {
		// Fresh vectors are made, so later changes to slack do not affect the bounds: (2,1,0)
		// gives a min of (-2,-1,0) and a max of (2,1,0).
		this.cameraSlackMin = new Vector3f();
		this.cameraSlackMax = new Vector3f();
		cameraSlackMin.set(slack);
		cameraSlackMin.multLocal(-1);
		cameraSlackMax.set(slack);
	}
}
