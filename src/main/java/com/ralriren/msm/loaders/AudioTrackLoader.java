/*
 * Creates jME AudioTracks from ogg or wav URLs and applies a set of configurable defaults (type,
 * distances, rolloff, relative mode, volume) to each new track. The defaults are copied onto the
 * track at load time, so changing a setter affects only tracks loaded afterwards.
 */
package com.ralriren.msm.loaders;

import com.jmex.audio.AudioSystem;
import com.jmex.audio.AudioTrack;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public class AudioTrackLoader extends AbstractLoader<AudioTrack>{
    
    private float defaultReferenceDistance = 1f;
    private float defaultMaxDistance = 10f;
    /**
     * A negative rolloff is a sentinel: load then calls autosetRolloff instead of setting a fixed
     * value.
     */
    private float defaultRolloff = -1;
    private float defaultVolume = 1f;
    private AudioTrack.TrackType defaultType = AudioTrack.TrackType.POSITIONAL;
    private boolean defaultRelative = false;
    
    public AudioTrackLoader() {
        addSuffix("ogg");
        addSuffix("wav");
    }

    public AudioTrack load(URL url, Properties props) throws IOException {        
                
        // The jME AudioSystem must already be created; otherwise no track is made and an
        // IOException naming the URL is thrown.
        if (!AudioSystem.isCreated())
            throw new IOException("Could not load AudioTrack: \""+url.toString()+"\" : The AudioSystem is not initialised.");

        boolean stream = false;
        if (props != null) {
            String streamProp = props.getProperty("stream");
            // Streaming is enabled only for the exact string "true"; a null props object, a
            // missing key or a value such as "TRUE" all load the track unstreamed.
            if ("true".equals(streamProp))
                stream = true;
        }
        
        AudioTrack tmp = AudioSystem.getSystem().createAudioTrack(url, stream);
        tmp.setEnabled(true);
        tmp.setType(defaultType);
        tmp.setReferenceDistance(defaultReferenceDistance);
        tmp.setMaxAudibleDistance(defaultMaxDistance);
        if (defaultRolloff < 0)
            tmp.autosetRolloff();
        else
            tmp.setRolloff(defaultRolloff);
        tmp.setRelative(defaultRelative);
        tmp.setVolume(defaultVolume);
        
        return tmp;
    }
    
    public String[] loads() {
        return loads;
    }
    
    /**
     * Type names this loader answers to through loads().
     */
    String[] loads = {"AudioTrack", "audiotrack"};

    public float getDefaultReferenceDistance() {
        return defaultReferenceDistance;
    }

    public void setDefaultReferenceDistance(float defaultReferenceDistance) {
        this.defaultReferenceDistance = defaultReferenceDistance;
    }
    public boolean isDefaultRelative() {
        return defaultRelative;
    }

    public void setDefaultRelative(boolean defaultRelative) {
        this.defaultRelative = defaultRelative;
    }

    public float getDefaultRolloff() {
        return defaultRolloff;
    }

    /**
     * Pass a negative value to return to automatic rolloff.
     */
    public void setDefaultRolloff(float defaultRolloff) {
        this.defaultRolloff = defaultRolloff;
    }

    public AudioTrack.TrackType getDefaultType() {
        return defaultType;
    }

    public void setDefaultType(AudioTrack.TrackType defaultType) {
        this.defaultType = defaultType;
    }

    public float getDefaultVolume() {
        return defaultVolume;
    }

    public void setDefaultVolume(float defaultVolume) {
        this.defaultVolume = defaultVolume;
    }

    public float getDefaultMaxDistance() {
        return defaultMaxDistance;
    }

    public void setDefaultMaxDistance(float defaultMaxDistance) {
        this.defaultMaxDistance = defaultMaxDistance;
    }    
}
