/*
 * Builds an editing form for one challenge: a tooltip label, one digit-only text field per
 * parameter, and Apply and Cancel buttons. The constructor stores the challenge and creates the
 * field map before init runs, because init fills that map. init fills the fields with the
 * challenge's current values, in definition order. Moving the mouse over a field or button hands
 * its tooltip text, together with the shared label, to a ToolTipOnMouseOver. Clicking Apply copies
 * the parsed field values back into the challenge. Cancel gets no click listener here, and holders
 * reach both buttons through the getters.
 */
package com.ralriren.msm.states.editor.challenge;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.DisplaySystem;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.widget.utils.BaseLayout;
import com.ralriren.gui.widget.utils.VariableColumnLayout;
import com.ralriren.gui.widget.utils.VariableRowLayout;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.gui.turbogui.panel.BorderPanel;
import com.ralriren.msm.gui.turbogui.textfield.TextField;
import com.ralriren.msm.states.editor.ToolTipOnMouseOver;

import java.util.HashMap;
import java.util.Map;

/**
 * Panel that is used to define challenges for a track.
 */
public class ChallengePanel extends BorderPanel {

	/** challenge that this panel is used to show. */
	private IChallenge challenge;
	
	/** User input fields for parameters. */
	private Map<String, TextField> parameterFields;
	
	private MenuButton applyButton;
	private MenuButton cancelButton;
	
	/**
	 * Constructor.
	 * 
	 * @param system_ display system
	 * @param guiHandler_ gui handler
	 * @param challenge_ challenge
	 */
	public ChallengePanel(DisplaySystem system_, GuiHandler guiHandler_, IChallenge challenge_) {
		super("ChallengePanel", system_.getWidth()*0.9f, system_.getHeight()*0.4f, guiHandler_, "corner", "edge", "combobox", 0.4f);
		
		challenge = challenge_;
		parameterFields = new HashMap<String, TextField>();
		init(system_, guiHandler_);
	}

	/**
	 * Inits the panel.
	 * 
	 * @param system_ display system
	 * @param guiHandler_ gui handler
	 */
	private void init(DisplaySystem system_, GuiHandler guiHandler_) {
		// Three row sizes are set, then three entries are added in this order: an empty slot, the
		// content layout, and the tooltip label.
		VariableRowLayout layout_ = new VariableRowLayout();
		layout_.setRows(1, 14.6f, 1.9f);
		layout_.add(null);
		layout_.setPadding(0.02f, 0.03f);
		setLayout(layout_);
		
		VariableRowLayout contentLayout_ = new VariableRowLayout();
		// Holds the parameter rows first, then the button row.
		contentLayout_.setRows(5, 1.5f);
		layout_.add(contentLayout_);
		
		VariableRowLayout parametersLayout_ = new VariableRowLayout();
		// The loop below adds one column layout per parameter into these rows.
		parametersLayout_.setRows(1, 1, 1, 1);
		contentLayout_.add(parametersLayout_);
		
		VariableColumnLayout buttonsLayout_ = new VariableColumnLayout();
		buttonsLayout_.setColumns(3, 2, 2, 3);
		// Entries are added in this order: an empty slot, the Apply slot, then the Cancel slot.
		buttonsLayout_.add(null);
		buttonsLayout_.setPadding(0.1f, 0.2f);
		contentLayout_.add(buttonsLayout_);
		
		BaseLayout applyLayout_ = new BaseLayout();
		buttonsLayout_.add(applyLayout_);
		BaseLayout cancelLayout_ = new BaseLayout();
		buttonsLayout_.add(cancelLayout_);
		
		// Starts out showing the challenge-level tooltip, looked up by the challenge name; every
		// mouse-over listener below gets this same label.
		Label tooltipLabel_ = new Label(getName()+"ToolTipLabel", challenge.getTooltip(challenge.getName()), getWidth()*0.9f, getHeight()*0.05f, "normal_small_black", null);
		tooltipLabel_.setHorisontalAlignment(HorisontalAlignment.CENTERED);
		addWidget(tooltipLabel_, new Vector2f(0.5f, 0.07f), true, true);
		layout_.add(tooltipLabel_);
		
		// The names arrive sorted by definition order, so the fields show in the order the
		// subclass defined them.
		String[] parameterNames_ = challenge.getParameters();
		for (int i = 0; i < parameterNames_.length; i++) {
			VariableColumnLayout parameterLayout_ = new VariableColumnLayout();
			parameterLayout_.setColumns(4, 1, 3);
			parameterLayout_.setPadding(0.05f, 0.15f);
			parametersLayout_.add(parameterLayout_);

			Label label_ = new Label("ParameterLabel:"+parameterNames_[i], parameterNames_[i], 1, 1, "textfontblack", null);
			label_.setHorisontalAlignment(HorisontalAlignment.RIGHT);
			addWidget(label_);
			parameterLayout_.add(label_);			
			
			// Filled with the current value; prefixing the parameter name keeps each widget name
			// distinct.
			TextField textField_ = new TextField("TextField:"+parameterNames_[i], ""+challenge.getParameterValue(parameterNames_[i]), system_.getWidth()*0.2f, system_.getHeight()*0.07f, 5, "menufont", "menufontover",
					system_.getHeight()/512f);
			// Only digits can be typed, so a minus sign, and with it any negative value, cannot be
			// entered.
			textField_.setValidChars("0123456789");
			parameterLayout_.add(textField_);			
			parameterFields.put(parameterNames_[i], textField_);
			textField_.setMouseOverListener(new ToolTipOnMouseOver(challenge.getTooltip(parameterNames_[i]), tooltipLabel_));
			addWidget(textField_);
		}
		
		applyButton = new MenuButton(getName()+"ApplyButton", "Apply", 1, 1);
		addWidget(applyButton);
		applyLayout_.add(applyButton);
		applyButton.setMouseOverListener(new ToolTipOnMouseOver("Save changes", tooltipLabel_));
		applyButton.addListener(new IButtonClickedListener() {
			public void onClick(MenuButton button_, Vector3f point_) {
				apply();
			}
		});
		
		cancelButton = new MenuButton(getName()+"CancelButton", "Cancel", 1, 1);
		addWidget(cancelButton);
		cancelLayout_.add(cancelButton);
		cancelButton.setMouseOverListener(new ToolTipOnMouseOver("Close without saving changes", tooltipLabel_));
		
		// do layout
		getLayout().setSize(getWidth(), getHeight());
		// The layout is sized and run only after every widget and sub-layout has been added.
		getLayout().doLayout();
	}
	
	/**
	 * Set the parameters defined by user into challenge.
	 */
	protected void apply() {
		String[] parameterNames_ = challenge.getParameters();
		for (int i = 0; i < parameterNames_.length; i++) {
			try {
				// An empty field, or digits too large for an int such as 99999999999, throws
				// NumberFormatException; that parameter keeps its old value and the loop goes on
				// to the next one.
				challenge.setParameterValue(parameterNames_[i], Integer.parseInt(parameterFields.get(parameterNames_[i]).getText()));
			} catch (NumberFormatException e) {
			}			
		}
	}

	public IChallenge getChallenge() {
		return challenge;
	}

	public MenuButton getApplyButton() {
		return applyButton;
	}
	
	public MenuButton getCancelButton() {
		return cancelButton;
	}
}
