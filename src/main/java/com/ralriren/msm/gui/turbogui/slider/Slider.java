/*
 * Holds a value from 0 to 1 and shows it as a knob placed along a track, with an optional icon at
 * the left end. The two knob layers sit on top of each other and always move together; the track
 * and the zero-value line share one place. Mouse clicks, drags and key presses all end in
 * setKnobPosition. That method clamps the point to the track, works out the value, moves both
 * knobs, updates the look and tells the listener. The knob's range comes from world bounding
 * boxes, so world data must be current before it runs. A vertical slider is the same node turned a
 * quarter turn, so local x always runs along the track.
 */
package com.ralriren.msm.gui.turbogui.slider;

import com.jme.bounding.BoundingBox;
import com.jme.image.Texture;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.utils.IResizableWidget;
import com.ralriren.msm.gui.turbogui.listeners.IValueChangedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.loaders.ResourceManager;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * A slider consists of up to 4 layers: the line, an optional zero-value line,
 * the knob and the mouse-over knob.
 * The slider can have an optional icon image at its left end.
 */
public class Slider extends BaseWidget implements IResizableWidget{
    /**
     * Default image names, kept by the constructors that take no image names.
     */
    String defaultKnobImage = "sliderknobnormal";
    String mouseOverKnobImage = "sliderknobover";
    String defaultLineImage = "sliderline";
    String zeroValueLineImage = "sliderlineoff";
    String iconImage = "soundspeaker";

    /**
     * Zero or less makes the knob jump; a positive time makes both knob movers animate.
     */
    private float knobMoveTime = -1;
    /**
     * While active, both knobs shrink to 95 percent and the mouse-over knob is tinted slightly
     * darker.
     */
    static Vector3f mouseDownScale = new Vector3f(0.95f,0.95f,1);
    static ColorRGBA darker = new ColorRGBA(0.97f,0.97f,0.97f,1);
    private KnobLayer defaultKnob;
    private KnobLayer mouseOverKnob;
    private MovableAreaLayer defaultLine;
    private MovableAreaLayer offLine;
    /**
     * Set and cleared by the KnobLayer mouse-over and mouse-out callbacks.
     */
    private boolean knobMouseOver = false;
    private IValueChangedListener valueChangedListener = null;

    /**
     * Stays within 0 to 1 because setKnobPosition clamps the knob before deriving it.
     */
    private float value = 0;
    private boolean vertical = false;

    public Slider(String name, float width, float height, String defaultKnobImage,
            String mouseOverKnobImage, String defaultLineImage, String zeroValueLineImage, String iconImage){
        this(name,width,height,defaultKnobImage,mouseOverKnobImage,defaultLineImage,zeroValueLineImage,iconImage,false);
    }

    public Slider(String name, float width, float height, String defaultKnobImage,
            String mouseOverKnobImage, String defaultLineImage, String zeroValueLineImage, String iconImage, boolean vertical){
        super(name);
        this.vertical = vertical;
        this.defaultKnobImage =  defaultKnobImage;
        this.mouseOverKnobImage =  mouseOverKnobImage;
        this.defaultLineImage = defaultLineImage;
        this.zeroValueLineImage =  zeroValueLineImage;
        this.iconImage = iconImage;
        // init must run after the image fields are set, since it reads them.
        init(width,height);
    }
    public Slider(String name,float width, float height){
        this(name, width, height,false);
    }
    public Slider(String name, float width, float height, boolean vertical){
        super(name);
        this.vertical = vertical;
        // Uses the default image names from the field initializers.
        init(width, height);
    }

