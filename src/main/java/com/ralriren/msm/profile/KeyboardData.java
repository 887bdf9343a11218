/*
 * Holds the five keyboard key codes used for driving input (throttle, brake, left, right, special)
 * plus a configured flag, defaulting to the LWJGL arrow keys and space. Instances can be cloned,
 * rendered as a colon-separated string of key names, and saved or loaded through jME's Savable
 * capsules. read checks the stored format version, then hands off to a private per-version switch.
 * write uses the same field names and defaults as that switch, so the two must be changed
 * together.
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

public class KeyboardData implements Savable, Cloneable {

	private static final Logger logger = Logger.getLogger(KeyboardData.class.getCanonicalName());

	
	
	private int throttle = Keyboard.KEY_UP;
	private int brake    = Keyboard.KEY_DOWN;
	
	private int left     = Keyboard.KEY_LEFT;
	private int right    = Keyboard.KEY_RIGHT;
	
	private int special  = Keyboard.KEY_SPACE;

	private boolean configured = false;
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		
		// super.clone already copies every primitive field, including configured; the setter calls
		// below assign the same values again.
		KeyboardData o = ( KeyboardData ) super.clone();
 
		o.setBrake( brake );
		o.setThrottle( throttle);
		o.setLeft( left );
		o.setRight( right );
		o.setSpecial( special );

		return o;
	}

	@Override
	public String toString() {
		// Each key name is prefixed with a colon, so the defaults give
		// ":UP:DOWN:LEFT:RIGHT:SPACE", with a leading colon.
		String data = "";
		data += ":" + Keyboard.getKeyName( throttle );
		data += ":" + Keyboard.getKeyName( brake );
		data += ":" + Keyboard.getKeyName( left );
		data += ":" + Keyboard.getKeyName( right );
		data += ":" + Keyboard.getKeyName( special );
		
		return data;
	}


	
	/**
	 * @return the throttle
	 */
	public int getThrottle() {
		return throttle;
	}

	/**
	 * @param throttle the throttle to set
	 */
	public void setThrottle(int throttle) {
		this.throttle = throttle;
	}

	/**
	 * @return the brake
	 */
	public int getBrake() {
		return brake;
	}

	/**
	 * @param brake the brake to set
	 */
	public void setBrake(int brake) {
		this.brake = brake;
	}

	/**
	 * @return the left
	 */
	public int getLeft() {
		return left;
	}

	/**
	 * @param left the left to set
	 */
	public void setLeft(int left) {
		this.left = left;
	}

	/**
	 * @return the right
	 */
	public int getRight() {
		return right;
	}

	/**
	 * @param right the right to set
	 */
	public void setRight(int right) {
		this.right = right;
	}

	/**
	 * @return the special
	 */
	public int getSpecial() {
		return special;
	}

	/**
	 * @param special the special to set
	 */
	public void setSpecial(int special) {
		this.special = special;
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

	/**
	 * Format version written by write and compared against the stored value in read.
	 */
	private int version = 1;

	public void read( JMEImporter importer ) throws IOException {
		InputCapsule cin = importer.getCapsule( this );

		// A capsule with no stored version reads as 0, which has no case below, so loading it
		// throws.
		int formatVersion = cin.readInt( "version", 0 );
		if ( formatVersion != version ) {
			logger.warning( "Loading a different version of " + getClassTag() + ". Version on file: " + formatVersion + " current version: " + version );
		}

		// The stored version, not the current one, picks the branch, so an older format is read by
		// its own case.
		read( formatVersion, cin );
	}

	private void read( int formatVersion, InputCapsule cin ) throws IOException {
		switch ( formatVersion ) {
		case 1:
			// Each missing field falls back to the same default as its field initializer.
			throttle = cin.readInt( "throttle", Keyboard.KEY_UP );
			brake = cin.readInt( "brake", Keyboard.KEY_DOWN );
			left = cin.readInt( "left", Keyboard.KEY_LEFT );
			right = cin.readInt( "right", Keyboard.KEY_RIGHT );
			special = cin.readInt( "special", Keyboard.KEY_SPACE );
			configured = cin.readBoolean( "configured", false );
		break;

		default:
			throw new IOException( "Do not know how to load version " + formatVersion + " of " + getClassTag() );
		}

	}
	
	public void write( JMEExporter exporter ) throws IOException {
		OutputCapsule cin = exporter.getCapsule( this );

		// The version must be written first, because read needs it to choose how to interpret the
		// remaining fields.
		cin.write( version, "version", 0 );

		cin.write( throttle, "throttle", Keyboard.KEY_UP );
		cin.write( brake, "brake", Keyboard.KEY_DOWN );
		cin.write( left, "left", Keyboard.KEY_LEFT );
		cin.write( right, "right", Keyboard.KEY_RIGHT );
		cin.write( special, "special", Keyboard.KEY_SPACE );
		cin.write( configured, "configured", false );
	}
}
