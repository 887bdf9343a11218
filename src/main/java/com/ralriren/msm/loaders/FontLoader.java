/*
 * Loads a bitmap font from a .fnt file plus an image of the same base name fetched through
 * ResourceManager, then applies an optional charSpacingFactor.
 */
package com.ralriren.msm.loaders;

import com.jme.image.Image;
import com.ralriren.utils.Font;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public class FontLoader extends AbstractLoader<Font> {
    
    public FontLoader() {
        addSuffix("fnt");
    }

    public Font load(URL url, Properties props) throws IOException {   
        String fileName = url.getFile();
        // The base name is the text between the last slash (or the last backslash when there is no
        // slash past index 0) and the last dot, e.g. "/data/fonts/arial.fnt" gives "arial".
        String baseName = fileName.substring(((fileName.lastIndexOf("/") > 0) ? fileName.lastIndexOf("/") : fileName.lastIndexOf("\\"))+1, fileName.lastIndexOf("."));
        Image image = (Image)ResourceManager.getInstance().load("image", baseName, props);
        if (image == null) throw new IOException("Could not find the corresponding image file of the font file: "+url.getFile());
        Font tmp = new Font(url, image);
        if (props != null) {
            // Defaults to 1.0 when the key is absent; a non-numeric value throws
            // NumberFormatException.
            float charSpacingFactor = Float.parseFloat(props.getProperty("charSpacingFactor", "1.0"));
            tmp.multiplyWithCharSpacing(charSpacingFactor);
        }
        if (image == null) throw new IOException("Could not load font: "+url.getFile());
        return tmp;
    }
    
    public boolean canReload() {
        return true;
    }
    
    public String[] loads() {
        return loads;
    }
    
    String[] loads = {
        "font"
    };
}