    private void init(float width, float height){
        setActivatable(true);
        setFocusable(true);
        iconQuad = null;
        // Stays 0 when there is no icon, so the track and its position use the full width.
        float iconWidth = 0;
        if(iconImage != null){
            try {
                iconTexture = (Texture) ResourceManager.getInstance().
                        load("texture", iconImage,getLoaderProperties());
                TextureState tstate = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
                tstate.setTexture(iconTexture);
                // Keeps the icon's aspect ratio: a 64x32 image at height 20 becomes 40 wide.
                iconWidth = iconTexture.getImage().getWidth() *
                (height/iconTexture.getImage().getHeight());
                this.iconQuad = new Quad(getName()+":quad", iconWidth, height);
                iconQuad.setRenderState(tstate);
            } catch (IOException ex) {
                Logger.getLogger(Slider.class.getName()).severe("Could not create Slider. Exception: " + ex);
            }
            attachChild(iconQuad);
            // Puts the icon's left edge at the slider's left edge.
            iconQuad.setLocalTranslation(-width*.5f+iconWidth*.5f,0,0);
        }
        // The track is 70 percent of the slider's height and fills the width left after the icon.
        defaultLine = new MovableAreaLayer(this,defaultLineImage,height*.7f,width-iconWidth);
        addLayer(defaultLine);
        if(zeroValueLineImage != null){
            offLine = new MovableAreaLayer(this,zeroValueLineImage,height*.7f,width-iconWidth);
            addLayer(offLine);
        }
        // The knobs are added after the track layers, and the mouse-over knob is added last, above
        // the default knob.
        defaultKnob = new KnobLayer(this,defaultKnobImage, height);
        addLayer(defaultKnob);
        mouseOverKnob = new KnobLayer(this,mouseOverKnobImage,height);
        addLayer(mouseOverKnob);
        getFader().setColor(MenuButton.fullAlpha);
        // Left edge, plus a gap of 1.1 icon widths, plus half the track. With width 200 and no
        // icon this is -100+0+100 = 0, which centres the track.
        defaultLine.getMover().setPosition(-width*.5f+iconWidth*1.1f+defaultLine.getWidth()*.5f,0,0);
        defaultLine.getFader().setColor(MenuButton.fullAlpha);
        if(offLine != null)offLine.getMover().setPosition(-width*.5f+iconWidth*1.1f+offLine.getWidth()*.5f,0,0);
        // The zero-value line and the mouse-over knob start invisible; updateLook fades them in
        // when needed.
        if(offLine != null)offLine.getFader().setColor(MenuButton.noAlpha);
        defaultKnob.getFader().setColor(MenuButton.fullAlpha);
        mouseOverKnob.getFader().setColor(MenuButton.noAlpha);
        defaultKnob.getMover().setDamping(.1f);
        mouseOverKnob.getMover().setDamping(.1f);
        // After this turn, setKnobPosition still moves the knob along local x.
        if(vertical){
            // quarter turn around the z axis
            this.setLocalRotation(new Quaternion(new float[]{0, 0, 1.5707964f}));
        }
        // Forced to be immediate, so the knob is placed at the start value without animation,
        // whatever knobMoveTime is.
        setValue(value,true);
    }

    /**
     * @param width new width of the slider
     * @param height new height of the slider
     */
    public void setSize(float width, float height) {
        // A vertical slider is rotated, so the swap makes width run along the track in local
        // space.
        if(vertical){
            float temp = width;
            width = height;
            height = temp;
        }
        float iconWidth = 0;
        // Checks the texture, not the image name, so an icon that failed to load is not resized.
        if(iconTexture != null){
            iconWidth = iconTexture.getImage().getWidth() *
                    (height/iconTexture.getImage().getHeight());
            iconQuad.resize(iconWidth,height);
            iconQuad.setLocalTranslation(-width*.5f+iconWidth*.5f,0,0);
        }
        defaultLine.setSize(width-iconWidth,height*.7f);
        if(offLine != null)offLine.setSize(width-iconWidth,height*.7f);
        float w1 = defaultLine.getWidth();
        float w2 = offLine != null ? offLine.getWidth() : 0;
        if(vertical){
            // In vertical mode the track length is read from getHeight instead of getWidth.
            w1 = defaultLine.getHeight();
            w2 = offLine != null ? offLine.getHeight() : 0;
        }
        defaultLine.getMover().setPosition(-width*.5f+iconWidth*1.1f+w1*.5f,0,0);
        if(offLine != null)offLine.getMover().setPosition(-width*.5f+iconWidth*1.1f+w2*.5f,0,0);
        // KnobLayer ignores the width and scales from the height only.
        defaultKnob.setSize(width,height);
        mouseOverKnob.setSize(width,height);
        // Bounds are refreshed so the bounding-box range in setValue sees the new sizes.
        defaultLine.updateModelBound();
        if(offLine != null)offLine.updateModelBound();
        if(iconQuad != null)iconQuad.updateModelBound();
        defaultKnob.updateModelBound();
        mouseOverKnob.updateModelBound();
        updateModelBound();
        this.updateWorldBound();
        this.updateWorldData(0);
        // Applies the current value again so the knob moves onto the resized track.
        setValue(getValue());
    }

