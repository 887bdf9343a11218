/* Stand-in for jME 1.0's com.jme.scene.Text: written from the game's calls; not jME's code. */
package com.jme.scene;

/**
 * A text label; keeps its string (nothing is drawn).
 */
public class Text extends Geometry
{
	private static final long serialVersionUID = 1L;

	private final StringBuffer text = new StringBuffer();

	public Text()
	{
		this(null, "");
	}

	public Text(String name, String text)
	{
		super(name, null, null, null, null);
		this.text.append(text);
	}

	public StringBuffer getText()
	{
		return text;
	}
}
