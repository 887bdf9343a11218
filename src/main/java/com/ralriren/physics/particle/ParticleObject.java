/*
 * Simulates one deformable body as particles moved by damped Verlet integration and held together
 * by constraints. Each update resets accelerations to gravity, adds forces and one-shot impulses,
 * then integrates and solves constraints in sub-steps no longer than maximumTimeStep. Three frame
 * particles and an origin particle define an orthonormal frame, which supplies the translation and
 * rotation returned through TransformationProvider. Once requested, a debug node mirrors
 * particles, stick constraints, forces and centre of mass as lines and points, and its buffers are
 * refilled at the end of every update.
 */
package com.ralriren.physics.particle;

import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Line;
import com.jme.scene.Node;
import com.jme.scene.Point;
import com.jme.scene.state.LightState;
import com.jme.util.geom.BufferUtils;
import com.ralriren.TransformationProvider;
import com.ralriren.Updatable;
import com.ralriren.utils.math.Matrix4d;
import com.ralriren.utils.math.Quaternion;
import com.ralriren.utils.math.Vector3d;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Particle object for physics simulation.
 */
public class ParticleObject implements Updatable, TransformationProvider {

	protected boolean collidable=true;
	
	protected Matrix4d frame;
	protected Matrix4d previousFrame;
	/**
	 * Three particles whose relative positions define the frame axes in updateCoordinateFrame.
	 */
	protected Particle frameParticles[];
	/**
	 * Supplies the frame translation and the velocity estimate; while it is null, neither is
	 * updated.
	 */
	protected Particle originParticle;

	protected Vector3d localTranslation;
	protected Quaternion localRotation;
	protected Vector3d localScale;

	protected ArrayList<IConstraint> constraints;
	/**
	 * Solved only by satisfyCollisionConstraints, which update does not call.
	 */
	protected ArrayList<IConstraint> collisionConstraints;
	protected ArrayList<IForce> forces;
	/**
	 * Pending impulses; applyImpulses applies each one once and removes it.
	 */
	protected ArrayList<IForce> impulses;
	protected Vector3d gravity;
	/**
	 * Longest single integration step in seconds; update splits longer frame times into pieces of
	 * this size.
	 */
	private double maximumTimeStep = 1f/1000f;
	
	public double getLockedZvalue() {
		return lockedZvalue;
	}
	/**
	 * Moves only the current z of each particle. The old z is pinned by the next
	 * setAccelerationOnAllParticles, and only while lockedZ is on.
	 */
	public void setLockedZvalue(double lockedZvalue) {
		this.lockedZvalue = lockedZvalue;
		Iterator iter = particles.iterator();
		while (iter.hasNext()) {
			((Particle) iter.next()).position.z = lockedZvalue;
		}
	}

	private boolean lockedZ = false;
	private double lockedZvalue = 0d;

	public ParticleObject(String name) {
		particles = new ArrayList<>();
		constraints = new ArrayList<>();
		collisionConstraints = new ArrayList<>();
		forces = new ArrayList<>();
		impulses=new ArrayList<>();
		frame = new Matrix4d();
		previousFrame=new Matrix4d();
		frameParticles = new Particle[3];
		gravity = new Vector3d(0, -9.81f, 0);
		originParticle = null;

		localTranslation = new Vector3d();
		localRotation = new Quaternion();
		localScale = new Vector3d(1, 1, 1);
		this.name=name;
	}

	/**
	 * Constraints are relaxed in list order, each given the step length.
	 */
	public void satisfyConstraints(double f) {
		for (int i = 0; i < constraints.size(); i++) {
			constraints.get(i).satisfy(f);
		}
	}

	public void satisfyCollisionConstraints(double f) {
		for (int i = 0; i < collisionConstraints.size(); i++) {
			collisionConstraints.get(i).satisfy(f);
		}
	}

	public void applyForces() {
		for (int i = 0; i < forces.size(); i++) {
			IForce f=forces.get(i);
			f.apply();
			// One-shot forces are zeroed rather than removed, so they stay listed and drawn but
			// push no more.
			if (f.once()) {
				f.setMagnitude(0);
			}
		}
	}

