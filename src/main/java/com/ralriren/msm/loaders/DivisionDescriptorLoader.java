/*
 * Reads a .txt URL as a Java properties file and wraps the result in a DivisionDescriptor; the
 * props argument is not used.
 */
package com.ralriren.msm.loaders;

import com.ralriren.msm.division.DivisionDescriptor;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public class DivisionDescriptorLoader extends AbstractLoader<DivisionDescriptor> {
    
    public DivisionDescriptorLoader() {
        addSuffix("txt");
    }
        
    public DivisionDescriptor load(URL url, Properties props) throws IOException { 
        Properties divProps = new Properties();
        divProps.load(url.openStream());
        
        DivisionDescriptor descriptor = new DivisionDescriptor(divProps);
        return descriptor;
    }
    
    /**
     * A fresh array is returned on each call.
     */
    public String[] loads() {
        return new String[]{"division", "divisiondescriptor"};
    }    
}
