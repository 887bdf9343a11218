/*
 * Builds a Skin from an XML file with a SAX parse. Each SKINOBJECT element inside a SKIN element
 * becomes a textured skin object with optional size, rotation, translation and corner texture
 * coordinates. load fills a fresh Skin, while reload clears an existing one, parses into it again
 * and then calls reApply. The inner handler tracks nesting with two flags and loads each object's
 * image through the resource manager as a "texture" with linear filtering. Parse errors and
 * missing required attributes reach the caller as an IOException naming the URL.
 */
package com.ralriren.msm.loaders;

import com.jme.image.Texture;
import com.ralriren.msm.skin.Skin;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class SkinLoader extends AbstractLoader<Skin> {
	private static final Logger logger = Logger.getLogger(SkinLoader.class.getName());

	public SkinLoader() {
		addSuffix(".xml");
	}

	public Skin load(URL url, Properties props) throws IOException {
		Skin skin = new Skin();

		try {
			// The constructor runs the whole parse and fills skin, so the handler object itself is
			// not kept.
			new skinXMLParser(skin, url);
		} catch (Exception e) {
			throw new IOException("Could not load skin: \""+url.toString()+"\" : "+e);
		}

		return skin;
	}

	private class skinXMLParser extends DefaultHandler {
		protected Skin skin = null;
		protected URL file;

		//Needed to avoid z-fighting
		protected float zOffset = 0;
		/**
		 * Step added to zOffset after each object that takes it, so objects without translationZ
		 * get z 0, 0.1, 0.2 and so on in document order.
		 */
		protected float deltaZ = 0.1f;

		public skinXMLParser(Skin skin, URL file)
				throws ParserConfigurationException, SAXException, IOException {
			//Do nothing if NULL is passed
			if (skin == null) {
				return;
			}

			this.skin = skin;
			this.file = file;

			SAXParserFactory factory = SAXParserFactory.newInstance();
			//Do not resolve external entities in skin files
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			// The handler callbacks below all run inside this call, on a stream opened from the
			// URL.
			saxParser.parse(file.openStream(), this);
		}

		/**
		 * These flags are set when SKIN or SKINOBJECT opens and cleared when it closes. They
		 * reject nesting and a SKINOBJECT outside SKIN, but a second SKIN after the first has
		 * closed is accepted and overwrites the name and type.
		 */
		public boolean inSkin = false;
		public boolean inSkinObject = false;

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {

			// Wraps the attributes so required ones can be read with getValueChecked, which throws
			// a RuntimeException when the attribute is absent; load turns that into an
			// IOException.
			AttributesDebug as = new AttributesDebug(atts);

			if ("SKIN".equals(qName)) {
				if (inSkin) {
					throw new SAXException("Cannot define SKIN within SKIN, i.e. no nesting");
				}
				inSkin = true;

				// name is required here, while type may be absent and is then set to null.
				skin.setName(as.getValueChecked("name"));
				skin.setType(as.getValue("type"));
			}
			else if ("SKINOBJECT".equals(qName)) {
				if (inSkinObject) {
					throw new SAXException("Cannot define SKINOBJECT within SKINOBJECT, i.e. no nesting");
				}
				if (!inSkin) {
					throw new SAXException("SKINOBJECT must be defined within SKIN");
				}
				inSkinObject = true;

				// name and image are the only required attributes. Each other attribute is applied
				// only when present, so an absent one leaves the SkinObject's own value.
				String name = as.getValueChecked("name");

				String texFlip = as.getValue("flipImage");

				Texture image = null;

				try {
					Properties props = null;
					props = new java.util.Properties();
					if (texFlip != null) {
						props.setProperty("textureFlip", texFlip);
					}
					// Linear minification and magnification are always requested. flipImage is
					// passed on as text, and the texture loader parses it as a boolean.
					props.setProperty("textureMinFilter", "MM_LINEAR");
					props.setProperty("textureMagFilter", "FM_LINEAR");

					image = (Texture) ResourceManager.getInstance().load("texture", as.getValueChecked("image"), props);
				} catch (IOException e) {
					// Wrapped because a SAX callback may only throw SAXException.
					throw new SAXException(e);
				}

				if (image == null) {
					throw new SAXException("Could not find image: \""+as.getValue("image")+"\" defined in skin \""+skin.getName()+"\"");
				}

				Skin.SkinObject obj = skin.newSkinObject(name, image);

				String width		= as.getValue("width");
				String length		= as.getValue("length");
				String degRotation	= as.getValue("degRotation");

				String translationX = as.getValue("translationX");
				String translationY = as.getValue("translationY");
				String translationZ = as.getValue("translationZ");

				String nwU = as.getValue("nwU");
				String nwV = as.getValue("nwV");
				String neU = as.getValue("neU");
				String neV = as.getValue("neV");
				String seU = as.getValue("seU");
				String seV = as.getValue("seV");
				String swU = as.getValue("swU");
				String swV = as.getValue("swV");

				if (width != null) {
					obj.setWidth(Float.parseFloat(width));
				}
				if (length != null) {
					obj.setLength(Float.parseFloat(length));
				}
				if (degRotation != null) {
					obj.setDegRotation(Float.parseFloat(degRotation));
				}

				if (translationX != null) {
					obj.getTranslation().x = Float.parseFloat(translationX);
				}
				if (translationY != null) {
					obj.getTranslation().y = Float.parseFloat(translationY);
				}
				// An explicit translationZ does not advance zOffset; only objects without it
				// consume the next offset.
				if (translationZ != null) {
					obj.getTranslation().z = Float.parseFloat(translationZ);
				}
				else {
					obj.getTranslation().z = zOffset;
					zOffset += deltaZ;
				}

				if (nwU != null) {
					obj.setNwU(Float.parseFloat(nwU));
				}
				if (nwV != null) {
					// The north-west V is read from swV, not nwV, and inverted, so swV 0.25 gives
					// 0.75. The other three V setters below likewise take the vertically opposite
					// corner's value inverted.
					obj.setNwV(1f - Float.parseFloat(swV));
				}
				if (neU != null) {
					obj.setNeU(Float.parseFloat(neU));
				}
				if (neV != null) {
					obj.setNeV(1f - Float.parseFloat(seV));
				}
				if (seU != null) {
					obj.setSeU(Float.parseFloat(seU));
				}
				if (seV != null) {
					obj.setSeV(1f - Float.parseFloat(neV));
				}
				if (swU != null) {
					obj.setSwU(Float.parseFloat(swU));
				}
				if (swV != null) {
					obj.setSwV(1f - Float.parseFloat(nwV));
				}
			}
		}

		/**
		 * Clearing the flags on close lets a following sibling SKINOBJECT pass the nesting check.
		 */
		@Override
		public void endElement(String namespaceURI, String localName, String qName)
				throws SAXException {

			if ("SKIN".equals(qName)) {
				inSkin = false;
			}
			else if ("SKINOBJECT".equals(qName)) {
				inSkinObject = false;
			}
		}

		/**
		 * Copies the attributes through the AttributesImpl copy constructor and adds a lookup that
		 * fails on absence instead of returning null.
		 */
		private class AttributesDebug extends AttributesImpl {
			public AttributesDebug(Attributes atts) {
				super(atts);
			}

			public String getValueChecked(String name) {
				String ret = super.getValue(name);
				if (ret == null) {
					throw new RuntimeException("Could not find attribute \""+name+"\"");
				}

				return ret;
			}
		}
	}

	private static final String[] loads = {"skin", "bikeskin", "riderskin"};

	public String[] loads() {
		return loads;
	}

	@Override
	public boolean canReload() {
		return true;
	}
	@Override
	public void reload(Skin f, URL url, Properties props) throws IOException {
		// The skin is cleared first so that parsed objects replace the old ones rather than adding
		// to them.
		f.clear();
		try {
			new skinXMLParser(f, url);
		} catch (Exception e) {
			throw new IOException("Could not load skin: \""+url.toString()+"\" : "+e);
		}

		// Called only after a successful parse; a failed parse throws before this line and leaves
		// the skin cleared.
		f.reApply();

		logger.info("Reloaded skin: \""+url.toString()+"\"");
	}
}