	public void applyImpulses(double timeStep) {
		if (!impulses.isEmpty()){
			for (Iterator iter=impulseIterator(); iter.hasNext();){
				IForce f=(IForce)iter.next();
				// Divides by the frame time step to turn an impulse into a force: magnitude 2 over
				// 0.01 s becomes 200.
				f.setMagnitude(f.getMagnitude()/timeStep);
				f.apply();
				// Removed through the iterator, so each impulse acts during one update only.
				iter.remove();
			}
		}
	}

	/**
	 * Overwrites every acceleration rather than adding to it, so it must run before forces
	 * accumulate. With lockedZ, it also pins both z coordinates, leaving no z velocity.
	 */
	public void setAccelerationOnAllParticles(Vector3d acceleration) {
		for (int i = 0; i < particles.size(); i++) {
			Particle p = particles.get(i);
			p.acceleration.set(acceleration);
			if (lockedZ) {
				p.position.z = lockedZvalue;
				p.oldPosition.z = lockedZvalue;
			}
		}
	}
	
	/**
	 * Factor on the carried displacement each step; 0.999999 keeps almost all velocity.
	 */
	protected double damp = 0.999999;
	/**
	 * Length of the previous integrate step. It stays non-positive until the first step, which
	 * selects the unscaled branch.
	 */
	private double oldTpf =-1;
	private Vector3d temp = new Vector3d();

	/**
	 * Each particle moves by damp times its last displacement, scaled by the step-length ratio,
	 * plus acceleration times tpf squared. oldPosition then takes the pre-step position.
	 * Acceleration is not cleared here.
	 */
	public void integrate(double tpf) {
		double tpfSqr=tpf * tpf;
		// First step ever: no earlier step length exists, so the displacement is carried unscaled.
		if (oldTpf<=0) {
			for (int i = 0; i < particles.size(); i++) {
				Particle p = particles.get(i);

				temp.set(p.position);
				p.position.x+=
					 damp * p.position.x
					-damp * p.oldPosition.x
					+ p.acceleration.x * tpfSqr;
				p.position.y+=
					 damp * p.position.y
					-damp * p.oldPosition.y
					+ p.acceleration.y * tpfSqr;
				p.position.z+=
					 damp * p.position.z
					-damp * p.oldPosition.z
					+ p.acceleration.z * tpfSqr;
					
				p.oldPosition.set(temp);
			}
		} else {
			// scale the previous step's displacement to the new time step
			double k=tpf/oldTpf;
			
			for (int i = 0; i < particles.size(); i++) {
				Particle p = particles.get(i);

				temp.set(p.position);
				p.position.x+=
					 (p.position.x - p.oldPosition.x)*k*damp
					+ p.acceleration.x * tpfSqr;
				p.position.y+=
					 (p.position.y - p.oldPosition.y)*k*damp
					+ p.acceleration.y * tpfSqr;
				p.position.z+=
					 (p.position.z - p.oldPosition.z)*k*damp
					+ p.acceleration.z * tpfSqr;
				p.oldPosition.set(temp);
			}
		}
		// Velocity is the origin particle's displacement over this step divided by tpf.
		if (originParticle!=null){
			velocity.set(originParticle.position).subtractLocal(originParticle.oldPosition).divideLocal(tpf);
		}
		oldTpf=tpf;
	}

	private void debug(){
	}
	
	public Matrix4d getCoordinateFrame() {
		return frame;
	}
	
	public Matrix4d getPreviousCoordinateFrame() {
		return previousFrame;
	}
	
	protected Vector3d framex = new Vector3d();
	protected Vector3d framey = new Vector3d();
	protected Vector3d framez = new Vector3d();
	protected Vector3d velocity = new Vector3d();
	
	public Matrix4d updateCoordinateFrame() {
		// Needs all three frame particles and the origin; otherwise frame, translation and
		// rotation keep their last values.
		if (frameParticles[0] != null && frameParticles[1] != null && frameParticles[2] != null && originParticle != null) {
			// Saved before being overwritten, so callers can compare consecutive frames.
			previousFrame.copy(frame);
			framey.set(frameParticles[1].position).subtractLocal(frameParticles[0].position);
			framex.set(frameParticles[1].position).subtractLocal(frameParticles[2].position);
			// Builds z from y and x, then rebuilds x from z and y, so the three axes are mutually
			// perpendicular before normalising.
			framey.cross(framex, framez);
			framey.cross(framez, framex);
			
			framey.normalizeLocal();
			framez.normalizeLocal();
			framex.normalizeLocal();
			
			// Axes are stored as rows: row 0 is x, row 1 is y and row 2 is z.
			frame.m00 = framex.x;
			frame.m01 = framex.y;
			frame.m02 = framex.z;
			frame.m10 = framey.x;
			frame.m11 = framey.y;
			frame.m12 = framey.z;
			frame.m20 = framez.x;
			frame.m21 = framez.y;
			frame.m22 = framez.z;
			frame.m33 = 1;
			localTranslation.set(originParticle.position);
			localRotation.fromAxes(framex, framey, framez);
		}
		return frame;
	}

