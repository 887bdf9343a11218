/*
 * Loads a Track1D from a binary jME export, falling back to Java serialization when that import
 * fails. An object read that way is converted if it is the older track class, then rewritten in
 * binary form at the URL's path. The environment Material is loaded first, by the environment
 * property or "tiki" by default. A failure there only logs, and the track loads without texture or
 * lighting. The track is unlocked, given texture and material render states and a listener that
 * updates them on material change, and then locked again.
 */
package com.ralriren.msm.loaders;

import com.jme.image.Texture;
import com.jme.math.Vector3f;
import com.jme.scene.state.MaterialState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.util.export.binary.BinaryExporter;
import com.jme.util.export.binary.BinaryImporter;
import com.ralriren.msm.gameobjects.TrackGameObject;
import com.ralriren.msm.track.Track1D;
import com.ralriren.utils.Material;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Loader for Track1D
**/
public class Track1DLoader extends AbstractLoader<Track1D> {
	private static final Logger logger = Logger.getLogger(Track1DLoader.class.getName());
	
	private String[] loads = {"track1D"};
	public String[] loads() {
		return loads;
	}

	public Track1D load(URL url, Properties props) throws IOException {
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		Track1D track = null;

		Material env = null;
		if (!ResourceManager.expect("environment", props)) {
			Logger.getLogger(TrackGameObject.class.getName()).severe("No material given through the \"environment\" property. Defaulting to \"tiki\"");
		}
		// props may be null; a blank Properties keeps the "tiki" default lookup below working.
		Properties props2 = props;
		if (props2 == null) {
			props2 = new Properties();
		}
		try {
			env = (Material)ResourceManager.getInstance().load("material", props2.getProperty("environment", "tiki"), null);
		} catch (IOException e) {
			Logger.getLogger(TrackGameObject.class.getName()).severe("Could not load material \""+props2.getProperty("environment", "tiki")+"\". Exception: "+e);
		}

		BinaryImporter importer = BinaryImporter.getInstance();
		try {
			track = (Track1D)importer.load(url.openStream());
		} catch (Exception e) {
			e.printStackTrace();
			logger.severe("Could not load track due to "+e+". Trying old format loader.");
			
			// The URL is opened again because the first stream was consumed. An IOException from
			// this constructor leaves load, since it is outside the inner try.
			ObjectInputStream ois = new ObjectInputStream(url.openStream());
			try {
					Object o = ois.readObject();
					ois.close();
					
					if (o instanceof com.obrato.xbike.track.Track1D) {
						track = ((com.obrato.xbike.track.Track1D)o).convert();
					}
					else {
						track = ((Track1D)o);
					}
					
					// The track is already assigned, so if this write fails the error is only
					// logged and the loaded track is still used.
					BinaryExporter.getInstance().save(track, new FileOutputStream(new File(url.getPath()), false));
					
			} catch (Exception e2) {
				e2.printStackTrace();
				// If reading or casting fails here, track stays null and load returns null without
				// setting up render states.
				logger.severe("Could not load track from file \""+url+"\". Exception: "+e2);
			}
		}

		if (track != null) {
			track.setName(getFileName(url));

			// The track is unlocked while its render states change and locked again after
			// updateRenderState at the end.
			track.unlock();

			/********** Apply the material render state. **********/
			TextureState textureState = display.getRenderer()
					.createTextureState();

			Texture texture = null;

			if (env != null && env.getTexture() != null) {
				texture = env.getTexture();
				texture.setWrap(Texture.WM_WRAP_S_WRAP_T);
				// The material's U and V scales become the texture scale, with wrapping on both
				// axes so the texture repeats.
				texture.setScale(new Vector3f(env.getScaleU(), env.getScaleV(), 1));

				textureState.setTexture(texture);
			}
			// Enabled and attached even when no texture was set, so the track always carries a
			// texture state.
			textureState.setEnabled(true);
			track.setRenderState(textureState);
			/****************************************************/

			/********** Apply the material state. **********/
			MaterialState materialState = display.getRenderer()
					.createMaterialState();

			if (env != null) {
				//Apply the material's lighting to the materialState
				env.applyLightingToMaterialState(materialState);
				//Attach a MaterialChangedListener to update both the spatial
				//and its render states when the material changes
				env.setMaterialChangedListener(env.new UpdateSpatialOnMaterialChange(track, textureState, materialState));
			}

			materialState.setEnabled(true);

			track.setRenderState(materialState);
			/***********************************************/

			track.updateRenderState();
			
			track.lock();
		}

		return track;
	}

	/**
	 * Returns the last path segment without its ".msmtrack" ending, so "/tracks/hill.msmtrack"
	 * gives "hill". A null URL, an empty path or a path ending in "/" gives null.
	 */
	private String getFileName(URL url) {
		if (url == null) {
			return null;
		}
		String fileName = url.getPath();
		if (!fileName.endsWith("/") && !fileName.equals("")) {
			fileName = fileName.substring(fileName.lastIndexOf("/")+1, fileName.lastIndexOf(".msmtrack"));
		} else {
			fileName = null;
		}

		return fileName;
	}
}
