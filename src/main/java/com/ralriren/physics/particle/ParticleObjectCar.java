/*
 * Builds a car out of weighted particles joined by spring constraints. A braced box of eight
 * corners forms the body, and its four bottom corners also serve as the inner hubs of four wheels.
 * Each wheel adds an outer hub pushed sideways by the track, two rings of rim particles spoked to
 * both hubs and cross-braced, and a ForceTorque on every rim particle tied to its hub and to the
 * hub-to-hub spring. The constructor calls the no-argument init, which passes fixed defaults to
 * the full init. Every part is placed around the origin.
 */
package com.ralriren.physics.particle;

/**
 * A model for a car.
 *
 */

public class ParticleObjectCar extends ParticleObject {
	/**
	 * Eight hubs: slots 0–3 are the bottom body corners themselves, and slots 4–7 are the outer
	 * hubs built from them.
	 */
	Particle [] wheelCenter;
	Particle [] wheelAxis;
	Particle [] body;

	double leftRearRadius;
	double rightRearRadius;
	double leftFrontRadius;
	double rightFrontRadius;
	double bodyWidth;
	double bodyLength;
	double bodyHeight;
	double wheelWeight;
	double bodyWeight;
	int    nrSpokes;
	
	public ParticleObjectCar(String name) {
		super(name);
		init();
	}

	/**
	 * Defaults are a 3.5 long, 2 wide, 0.7 high body, wheels of radius 0.7, 15 spokes and a track
	 * of 1.3.
	 */
	public void init() {
		double radius = 0.7f;
		init(radius,radius,radius,radius,2f,3.5f,0.7f,2.5f,5f,15,1.3f);
	}

