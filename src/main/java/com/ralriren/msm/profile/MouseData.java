/*
 * Holds the mouse-driven input setup: mouse button indices and keyboard keys for throttle, brake
 * and special, plus a sensitivity value and a configured flag. Setters that receive a negative
 * value replace it with the first index or key code not already held by the other two assignments.
 * Instances can be cloned, printed as a colon-separated string, and saved or loaded through jME
 * capsules. read checks the format version and delegates to a private per-version switch, and
 * write pairs the same field names with the same defaults.
 */
package com.ralriren.msm.profile;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

import java.io.IOException;
import java.util.logging.Logger;

import org.lwjgl.input.Keyboard;

public class MouseData implements Savable, Cloneable {

	private static final Logger logger = Logger.getLogger(MouseData.class.getCanonicalName());
	
	/**
	 * Mouse button indices; the defaults 0, 1 and 2 keep the three actions on distinct buttons.
	 */
	private int throttleMouse = 0;
	private int brakeMouse    = 1;
	
	private int specialMouse  = 2;
	
	private int throttleKey = Keyboard.KEY_LCONTROL;
	private int brakeKey    = Keyboard.KEY_LMENU;
	
	private int specialKey  = Keyboard.KEY_SPACE;

	/**
	 * Stored and restored as a float with 0.5 as the default.
	 */
	private float sensitivity = 0.5f; 
	
	private boolean configured = false;
	
	public MouseData(){}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		
		// super.clone already copies all fields; the setters then reassign them, and they fall
		// back to a free slot only for negative values.
		MouseData o = ( MouseData ) super.clone();
 
		o.setBrakeKey( brakeKey );
		o.setThrottleKey( throttleKey );
		o.setSpecialKey( specialKey );
		
		o.setBrakeMouse( brakeMouse );
		o.setThrottleMouse( throttleMouse);
		o.setSpecialMouse( specialMouse );
		
		o.setSensitivity( sensitivity );

