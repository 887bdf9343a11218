/*
 * Base game state for menu screens: it builds a GUI handler whose node draws in the orthographic
 * queue with a cull state of mode 0 and an empty light state, lays a translucent full-screen
 * rectangle over the scene, and lets subclasses add their panels through initGUI and addMenu.
 * Events from the global event manager drive navigation: SwitchMenu slides the new panel in from
 * the right and pushes the outgoing one on a bounded history stack, and PreviousMenu pops that
 * stack and slides the old panel back in from the left. The focused widget of each panel is
 * remembered on leaving and restored on return, and panel positions are derived from the display
 * size and recomputed when the display mode changes.
 */
package com.ralriren.msm.states.menus;

import com.jme.input.InputHandler;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.SceneElement;
import com.jme.scene.state.CullState;
import com.jme.scene.state.LightState;
import com.jme.system.DisplaySystem;
import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.IWidget;
import com.ralriren.msm.gui.turbogui.Rectangle;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.loaders.ResourceManager;
import com.ralriren.msm.profile.InputData;
import com.ralriren.msm.profile.JoystickData;
import com.ralriren.msm.profile.Profile;
import com.ralriren.msm.states.StandardState;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.logging.Logger;

public abstract class BaseMenuState extends StandardState
{
    private final static Logger logger = Logger.getLogger(BaseMenuState.class.getName());
    
    private Node guiNode;
    
    private InputHandler input;
    
    /**
     * Shared by every instance: black at 0.15 alpha, the tint the background rectangle fades to in
     * onActivate.
     */
    private static ColorRGBA backgroundColor = new ColorRGBA(0, 0, 0, 0.15f);
    private static Vector2f backgroundPos = new Vector2f(0.5f, 0.5f);
    private static Vector2f backgroundSize = new Vector2f(1, 1);

    private GuiHandler gui;
    private InputData.IInputDataChangedListener inputDataChangedListener;
    /**
     * Every panel registered through addMenu, in insertion order; findMenu searches it by name and
     * clearMenus empties it.
     */
    protected ArrayList<BaseMenuPanel> menus;

    /**
     * Stays null until a panel is made current by addMenu, switchMenu or goBack.
     */
    protected BaseMenuPanel currentMenu = null;
    
    /**
     * History of panels left by switchMenu; goBack pops it and does nothing when it is empty.
     */
    private Stack<BaseMenuPanel> menuActivationStack;

    /**
     * Maximum history depth; pushing an eleventh panel drops the oldest one.
     */
    private int numberToKeepInStack = 10;
    
    /**
     * Last focused widget per panel, written by recordFocusedWidget and read by refocusWidget.
     */
    private HashMap<BaseMenuPanel, IWidget> focusedWidgetPerMenu;
    
    /**
     * Resting position of the visible panel in pixels, the display size times panelPositionX/Y; an
     * 800x600 display with the defaults gives (400, 300, 0).
     */
    protected Vector3f childPanelPosition = new Vector3f();
    
    /**
     * Plus or minus one display width on x, added to childPanelPosition to get the off-screen
     * points panels slide from and to.
     */
    protected Vector3f panelMoveBackVector = new Vector3f();
    protected Vector3f panelMoveForwardVector = new Vector3f();
    /**
     * Passed to the mover's translateTo on every slide; panelRemoveTime doubled is also the
     * background fade length.
     */
    protected float panelMoveTime = 2.8f;
    protected float panelRemoveTime = 0.5f;
    /**
     * Applied to each panel's mover when addMenu registers it.
     */
    protected float panelMoveDamping = 0.2f;
    
    /**
     * Fractions of the display size, kept so resizeGui can recompute childPanelPosition.
     */
    protected float panelPositionX = 0.5f;
    protected float panelPositionY = 0.5f;
    
    /**
     * Name from a SwitchMenu event that arrived before any panel existed; addMenu shows the
     * matching panel at once when it is added.
     */
    private String menuToSwitchToWhenReady = null;
    /**
     * Current display size in pixels, read by setPanelPosition.
     */
    private Vector2f size = new Vector2f();

    public BaseMenuState(String name, GameSettings settings, URL soundFactoryUrl)
    {
        this(name, settings, soundFactoryUrl, new InputHandler());
    }
    
