/*
 * Shows a message box: a bordered panel holding wrapped text, an optional image and an OK button,
 * centred vertically by a spacer row. Callers set the text and image, then fetch the OK button to
 * attach their own click handling. On activation the OK button receives focus.
 */
package com.ralriren.msm.states.menus.special;

import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.utils.BaseLayout;
import com.ralriren.gui.widget.utils.TextLayout;
import com.ralriren.gui.widget.utils.VariableColumnLayout;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.gui.turbogui.Image;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.gui.turbogui.panel.BorderPanel;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.states.menus.BaseMenuPanel;
import com.ralriren.utils.Font;

import java.io.IOException;
import java.util.Iterator;

public class MessagePanel extends BaseMenuPanel
{
	
	//-----------------------------------------------------------------------------
	// Gui elements and layouts
	//-----------------------------------------------------------------------------
	
	private TextLayout textLayout;
	private BaseLayout imageLayout;
	private BorderPanel textPanel;
	private MenuButton okButton;
	
	public MessagePanel(float width, float height, GuiHandler handler,
						GameSettings settings)
	{
		super("Message", width, height, handler, settings);
		VariableRowLayout layout = new VariableRowLayout();
		// The null first row is an empty spacer; the border panel takes the middle row.
		layout.setRows(1, 5, 1);
		setLayout(layout);
		//Used to align panel. Wont show anything.
		layout.add(null);
		initGUI(handler);
	}
	
	private String text;
	private Image image;
	
	private void initGUI(GuiHandler handler)
	{
		textPanel = new BorderPanel("MessageBorderPanel", 800.0f, 600.0f, handler,
									"corner", "edge", "combobox", 0.25f);
		addWidget(textPanel);
		getLayout().add(textPanel);
		//Create text layouts and add them to border panel
		VariableRowLayout layout = new VariableRowLayout();
		// Inside the border: a spacer row, the text, the image and the button row.
		layout.setRows(1, 4, 4, 2);
		layout.add(null);
		textPanel.setLayout(layout);
		Font font = null;
		try
		{
			// If loading fails the stack trace is printed and the TextLayout gets a null font.
			Font font_scarab_freetype = (Font)ResourceManager.getInstance().load("font", "italic_small_black", null);
			font = font_scarab_freetype;
		} catch(IOException e){
			e.printStackTrace();
		}
		textLayout = new TextLayout(font, "", 25, 0.05f, 10);
		Iterator labelIterator = textLayout.getLabelIterator();
		// The text layout draws through its labels, so each label must be added to the border
		// panel as a widget.
		while(labelIterator.hasNext())
		{
			textPanel.addWidget((BaseWidget)labelIterator.next());
		}
		layout.add(textLayout);
		imageLayout = new BaseLayout();
		imageLayout.setPadding(0.1f, 0.2f);
		layout.add(imageLayout);
		VariableColumnLayout columnLayout = new VariableColumnLayout();
		// The null first column leaves space on the left so the OK button sits in the narrow
		// middle column.
		columnLayout.setColumns(3, 1.5f, 3f);
		columnLayout.setPadding(0, 0.08f);
		layout.add(columnLayout);
		columnLayout.add(null);
		okButton = new MenuButton("OkButton", "Ok", 1, 1);
		columnLayout.add(okButton);
		textPanel.addWidget(okButton);
		getLayout().setSize(getWidth(), getHeight());
		getLayout().doLayout();
	}
	
	public String getText()
	{
		return text;
	}
	
	public void setText(String text)
	{
		this.text = text;
		textLayout.setText(text);
		// The border panel is laid out again so the new text lines are positioned.
		textPanel.doLayout();
	}
	
	public void setImage(Image image)
	{
		// The previous image widget is taken off the panel before the layout is emptied; passing
		// null leaves the image area empty.
		if (this.image != null)
		{
			textPanel.removeWidget(this.image);
		}
		imageLayout.clear();
		this.image = image;
		if (image != null)
		{
			image.setRestrictHeight(true);
			imageLayout.add(image);
			textPanel.addWidget(image);
		}
		textPanel.doLayout();
	}
	
	public TextLayout getTextLayout()
	{
		return textLayout;
	}
	
	public BaseLayout getImageLayout()
	{
		return imageLayout;
	}
	
	public MenuButton getOkButton()
	{
		if (okButton != null)
		{
			// Every call removes the listeners added earlier, so each caller attaches its own
			// handler after fetching the button.
			okButton.clearListeners();
		}
		return okButton;
	}
	
	public void onActivate()
	{
		super.onActivate();
		getGuiHandler().focusWidget(okButton);
	}
	
}
