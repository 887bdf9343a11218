/*
 * Stores one joystick's mapping: the device index, the index, value range and inversion flag of
 * two axes, three button indices and a configured flag. As a jME Savable it writes every field
 * under its own key, with a default equal to the field's initializer. It is Cloneable so InputData
 * can keep its own copy. Reading checks a version number and accepts only version 1.
 */
package com.ralriren.msm.profile;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

import java.io.IOException;
import java.util.logging.Logger;

public class JoystickData implements Savable, Cloneable {
    
    private static final Logger logger = Logger.getLogger(JoystickData.class.getCanonicalName());

    /**
     * Selects which connected joystick the rest of the mapping applies to.
     */
    private int joystickIndex = 0;

    /**
     * Axis ranges default to -1..1, and the same defaults are used when a saved file lacks these
     * keys.
     */
    private int xAxisIndex = 0;
    private float xAxisMaximumValue = 1;
    private float xAxisMinimumValue = -1;
    private boolean xAxisInverted = false;



    /**
     * The Y axis defaults to index 1, so the two axes start out distinct.
     */
    private int yAxisIndex = 1;
    private float yAxisMaximumValue = 1;
    private float yAxisMinimumValue = -1;
    private boolean yAxisInverted = false;


    /**
     * Button defaults 0, 1 and 2 give each action its own button.
     */
    private int throttleButtonIndex = 0;
    private int brakeButtonIndex = 1;
    private int specialButtonIndex = 2;


    /**
     * Persisted, but not shown by toString.
     */
    private boolean configured = false;

    public JoystickData() {
        super();
    }


    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies every field, configured included; the setter calls that follow write
        // the same values again.
        JoystickData joystickData = (JoystickData) super.clone();

        joystickData.setJoystickIndex(joystickIndex);
        joystickData.setXAxisIndex(xAxisIndex);
        joystickData.setXAxisMaximumValue(xAxisMaximumValue);
        joystickData.setXAxisMinimumValue(xAxisMinimumValue);
        joystickData.setXAxisInverted(xAxisInverted);
        joystickData.setYAxisIndex(yAxisIndex);
        joystickData.setYAxisMaximumValue(yAxisMaximumValue);
        joystickData.setYAxisMinimumValue(yAxisMinimumValue);
        joystickData.setYAxisInverted(yAxisInverted);
        joystickData.setThrottleButtonIndex(throttleButtonIndex);
        joystickData.setBrakeButtonIndex(brakeButtonIndex);
        joystickData.setSpecialButtonIndex(specialButtonIndex);