    public BaseMenuState(String name, GameSettings settings, URL soundFactoryUrl, InputHandler input)
    {
        super(name, settings, soundFactoryUrl);
        
        // The root node is set never to be culled and gets a cull state before anything is
        // attached to it.
        initRootNode();

        this.input = input;
        
        focusedWidgetPerMenu = new HashMap<BaseMenuPanel, IWidget>();

        // Looks for an image named cursor under images or images/gui, trying png, tga and jpg.
        URL cursorUrl = ResourceManager.findUrl("cursor", new String[] {"images", "images/gui"},
            new String[] {"png", "tga", "jpg"});
        gui = new GuiHandler(
            new Vector2f(DisplaySystem.getDisplaySystem().getWidth(), DisplaySystem.getDisplaySystem().getHeight()),
            input,
            cursorUrl,
            new Vector3f(4, 31, 0));

        // Copies the profile's joystick axes and inversion into the GUI keyboard, with the
        // throttle button acting as select and the brake button as tab, so menus follow the
        // player's driving controls.
        InputData.IInputDataChangedListener listener =
            new InputData.IInputDataChangedListener()
            {
                public void inputDataChanged(InputData data)
                {
                    JoystickData joystickData = data.getJoystickData();
                    gui.getKeyboard().setXAxisIndex(joystickData.getXAxisIndex());
                    gui.getKeyboard().setYAxisIndex(joystickData.getYAxisIndex());
                    gui.getKeyboard().setInvertJoystickX(joystickData.isXAxisInverted());
                    gui.getKeyboard().setInvertJoystickY(joystickData.isYAxisInverted());

                    gui.getKeyboard().setSelectButtonIndex(joystickData.getThrottleButtonIndex());
                    gui.getKeyboard().setTabButtonIndex(joystickData.getBrakeButtonIndex());
                }
            };
        
        InputData inputData = Profile.getCurrentProfile(settings).getData().getInputData();
        inputData.addChangeListener(listener);
        inputDataChangedListener = listener;
        
        // Applied once by hand so the current mapping holds before the profile reports any change.
        listener.inputDataChanged(inputData);
        
        // Registered as an updatable so the GUI is updated along with the state.
        addUpdatable(gui);

        guiNode = gui.getNode();
        
        CullState state = DisplaySystem.getDisplaySystem().getRenderer()
            .createCullState();
        state.setCullMode(0);
        state.setEnabled(true);
        guiNode.setRenderState(state);

        // The GUI is drawn in the orthographic queue, never culled, and lit only by an empty light
        // state, which leaves widgets unlit.
        guiNode.setRenderQueueMode(Renderer.QUEUE_ORTHO);
        guiNode.setCullMode(SceneElement.CULL_NEVER);
        guiNode.setLightCombineMode(LightState.REPLACE);
        LightState lightState =
            DisplaySystem.getDisplaySystem().getRenderer().createLightState();
        lightState.detachAll();
        lightState.setEnabled(true);
        guiNode.setRenderState(lightState);

        menus = new ArrayList<BaseMenuPanel>();
        menuActivationStack = new Stack<BaseMenuPanel>();
        
        DisplaySystem displaySystem = DisplaySystem.getDisplaySystem();
        // The size must be set before setPanelPosition, which scales by it, and before subclasses
        // add panels in initGUI.
        size.set(displaySystem.getWidth(), displaySystem.getHeight());
        setPanelPosition(panelPositionX, panelPositionY);
        panelMoveBackVector.set(-displaySystem.getWidth(), 0, 0);
        panelMoveForwardVector.set(displaySystem.getWidth(), 0, 0);
        
        // Built white at the full display size and tinted to backgroundColor through its fader.
        darkRectangle = new Rectangle("background", backgroundSize.x * displaySystem.getWidth(),
            backgroundSize.y * displaySystem.getHeight(), new ColorRGBA(1, 1, 1, 1));
        darkRectangle.getFader().initRenderStates();
        darkRectangle.getFader().setColor(backgroundColor);
        gui.addWidget(darkRectangle, backgroundPos, true, true);

        // Runs inside this constructor, so fields with initialisers declared in a subclass are not
        // yet assigned when its initGUI executes.
        initGUI();
        
        // Render states are pushed down after initGUI so they also reach the widgets that
        // subclasses added.
        guiNode.updateRenderState();

        getRootNode().attachChild(gui.getNode());
        getRootNode().updateRenderState();
    }
    
    /**
     * Adds the panel to the GUI at the origin and then places it. A panel whose name matches the
     * pending SwitchMenu target is shown at rest without animation and made current. Any other
     * panel is moved one screen width to the right and detached. The global event manager,
     * possibly still null here, is handed over too; setGlobalEventManager passes it to registered
     * panels later.
     */
    protected void addMenu(BaseMenuPanel panel)
    {
        gui.addWidget(panel, new Vector2f(), true, true);
        panel.getMover().setDamping(panelMoveDamping);
        
        if (panel.getName().equals(menuToSwitchToWhenReady))
        {
            activateMenu(panel, false, true);
            setCurrentMenu(panel);
        }
        else
        {
            deactivateMenu(panel, false, true);
        }

        menus.add(panel);
        panel.setEventManager(getGlobalEventManager());
    }
    
