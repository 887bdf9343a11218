/*
 * Contract each resource loader meets: build an object from a URL and properties, optionally
 * reload one in place, and report its type names, search paths and file suffixes.
 */
package com.ralriren.msm.loaders;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public interface ILoader<E> {
    
    public E load(URL f, Properties props) throws IOException;
    
    public boolean canReload();
    
    public void reload(E e, URL f, Properties props) throws IOException;
    
    public String[] loads();
    
    public void addPath(String path);
    
    public String[] getPaths();
    
    public void addSuffix(String suffix);
    
    public String[] getSuffices();
}
