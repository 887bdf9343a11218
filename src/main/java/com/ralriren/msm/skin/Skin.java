package com.ralriren.msm.skin;

import com.jme.bounding.BoundingBox;
import com.jme.image.Texture;
import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.AlphaState;
import com.jme.scene.state.LightState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.util.TextureManager;
import com.ralriren.TransformationCoupler;
import com.ralriren.TransformationProvider;
import com.ralriren.msm.components.ManySpatialsComponent;
import com.ralriren.physics.particle.ParticleSystem;
import com.ralriren.replay.nioreplay.NioReplay;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Holds named skin objects and builds one textured quad for each onto a ManySpatialsComponent.
 * Each quad is attached to the transformation of the same name in a particle system or replay.
 */
public class Skin 
{
    /**
     * Inner class, so every instance belongs to one Skin; newSkinObject also adds it to that
     * skin's list.
     */
    public class SkinObject
    {
        private String name; 
        private Texture image; 
        private float width;
        private float length; 
        private float degRotation;        //degrees
        private float nwU, nwV;           //texture coordinates of the northwest vertex of the quad which will be the textured surface for the skin 
        private float neU, neV;           //texture coordinates of the northeast vertex of the quad which will be the textured surface for the skin 
        private float seU, seV;           //texture coordinates of the southeast vertex of the quad which will be the textured surface for the skin 
        private float swU, swV;           //texture coordinates of the southwest vertex of the quad which will be the textured surface for the skin 
        private Vector3f translation;     //where the skin is placed; rotated along with the quad

        //create a new SkinObject
        SkinObject(String name, Texture image)
        {
            this.name = name;
            this.image = image;
            this.width = 1;
            // The default quad is 1 by -1; both values go to the Quad constructor unchanged.
            this.length = -1;
            this.degRotation = 0;
            this.nwU = 0;
            this.nwV = 0;
            this.neU = 1;
            this.neV = 0;
            this.seU = 0;
            this.seV = 1;
            this.swU = 1;
            this.swV = 1;
            this.translation = new Vector3f();
        }
        
        public String toString()
        {
            String out = "\nSkinObject: ";
	    out += "\nname: "+name;
	    out += "\nimage: "+image;
	    out += "\nwidth: "+width;
	    out += "\nlength: "+length;
	    out += "\ndegRotation: "+degRotation;
	    out += "\ntexcoords: ";
	    
	    out += " ["+nwU+","+nwV+"] ";
	    out += " ["+neU+","+neV+"] ";
	    out += " ["+seU+","+seV+"] ";
	    out += " ["+swU+","+swV+"] ";

	    out += "\ntranslation: "+translation;

	    out += "\n";
	    return out;
        }

        //getters and setters
	public float getDegRotation() 
	{
            return degRotation;
	}

	public void setDegRotation(float degRotation) 
	{
            this.degRotation = degRotation;
	}

	public Vector3f getTranslation() 
	{
            return translation;
	}

	public void setTranslation(Vector3f translation) 
	{
            // Stores the given vector itself, so later changes to it show up in the next quad
            // built.
            this.translation = translation;
	}

	public float getWidth() 
	{
            return width;
	}

	public void setWidth(float width) 
	{
            this.width = width;
	}

	public Texture getImage() 
	{
            return image;
	}
	
	public String getName() 
	{
            return name;
	}

	public float getNeU() 
	{
            return neU;
        }
		
	public void setNeU(float neU) 
	{
            this.neU = neU;
        }
		
	public float getNeV() 
	{
            return neV;
        }
		
	public void setNeV(float neV) 
	{
            this.neV = neV;
        }
		
	public float getNwU() 
	{
            return nwU;
	}	
		
	public void setNwU(float nwU) 
	{
            this.nwU = nwU;
	}
		
	public float getNwV() 
	{
            return nwV;
	}
		
	public void setNwV(float nwV) 
	{
            this.nwV = nwV;
        }

	public float getSeU() 
	{
            return seU;
	}
		
	public void setSeU(float seU) 
	{
            this.seU = seU;
	}
		
	public float getSeV() 
	{
            return seV;
	}
		
	public void setSeV(float seV) 
	{
            this.seV = seV;
	}
		
	public float getSwU() 
	{
            return swU;
	}
	
	public void setSwU(float swU) 
	{
            this.swU = swU;
	}
		
	public float getSwV() 
	{
            return swV;
	}
		
	public void setSwV(float swV) 
	{
            this.swV = swV;
	}
		
	public float getLength() 
	{
            return length;
	}

	public void setLength(float length) 
	{
            this.length = length;
	}
	
	public void releaseTexture()
	{
            TextureManager.releaseTexture(image);
        }
    }
    
    private String name;
    private String type;
    private ArrayList<SkinObject> skinObjects = new ArrayList<SkinObject>();
    private ParticleSystem system;
    private NioReplay replay;
    private ManySpatialsComponent mspComp;  //the component used when the skin was built. if this is null then apply must be invoked before calling reApply
        
    //creates a new skinObject for a skin
    public SkinObject newSkinObject(String name, Texture image)
    {
    	SkinObject obj = new SkinObject(name, image);
        skinObjects.add(obj);
        return obj;
    }
    
    //remove all the skin objects
    public void clear()
    {
        // Quads are removed from the component before textures are released. The last system,
        // replay and component stay stored for reApply.
        if(mspComp != null)
            mspComp.removeAll();
        for(int i = 0; i < skinObjects.size(); i++)
            skinObjects.get(i).releaseTexture();
    	skinObjects.clear();
    }
    
