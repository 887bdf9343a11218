/*
 * Serves as the abstract base for menu panels. Each panel starts disabled and holds the shared
 * GameSettings, an EventManager, a GameObjectHandler and a Scheduling task manager, and it
 * advances the last two each frame in updateGeometricState. The panel also owns a tooltip label;
 * toolTip attaches a mouse-over listener that fades this label out, swaps its text and fades it
 * back in. The constructor leaves the event manager null, so setEventManager must be called before
 * subclasses fire events.
 */
package com.ralriren.msm.states.menus;

import com.jme.math.Vector2f;
import com.jme.renderer.ColorRGBA;
import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.gameobject.GameObjectHandler;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.IWidget;
import com.ralriren.gui.widget.utils.Panel;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IMouseOverListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.utils.Scheduling;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;

public abstract class BaseMenuPanel extends Panel {
    
    private EventManager eventManager;
    protected float textSize;
    private GameObjectHandler gameObjectHandler;
    private Scheduling taskManager;
    private GameSettings settings;
    private Label tipLabel;

    public BaseMenuPanel(String name, float width, float height, GuiHandler guiHandler, GameSettings settings) {
        super(name, width, height, guiHandler);
        this.setEnabled(false);
        setSettings(settings);
        textSize = 1.24f;
        
        // Sized at twice the panel width and a twentieth of its height, using the panel's size at
        // construction.
        tipLabel = new Label("tooltipLabel", "", getWidth() * 2, getHeight() * 0.05f, "normal_small_white", null);
        tipLabel.setHorisontalAlignment(HorisontalAlignment.CENTERED);
        addWidget(tipLabel, new Vector2f(0.5f, -0.05f), true, true);
        
        gameObjectHandler = new GameObjectHandler();
        taskManager = new Scheduling();
    }
    
    public EventManager getEventManager() {
        return eventManager;
    }

    public void setEventManager(EventManager eventManager) {
        this.eventManager = eventManager;
    }
    
    @Override
    public void onActivate(){
        
    }
    
    @Override
    public void onDeactivate(){
        // Drops the pending scheduled tasks when the panel is deactivated.
        getTaskManager().clearSchedule();
    }
    
    protected void toolTip(BaseWidget button, String text){
        // Passes no disabled text, which becomes "", so a disabled MenuButton shows an empty tip.
        button.setMouseOverListener(new ToolTipOnMouseOver(text, null));
    }

    public GameSettings getSettings() {
        return settings;
    }

    public void setSettings(GameSettings settings) {
        this.settings = settings;
    }
    
    /**
     * This field is static, so all panels share it; it records the listener hovered most recently
     * so that a mouse-out from another widget does not blank the current tip.
     */
    private static ToolTipOnMouseOver latestActivated = null;
    private class ToolTipOnMouseOver implements IMouseOverListener{
        
        private String text = "";
        private String disabledText = null;

        ToolTipOnMouseOver(String text, String disabledText){
            this(text);
            this.disabledText = disabledText != null ? disabledText : "";
        }
        
        ToolTipOnMouseOver(String text){
            this.text = text != null ? text : "";
        }

        public void onMouseOver(IWidget item) {
            // A disabled MenuButton shows disabledText; any other widget shows text.
            if (item instanceof MenuButton && !((MenuButton)item).isEnabled()){
                new FadeOutChangeTextAndFadeIn(tipLabel, disabledText);
            }else{
                new FadeOutChangeTextAndFadeIn(tipLabel, text);
            }
            latestActivated = this;
        }

        public void onMouseOut(IWidget item) {
            // The label is cleared only if this listener is still the latest one hovered;
            // otherwise a newer tip stays.
            if (latestActivated == this) new FadeOutChangeTextAndFadeIn(tipLabel, "");
            latestActivated = null;
        }
        
        
        private class FadeOutChangeTextAndFadeIn implements IControllerListener{
            
            Label label;
            String text;
            
            FadeOutChangeTextAndFadeIn(Label label, String text){
                this.label = label;
                this.text = text;
                
                // Clearing the listeners first drops any text swap still pending from an earlier
                // fade, so only the newest text is applied.
                label.getFader().clearListeners();
                label.getFader().fadeTo(noAlphaColor, toolTipFadeTime);
                label.getFader().add(this);
            }

            /**
             * Runs when the fade-out finishes: the text is swapped while the label is invisible,
             * then the label fades back to opaque white.
             */
            public void controllerTaskFinished(AbstractSpatialController controller) {
                label.setText(text);
                label.getFader().fadeTo(fullAlphaColor, toolTipFadeTime);
            }
        }
    }
    
    /**
     * Returns false by default; subclasses override it.
     */
    protected boolean handleEscape(){
        return false;
    }
    
    private static float toolTipFadeTime = 0.2f;
    /**
     * The fade-out target has alpha 0; the fade-in target is opaque white.
     */
    private static ColorRGBA noAlphaColor = new ColorRGBA(1f, 0.5f, 0.5f, 0.0f);
    private static ColorRGBA fullAlphaColor = new ColorRGBA(1f, 1f, 1f, 1.0f);
    
    public GameObjectHandler getGameObjectHandler() {
        return gameObjectHandler;
    }

    public void setGameObjectHandler(GameObjectHandler gameObjectHandler) {
        this.gameObjectHandler = gameObjectHandler;
    }

    @Override
    public void updateGeometricState(float time, boolean initiator) {
        super.updateGeometricState(time, initiator);
        // Both are checked for null because their setters or subclasses can replace them.
        if (getGameObjectHandler() != null) getGameObjectHandler().update(time);
        if (getTaskManager() != null) getTaskManager().update(time);
    }

    /**
     * @return the taskManager
     */
    public Scheduling getTaskManager() {
        return taskManager;
    }
}
