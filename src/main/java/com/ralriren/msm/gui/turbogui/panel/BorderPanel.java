package com.ralriren.msm.gui.turbogui.panel;

import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.Panel;
import com.ralriren.msm.gui.turbogui.Border;

/**
 * A panel with a border around it.
 *
 */
public class BorderPanel extends Panel {

	/**
	 * The fancy border, made out of 2d quads.
	 */
	private Border border;

	/**
	 * Creates a new BorderPanel with the given width and height.
	 *
	 * @param name
	 * @param width
	 * @param height
	 * @param guiHandler
	 *            the gui handler in use.
	 * @param cornerTex
	 *            the texture to use for corners.
	 * @param edgeTex
	 *            the texture to use for edges.
	 * @param middleTex
	 *            the texture to use for the middle part.
	 * @param borderZ
	 *            the z coordinate of the border.
	 */
	public BorderPanel(String name, float width, float height, GuiHandler guiHandler, String cornerTex, String edgeTex,
			String middleTex, float borderZ) {
		super( name, width, height, guiHandler );

		this.border = new Border( cornerTex, edgeTex, middleTex );
		// The border is 10% larger than the panel in each dimension. For example, 400x300 gives
		// 440x330.
		this.border.construct( width * 1.1f, height * 1.1f, borderZ );

		attachChild( this.border );
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize( width, height );

		// Rebuilt with the same 1.1 factor, so the border keeps its margin after a resize.
		this.border.construct( width * 1.1f, height * 1.1f );
	}
}
