/*
 * Keeps a named challenge's integer parameters and tooltip texts for the track editor, and saves
 * and loads them through jME Savable capsules. Subclasses call setParameter and setTooltip from
 * their constructors. Each new parameter name takes the next value of a per-instance counter, and
 * getParameters sorts by that counter, so names come back in the order they were first defined.
 * Editors read and change values by name, and names never defined are quietly ignored. Both this
 * class and the nested Parameter write a version number first, and reading throws an IOException
 * for any version it has no case for.
 */
package com.ralriren.msm.states.editor.challenge;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Abstract challenge.
 */
public abstract class AbstractChallenge implements IChallenge {

    /**
     * The nested Parameter uses this logger as well, to warn when a file's version differs from
     * the current one.
     */
    private static Logger logger = Logger.getLogger(AbstractChallenge.class.getCanonicalName());

    /** Name of the challenge. */
    protected String name;

    /** Parameters of the challenge. */
    private HashMap<String, Parameter> parameters;

    /** Tooltips for the challenge. */
    private Properties tooltips;

    /**
     * Constructor.
     */
    protected AbstractChallenge() {
        // Subclass constructors replace this before they key the challenge tooltip by name.
        name = "NoName";
        parameters = new HashMap<String, Parameter>();
        tooltips = new Properties();
    }

    /**
     * @see com.ralriren.msm.states.editor.challenge.IChallenge#getName()
     */
    public String getName() {
        return name;
    }

    /**
     * @see com.ralriren.msm.states.editor.challenge.IChallenge#getParameters()
     */
    public String[] getParameters() {
        // One slot per defined parameter; an empty map gives an empty array.
        String[] names = new String[parameters.values().size()];

        Parameter[] parameters_ = parameters.values().toArray(new Parameter[]{});
        // Sorts by Parameter.compareTo, which uses the creation counter: flips (order 0) and
        // seconds (order 1) come back as [flips, seconds], whatever order the HashMap iterates in.
        Arrays.sort(parameters_);

        int i = 0;
        for (Parameter p : parameters_) {
            names[i] = p.getParameterName();
            i++;
        }
        return names;
    }

    /**
     * @see com.ralriren.msm.states.editor.challenge.IChallenge#setParameterValue(java.lang.String, int)
     */
    public void setParameterValue(String parameterName, int value) {
        Parameter parameter_ = parameters.get(parameterName);
        // An undefined name changes nothing and raises no error.
        if (parameter_ == null) {
            return;
        }
        parameter_.setValue(value);
    }

    /**
     * @see com.ralriren.msm.states.editor.challenge.IChallenge#getParameterValue(java.lang.String)
     */
    public int getParameterValue(String parameterName) {
        Parameter parameter_ = parameters.get(parameterName);
        // An unknown name yields 0, which cannot be told apart from a stored value of 0.
        if (parameter_ == null) {
            return 0;
        }
        return parameter_.getValue();
    }

    /**
     * @see com.ralriren.msm.states.editor.challenge.IChallenge#getTooltip(java.lang.String)
     */
    public String getTooltip(String key_) {
        // Properties.getProperty returns null when no tooltip was set for the key; keys are either
        // the challenge name or a parameter name.
        return tooltips.getProperty(key_);
    }

    /**
     * Set the tooltip text for a challenge or parameter.
     * 
     * @param key_
     *            key
     * @param text_
     *            tooltip text
     */
    protected void setTooltip(String key_, String text_) {
        tooltips.setProperty(key_, text_);
    }

    /**
     * Set the parameter value.
     * 
     * @param parameterName_
     *            parameter name
     * @param value_
     *            initial value
     */
    protected void setParameter(String parameterName_, int value_) {
        // Looking the name up first means repeated calls only update the value and keep the first
        // order slot.
        Parameter parameter_ = parameters.get(parameterName_);
        if (parameter_ == null) {
            // Post-increment: the first parameter defined gets order 0, the second gets 1, and so
            // on.
            parameter_ = new Parameter(parameterName_, order++);
            parameters.put(parameterName_, parameter_);
        }
        parameter_.setValue(value_);
    }

    /**
     * Although declared here, this is set to 0 during the AbstractChallenge constructor, before
     * any subclass constructor body calls setParameter.
     */
    private int order = 0;

