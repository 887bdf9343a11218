/*
 * Builds a CompositeSFX from an XML file whose SFX elements each name an audio file and,
 * optionally, a probability. load creates the empty CompositeSFX and hands it to the inner SAX
 * handler. The handler's constructor parses the whole document, resolves each audio name to an ogg
 * or wav file under sounds/data, registers it with the TurboSoundSystem and finally calls
 * setTracks. Any failure in that chain surfaces from load as an IOException.
 */
package com.ralriren.msm.loaders;

import com.ralriren.sound.CompositeSFX;
import com.ralriren.sound.TurboSoundSystem;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class CompositeSFXLoader extends AbstractLoader {
    
    private TurboSoundSystem soundSystem;
    
    public CompositeSFXLoader (TurboSoundSystem soundSystem) {
        this.soundSystem = soundSystem;
        addSuffix("sfx");
    }
    
    public Object load(URL url, Properties props) throws IOException {   
        
        if (soundSystem == null) {
            throw new IOException("Could not load sfx: \""+url.toString()+"\" : The SoundSystem is not initialised.");
        }
                
        CompositeSFX csfx = new CompositeSFX(soundSystem);
        
        try {                        
            // The parser is used only for its effects on csfx; the handler object itself is not
            // kept.
            new sfxXMLParser(csfx, url, props);           
        }
        catch (Exception e) {
            // Catching Exception also covers the RuntimeException that AttributesDebug throws for
            // a missing attribute.
            throw new IOException("Could not load sfx: \""+url.toString()+"\" : "+e);
        }
        
        return (csfx);
    }

    public String[] loads() {
        return loads;
    }
    
    String[] loads = {    
        "compositeSFX",
        "CompositeSFX",
        "compositeSfx",
        "compositesfx"
    };


/** 
 * 
 * Inner class for parsing compositeSFX xml
 *
 */
private class sfxXMLParser extends DefaultHandler {
        
    protected CompositeSFX sfx;
    /**
     * Track names in document order; index i here lines up with probabilities[i].
     */
    protected ArrayList<String> tracks;
    protected double[] probabilities = new double[20]; 
    protected URL file;
    protected Properties props;
    
    public sfxXMLParser(CompositeSFX sfx, URL file, Properties props) 
    	throws ParserConfigurationException, SAXException, IOException
     {
    if (sfx == null) 
    	return;
    
    this.sfx = sfx;
    this.file = file;
    this.props = props;
    this.tracks = new ArrayList<String>();
  
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // External general and parameter entities are switched off before the parser is built, so the
    // SFX file cannot pull in other resources.
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    SAXParser saxp = factory.newSAXParser();
    
    saxp.parse(file.openStream(), this);       
    
    // Probabilities are passed only if every SFX element had a parseable one; the first
    // tracks.size() entries are then copied, so three tracks give a three-element array. Otherwise
    // null is passed.
    double[] probs = null;
    if (useProbabilities) {
        probs = new double[tracks.size()];
        for (int i=0;i<probs.length;i++) probs[i] = probabilities[i];
    }
    
    
    sfx.setTracks(tracks.toArray(new String[0]), probs);
    }
    
    
    
    
    /**
     * Starts true and flips to false for good at the first SFX element without a usable
     * probability.
     */
    private boolean useProbabilities = true;
    @Override
    public void startElement(String namespace, String localName,
        String qName, Attributes attr) throws SAXException {
        // Wrapping makes getValue throw instead of returning null for an absent attribute.
        AttributesDebug attributes = new AttributesDebug(attr);
        
        
        if ("SFX".equals(qName)) {
            String file = attributes.getValue("audio");
            if (file == null) 
                throw new SAXException("No audio filename given");
           
            URL audioURL = null;
      
            
           
            //now try to load a file with this name
            String[] suffices = new String[]{"ogg", "wav"};
            audioURL = ResourceManager.findUrl(file, new String[]{"sounds/data"}, suffices);
                        
            if (audioURL == null) 
                throw new SAXException("Audio file \""+file+"\" not found. ");  
                
            // The stored name joins the name from the XML with the extension of the file actually
            // found, e.g. "boom" found as .../boom.ogg becomes "boom.ogg".
            String audioName = file + audioURL.getPath().substring(audioURL.getPath().lastIndexOf("."));
            
            if (audioName != null) {
                tracks.add(audioName);
                soundSystem.loadSound(audioName);
                
                double probab = 0;
                if (useProbabilities) {
                // A missing or non-numeric probability throws inside this try, turning
                // probabilities off for the rest of the file and dropping the values gathered so
                // far.
                try {
                    probab = Double.parseDouble(attributes.getValue("probability")); 
                } catch (Exception e) {useProbabilities = false; probabilities = null;}
                
                if (useProbabilities)
                    probabilities[tracks.size()-1] = probab;}
            }
        }
    }
    
    @Override
    public void endElement(String namespace, String localName,
            String qName) throws SAXException {
        
        if ("SFX".equals(qName)) {
        
        }
            
            
    }
    
    /**
     * An Attributes copy whose getValue throws a RuntimeException naming the attribute rather than
     * returning null.
     */
    private class AttributesDebug extends AttributesImpl {

        public AttributesDebug(Attributes attributes) {
            super(attributes);
        }
        
        @Override
        public String getValue(String qName) {
            String tmp = super.getValue(qName);
            
            if (tmp == null)
                throw new RuntimeException("Could not find attribute \""+qName+"\"");
            else
                return tmp;
        }    
        
    }
  }

}