	private Vector3d massTempVec3d = new Vector3d();
	/**
	 * Weight-averaged particle position. It reuses rVal when one is given and allocates otherwise.
	 * With no particles the total mass is zero and the components become NaN.
	 */
	public Vector3d getCenterOfMass(Vector3d rVal) {
		if (rVal!=null) rVal=rVal.set(0,0,0);
		else rVal=new Vector3d();
		
		for (int i = 0; i < particles.size(); i++) {
			Particle p = particles.get(i);
			massTempVec3d.set(p.position).multLocal(p.getWeight());
			rVal.addLocal(massTempVec3d);
		}
		rVal.multLocal(1/getMass());
		return rVal;
	}

	public double getMass() {
		double m = 0;
		for (int i = 0; i < particles.size(); i++) {
			Particle p = particles.get(i);
			m += (p.getWeight());
		}
		return m;
	}

	public IForce addForce(IForce f) {
		forces.add(f);
		return f;
	}

	public boolean removeForce(IForce f) {
		return forces.remove(f);
	}

	public IForce addImpulse(IForce f) {
		impulses.add(f);
		return f;
	}

	public boolean removeImpulse(IForce f) {
		return impulses.remove(f);
	}
	
	public IConstraint addConstraint(IConstraint c) {
		constraints.add(c);
		return c;
	}

	public IConstraint addCollisionConstraint(IConstraint c) {
		collisionConstraints.add(c);
		return c;
	}

	public ConstraintSpring addConstraint(Particle p1, Particle p2) {
		ConstraintSpring c = new ConstraintSpring(p1, p2);
		constraints.add(c);
		return c;
	}

	/**
	 * The third argument is stored as the spring's stiffness.
	 */
	public ConstraintSpring addConstraint(Particle p1, Particle p2, double dist) {
		ConstraintSpring c = new ConstraintSpring(p1, p2);
		c.stiffness = dist;
		constraints.add(c);
		return c;
	}

	public boolean removeConstraint(IConstraint c) {
		// Short-circuits: the collision list is searched only when the constraint is not in the
		// main list.
		return (constraints.remove(c) || collisionConstraints.remove(c));
	}

	public Particle addParticle(Particle p) {
		particles.add(p);
		return p;
	}

	public Particle addParticle(Vector3d pos, double weight) {
		Particle p = new Particle(pos, weight);
		particles.add(p);
		return p;
	}

	public Particle addParticle(double x, double y, double z, double weight) {
		Vector3d pos =new Vector3d();
		pos.set(x, y, z);
		Particle p = new Particle(pos, weight);
		particles.add(p);
		return p;
	}

	public void removeParticle(Particle p) {
		particles.remove(p);
	}

	public Iterator<Particle> particleIterator() {
		return particles.iterator();
	}

	public Iterator<IConstraint> constraintIterator() {
		return constraints.iterator();
	}

	public Iterator<IConstraint> collisionConstraintIterator() {
		return collisionConstraints.iterator();
	}

	private boolean taken = false;

	private Collection dummy = new Vector<>();

	public Iterator<IForce> forceIterator() {
		return forces.iterator();
	}
	
	public Iterator<IForce> impulseIterator() {
		return impulses.iterator();
	}

	public void leaveIterator() {
		taken = false;
	}

	public Particle[] particleArray() {
		return particles.toArray(new Particle[0]);
	}

	public IConstraint[] constraintArray() {
		return constraints.toArray(new IConstraint[0]);
	}

	public IForce[] forceArray() {
		return forces.toArray(new IForce[0]);
	}
	
