/*
 * Lets the player pick a screen resolution and a fullscreen flag, then pushes that choice into the
 * game settings. initGUI builds a scrolling mode list, a fullscreen check box and Cancel/Ok
 * buttons. setUp then gathers the device's modes, sorts them largest first and fills the list,
 * filtered to the current bit depth. A private DisplayInfo object is the shared state: the list
 * and check box listeners write into it, and the Ok handler copies it into GameSettings before
 * firing ChangeDisplayMode. While the panel is active it listens for DisplayChangeFailed,
 * reselects the mode held in the settings and shows a message through the info panel.
 */
package com.ralriren.msm.states.menus;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.Event;
import com.ralriren.event.typesafe.IEventListener;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.ILayout;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.msm.gui.turbogui.checkbox.CheckBox;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.listeners.ICheckBoxChanged;
import com.ralriren.msm.gui.turbogui.listeners.IListSelectionChangedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.gui.turbogui.panel.ScrollableLabelList;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

public class VideoMenuPanel extends BaseMenuPanel implements IEventListener
{
  /**
   * Holds the Cancel and Ok buttons side by side along the bottom of the panel.
   */
  private ILayout rowLayout;
  /**
   * Null until setUp builds it; the listeners and the Ok handler read and write it afterwards.
   */
  private DisplayInfo displayInfo = null;
  private ScrollableLabelList<DisplayModeWrapper> displayChooser;
  private InfoMenuPanel infoMenuPanel;
  private static int FREQUENCY = 60;
  /**
   * Upper bound on the entries clean keeps; once 100 distinct modes are collected, the rest in
   * sorted order are dropped.
   */
  private static int maxNumberOfModes = 100;
  private CheckBox fullscreen;
  
