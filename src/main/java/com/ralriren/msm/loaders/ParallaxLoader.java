package com.ralriren.msm.loaders;

import com.jme.image.Image;
import com.ralriren.scrolling.Layer;
import com.ralriren.scrolling.Parallax;
import com.ralriren.utils.ImageUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Loads the scrolling background of an environment (type "parallax"): a properties file
 * <code>environments/backgrounds/&lt;environment&gt;.txt</code> that lists the layers of a
 * {@link Parallax} named after the environment.
 * <p>
 * Format (java.util.Properties; keys of layer <i>i</i> start with <code>layer&lt;i&gt;</code>, i = 0..layers-1):
 * </p>
 * <pre>
 * layers=2                  number of layers
 * maxTextureWidth=512       optional, size of the texture tiles a layer image is cut into (default 512)
 * maxTextureHeight=512      optional (default 512)
 * layer0name=sky            layer name; tracks address it in backgroundExtras&lt;k&gt; (layer:image:x:y:scale)
 * layer0image=tiki_sky      image resource (type "image": textures/, images/, images/gui/; an
 *                           &lt;image&gt;_RGB + &lt;image&gt;_A pair also works); art is made for a 1024 px
 *                           high screen and scaled by GameHeight/1024
 * layer0zOrder=2            z order, the lowest is in front (default: layers-i, so later layers are in front)
 * layer0speed=0.05          horizontal scroll factor relative to the camera (default 0.1)
 * layer0ySpeed=0            optional vertical scroll factor (default 0 = none)
 * layer0verticalPosition=0  0 puts the layer's top at the screen top, 1 its top at the screen bottom (default 0)
 * layer0wrap=NORMAL         NONE, NORMAL (repeat) or FLIPPED (repeat mirrored) (default NORMAL)
 * layer0alpha=true          optional, alpha blending (default true)
 * layer0wholePixels=false   optional, snap to whole pixels (default false)
 * layer0stretch=false       optional, stretch narrow art to the screen width (default false)
 * </pre>
 * A layer whose image cannot be loaded is left out (logged).
 */
public class ParallaxLoader extends AbstractLoader<Parallax>
{
	private static final Logger logger = Logger.getLogger(ParallaxLoader.class.getName());

	public ParallaxLoader()
	{
		addSuffix("txt");
	}

	public Parallax load(URL url, Properties props) throws IOException
	{
		Properties desc = ResourceManager.loadProps(url);
		if (desc == null)
		{
			throw new IOException("Could not read parallax description " + url);
		}
		String name = props.getProperty("loadFile", "parallax");
		float scale = Float.parseFloat(props.getProperty("GameHeight", "1024")) / 1024f;

		Parallax parallax = new Parallax(name);
		parallax.setMaxTextureWidth(Integer.parseInt(desc.getProperty("maxTextureWidth", "512")));
		parallax.setMaxTextureHeight(Integer.parseInt(desc.getProperty("maxTextureHeight", "512")));

		Properties imageProps = new Properties();
		imageProps.setProperty("separateChannels", props.getProperty("separateChannels", "true"));
		// the layers consume the image data, so never share them through the cache
		imageProps.setProperty("putInCache", "false");
		imageProps.setProperty("lookInCache", "false");

		int layers = Integer.parseInt(desc.getProperty("layers", "0"));
		for (int i = 0; i < layers; i++)
		{
			String key = "layer" + i;
			String layerName = desc.getProperty(key + "name", key);
			String imageName = desc.getProperty(key + "image");
			Image image = null;
			try
			{
				image = imageName != null ? (Image) ResourceManager.getInstance().load("image", imageName, imageProps) : null;
			}
			catch (IOException e)
			{
				logger.severe("Parallax \"" + name + "\": could not load image of layer \"" + layerName + "\": " + e);
			}
			if (image == null)
			{
				continue;
			}
			if (Math.abs(scale - 1f) > 0.001f && image.getData() != null)
			{
				ImageUtils.scaleImage(image, scale);
				image.getData().rewind();
			}
			Layer layer = parallax.addLayer(layerName, image,
					Float.parseFloat(desc.getProperty(key + "verticalPosition", "0")),
					Integer.parseInt(desc.getProperty(key + "zOrder", Integer.toString(layers - i))),
					Float.parseFloat(desc.getProperty(key + "speed", "0.1")),
					Boolean.parseBoolean(desc.getProperty(key + "alpha", "true")),
					Layer.Wrap.valueOf(desc.getProperty(key + "wrap", "NORMAL").trim().toUpperCase()),
					Boolean.parseBoolean(desc.getProperty(key + "wholePixels", "false")),
					Boolean.parseBoolean(desc.getProperty(key + "stretch", "false")));
			layer.setYTransformationFactor(Float.parseFloat(desc.getProperty(key + "ySpeed", "0")));
		}
		return parallax;
	}

	public String[] loads()
	{
		return new String[] {"parallax"};
	}
}
