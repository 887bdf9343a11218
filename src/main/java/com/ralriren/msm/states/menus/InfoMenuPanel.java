package com.ralriren.msm.states.menus;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.ILayout;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;

/**
 * menu panel for displaying information using three lines of text.
 * it has no convenient way of going back other than by pressing ok.
 */
public class InfoMenuPanel extends BaseMenuPanel
{
	private ILayout layout;
	private Label upperLabel;
	private Label middleLabel;
	private Label lowerLabel;
	private MenuButton okButton;

	public InfoMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
	{
		super("Info", width, height, guiHandler, settings);
		layout = new ColumnLayout(new Vector2f(), width, height, 0.024f, 0.25f);
		initGUI();
	}

	private void initGUI()
	{
		upperLabel = new Label("upperLabel", "Some info-text", 1, 1, "textfont", null);
		addWidget(upperLabel, new Vector2f(), true, true);
		layout.add(upperLabel);

		middleLabel = new Label("middleLabel", "just press ok", 1, 1, "textfont", null);
		addWidget(middleLabel, new Vector2f(), true, true);
		layout.add(middleLabel);

		// This label starts empty until a caller passes a third line to info.
		lowerLabel = new Label("lowerLabel", "", 1, 1, "textfont", null);
		addWidget(lowerLabel, new Vector2f(), true, true);
		layout.add(lowerLabel);

		// The null entry leaves an empty slot between the three texts and the ok button.
		layout.add(null);

		okButton = new MenuButton("InfoOkButton", "Ok", 1, 1, textSize);
		addWidget(okButton, new Vector2f(), true, true);
		okButton.addListener(new IButtonClickedListener()
		{
			@Override
			public void onClick(MenuButton button, Vector3f clickPosition)
			{
				ok();
			}
		});
		layout.add(okButton);

		layout.doLayout();
	}

	/**
	 * updates the texts in this menu-panel and swithces to it.
	 * @param upperText
	 * @param middleText
	 * @param lowerText
	 */
	public void info(String upperText, String middleText, String lowerText)
	{
		// With a null okText the button keeps its caption, which may have been set by an earlier
		// call.
		info(upperText, middleText, lowerText, null);
	}

	/**
	 * updates the texts in this menu-panel, updates the text of the ok button and switches to the panel.
	 * if okText is null, only the other texts are updated.
	 * @param upperText
	 * @param middleText
	 * @param lowerText
	 * @param okText
	 */
	public void info(String upperText, String middleText, String lowerText, String okText)
	{
		// A null text leaves its label unchanged, so a caller can pass null to keep the line from
		// an earlier call.
		setText(upperText, middleText, lowerText);

		if(okText != null)
			okButton.setText(okText);

		// The texts are set before switching, and the switch uses this panel's own name, so the
		// new text is in place when it appears.
		getEventManager().fireEvent("SwitchMenu", new String[][]{{"menu"}, {getName()}});
	}

	//used only internally when the ok button is pressed.
	protected void ok()
	{
		// Returns to whichever menu was active before, so any caller can use this panel.
		getEventManager().fireEvent("PreviousMenu");
	}

	/**
	 * sets the three texts.
	 * if one is null, the corresponding is left untouched.
	 * @param upperText
	 * @param middleText
	 * @param lowerText
	 */
	protected void setText(String upperText, String middleText, String lowerText)
	{
		if(upperText != null)
			upperLabel.setText(upperText);
		if(middleText != null)
			middleLabel.setText(middleText);
		if(lowerText != null)
			lowerLabel.setText(lowerText);
	}

	/**
	 * @return the upperText
	 */
	public String getUpperText()
	{
		// Returns the label's current text: the default until a non-null text is set.
		return upperLabel.getText();
	}

	/**
	 * @return the middleText
	 */
	public String getMiddleText()
	{
		return middleLabel.getText();
	}

	/**
	 * @return the lowerText
	 */
	public String getLowerText()
	{
		return lowerLabel.getText();
	}

	@Override
	public void setSize(float width, float height)
	{
		// After a resize the column is laid out again, because its positions came from the old
		// size.
		super.setSize(width, height);
		layout.setSize(width, height);
		layout.doLayout();
	}


}