    /**
     * Removes every GUI widget and panel and clears the current panel; the history stack and the
     * focus map are left as they are.
     */
    protected void clearMenus()
    {
        gui.clearWidgets();
        setCurrentMenu(null);
        menus.clear();
    }
    
    /**
     * Subclasses build and addMenu their panels here; it is called once, from the constructor.
     */
    protected abstract void initGUI();

    private void initRootNode()
    {
        getRootNode().setCullMode(SceneElement.CULL_NEVER);
        CullState state =
            DisplaySystem.getDisplaySystem().getRenderer().createCullState();

        state.setCullMode(0);
        state.setEnabled(true);
        getRootNode().setRenderState(state);
    }
    
    @Override
    protected boolean initGL()
    {
        return false;
    }

    /**
     * The background starts at MenuButton.noAlpha and fades to backgroundColor over twice
     * panelRemoveTime, one second with the defaults, before the GUI is unpaused and focus is
     * restored.
     */
    @Override
    protected void onActivate() throws IOException
    {
        darkRectangle.getFader().setColor(MenuButton.noAlpha);
        darkRectangle.getFader().fadeTo(backgroundColor, panelRemoveTime * 2);
        
        gui.setPaused(false);
        refocusWidget();
        if (getCurrentMenu() != null)
        {
            getCurrentMenu().onActivate();
        }
    }

    @Override
    protected void onDeactivate()
    {
        // Focus is saved before the panel's own onDeactivate and before the GUI is paused.
        recordFocusedWidget();
        
        if (getCurrentMenu() != null)
        {
            getCurrentMenu().onDeactivate();
        }
        gui.setPaused(true);
    }

    /**
     * Saves only when both a current panel and a focused widget exist, so a panel keeps its last
     * entry while nothing is focused.
     */
    protected void recordFocusedWidget()
    {
        IWidget focusedWidget = getGui().getFocusedWidget();
        if (getCurrentMenu() != null && focusedWidget != null)
        {
            focusedWidgetPerMenu.put(getCurrentMenu(), focusedWidget);
        }
    }
    
    /**
     * Does nothing without a current panel or a saved widget for it.
     */
    protected void refocusWidget()
    {
        if (getCurrentMenu() != null)
        {
            IWidget widget = focusedWidgetPerMenu.get(getCurrentMenu());
            if (widget != null)
            {
                getGui().focusWidget(widget);
            }
        }
    }

    /**
     * Dispatches on event name. A display mode change resizes the GUI and shows the Confirm panel,
     * which pushes the previous panel so a revert can go back to it. A revert resizes and goes
     * back only while Confirm is current. SwitchMenu and PreviousMenu animate unless noTransition
     * parses as true, and escape falls back to goBack when the current panel does not consume it.
     */
    public void handleEvent(ReceivedEvent event)
    {
        if ("DisplayModeChanged".equals(event.getName()))
        {
            resizeGui(new Vector2f(DisplaySystem.getDisplaySystem().getWidth(),
                DisplaySystem.getDisplaySystem().getHeight()));
            switchMenu("Confirm", true);
        }
        else if ("DisplayChangeReverted".equals(event.getName()))
        {
            resizeGui(new Vector2f(DisplaySystem.getDisplaySystem().getWidth(),
                DisplaySystem.getDisplaySystem().getHeight()));
            if (getCurrentMenu() != null && "Confirm".equals(getCurrentMenu().getName()))
            {
                goBack(true);
            }
        }
        else if ("SwitchMenu".equals(event.getName()))
        {
            // No panels are registered yet, so the name is stored for addMenu to pick up.
            if (menus.size() == 0)
            {
                menuToSwitchToWhenReady = event.getArgumentValue("menu");
            }
            else
            {
                menuToSwitchToWhenReady = null;
                // Boolean.parseBoolean accepts only "true" in any letter case, so a missing or
                // other value keeps the transition.
                switchMenu(event.getArgumentValue("menu"), !Boolean.parseBoolean(event
                    .getArgumentValue("noTransition", "false")));
            }
        }
        else if ("PreviousMenu".equals(event.getName()))
        {
            goBack(!Boolean.parseBoolean(event.getArgumentValue("noTransition", "false")));
        }
        else if ("EscapePressedInMenu".equals(event.getName()))
        {
            if (!handleEscape())
            {
                goBack(true);
            }
        }
    }