    public static class Parameter implements Comparable<Parameter>, Savable {
        private String parameterName;
        private int value;
        private int order;

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public String getParameterName() {
            return parameterName;
        }

        public void setParameterName(String parameterName) {
            this.parameterName = parameterName;
        }

        Parameter(String parameterName, int order) {
            this.parameterName = parameterName;
            this.order = order;
        }

        public Parameter() {
        }

        public int compareTo(Parameter o) {
            // Negative when this parameter was defined earlier than the other.
            return order - o.order;
        }

        @Override
        public boolean equals(Object _obj) {
            if (_obj == null) {
                return false;
            }
            if (_obj instanceof Parameter) {
                Parameter parameter = (Parameter) _obj;
                // Equality compares only the name, not the value or the order.
                return parameterName.equals(parameter.getParameterName());
            }
            return false;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value_) {
            this.value = value_;
        }

        public Class getClassTag() {
            return this.getClass();
        }

        protected int version = 1;

        public void read(JMEImporter e) throws IOException {
            InputCapsule capsule = e.getCapsule(this);
            // A file with no version field reads as 0, which logs the warning and then throws in
            // the default branch.
            int readVersion = capsule.readInt("version", 0);
            if (readVersion != version) {
                logger.warning("Loading a different version of " + this.getClassTag() + ". Version on file: "
                        + readVersion + " current version: " + version);
            }
            read(readVersion, capsule);
        }

        protected void read(int _version, InputCapsule _capsule) throws IOException {
            switch (_version) {
            case 1: {
                parameterName = _capsule.readString("parameterName", "noname");
                value = _capsule.readInt("value", 0);
                order = _capsule.readInt("order", 0);
                break;
            }
            default: {
                throw new IOException("Do not know how to load version " + _version + " of " + this.getClassTag());
            }
            }
        }

        public void write(JMEExporter e) throws IOException {
            OutputCapsule capsule_ = e.getCapsule(this);
            capsule_.write(version, "version", 0);
            capsule_.write(getParameterName(), "parameterName", "noname");
            capsule_.write(getValue(), "value", 0);
            capsule_.write(getOrder(), "order", 0);
        }
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * @return class tag for savable purpose.
     */
    public Class getClassTag() {
        return this.getClass();
    }

    protected int version = 1;

    /**
     * @see com.jme.util.export.Savable#read(com.jme.util.export.JMEImporter)
     */
    public void read(JMEImporter e) throws IOException {
        InputCapsule capsule = e.getCapsule(this);
        // A missing version reads as 0; a mismatch is only logged here, and the switch in the next
        // method decides whether loading goes on.
        int readVersion = capsule.readInt("version", 0);
        if (readVersion != version) {
            logger.warning("Loading a different version of " + this.getClassTag() + ". Version on file: "
                    + readVersion + " current version: " + version);
        }
        read(readVersion, capsule);
    }

    protected void read(int _version, InputCapsule _capsule) throws IOException {
        switch (_version) {
        case 1: {
            name = _capsule.readString("name", "noname");
            // The empty default means a file with no parameters entry leaves the map as it was.
            Savable[] parameters_ = _capsule.readSavableArray("parameters", new Parameter[] {});
            for (Savable parameter_ : parameters_) {
                if ((parameter_ instanceof Parameter)) {
                    Parameter p = (Parameter) parameter_;
                    // A loaded parameter replaces any entry of the same name, bringing its saved
                    // value and order; names absent from the file keep what the map held before.
                    parameters.put(p.getParameterName(), p);
                }
            }
            break;
        }
        default: {
            throw new IOException("Do not know how to load version " + _version + " of " + this.getClassTag());
        }
        }
    }

    /**
     * @see com.jme.util.export.Savable#write(com.jme.util.export.JMEExporter)
     */
    public void write(JMEExporter e) throws IOException {
        OutputCapsule capsule_ = e.getCapsule(this);
        capsule_.write(version, "version", 0);
        capsule_.write(getName(), "name", "noname");
        // Only the map values are written; each Parameter carries its own name, which read uses to
        // rebuild the keys.
        capsule_.write(parameters.values().toArray(new Parameter[] {}), "parameters", new Parameter[] {});
    }
}