	private String name;

	
	/**
	 * Order matters. Gravity resets accelerations first, then forces and impulses add to them.
	 * Those accelerations then stay fixed across every sub-step of this call.
	 */
	public void update(float timeStep) {
		//apply gravity force
		setAccelerationOnAllParticles(gravity);

		//apply all non-impulse forces. should be temporal forces
		applyForces();
		applyImpulses(timeStep);
		
		//advance in sub-steps no longer than maximumTimeStep
		while (timeStep > maximumTimeStep) {
			//particles
			integrate(maximumTimeStep);
			satisfyConstraints(maximumTimeStep);

			timeStep -= maximumTimeStep;
		}
		// Final partial step. For example, timeStep 0.0025 with a maximum of 0.001 runs 0.001,
		// 0.001 and then 0.0005; integrate rescales the carried displacement for the shorter last
		// step.
		integrate(timeStep);
		satisfyConstraints(timeStep);
		
		// The frame is rebuilt once, after all sub-steps.
		updateCoordinateFrame();
		updateDebugNode();
	}
 
	/**
	 * Scales only ConstraintSpring instances; other constraint types are left unchanged.
	 */
	public void multiplyConstraintStiffness(double k){
		Iterator iter=constraints.iterator();
		while(iter.hasNext()) {
			IConstraint c=(IConstraint) iter.next();
			if (c instanceof ConstraintSpring) {
				ConstraintSpring cs = (ConstraintSpring) c;
				cs.setStiffness((cs.getStiffness()*k));
			}
		}		
	}
	
	/**
	 * ConstraintDamper has its stiffness scaled and ConstraintSpringDamped its damping. An object
	 * of both types gets both changes.
	 */
	public void multiplyConstraintDamping(double k){
		Iterator iter=constraints.iterator();
		while(iter.hasNext()) {
			IConstraint c=(IConstraint) iter.next();
			if (c instanceof ConstraintDamper) {
				ConstraintDamper cs = (ConstraintDamper) c;
				cs.setStiffness((cs.getStiffness()*k));
			}
			if (c instanceof ConstraintSpringDamped) {
				ConstraintSpringDamped cs = (ConstraintSpringDamped) c;
				cs.setDamping((cs.getDamping()*k));
			}
		}		
	}

	private boolean paused;

	private Node debugNode;

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * @return Returns the gravity.
	 */
	public Vector3d getGravity() {
		return gravity;
	}

	/**
	 * @param gravity
	 *            The gravity to set.
	 */
	public void setGravity(Vector3d gravity) {
		this.gravity = gravity;
	}

	public Vector3d getLocalTranslation() {
		return localTranslation;
	}

	public Quaternion getLocalRotation() {
		return localRotation;
	}

	public Vector3d getLocalScale() {
		return localScale;
	}

	/**
	 * World values are the local ones; no parent transform is applied.
	 */
	public Vector3d getWorldTranslation() {
		return getLocalTranslation();
	}
	
	public Quaternion getWorldRotation() {
		return getLocalRotation();
	}
	
	public Vector3d getWorldScale() {
		return getLocalScale();
	}
	
	private boolean shouldUpdateDebugNode=false;
	
	/**
	 * Enables debug refreshes and builds the node on the first call. Each later update refreshes
	 * it until releaseDebugNode is called.
	 */
	public Node getDebugNode() {
		shouldUpdateDebugNode=true;
		updateDebugNode();
		return debugNode;
	}

	public void releaseDebugNode() {
		shouldUpdateDebugNode=false;
	}

	private Line debugSticks;

	private Line debugForces;

	private Point debugParticles;
	
	private Point debugCenterOfMass;

