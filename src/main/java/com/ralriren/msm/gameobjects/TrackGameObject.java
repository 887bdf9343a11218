/*
 * Builds the scene node and collision structure for the current Track1D. init detaches any
 * previous node, loads the named track through ResourceManager with cache flags off, and either
 * copies its settings into the existing Track1D or adopts it. If loading throws IOException, it
 * falls back to a flat track textured from an environment material. Either path then sets a depth
 * state, attaches the track and its extra meshes under a fresh node, rebuilds the collision
 * structure and locks the nodes for the getters to expose.
 */
package com.ralriren.msm.gameobjects;

import com.jme.image.Texture;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.TriMesh;
import com.jme.scene.state.RenderState;
import com.jme.scene.state.TextureState;
import com.jme.scene.state.ZBufferState;
import com.jme.system.DisplaySystem;
import com.ralriren.gameobject.GameObject;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.states.MsmGameStateException;
import com.ralriren.msm.track.Track1D;
import com.ralriren.physics.collision.CollisionStructure;
import com.ralriren.terrain.ImageHeightMap;
import com.ralriren.utils.Material;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Wraps the current track (modifiable terrain).
 */
public class TrackGameObject extends GameObject  {

    protected Track1D track;
    protected Node node;
    protected Node parentNode;
    protected CollisionStructure collisionStructure;
    protected TriMesh grass;

    public TrackGameObject() {
        super("trackGameObject");
    }

    public boolean init(Node parentNode, Properties properties) {
        
        // The node was locked at the end of the previous init, so it is unlocked before being
        // detached and emptied.
        if (node != null) {
            node.unlock();
            this.parentNode.detachChild(node);
            node.detachAllChildren();
        }
        node = new Node("trackGameObject:node");
        this.parentNode = parentNode;

        Track1D temp = null;

        try {
            if (properties==null) {

                properties = new Properties();
            }

            // The cache flags are written into the caller's Properties object as well, and are
            // passed on to the loader.
            properties.put("putInCache", "false");
            properties.put("lookInCache", "false");

            temp = (Track1D) ResourceManager.getInstance().load(
                "track1D", 
                properties.getProperty("track", "empty"),
                properties);

            // Reusing the existing Track1D keeps one instance for holders of getTrack(); only step
            // scale, name, texture, material and challenges are copied from the loaded one.
            if (track != null && temp != null) {

                track.getStepScale().set(temp.getStepScale());
                track.setName(temp.getName());
                track.setRenderState(temp.getRenderState(RenderState.RS_TEXTURE));
                track.setRenderState(temp.getRenderState(RenderState.RS_MATERIAL));
                track.setChallenges(temp.getChallenges());

            } else {

                track = temp;
            }

            // Rebuilt from the loaded track's original maps; numberOfLaps defaults to 1, and a
            // non-numeric value throws NumberFormatException, which is not caught here.
            track.reconstruct(
                temp.getOriginalHeightMap(),
                temp.getOriginalFeatureMap(),
                Integer.parseInt(properties.getProperty("numberOfLaps", "1")));

        } catch (IOException ioe) {

            Logger
                .getLogger(TrackGameObject.class.getName())
                .severe("Could not load track: "+properties.getProperty("track", "empty"));
        }

        // temp is still null when loading threw IOException, and the flat fallback track is built
        // instead.
        if (temp == null) {

            try {
                Material material = (Material) ResourceManager.getInstance().load(
                    "material",
                    properties.getProperty("environment", "tiki"), 
                    properties);

                ImageHeightMap map = new ImageHeightMap();
                ImageHeightMap fmap = new ImageHeightMap();

                // Java zero-fills the arrays, so both maps hold 120 samples of height 0: a flat
                // track with no features.
                int h[] = new int[120];
                int fh[] = new int[h.length];

                map.setHeightData(h, h.length, 1);
                fmap.setHeightData(fh, fh.length, 1);

                // Used only when no track exists yet; an existing track keeps its own step scale
                // and is rebuilt from the flat maps.
                Vector3f stepScale = new Vector3f(1.8f, .025f, 1f);

                if (track != null) {
                    track.reconstruct(map, fmap);
                } else {
                    track = new Track1D("empty", map, fmap, stepScale, new Vector2f(), 0, new Vector2f(1,1));
                }
                
                track.setName("empty");

                TextureState ts = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();

                Texture tex = null;

                // Without a material texture the texture state stays empty but is still enabled
                // and set on the track.
                if (material != null && material.getTexture() != null) {

                    tex = material.getTexture();
                    tex.setWrap(Texture.WM_WRAP_S_WRAP_T);
                    ts.setTexture(tex);
                }
                ts.setEnabled(true);
                track.setRenderState(ts);

            } catch (IOException ioe) {

                Logger
                    .getLogger(TrackGameObject.class.getName())
                    .severe("Could not create default track. Exception: "+ioe);

                // A failing fallback ends init with MsmGameStateException instead of returning.
                throw new MsmGameStateException(ioe);
            }
        }

        // Depth testing is on for the track, but depth writes are off.
        ZBufferState zbuff = DisplaySystem.getDisplaySystem().getRenderer().createZBufferState();
        zbuff.setEnabled(true);
        zbuff.setFunction(7);
        zbuff.setWritable(false);

        track.setRenderState(zbuff);

        node.attachChild(track);
        // The not-shadowed node and the other meshes are siblings of the track, so all three sit
        // under the node added to parentNode.
        node.attachChild(track.getNotShadowedNode());
        node.attachChild(track.getOtherMeshes());

        parentNode.attachChild(node);

        // Render states are propagated while the node is still unlocked.
        node.updateRenderState();

        // The previous collision structure is passed in and replaced by the result, whose
        // transformation provider is then cleared.
        collisionStructure = track.reconstructCollisionStructure(collisionStructure);
        collisionStructure.setTransformationProvider(null);

        node.lock(); //Optimize rendering.
        track.lock(); //Optimize rendering.

        // Returns true whenever it completes; a failing fallback throws instead.
        return true;
    }

    public CollisionStructure getCollisionStructure() {
        return collisionStructure;
    }

    public Track1D getTrack() {
        return track;
    }

    public TriMesh getGrass() {
        return grass;
    }
}
