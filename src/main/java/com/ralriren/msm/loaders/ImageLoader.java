/*
 * Loads jME Images from tga, dds, jpg or png URLs, optionally flipped. In separate-channel mode it
 * looks for <loadFile>_RGB and <loadFile>_A files on the loader's paths. It loads the RGB file by
 * calling itself with separate channels off, reads the alpha file with ImageIO and merges the two
 * through ImageUtils.composeImage. If either file is missing, it falls back to loading the given
 * URL directly.
 */
package com.ralriren.msm.loaders;

import com.jme.image.Image;
import com.jme.util.TextureManager;
import com.jme.util.Timer;
import com.ralriren.utils.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class ImageLoader extends AbstractLoader<Image> {
    
    private static final Logger logger = Logger.getLogger(ImageLoader.class.getName());
    
    public ImageLoader() {
        addSuffix("tga");
        addSuffix("dds");
        addSuffix("jpg");
        addSuffix("png");
    }
    
    /**
     * Loads an image.
     * @param props Properties, If props!=null and contains textureFlip=True, the image will be flipped
     * @return The image.
     */
    
    public Image load(URL url, Properties props) throws IOException {
     
        boolean textureFlip = false;
        boolean separateChannels = true;
        String loadFile = null;
        
        if (props != null) {
            if (props.getProperty("textureFlip") != null)
                textureFlip = Boolean.parseBoolean(props.getProperty("textureFlip"));
            // separateChannels and loadFile are read only when both keys are present; otherwise
            // separateChannels stays true and loadFile stays null.
            if (props.getProperty("separateChannels") != null)
                if (props.getProperty("loadFile") != null) { 
                    separateChannels = Boolean.parseBoolean(props.getProperty("separateChannels"));
                    loadFile = props.getProperty("loadFile");
                }
        }
        
        Image img = null;
        
        // Direct load of the given URL, flipped when textureFlip was true.
        if (separateChannels == false) {
            img = TextureManager.loadImage(url, textureFlip);
        }
        else {
            
            String expRGB = loadFile +"_RGB";
            String expAlpha = loadFile +"_A";
            
            logger.info("Looking for: "+expRGB+" and "+expAlpha);
            // Both lookups use the paths and suffixes registered on this loader, including the
            // leading empty suffix.
            URL expRGB_URL = ResourceManager.findUrl(expRGB, getPaths(), getSuffices());
            URL expA_URL = ResourceManager.findUrl(expAlpha, getPaths(), getSuffices());
            
            if (expRGB_URL == null || expA_URL == null) {
                logger.warning("Could not find seperate channel image files for \""+loadFile+"\". Loading regular image.");
                
                // The timing is used only for the log message.
                float timer = Timer.getTimer().getTimeInSeconds();
                img = TextureManager.loadImage(url, textureFlip);
                if (img != null)
                    logger.info("Loaded regular image \""+url+"\" in: "+(Timer.getTimer().getTimeInSeconds()-timer));
                else
                    logger.severe("Could not load regular image \""+url+"\". Aborting.");
            }
            else {
                // The copy uses props as defaults, so textureFlip and loadFile still resolve,
                // while the overriding separateChannels=false makes the recursive call take the
                // direct branch and not recurse again.
                Properties tmpProps = new Properties(props);
                tmpProps.setProperty("separateChannels", "false");
                img = load(expRGB_URL, tmpProps);
                
                //get alpha image content
                
                BufferedImage alpha = null; 
                alpha = ImageIO.read(expA_URL);
                
                img = ImageUtils.composeImage(img, alpha, false);
                
            }                
        }
            
     return img;
    }

    public String[] loads() {
        return loads;
    }
     
    String[] loads = {
        "image"
    };
}
