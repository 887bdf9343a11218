/*
 * Holds one reward's old and new star counts and saves or loads them through jME Savable capsules.
 * Writing stores a version number first, and reading uses that stored number to pick how to parse
 * the fields that follow.
 */
package com.ralriren.msm.rewards;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

import java.io.IOException;
import java.util.logging.Logger;

public class CollectedReward implements Savable {
	
	public Class getClassTag() {
        return this.getClass();
    }
	
	/**
	 * This is written as the version tag; a new field layout needs a higher number here and a
	 * matching case in the protected read.
	 */
	private int version = 1;
	
	public String rewardIdentifier;
	public int oldNumberOfStars;
	public int newNumberOfStars;
	
    public void read(JMEImporter e) throws IOException {
        InputCapsule na = e.getCapsule(this);
        // A capsule with no "version" key yields 0, which no case handles, so loading it throws an
        // IOException.
        int read_Version = na.readInt("version",0);
        // A mismatch is only logged; the switch below still decides whether the stored version can
        // be parsed.
        if (read_Version!=version){
            Logger.getLogger(this.getClassTag().getName()).warning("Loading a different version of "+this.getClassTag()
                    + ". Version on file: "+read_Version + " current version: "+version);
        }
        read(read_Version,na);
    }

    protected void read(int read_Version, InputCapsule capsule) throws IOException {
        switch (read_Version){    	
        case 1:{
            rewardIdentifier = capsule.readString("rewardIdentifier",null);
            oldNumberOfStars = capsule.readInt("oldNumberOfStars", 0);
            newNumberOfStars = capsule.readInt("newNumberOfStars", 0);
        }break;
        default: throw new IOException("Do not know how to load version "+read_Version+" of "+this.getClassTag());
        }
    }
    
    @Override
    public void write(JMEExporter e) throws IOException {
    	OutputCapsule capsule = e.getCapsule(this);
        capsule.write(version, "version", 0);
        capsule.write(rewardIdentifier, "rewardIdentifier", null);
        capsule.write(oldNumberOfStars, "oldNumberOfStars", 0);
        capsule.write(newNumberOfStars, "newNumberOfStars", 0);
    }


}