  public VideoMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings, InfoMenuPanel infoMenuPanel)
  {
    super("Video", width, height, guiHandler, settings);
    // The row starts 40% of the height below the centre and is a fifth of the height tall, e.g.
    // height 500 puts it at y = -200 with a height of 100.
    rowLayout = new RowLayout(new Vector2f(0, -height*0.5f*0.8f), width, height*0.2f, 0.1f);
    this.infoMenuPanel = infoMenuPanel;
    initGUI();
  }
  
  /**
   * Recomputes widget sizes and positions from the current panel size; it runs at the end of
   * initGUI and on every setSize. It ends with scrollToSelection so the chosen mode stays in view
   * after a resize.
   */
  private void layout()
  {
    displayChooser.setSize(getWidth()*0.5f, getHeight()*0.5f);
    displayChooser.setPosition(new Vector2f(0, getHeight()*0.25f));
    
    fullscreen.setSize(getWidth(), getHeight()*0.2f);
    fullscreen.setPosition(new Vector2f(getWidth()*0.2f, -getHeight()*0.16f));
    
    rowLayout.setSize(getWidth(), getHeight()*0.2f);
    rowLayout.setPosition(new Vector2f(0, -getHeight()*0.5f*0.8f));
    rowLayout.setPadding(0.05f, 0);
    rowLayout.doLayout();
    
    displayChooser.scrollToSelection();
    
  }
  
  /**
   * The order matters: the chooser and check box must exist before setUp fills and checks them,
   * and setUp must finish before layout scrolls to the selection.
   */
  private void initGUI()
  {
    // The last argument scales with the screen height rather than with the panel, e.g. a 768-pixel
    // display gives 17.28.
    displayChooser = new ScrollableLabelList<DisplayModeWrapper>("displayList",
                                                                 getWidth()*0.6f,
                                                                 getHeight()*0.42f,
                                                                 getGuiHandler(), 
                                                                 "normal_small_black",
                                                                 "corner",
                                                                 "edge",
                                                                 "combobox",
                                                                 0.3f,
                                                                 DisplaySystem.getDisplaySystem().getHeight()*0.0225f);
    this.addWidget(displayChooser, new Vector2f(0.5f,0.75f), true, true);
    
    displayChooser.setSelectionChangedListener(new IListSelectionChangedListener<DisplayModeWrapper>()
    {
      
      public void onSelectionChanged(ScrollableLabelList<DisplayModeWrapper> labelList, DisplayModeWrapper selected)
      {
        // Keeps the shared DisplayInfo in step with the list, so the Ok handler sees the latest
        // pick.
        displayInfo.selectedMode = selected;
      }
    });
    
    
    fullscreen = new CheckBox("FullscreenCheckBox", getWidth(), getHeight()*0.2f, "Fullscreen", true);
    this.addWidget(fullscreen, new Vector2f(0.7f,0.33f), true, true);
    fullscreen.setCheckedListener(new ICheckBoxChanged()
    {
      
      public void onCheckBoxChanged(CheckBox source, boolean newValue)
      {
        // Only records the flag; nothing changes on screen until Ok is pressed.
        displayInfo.fullScreen = newValue;;
      }
    });
    
    {
      MenuButton b = new MenuButton("cancelButton", "Cancel", 200, 50, textSize);
      addWidget(b, new Vector2f(0.5f,0.5f), true, true);
      b.addListener(new IButtonClickedListener()
      {
        public void onClick(MenuButton source, Vector3f pos)
        {
          // Cancel leaves GameSettings untouched and only fires PreviousMenu.
          getEventManager().fireEvent("PreviousMenu");
        }
      });
      rowLayout.add(b);
    }
    {
      MenuButton b = new MenuButton("applyButton", "Ok", 200, 50, textSize);
      addWidget(b, new Vector2f(0.5f,0.5f), true, true);
      b.addListener(new IButtonClickedListener()
      {
        public void onClick(MenuButton source, Vector3f pos)
        {
          // Any missing piece ends the click silently, so Ok does nothing until setUp has produced
          // a selection.
          if(getSettings() == null) return;
          if(displayInfo == null) return;
          if(displayInfo.selectedMode == null) return;
          // All five values are written before the event fires, so a ChangeDisplayMode handler
          // that reads the settings sees the complete new mode.
          getSettings().setWidth(displayInfo.selectedMode.getWidth());
          getSettings().setHeight(displayInfo.selectedMode.getHeight());
          getSettings().setDepth(displayInfo.selectedMode.getBitDepth());
          getSettings().setFrequency(displayInfo.selectedMode.getRefreshRate());
          getSettings().setFullscreen(displayInfo.fullScreen);
          
          Event changeDisplayMode = new Event("ChangeDisplayMode");
          getEventManager().fireEvent(changeDisplayMode);
        }
      });
      rowLayout.add(b);

      // The chooser is handed the Ok button for its double-click handling, tying a double-clicked
      // entry to the same apply path.
      displayChooser.setSimulateClickWidgetOnDoubleClick(b);
    }
    rowLayout.doLayout();
    
    setUp();
    
    layout();
  }
  
  /**
   * Acts only on DisplayChangeFailed: the list and check box are reset from the values in
   * GameSettings, and the player is told through the shared info panel.
   */
  public void handleEvent(ReceivedEvent e)
  {
    if (e.is("DisplayChangeFailed"))  
    {
      selectCurrentMode();
      infoMenuPanel.info("That display mode does not", "seem to be supported", "", "Ok");
    }
  }

  @Override
  public void onActivate()
  {
    super.onActivate();
    // The subscription lasts only while the panel is active; the null check skips it when no event
    // manager is available.
    if(getEventManager() != null)
      getEventManager().registerListener("DisplayChangeFailed", this);
  }

  @Override
  public void onDeactivate()
  {
    super.onDeactivate();
    // Mirrors onActivate, so an inactive panel does not react to failed display changes.
    if(getEventManager() != null)
      getEventManager().unregisterListenerForEvent(this,"DisplayChangeFailed");
  }

  /**
   * Refills the list using the bit depth of displayInfo.selectedMode, then asks the list to select
   * selectedMode; from setUp both refer to the running mode.
   */
  private void setSelectedInCombobox(DisplayModeWrapper selectedMode, boolean selectedFullscreen)
  {
    fillDisplayChooserAccordingToBitDepth(displayInfo.selectedMode.getBitDepth());
    displayChooser.setSelectedItem(selectedMode);
  }

  private void setUp()
  {
    // The current mode comes from LWJGL's Display, while the candidate list comes from the AWT
    // default screen device.
    DisplayModeWrapper currentResolution = new DisplayModeWrapper(Display.getDisplayMode());
    DisplayModeWrapper[] modes = wrapArray(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayModes());
    
    try
    {
      // Queried up front so the fallback below has the LWJGL list ready; if the query throws, the
      // AWT list is kept.
      DisplayMode[] availModes = Display.getAvailableDisplayModes();
      // use the LWJGL mode list if the default screen device reports too few modes
      if (modes.length < 2)
      {
          Display.getDisplayMode();
          modes = wrapArray(availModes);
      }
    }
    catch (LWJGLException ex)
    {
    }

    // Largest first, e.g. 1920x1080 before 1280x1024 before 1280x720; ties keep their device order
    // because Arrays.sort on objects is stable.
    Arrays.sort(modes, new DisplayModeSorter());
    // The initial selection is the running mode, and the flag follows the display system's
    // fullscreen state.
    displayInfo = new DisplayInfo(modes, currentResolution, DisplaySystem.getDisplaySystem().isFullScreen());
    setSelectedInCombobox(displayInfo.selectedMode, displayInfo.fullScreen);
    fullscreen.setChecked(displayInfo.fullScreen);
  }

  /**
   * Reads the mode list and reference selection from displayInfo, so it needs setUp to have built
   * it.
   */
  private void fillDisplayChooserAccordingToBitDepth(int bitDepth)
  {
    fillDisplayChooser(bitDepth, displayInfo.modes, displayInfo.selectedMode);
  }
  
  /**
   * Rebuilds the list from the given modes, selects each entry whose width and height match the
   * reference mode, then copies the list's selection back into displayInfo.
   */
  private void fillDisplayChooser(int bitDepthToFilterBy, DisplayModeWrapper[] modes, DisplayModeWrapper selected)
  {
    int bitDepths[];
    if(bitDepthToFilterBy <= 0)
    {
      // A depth of zero or below falls back to offering both 24- and 32-bit modes.
      bitDepths = new int[] {24,32};
    }
    else
    {
      bitDepths = new int[] {bitDepthToFilterBy};
    }
    // Refresh rate is not filtered (null), and modes that differ only in refresh rate collapse to
    // one entry.
    DisplayModeWrapper[] clean = clean(modes, bitDepths, null);
    displayChooser.clear();
   
    for(int i=0;i<clean.length;i++)
    {
      displayChooser.addItem(clean[i]);
      
      // Only width and height are compared, so when several depths of one size pass the filter,
      // each match is selected in turn and the later one is selected last.
      if(clean[i].getWidth() == selected.getWidth() && clean[i].getHeight() == selected.getHeight())
      {
        displayChooser.setSelectedItem(clean[i]);
      }
    }
    // Syncs displayInfo.selectedMode to the entry the list ended on, which may be a different
    // instance from the reference.
    fillSelectedModeFromChooser();
  }

  private void fillSelectedModeFromChooser()
  {
    DisplayModeWrapper selected = displayChooser.getSelected();
    // Keeps the previous selection when the list has nothing selected or displayInfo is not built
    // yet.
    if(displayInfo == null || selected == null) return;
    
    displayInfo.selectedMode = selected;
  }

  /**
   * Rebuilds a mode from the width, height, depth and frequency stored in GameSettings and selects
   * it; the check box reads the GameFullscreen key, which gives false when absent.
   */
  private void selectCurrentMode()
  {
    displayChooser.setSelectedItem(new DisplayModeWrapper(
        getSettings().getWidth(),
        getSettings().getHeight(),
        getSettings().getDepth(),
        getSettings().getFrequency()));
    fullscreen.setChecked(getSettings().getBoolean("GameFullscreen", false));
  }
  
  /**
   * Mutable state shared by the list listener, the check box listener and the Ok handler; modes
   * holds the full sorted list, not just the entries the chooser shows.
   */
  private class DisplayInfo
  {
    public DisplayModeWrapper[] modes;
    public DisplayModeWrapper selectedMode;
    public boolean fullScreen;
    
    DisplayInfo(DisplayModeWrapper[] modes, DisplayModeWrapper selectedMode, boolean fullScreen)
    {
      this.modes = modes;
      this.selectedMode = selectedMode;
      this.fullScreen = fullScreen;
    }
    
    /**
     * e.g. a fullscreen 32-bit 1024x768 mode at 60 Hz gives "Fullscreen 1024x768 32-bit 60 Hz";
     * selectedMode must be non-null.
     */
    public String getSelectedModeString()
    {
      DisplayModeWrapper selected = this.selectedMode;
      if(this.fullScreen)
      {
        return "Fullscreen " + selected.getWidth() + "x" +  selected.getHeight() + " " + selected.getBitDepth() + "-bit " + selected.getRefreshRate() + " Hz";
      }
      else
      {
        return "Windowed " + selected.getWidth() + "x" +  selected.getHeight() + " " + selected.getBitDepth() + "-bit " + selected.getRefreshRate() + " Hz";
      }
      
    }
    
    /**
     * Returns the entry in modes that equals LWJGL's current mode on all four fields, so the
     * caller gets the instance the array holds. With several equal entries the last one wins; with
     * none, a fresh wrapper is returned.
     */
    public DisplayModeWrapper findCurrentMode()
    {
      DisplayModeWrapper currentMode = new DisplayModeWrapper(Display.getDisplayMode());
      for(int i=0;i<modes.length;i++)
      {
        if(modes[i] != null && modes[i].equals(currentMode))
        {
          currentMode = modes[i];
        }
      }
      return currentMode;
    }
  }
  
  /**
   * Orders modes by width, then height, then bit depth, each descending; refresh rate is ignored,
   * so two modes differing only in rate compare as 0.
   */
  private class DisplayModeSorter implements Comparator<DisplayModeWrapper>
  {
    public int compare(DisplayModeWrapper o1, DisplayModeWrapper o2)
    {
      if(o1.getWidth() != o2.getWidth())
      {
        // Returns 1 when o1 is narrower, which puts the wider mode first: comparing 1024 against
        // 800 gives -1.
        return o1.getWidth() < o2.getWidth() ? 1 : -1;
      }
      if(o1.getHeight() != o2.getHeight())
      {
        return o1.getHeight() < o2.getHeight() ? 1 : -1;
      }
      if(o1.getBitDepth() != o2.getBitDepth())
      {
        return o1.getBitDepth() < o2.getBitDepth() ? 1 : -1;
      }
      return 0;
    }
  }
  
  /**
   * Keeps modes whose bit depth is in the list (or is zero or below) and whose refresh rate is in
   * the optional list. Each width, height and depth triple is kept once, the first one met wins,
   * and at most maxNumberOfModes entries are kept.
   */
  private DisplayModeWrapper[] clean(DisplayModeWrapper[] modes, int[] bitDepthToFilterBy, int[] refreshRateToFilterBy)
  {
    ArrayList<DisplayModeWrapper> result = new ArrayList<DisplayModeWrapper>();
    // binarySearch below needs sorted input, so the caller's arrays are sorted in place.
    Arrays.sort(bitDepthToFilterBy);
    if(refreshRateToFilterBy != null) Arrays.sort(refreshRateToFilterBy);
    
    for (DisplayModeWrapper mode : modes)
    {
      // e.g. with filter {24,32}, a 16-bit mode fails, while a 32-bit mode or one reporting depth
      // -1 passes.
      boolean bitDepthOk = (Arrays.binarySearch(bitDepthToFilterBy, mode.getBitDepth()) >= 0) || (mode.getBitDepth() <= 0);
      boolean refreshrateOk = (refreshRateToFilterBy == null) || (Arrays.binarySearch(refreshRateToFilterBy, mode.getRefreshRate()) >= 0) || (mode.getRefreshRate() <= 0);
      
      if (bitDepthOk && refreshrateOk)
      {
        // isPresent ignores refresh rate, so for 1024x768 32-bit at both 60 and 75 Hz, only the
        // one met first is kept.
        boolean add = !isPresent(result, mode);
        if (add)
        {
          result.add(mode);
          // Because the input is sorted largest first, hitting the cap cuts the smallest sizes.
          if (result.size() >= maxNumberOfModes)
          {
              break;
          }
        }
      }
    }

    DisplayModeWrapper[] returnValue =  result.toArray(new DisplayModeWrapper[0]);
    return returnValue;
  }
  
  /**
   * Linear scan over the kept entries, so building the list is quadratic in its length, which is
   * capped at 100.
   */
  private boolean isPresent(ArrayList<DisplayModeWrapper> list, DisplayModeWrapper mode)
  {
    for (DisplayModeWrapper newName : list)
    {
      if (newName.getWidth() == mode.getWidth() && newName.getHeight() == mode.getHeight() && newName.getBitDepth() == mode.getBitDepth())
      {
        return true;
      }
    }

    return false;
  }
  
  /**
   * Common form for AWT and LWJGL modes, so both sources can be sorted, filtered and shown by one
   * set of code.
   */
  private class DisplayModeWrapper
  {
    int width = 0;
    int height = 0;
    int bitDepth = 0;
    int refreshRate = 0;
    
    public DisplayModeWrapper(int width, int height, int bitDepth, int refreshRate)
    {
      super();
      this.width = width;
      this.height = height;
      this.bitDepth = bitDepth;
      this.refreshRate = refreshRate;
    }
    
    public DisplayModeWrapper(java.awt.DisplayMode displayMode)
    {
      setWidth(displayMode.getWidth());
      setHeight(displayMode.getHeight());
      setBitDepth(displayMode.getBitDepth());
      setRefreshRate(displayMode.getRefreshRate());
    }

    /**
     * LWJGL's names for depth and rate are bits per pixel and frequency.
     */
    public DisplayModeWrapper(org.lwjgl.opengl.DisplayMode displayMode)
    {
      setWidth(displayMode.getWidth());
      setHeight(displayMode.getHeight());
      setBitDepth(displayMode.getBitsPerPixel());
      setRefreshRate(displayMode.getFrequency());
    }

    @Override
    public String toString()
    {
      // e.g. "1024x768 32bpp " with a trailing space; the refresh rate is left out, matching the
      // deduplication that ignores it.
      StringBuilder sb = new StringBuilder();
      sb.append(getWidth()).append("x").append(getHeight()).append(" ").append(getBitDepth()).append("bpp ");
      return sb.toString();
    }

    @Override
    public boolean equals(Object obj)
    {
      if (obj == null || !(obj instanceof DisplayModeWrapper))
      {
        return false;
      }

      DisplayModeWrapper other = (DisplayModeWrapper) obj;
      // All four fields must match, unlike isPresent and the sorter, which ignore refresh rate;
      // findCurrentMode relies on this full comparison.
      if (other.getWidth() == getWidth() && other.getHeight() == getHeight() && other.getBitDepth() == getBitDepth() && other.getRefreshRate() == getRefreshRate())
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    
    public int getWidth()
    {
      return width;
    }
    
    public void setWidth(int width)
    {
      this.width = width;
    }
    
    public int getHeight()
    {
      return height;
    }
    
    public void setHeight(int height)
    {
      this.height = height;
    }
    
    public int getBitDepth()
    {
      return bitDepth;
    }
    
    public void setBitDepth(int bitDepth)
    {
      this.bitDepth = bitDepth;
    }
    
    public int getRefreshRate()
    {
      return refreshRate;
    }
    
    public void setRefreshRate(int frequency)
    {
      this.refreshRate = frequency;
    }
    
    
  }

  
  /**
   * One wrapper per element in the same order; an empty array gives an empty result.
   */
  private DisplayModeWrapper[] wrapArray(org.lwjgl.opengl.DisplayMode[] arr) {
    DisplayModeWrapper[] result = new DisplayModeWrapper[arr.length];
    for(int i=0;i<arr.length;i++)
    {
      result[i] = new DisplayModeWrapper(arr[i]);
    }       
    return result;
  }
  
  private DisplayModeWrapper[] wrapArray(java.awt.DisplayMode[] arr) {
    DisplayModeWrapper[] result = new DisplayModeWrapper[arr.length];
    for(int i=0;i<arr.length;i++)
    {
      result[i] = new DisplayModeWrapper(arr[i]);
    }       
    return result;
  }

  /**
   * True when the pending choice differs from the running display system in size, depth, refresh
   * rate or fullscreen flag; displayInfo.selectedMode must be set.
   */
  private boolean isDisplayModeChanged()
  {
    DisplaySystem system = DisplaySystem.getDisplaySystem();
    DisplayModeWrapper changeTo = displayInfo.selectedMode;
    
    if(system.getWidth() != changeTo.getWidth() || system.getHeight() != changeTo.getHeight() || system.getBitDepth() != changeTo.getBitDepth() || system.getFrequency() != changeTo.getRefreshRate() || system.isFullScreen() != displayInfo.fullScreen)
    {
      return true;
    }
    else
    {
      return false;
    }
    
    
  }
  
  /**
   * Re-runs layout so the child widgets track the new panel size.
   */
  @Override
  public void setSize(float width, float height)
  {
    super.setSize(width, height);
    layout();
  }

  /**
   * Fixed false; the panel leaves the event manager through onDeactivate instead.
   */
  public boolean isRemoveMeFromEventmanager()
  {
    return false;
  }

}