    /**
     * Notifies the widget that left mouse button has been pressed.
     */
    public void onLeftMouseDown(Vector3f worldPosition){
        // The knob jumps to the click point, clamped to the track.
        setKnobPosition(worldToLocal(worldPosition,tempVec));
    }

    void onMouseOverKnob(){
        knobMouseOver = true;
        // Hovering the knob takes focus, so the arrow and numpad keys then act on this slider.
        if(!isFocused())takeFocus();
        updateLook();
    }

    void onMouseOutKnob(){
        knobMouseOver = false;
        updateLook();
    }

    /**
     * Notifies the widget that the mouse has moved.
     */
    public void onMouseMove(Vector3f worldPosition, boolean pressed){
        // Drags only while the widget is active.
        if(isActive())setKnobPosition(worldToLocal(worldPosition,tempVec));
    }

    /**
     * Activates this widget.
     */
    public void onActivate(){
        updateLook();
    }

    /**
     * Deactivates this widget.
     */
    public void onDeactivate(){
        updateLook();
    }

    /**
     * Notifies the widget that it has just lost focus.
     */
    public void onBlur(){
        updateLook();
    }

    /**
     * Notifies the widget that it has just gained focus.
     */
    public void onFocus(){
        updateLook();
    }
    private void updateLook(){
        // Both knobs go back to normal scale first; the active branch below overrides this.
        mouseOverKnob.getScaler().scaleTo(defaultScale, MenuButton.clickScaleTime, MenuButton.clickScaleTime);
        defaultKnob.getScaler().scaleTo(defaultScale, MenuButton.clickScaleTime, MenuButton.clickScaleTime);
        // Values under 0.0001 snap to 0, so 0.00005 counts as zero and shows the zero-value line.
        if(value < .0001f){
            value = 0;
            if(offLine!=null)offLine.getFader().fadeTo(MenuButton.fullAlpha, MenuButton.fadeTime);
        }else{
            if(offLine!=null)offLine.getFader().fadeTo(MenuButton.noAlpha, MenuButton.fadeTime);
        }
        // The mouse-over knob shows when the knob is hovered, or the widget is active or focused,
        // and hides otherwise.
        if(!(knobMouseOver || isActive() || isFocused())){
            mouseOverKnob.getFader().fadeTo(MenuButton.noAlpha, MenuButton.fadeTime);
        }else{
            if(isActive()){
                mouseOverKnob.getScaler().scaleTo(mouseDownScale, MenuButton.clickScaleTime, MenuButton.clickScaleTime);
                defaultKnob.getScaler().scaleTo(mouseDownScale, MenuButton.clickScaleTime, MenuButton.clickScaleTime);
                mouseOverKnob.getFader().fadeTo(darker, MenuButton.clickFadeTime);
            }else{
                mouseOverKnob.getFader().fadeTo(MenuButton.fullAlpha, MenuButton.fadeTime);
            }
        }
    }

    void setKnobPosition(Vector3f pos){
        setKnobPosition(pos,false);
    }

    void setKnobPosition(Vector3f pos, boolean forceImmediate){
        // The range is the track's extent minus the knob's half-extent at each end. With track
        // centre 0, xExtent 80 and knob xExtent 10, the range is -70 to 70. A pos.x of 35 gives
        // value (35+70)/140 = 0.75.
        BoundingBox lineWorldBound = defaultLine.getBoundingBox();
        BoundingBox knobWorldBound = defaultKnob.getBoundingBox();
        // Uses tempVec2 because setValue passes tempVec in as pos, and writing the centre into
        // tempVec would overwrite that position.
        worldToLocal(lineWorldBound.getCenter(),tempVec2);
        float minx = 0;
        float maxx = 0;
        if(!vertical){
            minx = tempVec2.x-lineWorldBound.xExtent+knobWorldBound.xExtent;
            maxx = tempVec2.x+lineWorldBound.xExtent-knobWorldBound.xExtent;
        }else{
            // The rotated track's world bound runs along y, but its local length is still measured
            // on x.
            minx = tempVec2.x-lineWorldBound.yExtent+knobWorldBound.yExtent;
            maxx = tempVec2.x+lineWorldBound.yExtent-knobWorldBound.yExtent;
        }
        // Clamping here is what keeps value within 0 to 1, even for key steps past either end.
        if(pos.x < minx)pos.x = minx;
        if(pos.x > maxx)pos.x = maxx;
        float prevValue = value;
        value = (pos.x-minx)/(maxx-minx);
        knobPos.set(pos);
        // Only x follows the input; the knob keeps its own y and z.
        knobPos.y = defaultKnob.getLocalTranslation().y;
        knobPos.z = defaultKnob.getLocalTranslation().z;
        // The default knobMoveTime of -1 always moves the knob at once.
        if(forceImmediate || !(knobMoveTime > 0)){
            defaultKnob.getMover().setPosition(knobPos);
            mouseOverKnob.getMover().setPosition(knobPos);
        }else{
            defaultKnob.getMover().translateTo(knobPos,knobMoveTime,knobMoveTime);
            mouseOverKnob.getMover().translateTo(knobPos,knobMoveTime,knobMoveTime);
        }
        updateLook();
        // The listener hears only real changes, so setting the same value again does not fire.
        if(Math.abs(value - prevValue) > Float.MIN_VALUE)fireValueChanged();
    }


