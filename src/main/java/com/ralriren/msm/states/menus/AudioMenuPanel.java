/*
 * Builds an audio settings panel with one labelled slider per volume setting, plus Cancel and Ok
 * buttons. Each Volume entry loads its float from the shared GameSettings and tracks the slider
 * value in memory while the user drags. It can also play a preview sound and fires "VolumeChanged"
 * on every change. Ok stores the values that changed and Cancel reloads the stored ones; both then
 * fire "PreviousMenu". The constructor fills the Volume list before initGUI, which builds one row
 * per entry.
 */
package com.ralriren.msm.states.menus;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.ILayout;
import com.ralriren.gui.widget.utils.Panel;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.listeners.IValueChangedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;
import com.ralriren.msm.gui.turbogui.slider.Slider;
import com.ralriren.sound.SFX;

import java.util.ArrayList;

public class AudioMenuPanel extends BaseMenuPanel {
    
    private ArrayList<Volume> volumes = new ArrayList<>();
    private MenuButton applyButton, cancelButton;
    private ILayout layout;
    
    /**
     * @param width
     * @param height
     * @param guiHandler
     * @param settings
     * @param volumeSettings   An array of [label text][game setting name], one entry per volume slider.
     * @param preview          Optional preview sounds, matched to volumeSettings by index.
     */
    public AudioMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings, String[][] volumeSettings, SFX[] preview) {
        super("Audio", width, height, guiHandler, settings);
        SFX sfx;
        for (int i = 0; i < volumeSettings.length; i++){
            String[] pair = volumeSettings[i];
            sfx = null;
            // The preview array is optional and may be shorter than volumeSettings; entries past
            // its end get a null sound, so their sliders play nothing.
            if (preview != null) if (i < preview.length) sfx = preview[i];
            // Each pair must have at least two elements: the label text first, then the settings
            // key.
            Volume volume = new Volume(pair[0], pair[1], sfx);
            volumes.add(volume);
        }
        
        layout = new ColumnLayout(new Vector2f(), width, height, 0.024f, 0.25f);
        setEnabled(false);
        // Runs last because it iterates the filled volumes list and adds rows to the column layout
        // created just above.
        initGUI(width, height);
    }
    
    protected void initGUI(float width, float height){
        for (int i = 0; i < volumes.size(); i++) {
            // This local name shadows the field: this.layout is the panel's column, while layout
            // is the row holding one label and its slider.
            final RowLayout layout = new RowLayout(new Vector2f(), 1.0f, 1.0f, 0.1f);
            this.layout.add(layout);
            volumes.get(i).addTo(this, layout);
        }
        
        final ILayout buttons = new RowLayout(new Vector2f(), 1.0f, 1.0f, 0.1f);
        buttons.setPadding(0.05f, 0);
        
        cancelButton = new MenuButton("CancelButton", "Cancel", 1.0f, 1.0f, textSize);
        addWidget(cancelButton, new Vector2f(), true, true);
        buttons.add(cancelButton);
        cancelButton.addListener(new IButtonClickedListener() {
            public void onClick(MenuButton button, Vector3f pos){
                //reset all volume settings to their stored values
                for (int i = 0; i < volumes.size(); i++) {
                    Volume vol = volumes.get(i);
                    vol.setInitialVolume();
                    // Reads the stored value back as a string with a "0.0" default, while
                    // setInitialVolume reads it as a float with a 0f default.
                    getEventManager().fireEvent("VolumeChanged", 
                            new String[][]{{"category", "volume"}, {vol.settingName, getSettings().get(vol.settingName, "0.0")}});
                }
                getEventManager().fireEvent("PreviousMenu");
            }
        });
        
        applyButton = new MenuButton("OkButton", "Ok", 1.0f, 1.0f, textSize);
        addWidget(applyButton, new Vector2f(), true, true);
        buttons.add(applyButton);
        applyButton.addListener(new IButtonClickedListener(){
            public void onClick(MenuButton button, Vector3f pos){
                //apply all volume settings
                for (int i = 0; i < volumes.size(); i++) volumes.get(i).apply();
                getEventManager().fireEvent("PreviousMenu");
            }
        });
        
        layout.add(buttons);
        layout.doLayout();
        // The constructor's earlier setInitialVolume calls ran while every slider was still null,
        // so this call is what moves each slider to its stored value.
        for (int i = 0; i < volumes.size(); i++) volumes.get(i).setInitialVolume();
    }

    
    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // Resizes the column and runs layout again so the rows and buttons follow the new panel
        // size.
        layout.setSize(width, height);
        layout.doLayout();
    }


    /**
     * Ties one settings key to its label, slider and optional preview sound, and keeps the slider
     * value separate from the stored one until apply runs.
     */
    private class Volume{
        
        String labelText;
        String settingName;
        /**
         * volume follows the slider live; initialVolume holds the last stored value that apply
         * compares against.
         */
        float initialVolume, volume;
        Label label;
        Slider slider;
        SFX preview;
        

        public Volume(String text, String settingName, SFX preview) {
            labelText = text;
            this.settingName = settingName;
            this.preview = preview;
            // The slider is still null here, so only the two fields are loaded.
            setInitialVolume();
        }
        
        public void setInitialVolume(){
            volume = getSettings().getFloat(settingName, 0f);
            initialVolume = volume;
            if (slider != null) slider.setValue(volume);
        }
        
        public boolean apply(){
            //store the setting if it changed noticeably
            boolean changed = false;
            // With 0.5 stored and the slider at 0.505, the difference is 0.005, so nothing is
            // stored and initialVolume stays 0.5, yet the event below still carries 0.505.
            if (Math.abs(initialVolume-volume) > 0.01){
                getSettings().set(settingName, Float.toString(volume));
                initialVolume = volume;
                changed = true;
            }
            
            //fire change event
            getEventManager().fireEvent("VolumeChanged", 
                    new String[][]{{"category", "volume"}, {settingName, Float.toString(volume)}});
            return changed;
        }
        
        /**
         * Add this volume's label and slider to the panel using the given layout
         * @param panel
         * @param layout
         */
        public void addTo(Panel panel, ILayout layout){
            // Widget names come from the setting key, so a key "music" yields "musicSliderLabel"
            // and "musicSlider".
            label = new Label(settingName + "SliderLabel", labelText, 1.0f, 1.0f, "menufont", null);
            label.setHorisontalAlignment(HorisontalAlignment.RIGHT);
            panel.addWidget(label, new Vector2f(), true, true);
            layout.add(label);

            slider = new Slider(settingName + "Slider", 1.0f, 1.0f);
            panel.addWidget(slider, new Vector2f(), true, true);
            layout.add(slider);
            
            slider.setValueChangedListener(new IValueChangedListener(){
                public void onValueChanged(Slider slider){
                    volume = slider.getValue();
                    // While the panel is disabled, as it is during construction, slider changes
                    // update the volume without playing sound.
                    if (panel.isEnabled() && preview != null){
                        // The sound restarts only when it has stopped, so dragging changes the
                        // volume of the sound that is already playing instead of restarting it at
                        // each step.
                        if (!preview.isPlaying()){
                            preview.stop();
                            preview.play();
                        }
                        preview.setVolume(volume);
                    }
                    // The event manager is set through setEventManager after the panel is built,
                    // so it can still be null when a slider changes.
                    if (getEventManager() != null) getEventManager().fireEvent("VolumeChanged", 
                            new String[][]{{"category", "volume"}, {settingName, Float.toString(volume)}});
                }
            });
        }
    }
}