    //applies this skin again to the replay and/or particle system and mspComp it was last applied to
    public void reApply()
    {
        // Needs a component and at least one source from an earlier apply. When both a replay and
        // a system were applied, both are rebuilt, replay first.
        if((replay == null && system == null) || mspComp == null)
            throw new RuntimeException("Cannot reapply skin as it hasn't been applied before");
        if(replay != null)
    	    Skin.this.apply(replay, mspComp);
        if(system != null)
    	    Skin.this.apply(system, mspComp);
    }
    
    @Override
    public String toString()
    {
        String out = "\nSkin: "+name;
        for(int i = 0; i < skinObjects.size(); i++)
            out += skinObjects.get(i).toString();
        return out;
    }
    
    //takes a particle system and a mspComp and builds the skin on the mspComp
    public void apply(ParticleSystem system, ManySpatialsComponent mspComp)
    {
        // Stored before building so reApply can repeat this call.
        this.system = system;
        this.mspComp = mspComp;
    	Node node = mspComp.getNode();
        for(int i = 0; i < skinObjects.size(); i++)
        {
            Skin.SkinObject skinObject = skinObjects.get(i);
            //look up the transformation provider named like the skin object
            TransformationProvider gt = system.getTransformationProvider(skinObject.getName());
            // A missing name only skips this object; the remaining quads are still built and the
            // render states still set.
            if(gt == null)
            {
                Logger.getLogger(Skin.class.getName()).severe("Skin \""+name+"\" incomplete. Could not find the TransformationProvider named \""+skinObject.name+"\"");
                continue;
            }
            mspComp.put(createQuad(skinObject), gt);
        }
        // Runs once after all quads are put, so the node's bound covers every quad.
        initRenderStates(node);
    }
    
    //takes a replay and a mspComp and builds the skin on the mspComp
    public void apply(NioReplay replay, ManySpatialsComponent mspComp)
    {
        this.replay = replay;
        this.mspComp = mspComp;
    	Node node = mspComp.getNode();
        for(int i = 0; i < skinObjects.size(); i++)
        {
            Skin.SkinObject skinObject = skinObjects.get(i);
            //look up the transformation coupler named like the skin object
            TransformationCoupler gt = replay.getTransformationCoupler(skinObject.getName());
            // A missing name only skips this object; the rest of the skin is still built.
            if(gt == null)
            {
                Logger.getLogger(Skin.class.getName()).severe("Skin \""+name+"\" incomplete. Could not find the TransformationProvider named \""+skinObject.name+"\"");
                continue;
            }
            mspComp.put(createQuad(skinObject), gt);
        }
        initRenderStates(node);
    }
    
    private void initRenderStates(Node node)
    {
    	node.setLightCombineMode(LightState.OFF);
        AlphaState as1 = DisplaySystem.getDisplaySystem().getRenderer().createAlphaState();
        as1.setBlendEnabled(true);
        as1.setSrcFunction(AlphaState.SB_SRC_ALPHA);
        as1.setDstFunction(AlphaState.DB_ONE_MINUS_SRC_ALPHA);
        as1.setTestEnabled(true);
        as1.setTestFunction(4);
        node.setRenderState(as1);
        node.setRenderState(DisplaySystem.getDisplaySystem().getRenderer().createZBufferState());
        node.setModelBound(new BoundingBox());
        node.updateModelBound();
        node.updateWorldBound();
        // Last, so the states set above reach the child quads.
        node.updateRenderState();
    }
    
    private Quad createQuad(SkinObject skinObject)
    {
    	Quad bb = new Quad(skinObject.name+":SkinQuad", skinObject.width, skinObject.length);
    	//set the rotation
    	//the skin rotation is clockwise in degrees
    	Quaternion q = new Quaternion(); 
	// For example, 90 degrees clockwise gives -π/2 radians.
	float radRotation = -skinObject.degRotation*FastMath.DEG_TO_RAD;  //note: jmonkey rotations are counter-clockwise and measured in radians
	q.fromAngleNormalAxis(radRotation, Vector3f.UNIT_Z);
	bb.setLocalRotation(q);  
        // The translation is given in the rotated frame: at 90 degrees clockwise, (1,0,0) becomes
        // (0,-1,0).
        bb.setLocalTranslation(q.mult(skinObject.translation));

        //set the texture    
        TextureState ts = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
        // Changes the wrap mode on the Texture object itself, so every other user of that texture
        // is clamped too.
        skinObject.image.setWrap(Texture.WM_BCLAMP_S_BCLAMP_T);
        ts.setTexture(skinObject.image);
        bb.setRenderState(ts);

        //set the texture coordinates
        FloatBuffer tBuff = bb.getTextureBuffer(0, 0);
        // Pairs are written by position, so this order decides which quad vertex gets which
        // coordinate. With constructor defaults the buffer holds (0,1), (0,0), (1,0), (1,1).
        tBuff.clear();
        tBuff.put(skinObject.seU).put(skinObject.seV);   
        tBuff.put(skinObject.nwU).put(skinObject.nwV);
        tBuff.put(skinObject.neU).put(skinObject.neV);
        tBuff.put(skinObject.swU).put(skinObject.swV);
        // Sets the limit to the 8 floats just written.
        tBuff.flip();

        //set the model bound
        bb.setModelBound(new BoundingBox());
        bb.updateModelBound();        
            
        return bb;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }
}