	public void init(	
			double iLeftRearRadius,double iRightRearRadius,double iLeftFrontRadius,double iRightFrontRadius,
			double iCarWidth, double iCarLength, double iCarHeight, 
			double iWheelWeight, double iBodyWeight, int nrSpokes, double track) {

		double cx = 0;
		double cy = 0;
		double cz = 0;
		int a = 0;

		// Keeps the bottom-edge springs 5–6 and 7–4 so they can be handed to the parallel
		// constraints further down.
		ConstraintSpring [] wheelSpring 	= new ConstraintSpring[2];

		body = new Particle[8];
		wheelAxis = new Particle[4];

		// Corners 0–3 form the top face at +height/2 and corners 4–7 form the bottom face, walking
		// the same x/z rectangle. Each corner carries one eighth of the body weight.
		body[0] = addParticle( cx - iCarLength/2 , cy + iCarHeight/2 , cz + iCarWidth/2 , iBodyWeight/8 );
		body[1] = addParticle( cx + iCarLength/2 , cy + iCarHeight/2 , cz + iCarWidth/2, iBodyWeight/8 );
		body[2] = addParticle( cx + iCarLength/2 , cy + iCarHeight/2 , cz - iCarWidth/2, iBodyWeight/8 );
		body[3] = addParticle( cx - iCarLength/2 , cy + iCarHeight/2 , cz - iCarWidth/2, iBodyWeight/8 );
		wheelAxis[0] = body[4] = addParticle( cx-iCarLength/2 , cy - iCarHeight/2 , cz+iCarWidth/2, iBodyWeight/8 );
		wheelAxis[1] = body[5] = addParticle( cx+iCarLength/2 , cy - iCarHeight/2 , cz+iCarWidth/2, iBodyWeight/8 );
		wheelAxis[2] = body[6] = addParticle( cx+iCarLength/2 , cy - iCarHeight/2 , cz-iCarWidth/2, iBodyWeight/8 );
		wheelAxis[3] = body[7] = addParticle( cx-iCarLength/2 , cy - iCarHeight/2 , cz-iCarWidth/2, iBodyWeight/8 );

		addConstraint(body[0],body[1]);
		addConstraint(body[1],body[2]);
		addConstraint(body[2],body[3]);
		addConstraint(body[3],body[0]);

		addConstraint(body[4],body[5]);
		wheelSpring[0]=addConstraint(body[5],body[6]);
		addConstraint(body[6],body[7]);
		wheelSpring[1]=addConstraint(body[7],body[4]);

		// Vertical edges, then one diagonal per side face plus one across the top and one across
		// the bottom, so the box keeps its shape and does not shear.
		addConstraint(body[0],body[4]);
		addConstraint(body[1],body[5]);
		addConstraint(body[2],body[6]);
		addConstraint(body[3],body[7]);
		addConstraint(body[0],body[5]);
		addConstraint(body[1],body[6]);
		addConstraint(body[2],body[7]);
		addConstraint(body[3],body[4]);
		addConstraint(body[0],body[2]);
		addConstraint(body[5],body[7]);

		// The divisor counts two hubs plus two rings of nrSpokes rim particles. With the defaults
		// this is 2.5 / 32 = 0.078125 per particle.
		double pw = iWheelWeight / (2+nrSpokes*2);
		wheelCenter = new Particle[8];

		wheelCenter[0] = wheelAxis[0];
		wheelCenter[1] = wheelAxis[1];
		wheelCenter[2] = wheelAxis[2];
		wheelCenter[3] = wheelAxis[3];

		// Outer hubs move +track in z for slots 0 and 1 (the +width/2 side) and −track for slots 2
		// and 3, so they sit outside the body.
		wheelCenter[4]=addParticle(	wheelCenter[0].position.x,
				wheelCenter[0].position.y,
				wheelCenter[0].position.z+track,pw);
		wheelCenter[5]=addParticle(	wheelCenter[1].position.x,
				wheelCenter[1].position.y,
				wheelCenter[1].position.z+track,pw);
		wheelCenter[6]=addParticle(	wheelCenter[2].position.x,
				wheelCenter[2].position.y,
				wheelCenter[2].position.z-track,pw);
		wheelCenter[7]=addParticle(	wheelCenter[3].position.x,
				wheelCenter[3].position.y,
				wheelCenter[3].position.z-track,pw);
		// Each parallel constraint pairs an outer hub with its inner hub and one of the two saved
		// bottom-edge springs.
		ConstraintParallel pcon0 = new ConstraintParallel();
		pcon0.init(wheelCenter[4],wheelCenter[0],wheelSpring[1]);
		addConstraint(pcon0);

		ConstraintParallel pcon1 = new ConstraintParallel();
		pcon1.init(wheelCenter[5],wheelCenter[1],wheelSpring[1]);
		addConstraint(pcon1);

		ConstraintParallel pcon2 = new ConstraintParallel();
		pcon2.init(wheelCenter[6],wheelCenter[2],wheelSpring[0]);
		addConstraint(pcon2);

		ConstraintParallel pcon3 = new ConstraintParallel();
		pcon3.init(wheelCenter[7],wheelCenter[3],wheelSpring[1]);
		addConstraint(pcon3);

		// The hub-to-hub springs are given to every ForceTorque of the same wheel.
		ConstraintSpring [] axis = new ConstraintSpring[4];

		axis[0]=addConstraint(wheelCenter[4],wheelCenter[0]);
		axis[1]=addConstraint(wheelCenter[5],wheelCenter[1]);
		axis[2]=addConstraint(wheelCenter[2],wheelCenter[6]);
		axis[3]=addConstraint(wheelCenter[3],wheelCenter[7]);

		Particle [] p0 = new Particle[2];
		Particle [] p = new Particle[2];

		for (a=0;a<4;a++) {

			double wheelRadius=0.5f;

			double zOffset = 0;

			// The zOffset sign matches the side the outer hub was moved to, so the outer rim ring
			// lines up with hub a+4.
			switch(a) {
			case 0:
				wheelRadius = iRightFrontRadius;
				zOffset = track;
				break;
			case 1:
				wheelRadius = iRightRearRadius;
				zOffset = track;
				break;
			case 2:
				wheelRadius = iLeftFrontRadius;
				zOffset = -track;
				break;
			case 3:
				wheelRadius = iLeftRearRadius;
				zOffset = -track;
				break;
			}

			double wx = wheelCenter[a].position.x;
			double wy = wheelCenter[a].position.y;
			double wz = wheelCenter[a].position.z;

			double angle = 0;

			Particle [] ps = new Particle[2];

			// The first rim pair sits straight above the hub at angle 0 (sin 0 = 0, cos 0 = 1).
			// One particle is in the inner plane and one is in the outer plane.
			ps[0]=p0[0]=addParticle( wx, wy + wheelRadius , wz , pw );
			ps[1]=p0[1]=addParticle( wx, wy + wheelRadius , wz + zOffset, pw );

			// we create a line between the point and the wheel center
			addConstraint(p0[0],wheelCenter[a]);
			addConstraint(p0[1],wheelCenter[a+4]);

			// and crossed lines from the first points to the opposite wheel center
			addConstraint(p0[1],wheelCenter[a]);
			addConstraint(p0[0],wheelCenter[a+4]);

			addConstraint(p0[0],p0[1]);

			ForceTorque torque0=new ForceTorque();
			torque0.init(p0[0],wheelCenter[a],axis[a],1.10f);
			addForce(torque0);

			ForceTorque torque1=new ForceTorque();
			torque1.init(p0[1],wheelCenter[a+4],axis[a],1.10f);
			addForce(torque1);

			// and finally then we start adding the points
			for (int b=1;b<nrSpokes;b++) {
				// The angle steps by b/nrSpokes of a turn. With 15 spokes, b = 1 gives about 0.419
				// rad.
				angle = 6.283120155334473 * ((double)b/nrSpokes);
				p[0]=addParticle( wx + wheelRadius * Math.sin(angle) ,
						wy + wheelRadius * Math.cos(angle) ,
						wz,
						pw );
				p[1]=addParticle( wx + wheelRadius * Math.sin(angle) ,
						wy + wheelRadius * Math.cos(angle) ,
						wz + zOffset,
						pw );
				addConstraint(p[0],p[1]);
				addConstraint(p[0],wheelCenter[a]);
				addConstraint(p[1],wheelCenter[a+4]);
				// These join the previous rim pair to the hubs and to the new pair, which braces
				// each rim segment.
				addConstraint(p0[1],wheelCenter[a]);
				addConstraint(p0[0],wheelCenter[a+4]);
				addConstraint(p0[0],p[0]);
				addConstraint(p0[1],p[1]);
				addConstraint(p0[0],p[1]);

				ForceTorque torque2=new ForceTorque();
				torque2.init(p[0],wheelCenter[a],axis[a],1.10f);
				addForce(torque2);

				ForceTorque torque3=new ForceTorque();
				torque3.init(p[1],wheelCenter[a+4],axis[a],1.10f);
				addForce(torque3);

				// Advance so the next spoke connects to this one.
				p0[0]=p[0];
				p0[1]=p[1];
			}

			// Closes the ring from the last spoke back to the first pair. For the first wheel, p
			// is only set if the spoke loop ran, which needs nrSpokes of at least 2.
			addConstraint(ps[0],p[0]);
			addConstraint(ps[1],p[1]);
			addConstraint(ps[0],p[1]);
		}

	}
}