    /**
     * @param value range should be between 0 and 1.
     */
    public void setValue(float value){setValue(value,false);}
    private void setValue(float value,boolean forceImmediate){
        // The range comes from world bounding boxes, so world data is refreshed first.
        updateWorldData(0);
        BoundingBox lineWorldBound = defaultLine.getBoundingBox();
        BoundingBox knobWorldBound = defaultKnob.getBoundingBox();
        worldToLocal(lineWorldBound.getCenter(),tempVec);
        float minx = 0;
        float maxx = 0;
        if(!vertical){
            minx = tempVec.x-lineWorldBound.xExtent+knobWorldBound.xExtent;
            maxx = tempVec.x+lineWorldBound.xExtent-knobWorldBound.xExtent;
        }else{
            minx = tempVec.x-lineWorldBound.yExtent+knobWorldBound.yExtent;
            maxx = tempVec.x+lineWorldBound.yExtent-knobWorldBound.yExtent;
        }
        // Copying the knob's translation keeps its y and z when it is passed to setKnobPosition.
        tempVec.set(defaultKnob.getLocalTranslation());
        // The reverse of the mapping in setKnobPosition: value 0.25 on the range -70 to 70 gives x
        // = -35.
        tempVec.x = minx+value*(maxx-minx);
        setKnobPosition(tempVec,forceImmediate);
    }


    /**
     * @return value range is between 0 and 1.
     */
    public float getValue(){
        return value;
    }

    /**
     * Each key steps the value by 0.2 and relies on setKnobPosition to clamp, so 0.9 becomes 1.
     * Other keys return false so the caller can handle them.
     */
    public boolean onKeyDown(int key, char character) {
        boolean handled = false;
        switch(key){
            case 203: // left arrow
            case 74: // numpad minus
                setValue(getValue()-0.2f);
                handled = true;
                break;
            case 78: // numpad plus
            case 205: // right arrow
                setValue(getValue()+0.2f);
                handled = true;
                break;
        }
        return handled;
    }


    /**
     * Shared scratch vectors; tempVec and tempVec2 must stay separate, because setValue and
     * setKnobPosition use both in one call.
     */
    private Vector3f knobPos = new Vector3f();
    private Vector3f tempVec = new Vector3f();
    private Vector3f tempVec2 = new Vector3f();

    private void fireValueChanged(){
        // There is only one listener; null means no one is notified.
        if(valueChangedListener != null)valueChangedListener.onValueChanged(this);
    }

    /**
     * @param valueChangedListener the valueChangedListener to set
     */
    public void setValueChangedListener(IValueChangedListener valueChangedListener) {
        // Replaces any earlier listener.
        this.valueChangedListener = valueChangedListener;
    }

    /**
     * Duration of knob movement when the value changes.
     * A value of zero or less moves the knob immediately.
     * @param knobMoveTime duration of knob movement
     */
    public void setKnobMoveTime(float knobMoveTime) {
        // Takes effect on the next knob move.
        this.knobMoveTime = knobMoveTime;
    }

    /**
     * Duration of knob movement when the value changes.
     *
     * @return duration of knob movement
     */
    public float getKnobMoveTime() {
        return knobMoveTime;
    }

    /**
     * Non-null only when the icon texture loaded; setSize uses it to decide whether to resize the
     * icon.
     */
    private Texture iconTexture;
    private Quad iconQuad;
    

}
