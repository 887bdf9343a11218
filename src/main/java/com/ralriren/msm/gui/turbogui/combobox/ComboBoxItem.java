/*
 * Represents one entry of a ComboBox's drop-down list and keeps its draw order, overlay colour and
 * scale in step with the parent's state. Mouse over and mouse out are reported to the parent
 * first; updateLook then reads back whether the list is rolled down, whether this item is chosen
 * and whether it is the parent's mouse-over item. The bordered constructor puts the visible text
 * on a separate overlay label that is faded in to highlight the item. Key presses go straight to
 * the parent, and each item holds a listener that reruns updateLook when a controller task
 * finishes.
 */
package com.ralriren.msm.gui.turbogui.combobox;

import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;

/**
 * Holds an item in a ComboBox.
 * 
 */
public class ComboBoxItem<E> extends Label {
	
	
	/**
	 * The ComboBox this item corresponds to.
	 */
	ComboBox<E> parentComboBox;

	/**
	 * Background-texture variant; it creates no overlay label, so every overlay step below is
	 * skipped for it.
	 */
	public ComboBoxItem(String name, String text, float width, float height, String fontFile, String backgroundFile, ComboBox<E> parentComboBox) {
		super(name, text, width, height, fontFile, backgroundFile);
		this.parentComboBox=parentComboBox;
        // Items take neither activation nor focus themselves; key input reaching an item is handed
        // to the parent in onKeyDown.
        setActivatable(false);
        setFocusable(false);
        // Exposed through getFinishedRollingListener so it can be registered on a controller; when
        // that controller's task finishes, updateLook runs for this item.
        finishedRollingListener = new UpdateLookListener(this);
	}
	
	/**
	 * The text is shown by the mouse roll over label, which is layered on top of this one.
	 */
	public ComboBoxItem(String name, String text, float width, float height,
			String fontFile, String borderFile1, String borderFile2,
			String borderFile3, float borderSize, ComboBox<E> parentComboBox) {
		
		// The base label gets empty text, so the text is seen only through the overlay. The Label
		// constructor calls setText before mouseOverLabel is assigned, which is why setText checks
		// it for null.
		super(name, "", width, height, fontFile, borderFile1, borderFile2, borderFile3, borderSize);
		this.parentComboBox=parentComboBox;
		
        setActivatable(false);
        setFocusable(false);
        finishedRollingListener = new UpdateLookListener(this);
        
		// The overlay always uses the menufontover font and buttonover as its third border file,
		// whatever files were passed in; only the first two border files and the border size are
		// reused.
		mouseOverLabel=new Label(name+":mouseOverLabel", text, width, height, "menufontover", borderFile1, borderFile2, "buttonover", borderSize);
		addLayer(mouseOverLabel);
		// Starts at the same colour updateLook fades it back to when the item is neither chosen
		// nor under the mouse.
		mouseOverLabel.getFader().setColor(MenuButton.noAlpha);
		mouseOverLabel.setHorisontalAlignment(HorisontalAlignment.LEFT);
		mouseOverLabel.getMover().setDamping(ComboBox.rollDamping);
	}
	/**
	 * Null for items built with the background constructor; every use is guarded.
	 */
	Label mouseOverLabel;
	
	/**
	 * Scale and colour to display at when an item is mouse over and chosen.
	 */
	static ColorRGBA mouseOverColor = new ColorRGBA(1f, 1f, 1f, 1f);
	static ColorRGBA chosenColor = new ColorRGBA(1f, 1f, 1f, 1f);
	/**
	 * The only colour here that is not plain white: a chosen item under the mouse gets green and
	 * blue reduced to 0.6.
	 */
	static ColorRGBA chosenAndMouseOverColor = new ColorRGBA(1f, 0.6f, 0.6f, 1f);
	static ColorRGBA defaultColor = new ColorRGBA(1f, 1f, 1f, 1f);
	static Vector3f mouseOverScale = new Vector3f(1.1f, 1.1f, 1f);
	static Vector3f chosenScale = new Vector3f(1.1f, 1.15f, 1f);
	static Vector3f chosenAndMouseOverScale = new Vector3f(1.15f, 1.1f, 1f);
	static Vector3f defaultScale = new Vector3f(1f, 1.03f, 1f);

	/**
	 * The string representation of the item.
	 */
	String string;

	/**
	 * The item represented.
	 */
	E item;

