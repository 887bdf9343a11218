/*
 * Builds or refreshes a Material from a properties file: diffuse, ambient and emissive colours,
 * plus an optional texture with scale factors loaded through ResourceManager. load and reload
 * share loadMaterial, so reload rewrites an existing Material in place.
 */
package com.ralriren.msm.loaders;

import com.jme.image.Texture;
import com.jme.renderer.ColorRGBA;
import com.ralriren.utils.Material;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public class MaterialLoader extends AbstractLoader<Material> {
    
    public MaterialLoader() {
        // addSuffix strips the leading dot, leaving "txt".
        addSuffix(".txt");
    }

    public Material load(URL url, Properties props) throws IOException {   
        Material mat = new Material();
        // The caller's props are not used; all settings come from the file at url.
        loadMaterial(mat, ResourceManager.loadProps(url));
        return mat;
    }
    
    @Override
    public boolean canReload() {
        return true;
    }
    
    @Override
    public void reload(Material mat, URL url, Properties props) throws IOException {    

        loadMaterial(mat, ResourceManager.loadProps(url));
    }
    
    private void loadMaterial(Material mat, Properties params) throws IOException {
        // /material diffuseR=1.0 diffuseG=1.0 diffuseB=1.0 diffuseA=1.0 ambientR=0.5 ambientG=0.5 ambientB=0.5 ambientA=1.0 emissiveR=0.0 emissiveG=0.0 emissiveB=0.0 emissiveA=1.0 texture=orcsdk/OrcClanLogo.tga
        ColorRGBA diffuse = new ColorRGBA();        
        fillColor(diffuse, params, "diffuse");

        ColorRGBA ambient = new ColorRGBA();
        fillColor(ambient, params, "ambient");

        ColorRGBA emissive = new ColorRGBA();
        fillColor(emissive, params, "emissive");

        mat.setLighting(diffuse, ambient, emissive);

        if (ResourceManager.expect("texture", params)) {
            
            // Filter defaults are written into params before the texture request so the texture
            // load sees them; values given in the file take precedence.
            if (params.getProperty("textureMinFilter") == null) {                
                params.setProperty("textureMinFilter", "MM_LINEAR_NEAREST");
            }
            if (params.getProperty("textureMagFilter") == null) {                
                params.setProperty("textureMagFilter", "FM_LINEAR");
            }

            // scaleU and scaleV default to 1.0 and must parse as floats.
            mat.setTexture((Texture) ResourceManager.getInstance().load(
                    "texture", params.getProperty("texture"), params), Float.parseFloat(params.getProperty("scaleU", "1.0")), Float.parseFloat(params.getProperty("scaleV", "1.0")));
        } else {
            // Without a texture, the Material is set to no texture at unit scale, which also
            // clears any texture on reload.
            mat.setTexture(null, 1.0f, 1.0f);
        }
        mat.update();    
    }

    private void fillColor(ColorRGBA c, Properties params, String prefix) {
        
        String[] comps = {"R","G","B","A"};
        float[] floats = new float[4];  
        
        for (int i=0;i<comps.length;i++) {
            
            String comp = comps[i];
            String test = params.getProperty(prefix+comp);
            // An absent component counts as 0, so a prefix with no keys at all yields (0, 0, 0,
            // 0), alpha included.
            if (test != null)
                floats[i] = Float.parseFloat(test);
            else
                floats[i] = 0;
        }
        
        c.set(floats[0], floats[1], floats[2], floats[3]);
    }
    
    public String[] loads() {
        return loads;
    }
    
    private String[] loads = {
        "material"
    };
}
