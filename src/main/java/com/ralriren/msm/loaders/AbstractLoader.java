/*
 * Base for loaders that keeps two growable arrays, search paths and file suffixes, and supplies
 * non-reloading defaults for canReload and reload. Each add copies the old array into a new one
 * that is one slot longer, keeping insertion order. The getters return the internal arrays, or
 * null before anything was added.
 */
package com.ralriren.msm.loaders;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public abstract class AbstractLoader<E> implements ILoader<E> {
    
    protected String[] paths = null;
    protected String[] suffices = null;
    
    public void addPath(String path) {
        
        // One trailing slash is removed, so "sounds/" and "sounds" are stored alike; a null path
        // throws.
        if (path.endsWith("/"))
            path = path.substring(0, path.length()-1);
        
        if (paths == null) {
            paths = new String[1];
            paths[0] = path;
        }
        else {
            String[] tmp = new String[paths.length+1];
            
            int pos = 0;
            for (String s : paths)
                tmp[pos++] = s;            
            tmp[pos] = path;
            paths = tmp;
        }        
    }
    
    public boolean canReload() {
        return false;
    }

    public void reload(E e, URL f, Properties p) throws IOException {
    }
    
    public String[] getSuffices() {
        return suffices;
    }

    public void addSuffix(String s) {
        
        // A leading dot is dropped, so ".wav" and "wav" are stored alike; s must be non-empty or
        // charAt throws.
        if (s.charAt(0) == '.')
            s = s.substring(1);        
        
        if (suffices == null) {
            // The first suffix also seeds an empty entry at index 0: addSuffix("ogg") then
            // addSuffix("wav") gives {"", "ogg", "wav"}.
            suffices = new String[2];
            suffices[0] = "";
            suffices[1] = s;
        }
        else {
            String[] tmp = new String[suffices.length+1];
            
            int pos = 0;
            for (String s2 : suffices)
                tmp[pos++] = s2;            
            tmp[pos] = s;
            suffices = tmp;
        } 
    }

    public String[] getPaths() {
        return paths;
    }
}