	/**
	 * Update the look so that it matches the state of the item.
	 */
	void updateLook() {
		if(parentComboBox.isRolledDown()){
			// If the parent has no mouse-over item yet but the pointer already rests on this item,
			// the item claims that role before the checks below read it.
			if(parentComboBox.itemMouseOver==null && isMouseOver()){
				parentComboBox.mouseOverItem(this);
			}
			if(parentComboBox.isItemChosen(this)){
				// Order offsets come in pairs with the overlay three below the item: chosen 4 and
				// 1, mouse over 5 and 2, otherwise 6 and 3. With parent order 10 a chosen item
				// gets 14 and its overlay 11.
				setOrder(parentComboBox.getOrder()+4);
				if(mouseOverLabel!=null) mouseOverLabel.setOrder(parentComboBox.getOrder()+1);
				if(parentComboBox.isMouseOverItem(this)){
					if(mouseOverLabel!=null) mouseOverLabel.getFader().fadeTo(chosenAndMouseOverColor, ComboBox.selectFadeTime);
					getScaler().scaleTo(chosenAndMouseOverScale, MenuButton.scaleTime, MenuButton.scaleTime);
				}else{
					if(mouseOverLabel!=null) mouseOverLabel.getFader().fadeTo(chosenColor, ComboBox.selectFadeTime);
					getScaler().scaleTo(chosenScale, MenuButton.scaleTime, MenuButton.scaleTime);
				}
			}else{
				if(parentComboBox.isMouseOverItem(this)){
					
					setOrder(parentComboBox.getOrder()+5);
					if(mouseOverLabel!=null) mouseOverLabel.setOrder(parentComboBox.getOrder()+2);
					
					if(mouseOverLabel!=null) mouseOverLabel.getFader().fadeTo(mouseOverColor, ComboBox.selectFadeTime);
					getScaler().scaleTo(mouseOverScale, MenuButton.scaleTime, MenuButton.scaleTime);
				}else{
					setOrder(parentComboBox.getOrder()+6);
					if(mouseOverLabel!=null) mouseOverLabel.setOrder(parentComboBox.getOrder()+3);
				
					if(mouseOverLabel!=null) mouseOverLabel.getFader().fadeTo(MenuButton.noAlpha, ComboBox.selectFadeTime);
					getScaler().scaleTo(defaultScale, MenuButton.scaleTime, MenuButton.scaleTime);
				}
			}
		}else{
			// Rolled up: both this label and the overlay fade to MenuButton.noAlpha, and scale is
			// left where it was.
			setOrder(parentComboBox.getOrder()+6);
			if(mouseOverLabel!=null) mouseOverLabel.setOrder(parentComboBox.getOrder()+3);
			if(mouseOverLabel!=null) mouseOverLabel.getFader().fadeTo(MenuButton.noAlpha, ComboBox.selectFadeTime);
			getFader().fadeTo(MenuButton.noAlpha, ComboBox.selectFadeTime);
		}
	}
	
	@Override
    public void setText( String text ) {
		if(mouseOverLabel!=null){
			mouseOverLabel.setText(text);
		}
		super.setText(text);
	}

	@Override
	public void onMouseOut() {
		// The parent is told first so that updateLook sees the updated mouse-over item.
		parentComboBox.mouseOutItem(this);
		updateLook();
	}
	
	@Override
	public void onMouseOver(boolean arg0) {
		parentComboBox.mouseOverItem(this);
		updateLook();
	}
	
	@Override
	public void onFocus() {
		updateLook();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, char character) {
		// The parent's return value is passed back unchanged.
		return parentComboBox.onKeyDown(keyCode, character);
	}
	
	private class UpdateLookListener implements IControllerListener{
		ComboBoxItem<E> item;
		
		public UpdateLookListener(ComboBoxItem<E> comboBoxItem) {
			item=comboBoxItem;
		}
		
		public void controllerTaskFinished(AbstractSpatialController controller) {
			item.updateLook();
		}
		
	}

    private IControllerListener finishedRollingListener;

	/**
	 * @return the finishedRollingListener
	 */
	public IControllerListener getFinishedRollingListener() {
		return finishedRollingListener;
	}

	/**
	 * @param finishedRollingListener the finishedRollingListener to set
	 */
	public void setFinishedRollingListener(
			IControllerListener finishedRollingListener) {
		// Only the stored field changes; nothing here registers or unregisters either listener.
		this.finishedRollingListener = finishedRollingListener;
	}
	
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		// The overlay is resized too so both layers keep the same size.
		if(mouseOverLabel!=null){
			mouseOverLabel.setSize(width, height);
		}
	}
	
}
