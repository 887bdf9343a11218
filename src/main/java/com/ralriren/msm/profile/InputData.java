/*
 * Holds a player's input settings: the active device plus optional joystick, keyboard and mouse
 * settings, saved and loaded through the jME Savable capsule API. Per-device settings are created
 * with defaults on first get, and setters store a clone of the argument. Change listeners are held
 * by weak references and hear of changes only when notifyChangeListeners is called.
 */
package com.ralriren.msm.profile;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

public class InputData implements Savable {
	
	private static final Logger logger = Logger.getLogger(InputData.class.getCanonicalName());

    public interface IInputDataChangedListener {
        public void inputDataChanged(InputData inputData);
    }

    public enum Device {
        Mouse, Keyboard, Gamepad
    }

    private JoystickData joystickData;
    private KeyboardData keyboardData;
    private MouseData mouseData;
	private Device device;

    public InputData() {
        super();
        device = Device.Keyboard;
    }

    /**
     * Nulling the settings makes the next getter build fresh defaults; registered listeners are
     * kept.
     */
    public void reset() {
        device = Device.Keyboard;
        joystickData = null;
        keyboardData = null;
        mouseData = null;
    }


    public JoystickData getJoystickData() {
        if (joystickData == null) {
            joystickData = new JoystickData();
        }
        return joystickData;
    }

    public void setJoystickData(JoystickData joystickData) {
        try {
            // The argument must be non-null, since clone is called on it; on
            // CloneNotSupportedException the trace is printed and the old value stays.
            this.joystickData = (JoystickData) joystickData.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public MouseData getMouseData() {
        if (mouseData == null) {
            mouseData = new MouseData();
        }
        return mouseData;
    }



    public void setMouseData(MouseData mouseData) {
        try {
            this.mouseData = (MouseData) mouseData.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public KeyboardData getKeyboardData() {
        if (keyboardData == null) {
            keyboardData = new KeyboardData();
        }
        return keyboardData;
    }

    public void setKeyboardData(KeyboardData keyboardData) {
        try {
            this.keyboardData = (KeyboardData) keyboardData.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

	public Class getClassTag() {
		return this.getClass();
	}

	//read/write
    private int version = 1;
    public void read(JMEImporter e) throws IOException {
        InputCapsule in = e.getCapsule(this);
        // A file without a version reads as 0, which logs a warning and then fails in the version
        // switch.
        int localVersion = in.readInt("version", 0);
        if (localVersion != version) {
        	logger.warning("Loading a different version of " + getClassTag() + ". Version on file: " + localVersion + " current version: " + version);
        }
        read(localVersion, in);
    }
    
	private void read(int localVersion, InputCapsule in) throws IOException {
		switch (localVersion) {
            case 1:
                // Settings stored as null stay null here and are rebuilt with defaults by the
                // getters.
                joystickData = (JoystickData) in.readSavable("joystickData", null);
                keyboardData = (KeyboardData) in.readSavable("keyboardData", null);
                mouseData = (MouseData) in.readSavable("mouseData", null);
                // Device.valueOf throws IllegalArgumentException for a stored name that matches no
                // constant.
                device = Device.valueOf(in.readString("device", Device.Keyboard.name()));
                break;
            default:
            	throw new IOException("Do not know how to load version " + localVersion + " of " + getClassTag());
		}
	}

    public void write(JMEExporter e) throws IOException {
        OutputCapsule out = e.getCapsule(this);
        out.write(version, "version", 0);
        out.write(joystickData, "joystickData", null);
        out.write(keyboardData, "keyboardData", null);
        out.write(mouseData, "mouseData", null);
        out.write(device.name(), "device", Device.Keyboard.name());
    }

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

    /**
     * Created on the first addChangeListener call.
     */
    private ArrayList<WeakReference<IInputDataChangedListener>> changeListeners;

    public void addChangeListener(IInputDataChangedListener changeListener) {
        if (changeListeners == null) {
            changeListeners = new ArrayList<WeakReference<IInputDataChangedListener>>();
        }

        // Only a weak reference is kept, so a listener with no strong reference elsewhere can be
        // collected and silently dropped.
        changeListeners.add(new WeakReference<IInputDataChangedListener>(changeListener));
    }

    public void notifyChangeListeners() {
        if (changeListeners != null) {
            // An explicit iterator allows cleared references to be removed during the loop.
            for (Iterator<WeakReference<IInputDataChangedListener>> iterator = changeListeners.iterator(); iterator.hasNext(); ) {
                WeakReference<IInputDataChangedListener> reference = iterator.next();
                final IInputDataChangedListener listener = reference.get();
                if (listener == null) {
                    iterator.remove();
                } else {
                    listener.inputDataChanged(this);
                }
            }
        }
    }
}
