/*
 * Runs a pooled particle spray and draws it as a single jME triangle mesh. A fixed pool of
 * particles is created up front and registered with the parent object. Each call to integrate
 * emits particles at a rate set by emitInterval, ages and kills them, moves the live ones with a
 * damped Verlet step, then rebuilds the mesh. Emission places a particle at the emitter base and
 * sets its previous position behind the base, so the Verlet step reads a starting velocity toward
 * the target. The scratch vectors used by emit and visualize are static, so all instances share
 * them.
 */
package com.ralriren.physics.particle;

import com.jme.image.Texture;
import com.jme.renderer.ColorRGBA;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.SceneElement;
import com.jme.scene.TriMesh;
import com.jme.scene.state.AlphaState;
import com.jme.scene.state.LightState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.util.geom.BufferUtils;
import com.ralriren.utils.math.Matrix4d;
import com.ralriren.utils.math.Vector3d;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * A model for particle-effect.
 *
 */public class ParticleObjectEffect extends ParticleObject {

	/**
	 * Pool size. particleArray and timeToLive are parallel arrays indexed 0..numParticles-1.
	 */
	private int numParticles;

	private Particle [] particleArray;
	/**
	 * Remaining life of each slot. integrate marks a particle dead once this drops below zero.
	 */
	private double   [] timeToLive;
	
	/**
	 * The emitter ends and aim can each be a particle or a vector. Each setter clears the other
	 * form.
	 */
	private Particle emitterBase;
	private Particle emitterTowards;
	private Vector3d emitterBaseVect;
	private Vector3d emitterTowardsVect;
	
	protected double emitInterval = 0.1;
	private double initialSpeed = 0.005;
	/**
	 * Fractional carry of particles owed from earlier steps, so slow rates still emit.
	 */
	private double numberToEmit = 0f;
	protected double lifeTime = 1f;
	protected double initialAge = 0f;

	protected double directionRandomizer = 0.1;
	private boolean emitting = true;

	/**
	 * After emit, base and towards may refer to an emitter particle's own position vector rather
	 * than a copy.
	 */
	private static Vector3d direction = new Vector3d();
	private static Vector3d random = new Vector3d();
	private static Vector3d oldBase;
	private static Vector3d base = new Vector3d();
	private static Vector3d towards = new Vector3d();
	
	private FloatBuffer vertexBuffer;
	private IntBuffer indexBuffer;
	private FloatBuffer textureBuffer;
	private FloatBuffer colorBuffer;
	private TriMesh mesh;
	private Node node;
	private Texture texture;
	
	private float [] startColor = { 0.45f , 0.3f , 0.3f , 1.0f };
	private float [] endColor = { 1f , 0.9f , 0.9f , 0.2f};
	
	private double startSize = 0.6f;
	private double endSize = 0.3f;

	public ParticleObjectEffect(String name , int iNumParticles , Texture ptexture ) {
		super(name);
		
		particleArray = new Particle[iNumParticles];
		timeToLive = new double[iNumParticles];
		
		numParticles = iNumParticles;
		// Every slot starts dead with zero life and is registered with the parent exactly once.
		for (int a =0 ;a<iNumParticles;a++) {
			particleArray[a]=new Particle();
			particleArray[a].alive = false;
			timeToLive[a] = 0;
			super.addParticle(particleArray[a]);
		}

		emitterBase = null;
		emitterTowards = null;
		emitterBaseVect = new Vector3d();
		// By default the spray comes from the origin and aims along +y.
		emitterTowardsVect = new Vector3d(0,1,0);

		setupNode(ptexture);
	}
	
	protected Vector3d temp = new Vector3d();

	public void integrate( double dt  ) {
		
		if (isEmitting()) {
			// With dt 0.016 and emitInterval 0.1, 0.16 accumulates per step, so one particle goes
			// out about every seventh step and the remainder is kept.
			numberToEmit += (dt/emitInterval);
			int n = (int) numberToEmit;
			numberToEmit -= (double)n;
		
			emit(n,dt);
		}

		double dt2 = dt*dt;

		for (int i =0;i<numParticles;i++) {
			
			timeToLive[i] -= dt;
			
			if (timeToLive[i]<0) {
				particleArray[i].alive=false;
			}
			
			if (particleArray[i].alive) {
				temp.set(particleArray[i].position);
				
				// Verlet
				particleArray[i].position.x += (damp) * particleArray[i].position.x - (damp * particleArray[i].oldPosition.x) + gravity.x * dt2;
				particleArray[i].position.y += (damp) * particleArray[i].position.y - (damp * particleArray[i].oldPosition.y) + gravity.y * dt2;
				particleArray[i].position.z += (damp) * particleArray[i].position.z - (damp * particleArray[i].oldPosition.z) + gravity.z * dt2;

				particleArray[i].oldPosition.set(temp);
			}
		}

		visualize();
	
	}

	public void emit(int number, double dt) {

		oldBase = null;
		
		if (emitterBase!=null) {
			base = emitterBase.position;
			oldBase = emitterBase.oldPosition;
		}
		
		if (emitterTowards!=null) {
			towards = emitterTowards.position;
		}
		
		// The vector forms are checked second, so they win if both forms are set.
		if (emitterBaseVect!=null) {
			base = emitterBaseVect;
		}
		
		if (emitterTowardsVect!=null) {
			towards = emitterTowardsVect;
		}
		
		// if there is no old position then the emitter cannot be moving yet so revert to the base
		// position.
		if (oldBase==null) {
			// A vector base has no previous position, so new particles inherit no emitter motion.
			// A particle base passes its own velocity on.
			oldBase = base;
		}
		
		direction.set(towards).subtractLocal(base).normalizeLocal();

		for (int i =0;i<number;i++) {
			int newParticle = getIndexOfFirstDead();

			if (newParticle==-1) break;
			
			// With the defaults and dt 0.016, speed is 0.005·1000·0.016 = 0.08.
			double speed = initialSpeed * 1000f * dt;

			Particle particle = particleArray[newParticle];

			particle.position.set(base);

			// Each component is in (−0.5, 0.5], scaled by directionRandomizer·initialSpeed, which
			// is 0.0005 by default.
			random.set(	 0.5f - Math.random() , 0.5f - Math.random() , 0.5f - Math.random());
			random.multLocal(directionRandomizer*initialSpeed);

			// multLocal scales the shared direction in place. The next line divides it back to
			// unit length for the following particle, which needs speed to be nonzero.
			particle.oldPosition.set(oldBase).subtractLocal(direction.multLocal(speed)).addLocal(random);
			direction.multLocal(1f/speed);

			particleArray[newParticle].alive=true;

			// A nonzero initialAge starts particles part-way through their life.
			timeToLive[newParticle] = lifeTime - initialAge;
			
		}
	}

	private void setupNode(Texture ptexture) {
		texture = ptexture;
		if (texture!=null) {
			// The texture coordinates are written once because every triangle uses the same three,
			// and visualize never rewrites them.
			textureBuffer = BufferUtils.createVector2Buffer(numParticles*3);

			for (int i =0;i<numParticles;i++) {
				textureBuffer.put(0.5f).put(2f);
				textureBuffer.put(-1f).put(-1f);
				textureBuffer.put(2f).put(-1f);
			}
		} else {
			textureBuffer = null;
		}

		// One triangle per particle, so three vertices, three indices and three colours for each
		// pool slot.
		vertexBuffer = BufferUtils.createVector3Buffer(numParticles*3);
		indexBuffer = BufferUtils.createIntBuffer(numParticles*3);

		colorBuffer = BufferUtils.createColorBuffer(numParticles*3);

		mesh = new TriMesh("spray",vertexBuffer,null,colorBuffer,textureBuffer,indexBuffer);

		if (texture!=null) {
			TextureState ts = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
			ts.setTexture(texture);
			texture.setWrap(Texture.WM_BCLAMP_S_BCLAMP_T);
			mesh.setRenderState(ts);
			
			AlphaState as =  DisplaySystem.getDisplaySystem().getRenderer().createAlphaState();
			as.setBlendEnabled(true);
			as.setSrcFunction(AlphaState.SB_SRC_ALPHA);
			as.setTestEnabled(true);
			as.setTestFunction(4);
			as.setDstFunction(AlphaState.DB_ONE_MINUS_SRC_ALPHA);
			mesh.setRenderState(as);
		}

		mesh.setLightCombineMode(LightState.OFF);

		node = new Node("sprayNode");
		node.attachChild(mesh);
		node.setCullMode(SceneElement.CULL_INHERIT);
		if (texture!=null) {
			// The transparent queue and alpha state are set only when a texture is given.
			node.setRenderQueueMode(Renderer.QUEUE_TRANSPARENT);
		}
		node.updateRenderState();
	}

	private static Vector3d v1 = new Vector3d();
	private static Vector3d v2 = new Vector3d();
	private static Vector3d v3 = new Vector3d();
	private static ColorRGBA color = new ColorRGBA();

	private float randomColor = 0;
	
	private void visualize() {

		if (node!=null) {

			int polyCount=0;
	
			vertexBuffer.clear();
			indexBuffer.clear();
			colorBuffer.clear();
	
	
			for (int i =0;i<numParticles;i++) {
	
				// if dead we dont visualize and skip it.
				if (!particleArray[i].alive) continue;
				
				// A fraction of life used. With lifeTime 1 and 0.25 left it is 0.75, and the scale
				// becomes 0.6 + (0.3 − 0.6)·0.75 = 0.375.
				double life = (lifeTime -	timeToLive[i]) / lifeTime;
	
				double scale = startSize + (endSize - startSize) * life;
				
				float l = (float)life;
				// randomColor shifts the blend point by up to ±randomColor/2 per channel. At its
				// value of 0 there is no jitter, and clamp keeps each channel in range.
				color.r = startColor[0] + (endColor[0]-startColor[0]) * (l + (float)Math.random() * randomColor - randomColor * 0.5f);
				color.g = startColor[1] + (endColor[1]-startColor[1]) * (l + (float)Math.random() * randomColor - randomColor * 0.5f);
				color.b = startColor[2] + (endColor[2]-startColor[2]) * (l + (float)Math.random() * randomColor - randomColor * 0.5f);
				color.a = startColor[3] + (endColor[3]-startColor[3]) * (l + (float)Math.random() * randomColor - randomColor * 0.5f);
				
				color.clamp();
	
				// The triangle lies in the xy plane around the particle: apex at +scale in y, base
				// corners at ±scale in x and −scale in y.
				v1.set(particleArray[i].position).addLocal(	0 , 1f * scale, 0 );
				v2.set(particleArray[i].position).addLocal(	-1f * scale , -1f * scale, 0);
				v3.set(particleArray[i].position).addLocal( 1f * scale, -1f * scale,0);
				vertexBuffer.put((float)v1.x).put((float)v1.y).put((float)v1.z);
				vertexBuffer.put((float)v2.x).put((float)v2.y).put((float)v2.z);
				vertexBuffer.put((float)v3.x).put((float)v3.y).put((float)v3.z);
	
				colorBuffer.put(color.r).put(color.g).put(color.b).put(color.a);
				colorBuffer.put(color.r).put(color.g).put(color.b).put(color.a);
				colorBuffer.put(color.r).put(color.g).put(color.b).put(color.a);
	
				// vertices are packed for live particles only, so index by triangle count
				indexBuffer.put(polyCount*3+0);
				indexBuffer.put(polyCount*3+1);
				indexBuffer.put(polyCount*3+2);
	
				polyCount++;
			}
	
			vertexBuffer.flip();
			indexBuffer.flip();
			colorBuffer.flip();
	
			// Only the packed live triangles are drawn. The batch is disabled when none are live.
			mesh.getBatch(0).setTriangleQuantity(polyCount);
	
			if (polyCount<=0) {
				mesh.getBatch(0).setEnabled(false);
			} else {
				mesh.getBatch(0).setEnabled(true);
			}
	
		}
	
	}

	public Particle addParticle(double px, double py, double pz, double pm) {
		// Reuses the slot from getIndexOfFirstDead and sets oldPosition equal to position, so the
		// particle starts at rest. It does not set alive.
		int index = getIndexOfFirstDead();

		if (index == -1) return null;

		particleArray[index].position.set(px,py,pz);
		particleArray[index].oldPosition.set(px,py,pz);
		particleArray[index].setWeight(pm);
		
		return particleArray[index];
	}

	public Particle addParticle(Particle p) {
		int index = getIndexOfFirstDead();

		if (index == -1) return null;

		// The replacement particle takes the slot's place in the parent's registration as well as
		// in the pool.
		super.removeParticle(particleArray[index]);
		super.addParticle(p);
		
		particleArray[index] = p;
		
		return p;
	}

	public Particle addParticle(Vector3d p, double pm) {
		return addParticle(p.x,p.y,p.z,pm);
	}

	public void removeParticle(Particle p) {
		int index = getIndex(p);
		if (index == -1) return;
		// The particle stays registered with the parent and only becomes free for reuse.
		particleArray[index].alive = false;
	}

	private int getIndexOfFirstDead() {
		int index = 0;
		// Scans from the start for the first dead slot. While skipping live ones, it tracks the
		// one with the least time left, considering only values under 1000.
		double youngest = 1000f;
		int youngestIndex = -1;
		
		while ( (index<numParticles) && (particleArray[index].alive)) {
			if (timeToLive[index] < youngest) {
				youngest = timeToLive[index];
				youngestIndex = index;
			}
			index++;
		}

		// If every slot is live, it returns the live slot with the least time left, or −1 if none
		// had under 1000 left.
		return  (index==numParticles?youngestIndex:index);
	}
	
	private int getIndex(Particle p) {
		int index = 0;
		while ( (index<numParticles) && (p!=particleArray[index])) {
			index++;
		}

		// Compares by identity, not by position.
		return (index==numParticles?-1:index);
	}

	public Particle getEmitterBase() {
		return emitterBase;
	}

	public Vector3d getEmitterBaseVect() {
		return emitterBaseVect;
	}

	/**
	 * Clearing the vector makes emit take the base from this particle and inherit its motion.
	 */
	public void setEmitterBase(Particle base) {
		this.emitterBase = base;
		this.emitterBaseVect = null;
	}

	public void setEmitterBase(Vector3d base) {
		if (this.emitterBaseVect == null) {
			this.emitterBaseVect = new Vector3d();
		}
		// Copies into the object's own vector, so later changes to the argument do not move the
		// emitter.
		this.emitterBaseVect.set(base);
		this.emitterBase = null;
	}

	public Particle getEmitterTowards() {
		return emitterTowards;
	}

	public Vector3d getEmitterTowardsVect() {
		return emitterTowardsVect;
	}
	public void setEmitterTowards(Particle towards) {
		this.emitterTowards = towards;
		this.emitterTowardsVect = null;
	}

	public void setEmitterTowards(Vector3d towards) {
		this.emitterTowards = null;
		if (this.emitterTowardsVect == null) {
			this.emitterTowardsVect = new Vector3d();
		}
		this.emitterTowardsVect.set(towards);
	}

	public boolean isEmitting() {
		return emitting;
	}

	public void setEmitting(boolean emitting) {
		this.emitting = emitting;
	}

	public double getEmitInterval() {
		return emitInterval;
	}

	public void setEmitInterval(double emitInterval) {
		this.emitInterval = emitInterval;
	}

	public double getInitialSpeed() {
		return initialSpeed;
	}

	public void setInitialSpeed(double initialSpeed) {
		this.initialSpeed = initialSpeed;
	}

	public double getLifeTime() {
		return lifeTime;
	}

	public void setLifeTime(double lifeTime) {
		this.lifeTime = lifeTime;
	}

	public double getDirectionRandomizer() {
		return directionRandomizer;
	}

	public void setDirectionRandomizer(double directionRandomizer) {
		this.directionRandomizer = directionRandomizer;
	}

	public Node getNode() {
		return node;
	}

	public Matrix4d updateCoordinateFrame() {
		return getCoordinateFrame();
	}

	/**
	 * Writes the origin into rk when given, otherwise returns a new zero vector.
	 */
	public Vector3d getCenterOfMass(Vector3d rk) {
		if (rk!=null) {
			rk.set(0,0,0);
			return rk;
		} else {
			return new Vector3d(0,0,0);
		}
	}

	public double getMass() {
		return 0f;
	}

	public float[] getEndColor() {
		return endColor;
	}

	public void setEndColor(float[] endColor) {
		this.endColor = endColor;
	}

	public double getEndSize() {
		return endSize;
	}

	public void setEndSize(double endSize) {
		this.endSize = endSize;
	}

	public double getInitialAge() {
		return initialAge;
	}

	public void setInitialAge(double initialAge) {
		this.initialAge = initialAge;
	}

	/**
	 * Returns the live array, so edits to it change the colours used from the next visualize.
	 */
	public float[] getStartColor() {
		return startColor;
	}

	public void setStartColor(float[] startColor) {
		this.startColor = startColor;
	}

	public double getStartSize() {
		return startSize;
	}

	public void setStartSize(double startSize) {
		this.startSize = startSize;
	}

	public double[] getTimeToLive() {
		return timeToLive;
	}

	/**
	 * The replacement must hold at least numParticles entries, since every loop indexes up to
	 * numParticles.
	 */
	public void setTimeToLive(double[] timeToLive) {
		this.timeToLive = timeToLive;
	}

	public int getNumParticles() {
		return numParticles;
	}

	public Texture getTexture() {
		return texture;
	}

	
}