    /**
     * Returns false without a current panel, so escape falls through to goBack, which is a no-op
     * on an empty history.
     */
    protected boolean handleEscape()
    {
        if (currentMenu == null)
        {
            return false;
        }
        return currentMenu.handleEscape();
    }

    /**
     * Recomputes every derived position for the new size; for 1024x768 the resting point becomes
     * (512, 384, 0) and the slide offsets become plus and minus 1024. The current panel snaps
     * there without animation, and the background is resized and re-centred in pixels.
     */
    protected void resizeGui(Vector2f newSize)
    {
        size.set(newSize);
        gui.setMouseLimit(newSize);
        setPanelPosition(panelPositionX, panelPositionY);
        panelMoveBackVector.set(-newSize.x, 0, 0);
        panelMoveForwardVector.set(newSize.x, 0, 0);
        if (currentMenu != null)
        {
            currentMenu.getMover().setPosition(childPanelPosition);
        }
        
        darkRectangle.setSize(newSize.x, newSize.y);
        darkRectangle.setPosition(new Vector2f(newSize.x * 0.5f, newSize.y * 0.5f));
    }

    public Node getGuiNode()
    {
        return guiNode;
    }
    
    /**
     * A null manager skips registration; otherwise the state listens for its five event names and
     * panels already added receive the manager.
     */
    @Override
    public void setGlobalEventManager(EventManager eventManager)
    {
        super.setGlobalEventManager(eventManager);
        if (getGlobalEventManager() != null)
        {
            getGlobalEventManager().registerListener("DisplayModeChanged", this);
            getGlobalEventManager().registerListener("DisplayChangeReverted", this);
            getGlobalEventManager().registerListener("SwitchMenu", this);
            getGlobalEventManager().registerListener("PreviousMenu", this);
            getGlobalEventManager().registerListener("EscapePressedInMenu", this);
            
            for (int i = 0; i < menus.size(); i ++)
            {
                menus.get(i).setEventManager(getGlobalEventManager());
            }
        }
    }
    
    @Override
    protected void stateUpdate(float tpf)
    {
        // The input handler is updated before the base state's update.
        input.update(tpf);
        super.stateUpdate(tpf);
    }

    /**
     * Does nothing when the named panel is already current. The new panel is looked up and slid in
     * from the right first, and the old one is touched only if the lookup succeeds, so an unknown
     * name only logs. The old panel's focus is recorded while it is still current, and it then
     * slides out to the left.
     */
    protected void switchMenu(String newMenu, boolean animate)
    {
        BaseMenuPanel oldMenu = getCurrentMenu();
        if (oldMenu != null && oldMenu.getName().equals(newMenu))
        {
            return;
        }
        
        BaseMenuPanel menu = activateMenu(newMenu, animate, false);
        
        if (menu != null)
        {
            if (oldMenu != null)
            {
                pushToStack(oldMenu);
                recordFocusedWidget();
                deactivateMenu(oldMenu, animate, false);
            }
    
            setCurrentMenu(menu);
            refocusWidget();
            menu.onActivate();
        }
    }
    
    /**
     * The popped panel slides in from the left whatever animate says, while animate governs only
     * the current panel, which leaves to the right. The panel being left is not pushed, so
     * repeated calls walk back through the history.
     */
    protected void goBack(boolean animate)
    {
        BaseMenuPanel menu = popFromStack();
        
        if (menu != null)
        {
            activateMenu(menu, true, true);
            recordFocusedWidget();
            deactivateCurrentMenu(animate, true);
            
            setCurrentMenu(menu);
            refocusWidget();
            menu.onActivate();
        }
    }
    
    /**
     * Stack is a Vector, so remove(0) drops the bottom entry; with a cap of 10, pushing the
     * eleventh panel discards the oldest.
     */
    private void pushToStack(BaseMenuPanel menu)
    {
        menuActivationStack.push(menu);
        if (menuActivationStack.size() > numberToKeepInStack)
        {
            menuActivationStack.remove(0);
        }
    }
    
    private BaseMenuPanel popFromStack()
    {
        if (menuActivationStack.isEmpty())
        {
            return null;
        }
        else
        {
            return menuActivationStack.pop();
        }
    }

    protected void deactivateCurrentMenu(boolean animate, boolean forward)
    {
        deactivateMenu(getCurrentMenu(), animate, forward);
    }
    
