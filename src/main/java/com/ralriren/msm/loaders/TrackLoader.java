/*
 * Builds a Track from a track properties file. The file is read from the URL, or from
 * tracks/<track> when the URL is null. When the file's datafile is found as an image under
 * tracks/heightmaps, the heightmap becomes a Track1D if it is one row high and a full Track
 * otherwise. The environment Material, loaded first with a "tiki" default, supplies the UV scale
 * and a wrapping texture applied through a TextureState. Several failed checks return null, while
 * a datafile found under no mesh or image format throws an IOException.
 */
package com.ralriren.msm.loaders;

import com.jme.image.Texture;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.ralriren.msm.gameobjects.TrackGameObject;
import com.ralriren.msm.track.Track;
import com.ralriren.msm.track.Track1D;
import com.ralriren.terrain.ImageHeightMap;
import com.ralriren.utils.Material;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Logger;

public class TrackLoader extends AbstractLoader<Track> {
	private static final Logger logger = Logger.getLogger(TrackLoader.class.getName());

	private String[] loads = {"track"};
	public String[] loads() {
		return loads;
	}

	/**
	 * Loads a track based on either the URL, or the properties, or both.
	 * Priority: URL, Properties
	 *
	 *
	 * @param url The Track file to load, or null if to be loaded from Properties
	 * @param props the properties containing the following parameters:
	 * 	[property]: [description]
	 *
	 * 	track: The name of the file to use to locate the track file.
	 * 	environment: Represents the material. See loader Material.
	 */
	public Track load(URL url, Properties props) throws IOException {
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		Track track = null;

		Material env = null;
		if (!ResourceManager.expect("environment", props)) {
			Logger.getLogger(TrackGameObject.class.getName()).severe("No material given through the \"environment\" property. Defaulting to \"tiki\"");
		}
		try {
			// Unlike the 1D loader, the caller's properties are passed on to the material loader.
			env = (Material)ResourceManager.getInstance().load("material", props.getProperty("environment", "tiki"), props);
		} catch (IOException e) {
			Logger.getLogger(TrackGameObject.class.getName()).severe("Could not load material \""+props.getProperty("environment", "tiki")+"\". Exception: "+e);
		}

		{
			Properties track_props = null;
			// The URL has priority; the track property is read only when no URL is given.
			if (url == null) {
				if (!ResourceManager.expect("track", props)) {
					return null;
				}
				track_props = ResourceManager.loadProps("tracks/"+props.getProperty("track"));
			} else {
				track_props = ResourceManager.loadProps(url);
			}
			if (track_props == null) {
				return null;
			}

			if (!ResourceManager.expect("datafile", track_props)) {
				return null;
			}

			InputStream is = null;

			int i = 0;
			while (i < ResourceManager.meshFormats.length && is == null) {
				is = ResourceManager.openStream("tracks/meshes/"+track_props.getProperty("datafile")+ResourceManager.meshFormats[i++]);
			}
			if (is != null) {
				// The loop increments i after each try, so i is one past the format that opened. A
				// hit on the first format leaves i at 1, and this sets it back to 0.
				i--;
			} else {

				/***************************************************************************/
				/** Heightmapped Track *****************************************************/
				/***************************************************************************/
				i = 0;

				// Each image extension is tried in the same way, and i is again corrected after
				// the loop.
				while (i < ResourceManager.imageFormats.length && is == null) {
					is = ResourceManager.openStream("tracks/heightmaps/"+track_props.getProperty("datafile")+ResourceManager.imageFormats[i++]);
				}
				if (is == null) {
					// The message names the track property even when the properties came from the
					// URL.
					throw new IOException("Could not find datafile: "+track_props.getProperty("datafile")+" from trackFile: "+props.getProperty("track"));
				}
				i--;

				// Get the center height map
				ImageHeightMap heightMap = new ImageHeightMap();
				if (!heightMap.load(is, ResourceManager.imageFormats[i])) {
					return null;
				}
				// Get the narrow strip height map
				ImageHeightMap narrowStripHeightMap = new ImageHeightMap();
				// The same image is opened again, since the first stream was consumed, and loaded
				// with the extra argument 1 into a second map, which only the Track1D constructor
				// uses.
				if (!narrowStripHeightMap.load(ResourceManager.openStream("tracks/heightmaps/"+track_props.getProperty("datafile")+ResourceManager.imageFormats[i]),
						ResourceManager.imageFormats[i], 1)) {
					return null;
				}

				Vector3f scale = new Vector3f();
				// Without entries, length and width scale default to 1 and height scale to 0.02.
				scale.x = Float.parseFloat(track_props.getProperty("scaleLength", "1"));
				scale.y = Float.parseFloat(track_props.getProperty("scaleHeight", "0.02"));
				scale.z = Float.parseFloat(track_props.getProperty("scaleWidth", "1"));

				Vector2f uvScale = new Vector2f();
				// With no material loaded the UV scale falls back to 1 on both axes.
				uvScale.x = env==null?1f:env.getScaleU();
				uvScale.y = env==null?1f:env.getScaleV();

				// A height map one row high selects the Track1D form.
				if (heightMap.getYsize() == 1) {
					track = new Track1D("track", heightMap, narrowStripHeightMap, scale, new Vector2f(), 0, uvScale);
				} else  {
					track = new Track("track", heightMap, scale, new Vector2f(), 0, uvScale);
				}
			}
		}

		if (track == null) {
			// Reached whenever no branch above assigned a track.
			throw new IOException("Could not load track: tracks/"+props.getProperty("track"));
		}

		// Apply the texture.
		TextureState textureState = display.getRenderer()
				.createTextureState();

		Texture texture = null;

		if (env != null && env.getTexture() != null) {
			texture = env.getTexture();
			// Texture wrapping is set here, but unlike the 1D loader no texture scale or material
			// state is applied.
			texture.setWrap(Texture.WM_WRAP_S_WRAP_T);

			textureState.setTexture(texture);
		}

		//Enable and apply to the spatial
		textureState.setEnabled(true);
		// Attached even when no texture was set, so the track always gets an enabled texture
		// state.
		track.setRenderState(textureState);

		return track;
	}
}