	private Vector3f tempVec = new Vector3f();
	private Vector3d debugTempVec3d = new Vector3d();
	public void updateDebugNode(){
		// Does nothing until getDebugNode has been called.
		if (!shouldUpdateDebugNode) return;
		if (debugNode == null) {
			debugNode = new Node("debugNode");
			debugNode.setLightCombineMode(LightState.OFF);
			
			debugSticks = new Line("debugSticks", fillVertexBufferForStickConstraints(), null, fillColorBufferForStickConstraints() , null);
			debugForces = new Line("debugForces", fillVertexBufferForForces(), null, null, null);
			debugParticles = new Point("debugParticles", fillVertexBufferForParticles(), null, null, null);
			
			debugCenterOfMass = new Point("debugCenterOfMass",BufferUtils.createVector3Buffer(1), null, null, null);
			BufferUtils.setInBuffer(this.getCenterOfMass(debugTempVec3d).toVector3f(tempVec), debugCenterOfMass.getVertexBuffer(0), 0);
			
			this.debugNode.attachChild(debugSticks);
			this.debugNode.attachChild(debugForces);
			this.debugNode.attachChild(debugParticles);
			this.debugNode.attachChild(debugCenterOfMass);
			debugSticks.setLineWidth(1f);
			debugForces.setDefaultColor(new ColorRGBA(0f,.7f,0f,1f));
			debugParticles.setPointSize(2f);
			debugParticles.setDefaultColor(new ColorRGBA(.7f,0f,0f,1f));

			debugCenterOfMass.setPointSize(3f);
			debugCenterOfMass.setDefaultColor(new ColorRGBA(0f,0f,.75f,1f));
		} else {
			// Refills the buffers that the existing geometries already hold.
			fillVertexBufferForStickConstraints(debugSticks.getVertexBuffer(0));
			fillColorBufferForStickConstraints(debugSticks.getColorBuffer(0));
			fillVertexBufferForForces(debugForces.getVertexBuffer(0));
			fillVertexBufferForParticles(debugParticles.getVertexBuffer(0));
			// Passing null makes getCenterOfMass allocate a new vector on each refresh.
			BufferUtils.setInBuffer(this.getCenterOfMass(null).toVector3f(tempVec), debugCenterOfMass.getVertexBuffer(0), 0);
		}
		
		// only keep children attached that have something to draw
		if (debugNode.hasChild(debugSticks)){
			if (!debugSticks.getVertexBuffer(0).hasRemaining()) 
				debugNode.detachChild(debugSticks);
		} else {
			if (debugSticks.getVertexBuffer(0).hasRemaining())
				debugNode.attachChild(debugSticks);
		}

		if (debugNode.hasChild(debugForces)){
			if (!debugForces.getVertexBuffer(0).hasRemaining()) 
				debugNode.detachChild(debugForces);
		} else {
			if (debugForces.getVertexBuffer(0).hasRemaining())
				debugNode.attachChild(debugForces);
		}

		if (debugNode.hasChild(debugParticles)){
			if (!debugParticles.getVertexBuffer(0).hasRemaining()) 
				debugNode.detachChild(debugParticles);
		} else {
			if (debugParticles.getVertexBuffer(0).hasRemaining())
				debugNode.attachChild(debugParticles);
		}
		
		if (debugNode.hasChild(debugCenterOfMass)){
			if (!debugCenterOfMass.getVertexBuffer(0).hasRemaining()) 
				debugNode.detachChild(debugCenterOfMass);
		} else {
			if (debugCenterOfMass.getVertexBuffer(0).hasRemaining())
				debugNode.attachChild(debugCenterOfMass);
		}
		
	}
	public FloatBuffer fillVertexBufferForParticles(FloatBuffer buf) {
		// Three floats per particle. A buffer that is too small is replaced; otherwise it is
		// reused from the start.
		if (particles.size()>(buf.capacity()/3f)){
			buf=BufferUtils.createVector3Buffer(particles.size());
		} else {
			buf.clear();
		}		


		for (Iterator iterator = particles.iterator(); iterator.hasNext();) {
			Particle p = (Particle) iterator.next();
			p.position.toVector3f(tempVec);
			buf.put(tempVec.x).put(tempVec.y).put(tempVec.z);			
		}
		// flip sets the limit to the floats just written, so readers see only this fill.
		buf.flip();
		return buf;
	}

	public FloatBuffer fillVertexBufferForParticles() {
		return fillVertexBufferForParticles(BufferUtils
				.createVector3Buffer(particles.size()));
	}

