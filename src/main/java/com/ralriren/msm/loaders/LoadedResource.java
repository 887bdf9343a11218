/*
 * Record of one loaded resource: the loader, URL and props that produced it, with the object
 * itself held through a SoftReference.
 */
package com.ralriren.msm.loaders;

import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Properties;

public class LoadedResource {
    
    private ILoader loader;
    private URL file;
    private SoftReference<Object> resource;
    private Properties props;
    
    LoadedResource(ILoader loader, URL file, Object resource, Properties props) {
        this.loader = loader;
        this.file = file;
        this.resource = new SoftReference<Object> (resource);
        this.props = props;
    }   
    
    /**
     * Turns false once the garbage collector clears the soft reference, after which getResource
     * returns null.
     */
    public boolean isValid() {
        return (resource.get() != null);
    }
    
    public Object getResource() {
        return resource.get();
    }
    
    public ILoader getLoader() {
        return loader;
    }    

    public URL getFile() {
        return file;
    }

    public Properties getProps() {
        return props;
    }
    
}
