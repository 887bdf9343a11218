/* Stand-in for jME 1.0's com.jme.util.TextureKey: written from the game's calls; not jME's code. */
package com.jme.util;

import java.io.IOException;
import java.net.URL;
import java.util.Objects;

import com.jme.util.export.InputCapsule;
import com.jme.util.export.JMEExporter;
import com.jme.util.export.JMEImporter;
import com.jme.util.export.OutputCapsule;
import com.jme.util.export.Savable;

/**
 * What a texture is loaded from and how: the key of {@link TextureManager}'s
 * cache. Two keys are equal when location, flipping, image type and file
 * type are.
 */
public final class TextureKey implements Savable
{
	URL location;
	boolean flipped;
	int imageType;
	String fileType;

	public TextureKey()
	{
	}

	/**
	 * @param location
	 *            where the image is read from; may be null for an image that
	 *            is given directly
	 * @param flipped
	 *            whether the rows are stored bottom-up
	 * @param imageType
	 *            the image type, or -1/-2 for "guess, with/without compression"
	 */
	public TextureKey(URL location, boolean flipped, int imageType)
	{
		this.location = location;
		this.flipped = flipped;
		this.imageType = imageType;
	}

	public void setFileType(String fileType)
	{
		this.fileType = fileType;
	}

	/** The location's text form: URL.equals would look up host names. */
	private String locationText()
	{
		return location == null ? null : location.toExternalForm();
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof TextureKey))
		{
			return false;
		}
		TextureKey that = (TextureKey) other;
		return flipped == that.flipped && imageType == that.imageType
				&& Objects.equals(locationText(), that.locationText())
				&& Objects.equals(fileType, that.fileType);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(locationText(), flipped, imageType, fileType);
	}

	public void write(JMEExporter e) throws IOException
	{
		OutputCapsule capsule = e.getCapsule(this);
		capsule.write(locationText(), "location", null);
		capsule.write(flipped, "flipped", false);
		capsule.write(imageType, "imageType", 0);
		capsule.write(fileType, "fileType", null);
	}

	public void read(JMEImporter e) throws IOException
	{
		InputCapsule capsule = e.getCapsule(this);
		String text = capsule.readString("location", null);
		location = text == null ? null : new URL(text);
		flipped = capsule.readBoolean("flipped", false);
		imageType = capsule.readInt("imageType", 0);
		fileType = capsule.readString("fileType", null);
	}

	public Class getClassTag()
	{
		return TextureKey.class;
	}
}