	public FloatBuffer fillVertexBufferForStickConstraints(FloatBuffer buf){
		
		// Two vertices of three floats per constraint, so capacity/6 constraints fit. Only active
		// ConstraintStick entries with both particles are written, so the limit can fall below
		// capacity.
		if (constraints.size()>(buf.capacity()/6f)){
			buf=BufferUtils.createVector3Buffer(constraints.size()*2);
		} else {
			buf.clear();
		}
		
		for (Iterator iterator = constraints.iterator(); iterator.hasNext();) {
			IConstraint c=(IConstraint) iterator.next();
			if (c instanceof ConstraintStick) {
				ConstraintStick cs=(ConstraintStick) c;
				if (cs.particles[0] != null && cs.particles[1] != null && cs.active) {
					cs.particles[0].position.toVector3f(tempVec);
					buf.put(tempVec.x).put(tempVec.y).put(tempVec.z);
					cs.particles[1].position.toVector3f(tempVec);
					buf.put(tempVec.x).put(tempVec.y).put(tempVec.z);
				}
			}
		}
		buf.flip();
		return buf;
	}

	public FloatBuffer fillVertexBufferForStickConstraints(){
		return fillVertexBufferForStickConstraints(BufferUtils.createVector3Buffer(constraints.size()*2));
	}
		
	public FloatBuffer fillColorBufferForStickConstraints(FloatBuffer buf){
		
		// Two RGBA colours per constraint, which is eight floats.
		if (constraints.size()>(buf.capacity()/8f)){
			buf=BufferUtils.createColorBuffer(constraints.size()*2);
		} else {
			buf.clear();
		}
		
		for (Iterator iterator = constraints.iterator(); iterator.hasNext();) {
			IConstraint c=(IConstraint) iterator.next();
			if (c instanceof ConstraintStick) {
				ConstraintStick cs=(ConstraintStick) c;
				if (cs.particles[0] != null && cs.particles[1] != null && cs.active) {

					ColorRGBA color = cs.getDebugColor();

					if (color != null) {
						buf.put(color.r).put(color.g).put(color.b).put(color.a);
						buf.put(color.r).put(color.g).put(color.b).put(color.a);
					} else {
						// A stick without its own debug colour gets a fixed default colour at both
						// ends.
						buf.put(0.7f).put(0f).put(0.7f).put(1f).put(0.7f).put(0f)
								.put(0.7f).put(1f);
						
					}
				}
			}
		}
		buf.flip();
		return buf;
	}
	
	public FloatBuffer fillColorBufferForStickConstraints(){
		return fillColorBufferForStickConstraints(BufferUtils.createColorBuffer(constraints.size()*2));
	}
	
	public FloatBuffer fillVertexBufferForForces(FloatBuffer buf) {
		if (forces.size()>(buf.capacity()/6f)){
			buf=BufferUtils.createVector3Buffer(forces.size()*2);
		} else {
			buf.clear();
		}		

		for (Iterator iterator = forces.iterator(); iterator.hasNext();) {
			IForce ifo = (IForce) iterator.next();

			Vector3d pos = ifo.getTarget().position;
			Vector3d dir = ifo.getDirection();
			double mag = ifo.getMagnitude();

			// push endpoint out
			if (pos != null && dir != null) {
				Vector3d out = pos.add(
								dir.normalize().mult(Math.abs(mag) / 10));
				pos.toVector3f(tempVec);
				buf.put(tempVec.x).put(tempVec.y).put(tempVec.z);
				out.toVector3f(tempVec);
				buf.put(tempVec.x).put(tempVec.y).put(tempVec.z);
			}

		}
		buf.flip();
		return buf;
	}

	public FloatBuffer fillVertexBufferForForces() {
		return fillVertexBufferForForces(BufferUtils
				.createVector3Buffer(forces.size()*2));
	}

	/**
	 * getParticles returns this list itself, so outside edits change what is simulated.
	 */
	protected ArrayList<Particle> particles;
	
	public double getMaximumTimeStep() {
		return maximumTimeStep;
	}
	
	public void setMaximumTimeStep(double maximumTimeStep) {
		this.maximumTimeStep = maximumTimeStep;
	}
	
	public boolean isLockedZ() {
		return lockedZ;
	}
	public void setLockedZ(boolean lockedZ) {
		this.lockedZ = lockedZ;
	}
	public ArrayList<Particle> getParticles() {
		return particles;
	}

	/**
	 * @return Returns the damp.
	 */
	public double getDamp() {
		return damp;
	}
	/**
	 * @param damp The damp to set.
	 */
	public void setDamp(double damp) {
		this.damp = damp;
	}

	public boolean isPaused() {
		return paused;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public Vector3d getVelocity() {
		return velocity;
	}
}
