/*
 * Reads a properties file naming an intro and a loop audio file and builds a CompositeMusicTrack
 * from them, intro first.
 */
package com.ralriren.msm.loaders;

import com.ralriren.sound.CompositeMusicTrack;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public class MusicLoader extends AbstractLoader<CompositeMusicTrack> {
    
    public MusicLoader() {
        addSuffix("txt");
    }
            
    public CompositeMusicTrack load(URL url, Properties props) throws IOException { 
        Properties musicProps = new Properties();
        musicProps.load(url.openStream());
        
        CompositeMusicTrack cmtrack = new CompositeMusicTrack();
        
        String intro      = musicProps.getProperty("introFile");
        String brainL = musicProps.getProperty("loopFile");
                   
        if (intro != null && !intro.equals("")) {
            // The name from the file is searched for as ogg or wav on this loader's paths, and the
            // found file's extension is appended, e.g. "theme" found as theme.ogg becomes
            // "theme.ogg"; a name that is not found adds no track.
            URL musURL = ResourceManager.findUrl(intro, getPaths(), new String[]{"ogg", "wav"});
            
            if (musURL != null) {
                String fileType = musURL.getPath().substring(musURL.getPath().lastIndexOf("."));
                intro += fileType;
                cmtrack.addTrack(intro);
            }
        }
        if (brainL != null && !brainL.equals("")) {
            URL musURL = ResourceManager.findUrl(brainL, getPaths(), new String[]{"ogg", "wav"});
            
            if (musURL != null) {
                String fileType = musURL.getPath().substring(musURL.getPath().lastIndexOf("."));
                brainL += fileType;
                cmtrack.addTrack(brainL);
            }
        }
        
        // When both names are set, the loop is added a second time, giving e.g. intro.ogg,
        // loop.ogg, loop.ogg.
        if (intro != null && !intro.equals("")) 
            if (brainL != null && !brainL.equals("")) {
                cmtrack.addTrack(brainL);
            }
        
        
        return cmtrack;
    }
    
    public String[] loads() {
        return loads;
    }
    
    private static final String[] loads = {
        "music"
    };
}
