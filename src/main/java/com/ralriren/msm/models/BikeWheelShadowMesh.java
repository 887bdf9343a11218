/*
 * Builds a flat wheel silhouette in the XY plane as one triangle mesh attached under this node.
 * The constructor fills vertex, normal and index buffers in a fixed layout. That layout is three
 * hub vertices, then one inner-rim and one spoke-tip vertex per spoke. The indices tie the rim
 * ring together and join the hub triangle to the rim at three points a third of the way round from
 * each other.
 */
package com.ralriren.msm.models;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.TriMesh;
import com.jme.util.geom.BufferUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Draws the plain shadow/silhouette for a spoke wheel with the given parameters.
 */
public class BikeWheelShadowMesh extends Node {

  private static final long serialVersionUID = -7604651243671448493L;

  TriMesh mesh;
  
  
  public BikeWheelShadowMesh ( String name, int partType, int numberSpokes, float length, float radiusRim, float radiusSpokes, float offsetAngle ) {
    super( name );
    
    mesh = new TriMesh( name+":mesh" );
    
    int numberVerts = 3+( 2 * numberSpokes );
    // Triangle count: one hub triangle, two per spoke around the ring, and six tying the hub to
    // the rim; the buffer holds three ints per triangle.
    int numberIndices = ( 2 * numberSpokes )+( 3 * 2 )+1;

    FloatBuffer verts = BufferUtils.createVector3Buffer( numberVerts );
    FloatBuffer normals = BufferUtils.createVector3Buffer( numberVerts );
    IntBuffer indices = BufferUtils.createIntBuffer( numberIndices*3 );
    
    Quaternion rot = new Quaternion();
    rot.fromAngles( 0, 0, offsetAngle );
    Quaternion rotAdd = new Quaternion();
    
    Vector3f offset = new Vector3f( 0, -length, 0 );
    // The first hub vertex sits at distance length below the origin, turned about Z by
    // offsetAngle.
    rot.multLocal ( offset );
    
    verts.put( offset.x ).put( offset.y ).put( offset.z );
    
    // center vertex 2 (counts as first spoke near vertex):
    rotAdd.fromAngles( 0, 0, (float)(2*Math.PI/3) );
    // Each hub vertex is the previous one turned another 120 degrees, so the three form an
    // equilateral triangle.
    rotAdd.multLocal ( offset );
    verts.put( offset.x ).put( offset.y ).put( offset.z );
    
    // center vertex 3 (counts as second spoke near vertex):
    rotAdd.fromAngles( 0, 0, (float)(2*Math.PI/3) );
    rotAdd.multLocal ( offset );
    verts.put( offset.x ).put( offset.y ).put( offset.z );
    
    
    // center triangle:
    indices.put( 0 ).put( 1 ).put( 2 );
    
    // Half the angle between spokes, so each spoke tip lies midway between two rim vertices; with
    // 12 spokes it is 15 degrees.
    double angleDelta = (2*Math.PI) / (numberSpokes*2);
    
    double sign = 0;
    
    double offsetGauge = 0;
    
    // When numberSpokes/3 is even the ring shifts back by one half-step; with 12 spokes the rim
    // vertices move to -15, 15, 45 degrees.
    if (  ( (numberSpokes/3)%2) ==0 ) {
	offsetGauge -= (2*Math.PI) / (2*numberSpokes);
    }
    
    for ( int x=0; x<numberSpokes; x++ ) {
      sign = offsetGauge + angleDelta*x*2;
      
      // inner rim:
      offset.set( (float)Math.cos( sign )*radiusRim, (float)Math.sin( sign )*radiusRim, 0 );
      // Rim vertices land at odd indices 3+2x and spoke tips at even indices 4+2x.
      verts.put( offset.x ).put( offset.y ).put( offset.z );
      
      // outter spokes edge:
      sign = offsetGauge + angleDelta*x*2 + angleDelta;
      offset.set( (float)Math.cos( sign )*radiusSpokes, (float)Math.sin( sign )*radiusSpokes, 0 );
      verts.put( offset.x ).put( offset.y ).put( offset.z );
    }
    
    //triangles:
    for ( int x=0; x<(numberSpokes-1); x++ ) {
      indices.put( 3+(x*2) ).put( 3+(x*2)+1 ).put( 3+(x*2)+2 );
      indices.put( 3+(x*2)+1 ).put( 3+(x*2)+3 ).put( 3+(x*2)+2 );
    }

    // last spoke triangles wrap around to the first spoke vertices.
    indices.put( 3+((numberSpokes-1)*2) ).put( 3+((numberSpokes-1)*2)+1 ).put( 3 );
    indices.put( 3+((numberSpokes-1)*2)+1 ).put( 3+1 ).put( 3 );
    
    
    
    int centerStart = 3;
    // spoke at (hub+length)
    int firstSpokeAnchor = centerStart+(((numberSpokes/3)-2)/2);
    // Bumping to an odd index keeps the anchor on a rim vertex; with 12 spokes 4 becomes 5.
    if ( (firstSpokeAnchor%2)==0 ) firstSpokeAnchor++;
    
    indices.put( 0 ).put( firstSpokeAnchor ).put( 1 );
    indices.put( 1 ).put( firstSpokeAnchor ).put( firstSpokeAnchor+2 );
    
    
    
    
    // spoke at (hub+length)
    int secondSpokeAnchor = firstSpokeAnchor+((numberSpokes/3)*2);
    
    indices.put( 1 ).put( secondSpokeAnchor ).put( 2 );
    indices.put( 2 ).put( secondSpokeAnchor ).put( secondSpokeAnchor+2 );

    
    // spoke at (hub+length)
    int thirdSpokeAnchor = secondSpokeAnchor+((numberSpokes/3)*2);
    
    indices.put( 2 ).put( thirdSpokeAnchor ).put( 0 );
    indices.put( 0 ).put( thirdSpokeAnchor ).put( thirdSpokeAnchor+2 );    
    
    
    for ( int x=0; x<numberVerts; x++ ) {
      // Every normal points along +Z because the mesh lies flat.
      normals.put( 0 ).put( 0 ).put( 1 );
    }
        
    verts.flip();
    indices.flip();
    
    
    int vcount = verts.limit() / 3;
    int tcount = indices.limit() / 3;

    mesh.reconstruct( verts, normals, null, null, indices );
    
    attachChild( mesh );
  }
  
  
  

}
