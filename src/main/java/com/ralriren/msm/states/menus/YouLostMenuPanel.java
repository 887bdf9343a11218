/*
 * Shows a loss message above a single Ok button, stacked in one column. Pressing Ok fires
 * DeactivateState naming MenuState, then asks for the race to be run again.
 */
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

public class YouLostMenuPanel extends BaseMenuPanel
{
  /**
   * Column that stacks the caption, two empty entries and the button, in the order they are added.
   */
  ILayout layout;

  public YouLostMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings)
  {
    super("YouLost", width, height, guiHandler, settings);
    layout = new ColumnLayout(new Vector2f(), width, height, 0.024f, 0.25f);
    initGUI();
  }

  private void initGUI()
  {
    {
      Label caption = new Label("caption", "Almost, try again!", 1, 1, "menufontover", null);
      addWidget(caption);
      layout.add(caption);
    }
    // Two null entries are added between the caption and the button, which pushes the button
    // further down the column order.
    layout.add(null);
    layout.add(null);
    {
      MenuButton b = new MenuButton("RetryRaceButton", "Ok", 1, 1, textSize);
      addWidget(b);
      layout.add(b);
      b.addListener(new IButtonClickedListener()
      {
        public void onClick(MenuButton source, Vector3f pos)
        {
          // The deactivate request for MenuState is fired before RetryRace, so it comes first in
          // event order.
          getEventManager().fireEvent("DeactivateState", new String[][] { { "stateName" }, { "MenuState" } });
          getEventManager().fireEvent("RetryRace");
        }
      });
    }
    layout.doLayout();
  }

  /**
   * Gives a fixed true for escape presses, independent of any panel state.
   */
  @Override
  protected boolean handleEscape() 
  {
    return true;
  }

}
