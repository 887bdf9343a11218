package com.ralriren.msm.gui.turbogui.panel;

import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.utils.TextLayout;
import com.ralriren.gui.widget.utils.VariableColumnLayout;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.utils.Font;

import java.util.Iterator;

/**
 * A panel that shows a text.
 *
 */
public class MessagePanel extends BorderPanel {

	/**
	 * The text of this panel
	 */
	private String text;

	/**
	 * The font used with this panel
	 */
	private Font font;

	/**
	 * The text layout
	 */
	private TextLayout textLayout;

	/**
	 * The ok button
	 */
	private MenuButton okButton;

	/**
	 * Creates a new MessagePanel.
	 *
	 * @param name
	 * @param width
	 * @param height
	 * @param widgetOrder
	 * @param guiHandler the gui handler in use.
	 * @param cornerTex the texture to use for corners.
	 * @param edgeTex the texture to use for edges.
	 * @param middleTex the texture to use for the middle part.
	 * @param borderZ the z coordinate of the border.
	 * @param font the font used for the text.
	 * @param addOkButton whether an ok button is added.
	 * @see Font
	 */
	public MessagePanel( final String name, final float width, final float height,
			final int widgetOrder, final GuiHandler guiHandler,
			final String cornerTex, final String edgeTex, final String middleTex,
			final float borderZ, final Font font, final boolean addOkButton ) {
		super( name, width, height, guiHandler, cornerTex, edgeTex, middleTex, borderZ );

		this.font = font;

		// Runs before any text is set, so the text layout starts with null text until setText is
		// called.
		initGUI( widgetOrder, addOkButton );
	}

	/**
	 * Initializes the gui part
	 */
	private void initGUI(final int widgetOrder, final boolean addOkButton) {
		final VariableRowLayout layout = new VariableRowLayout();

		if ( addOkButton ) {
			// The rows are a top spacer, the text and, only with a button, a button row.
			layout.setRows( 1.0f, 8.0f, 2.0f );

		} else {
			layout.setRows( 1.0f, 8.0f );
		}

		layout.add( null );
		setLayout( layout );

		// the text layout
		this.textLayout = new TextLayout( this.font, this.text, 20, 0.05f, widgetOrder );

		// add each label to this panel.
		final Iterator labels = this.textLayout.getLabelIterator();
		while ( labels.hasNext() ) {
			// TextLayout only arranges its labels. Each one must also be added as a widget of this
			// panel.
			addWidget( (BaseWidget) labels.next() );
		}

		layout.add( this.textLayout );

		// now the ok button
		if ( addOkButton ) {
			final VariableColumnLayout buttonLayout = new VariableColumnLayout();
			// The ratio 3 : 1.5 : 3 centres the button in the middle column.
			buttonLayout.setColumns( 3.0f, 1.5f, 3.0f );
			buttonLayout.setPadding( 0f, 0.08f );
			layout.add( buttonLayout );
			buttonLayout.add( null );

			this.okButton = new MenuButton( "OkButton", "Ok", 1, 1 );
			buttonLayout.add( this.okButton );
			addWidget( this.okButton );
		}

		// Sizes the layout to the panel before the first doLayout.
		getLayout().setSize( getWidth(), getHeight() );
		doLayout();
	}

	@Override
	public void doLayout() {
		super.doLayout();
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(final String text) {
		this.text = text;

		// text layout is another object.
		this.textLayout.setText( text );
		this.textLayout.doLayout();
	}

	/**
	 * @return the textLayout
	 */
	public TextLayout getTextLayout() {
		return this.textLayout;
	}

	/**
	 * @return the okButton
	 */
	public MenuButton getOkButton() {
		// Returns null when the panel was built without an ok button.
		return this.okButton;
	}
}