    /**
     * A null panel is ignored. Mover listeners and queued moves are cleared first so a detach left
     * pending by an earlier slide cannot fire. When animated, the panel slides from its resting
     * point and detachWhenDone detaches it on arrival; otherwise it jumps off-screen and is
     * detached at once.
     */
    protected void deactivateMenu(BaseMenuPanel menu, boolean animate, boolean forward)
    {
        if (menu != null)
        {
            menu.onDeactivate();
            menu.setEnabled(false);
            menu.getMover().clearListeners();
            menu.getMover().clearTranslationQueue();
            
            if (forward)
            {
                tempVec.set(childPanelPosition).addLocal(panelMoveForwardVector);
            }
            else
            {
                tempVec.set(childPanelPosition).addLocal(panelMoveBackVector);
            }
            
            if (animate)
            {
                menu.getMover().setPosition(childPanelPosition);
                menu.getMover().translateTo(tempVec, panelMoveTime, panelRemoveTime);
                menu.getMover().add(detachWhenDone);
            }
            else
            {
                menu.getMover().setPosition(tempVec);
                getGuiNode().detachChild(menu.getSpatial());
            }
        }
    }
    
    /**
     * Returns null and logs at info level when no panel has that name.
     */
    protected BaseMenuPanel activateMenu(String name, boolean animate, boolean backward)
    {
        BaseMenuPanel menu = findMenu(name);
        if (menu != null)
        {
            activateMenu(menu, animate, backward);
        }
        else
        {
            logger.info(getName() + ": Could not find menu named \"" + name + "\" to activate.");
        }
        
        return menu;
    }

    /**
     * Re-attaches the spatial, which is detached while a panel is hidden, and clears stale mover
     * work. The panel starts one screen width to the left when backward and to the right
     * otherwise, and then slides to the resting point or is placed there directly.
     */
    protected void activateMenu(BaseMenuPanel menu, boolean animate, boolean backward)
    {
        getGuiNode().attachChild(menu.getSpatial());
        menu.setEnabled(true);
        menu.getMover().clearListeners();
        menu.getMover().clearTranslationQueue();
        
        if (backward)
        {
            tempVec.set(childPanelPosition).addLocal(panelMoveBackVector);
        }
        else
        {
            tempVec.set(childPanelPosition).addLocal(panelMoveForwardVector);
        }

        if (animate)
        {
            menu.getMover().setPosition(tempVec);
            menu.getMover().translateTo(childPanelPosition, panelMoveTime, panelRemoveTime);
        }
        else
        {
            menu.getMover().setPosition(childPanelPosition);
        }
    }

    protected BaseMenuPanel getCurrentMenu()
    {
        return currentMenu;
    }

    protected void setCurrentMenu(BaseMenuPanel newMenu)
    {
        this.currentMenu = newMenu;
    }

    /**
     * A null name gives null; with duplicate names the first registered panel wins.
     */
    public BaseMenuPanel findMenu(String menuName)
    {
        if (menuName == null)
        {
            return null;
        }
        
        for (int i = 0; i < menus.size(); i++)
        {
            if (menuName.equals(menus.get(i).getName()))
            {
                return menus.get(i);
            }
        }
        
        return null;
    }

    /**
     * Scratch target shared by activateMenu and deactivateMenu; each call overwrites it.
     */
    private Vector3f tempVec = new Vector3f();

    /**
     * One listener instance is shared by every animated deactivation.
     */
    private DetachWhenDone detachWhenDone = new DetachWhenDone();
    private Rectangle darkRectangle;

    /**
     * Removes the moved spatial from its parent when the slide finishes; the parent check covers a
     * spatial that was already detached.
     */
    private class DetachWhenDone implements IControllerListener
    {
        public void controllerTaskFinished(AbstractSpatialController controller)
        {
            if (controller.getSpatial().getParent() != null)
            {
                controller.getSpatial().getParent().detachChild(controller.getSpatial());
            }
        }
    }
    
    public GuiHandler getGui()
    {
        return gui;
    }

    public void setMenuToSwitchToWhenReady(String menuToSwitchToWhenReady)
    {
        this.menuToSwitchToWhenReady = menuToSwitchToWhenReady;
    }
    
    /**
     * Returns the field itself, so changing the result moves the resting point directly.
     */
    public Vector3f getChildPanelPosition()
    {
        return childPanelPosition;
    }
    
    /**
     * Copies into the existing vector; a later setPanelPosition or resizeGui overwrites it.
     */
    public void setChildPanelPosition(Vector3f position)
    {
        childPanelPosition.set(position);
    }
    
    /**
     * Stores the fractions and scales them by the current size, for example 0.5 of 800 gives x =
     * 400.
     */
    protected void setPanelPosition(float x, float y)
    {
        this.panelPositionX = x;
        this.panelPositionY = y;
        childPanelPosition.set(size.x * x, size.y * y, 0);
    }
}