		return o;
	}

	@Override
	public String toString() {
		// Prints key names, then raw button indices and sensitivity, so the defaults give
		// ":LCONTROL:LMENU:SPACE:0:1:2:0.5".
		String data = "";
		data += ":" + Keyboard.getKeyName( throttleKey );
		data += ":" + Keyboard.getKeyName( brakeKey );
		data += ":" + Keyboard.getKeyName( specialKey );
		
		data += ":" + throttleMouse;
		data += ":" + brakeMouse;
		data += ":" + specialMouse;
		
		data += ":" + sensitivity;
		
		return data;
	}

	/**
	 * @return the throttleKey
	 */
	public int getThrottleKey() {
		return throttleKey;
	}



	/**
	 * @return the brakeKey
	 */
	public int getBrakeKey() {
		return brakeKey;
	}



	/**
	 * @return the specialKey
	 */
	public int getSpecialKey() {
		return specialKey;
	}

	/**
	 * @return the configured
	 */
	public boolean isConfigured() {
		return configured;
	}

	/**
	 * @param configured the configured to set
	 */
	public void setConfigured(boolean configured) {
		this.configured = configured;
	}

	public Class getClassTag() {
		return getClass();
	}

	private int version = 1;

	public void read( JMEImporter importer ) throws IOException {
		InputCapsule cin = importer.getCapsule( this );

		// A missing version reads as 0 and ends in the IOException thrown by the default case.
		int formatVersion = cin.readInt( "version", 0 );
		if ( formatVersion != version ) {
			logger.warning( "Loading a different version of " + getClassTag() + ". Version on file: " + formatVersion + " current version: " + version );
		}

		read( formatVersion, cin );
	}

	private void read( int formatVersion, InputCapsule cin ) throws IOException {
		switch ( formatVersion ) {
		case 1:
			throttleKey = cin.readInt("throttleKey", Keyboard.KEY_LCONTROL );
			brakeKey    = cin.readInt("brakeKey", Keyboard.KEY_LMENU );
			specialKey  = cin.readInt("specialKey", Keyboard.KEY_SPACE );
			
			throttleMouse = cin.readInt("throttleMouse", 0 );
			brakeMouse   = cin.readInt("brakeMouse", 1);
			
			specialMouse = cin.readInt("specialMouse", 2);
			
			// configured is neither read nor written here, so it keeps whatever value the instance
			// already had.
			sensitivity = cin.readFloat( "sensitivity", 0.5f );
		break;

		default:
			throw new IOException( "Do not know how to load version " + formatVersion + " of " + getClassTag() );
		}

	}
	
	public void write( JMEExporter exporter ) throws IOException {
		OutputCapsule cin = exporter.getCapsule( this );

		// Written first so that read can select the matching format case before it reads the other
		// fields.
		cin.write( version, "version", 0 );

		cin.write( throttleKey, "throttleKey", Keyboard.KEY_LCONTROL );
		cin.write( brakeKey, "brakeKey", Keyboard.KEY_LMENU );
		cin.write( specialKey, "specialKey", Keyboard.KEY_SPACE );
		
		cin.write( throttleMouse, "throttleMouse", 0 );
		cin.write( brakeMouse, "brakeMouse", 1 );
		
		cin.write( specialMouse, "specialMouse", 2 );
		
		cin.write( sensitivity, "sensitivity", 0.5f );
	}

	/**
	 * @return the sensitivity
	 */
	public float getSensitivity() {
		return sensitivity;
	}

	/**
	 * @param sensitivity the sensitivity to set
	 */
	public void setSensitivity(float sensitivity) {
		this.sensitivity = sensitivity;
	}

	/**
	 * @return the throttleMouse
	 */
	public int getThrottleMouse() {
		return throttleMouse;
	}

	/**
	 * @param throttleMouse the throttleMouse to set
	 */
	public void setThrottleMouse(int throttleMouse) {
		// The field is assigned before the search, so the negative value takes part in the
		// comparison, but it can never equal a non-negative candidate. Example: with brake 0 and
		// special 1, passing -1 gives 0 (taken), then 1 (taken), then 2.
		this.throttleMouse = throttleMouse;
		if( throttleMouse < 0 ){
			this.throttleMouse = getFirstFreeMouse( 0 );
		}
	}

	/**
	 * @return the brakeMouse
	 */
	public int getBrakeMouse() {
		return brakeMouse;
	}

	/**
	 * @param brakeMouse the brakeMouse to set
	 */
	public void setBrakeMouse(int brakeMouse) {
		this.brakeMouse = brakeMouse;
		if( brakeMouse < 0 ){
			this.brakeMouse = getFirstFreeMouse( 0 );
		}
	}

	/**
	 * @return the specialMouse
	 */
	public int getSpecialMouse() {
		return specialMouse;
	}

	/**
	 * @param specialMouse the specialMouse to set
	 */
	public void setSpecialMouse(int specialMouse) {
		this.specialMouse = specialMouse;
		if( specialMouse < 0 ){
			this.specialMouse = getFirstFreeMouse( 0 );
		}
	}

	/**
	 * @param throttleKey the throttleKey to set
	 */
	public void setThrottleKey(int throttleKey) {
		this.throttleKey = throttleKey;
		if( throttleKey < 0 ){
			// The search for a free key starts at the default throttle key code and walks upward
			// through key codes.
			this.throttleKey = getFirstFreeKey(Keyboard.KEY_LCONTROL);
		}
	}

	/**
	 * @param brakeKey the brakeKey to set
	 */
	public void setBrakeKey(int brakeKey) {
		this.brakeKey = brakeKey;
		if( brakeKey < 0 ){
			this.brakeKey = getFirstFreeKey(Keyboard.KEY_LMENU);
		}
	}

	/**
	 * @param specialKey the specialKey to set
	 */
	public void setSpecialKey(int specialKey) {
		this.specialKey = specialKey;
		if( specialKey < 0 ){
			this.specialKey = getFirstFreeKey(Keyboard.KEY_SPACE);
		}
	}
	
	/**
	 * Recursively steps up from k until the value matches none of the three current key
	 * assignments. At most three values are occupied, so it recurses at most three times. Example:
	 * if k equals brakeKey and k+1 is free, it returns k+1.
	 */
	private int getFirstFreeKey( int k ){
		int key = k;
		if( key == throttleKey || key == brakeKey || key == specialKey ){
			key = getFirstFreeKey( k+1 );
		}
		
		return key;
	}
	
	/**
	 * Same search as getFirstFreeKey, applied to mouse button indices. Example: starting from 0
	 * with buttons 0 and 2 taken, it returns 1.
	 */
	private int getFirstFreeMouse( int m ){
		int mouse = m;
		if( mouse == throttleMouse || mouse == brakeMouse || mouse == specialMouse ){
			mouse = getFirstFreeMouse( m+1 );
		}
		
		return mouse;
	}
}