        return joystickData;
    }

    @Override
    public String toString() {
        // One "name value" pair per line, with no trailing newline.
        String ret = "";
        ret += "joystickIndex " + joystickIndex;
        ret += "\n";
        ret += "xAxisIndex " + xAxisIndex;
        ret += "\n";
        ret += "xAxisMaximumValue " + xAxisMaximumValue;
        ret += "\n";
        ret += "xAxisMinimumValue " + xAxisMinimumValue;
        ret += "\n";
        ret += "xAxisInverted " + xAxisInverted;
        ret += "\n";
        ret += "yAxisIndex " + yAxisIndex;
        ret += "\n";
        ret += "yAxisMaximumValue " + yAxisMaximumValue;
        ret += "\n";
        ret += "yAxisMinimumValue " + yAxisMinimumValue;
        ret += "\n";
        ret += "yAxisInverted " + yAxisInverted;
        ret += "\n";
        ret += "throttleButtonIndex " + throttleButtonIndex;
        ret += "\n";
        ret += "brakeButtonIndex " + brakeButtonIndex;
        ret += "\n";
        ret += "specialButtonIndex " + specialButtonIndex;


        return ret;
    }

    public int getXAxisIndex() {
        return xAxisIndex;
    }

    public void setXAxisIndex(int xAxisIndex) {
        this.xAxisIndex = xAxisIndex;
    }

    public float getXAxisMaximumValue() {
        return xAxisMaximumValue;
    }

    public void setXAxisMaximumValue(float xAxisMaximumValue) {
        this.xAxisMaximumValue = xAxisMaximumValue;
    }

    public float getXAxisMinimumValue() {
        return xAxisMinimumValue;
    }

    public void setXAxisMinimumValue(float xAxisMinimumValue) {
        this.xAxisMinimumValue = xAxisMinimumValue;
    }

    public boolean isXAxisInverted() {
        return xAxisInverted;
    }

    public void setXAxisInverted(boolean xAxisInverted) {
        this.xAxisInverted = xAxisInverted;
    }

    public int getYAxisIndex() {
        return yAxisIndex;
    }

    public void setYAxisIndex(int yAxisIndex) {
        this.yAxisIndex = yAxisIndex;
    }

    public float getYAxisMaximumValue() {
        return yAxisMaximumValue;
    }

    public void setYAxisMaximumValue(float yAxisMaximumValue) {
        this.yAxisMaximumValue = yAxisMaximumValue;
    }

    public float getYAxisMinimumValue() {
        return yAxisMinimumValue;
    }

    public void setYAxisMinimumValue(float yAxisMinimumValue) {
        this.yAxisMinimumValue = yAxisMinimumValue;
    }

    public boolean isYAxisInverted() {
        return yAxisInverted;
    }

    public void setYAxisInverted(boolean yAxisInverted) {
        this.yAxisInverted = yAxisInverted;
    }

    public int getThrottleButtonIndex() {
        return throttleButtonIndex;
    }

    public void setThrottleButtonIndex(int throttleButtonIndex) {
        this.throttleButtonIndex = throttleButtonIndex;
    }

    public int getBrakeButtonIndex() {
        return brakeButtonIndex;
    }

    public void setBrakeButtonIndex(int brakeButtonIndex) {
        this.brakeButtonIndex = brakeButtonIndex;
    }

    public int getSpecialButtonIndex() {
        return specialButtonIndex;
    }

    public void setSpecialButtonIndex(int specialButtonIndex) {
        this.specialButtonIndex = specialButtonIndex;
    }

    public Class getClassTag() {
        return this.getClass();
    }

    //read/write
    private int version = 1;

    public void read(JMEImporter e) throws IOException {
        InputCapsule in = e.getCapsule(this);
        // A missing version reads as 0, which logs a warning and then throws in the version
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
                // Defaults match the field initializers, so a missing key gives the constructor
                // default; example: a file lacking yAxisIndex loads 1.
                joystickIndex = in.readInt("joystickIndex", 0);
                xAxisIndex = in.readInt("xAxisIndex", 0);
                xAxisMaximumValue = in.readFloat("xAxisMaximumValue", 1);
                xAxisMinimumValue = in.readFloat("xAxisMinimumValue", -1);
                xAxisInverted = in.readBoolean("xAxisInverted", false);
                yAxisIndex = in.readInt("yAxisIndex", 1);
                yAxisMaximumValue = in.readFloat("yAxisMaximumValue", 1);
                yAxisMinimumValue = in.readFloat("yAxisMinimumValue", -1);
                yAxisInverted = in.readBoolean("yAxisInverted", false);
                throttleButtonIndex = in.readInt("throttleButtonIndex", 0);
                brakeButtonIndex = in.readInt("brakeButtonIndex", 1);
                specialButtonIndex = in.readInt("specialButtonIndex", 2);
                configured = in.readBoolean("configured", false);
                break;
            default:
                throw new IOException("Do not know how to load version " + localVersion + " of " + getClassTag());
        }
    }

    public void write(JMEExporter e) throws IOException {
        OutputCapsule out = e.getCapsule(this);
        // Keys and defaults must match those in read exactly; a renamed key on one side makes
        // reads fall back to defaults.
        out.write(version, "version", 0);
        out.write(joystickIndex, "joystickIndex", 0);
        out.write(xAxisIndex, "xAxisIndex", 0);
        out.write(xAxisMaximumValue, "xAxisMaximumValue", 1);
        out.write(xAxisMinimumValue, "xAxisMinimumValue", -1);
        out.write(xAxisInverted, "xAxisInverted", false);
        out.write(yAxisIndex, "yAxisIndex", 1);
        out.write(yAxisMaximumValue, "yAxisMaximumValue", 1);
        out.write(yAxisMinimumValue, "yAxisMinimumValue", -1);
        out.write(yAxisInverted, "yAxisInverted", false);
        out.write(throttleButtonIndex, "throttleButtonIndex", 0);
        out.write(brakeButtonIndex, "brakeButtonIndex", 1);
        out.write(specialButtonIndex, "specialButtonIndex", 2);
        out.write(configured, "configured", false);
    }

    public int getJoystickIndex() {
        return joystickIndex;
    }

    public void setJoystickIndex(int joystickIndex) {
        this.joystickIndex = joystickIndex;
    }

    public boolean isConfigured() {
        return configured;
    }

    /**
     * Never set by this class itself; it is only stored, cloned and persisted.
     */
    public void setConfigured(boolean configured) {
        this.configured = configured;
    }



}
