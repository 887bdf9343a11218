/*
 * Asks whether to keep new display settings and counts down, reverting them if no answer comes in
 * time. start arms the countdown, and updateGeometricState advances it each frame and refreshes
 * the label once per whole second. Expiry or No fires RevertDisplayChange, while Yes fires
 * PreviousMenu twice. Enabling the panel restarts the countdown.
 */
package com.ralriren.msm.states.menus;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.system.GameSettings;
import com.ralriren.gui.GuiHandler;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.gui.widget.utils.ILayout;
import com.ralriren.gui.widget.utils.RowLayout;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IButtonClickedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;

public class ConfirmMenuPanel extends BaseMenuPanel {
    private ILayout layout;
    private ILayout rowLayout;

    private Label countdownLabel;
    /**
     * Length of the countdown. setEnabled restarts with this field, so a countdown started by
     * enabling uses the last value passed to start, or 25 if start was never called.
     */
    private int seconds = 25;
    private float elapsedTime = 0;
    private String countDownText = " seconds until 'No'";

    public ConfirmMenuPanel(float width, float height, GuiHandler guiHandler, GameSettings settings) {
        super("Confirm", width, height, guiHandler, settings);

        // The column holds the question, the countdown, a spacer and the row of buttons.
        layout = new ColumnLayout(new Vector2f(), width, height, 0.024f, 0.25f);
        rowLayout = new RowLayout(new Vector2f(), 1f, 1f, 0.1f);

        initGUI();
    }

    private void initGUI() {
        Label label = new Label("confirmLabel", "Would you like to keep these settings?", 1f, 1f, "menufont", null);
        addWidget(label, new Vector2f(), true, true);
        layout.add(label);

        countdownLabel = new Label("countdownLabel", seconds + countDownText, 1f, 1f, "textfont", null);
        addWidget(countdownLabel, new Vector2f(), true, true);
        layout.add(countdownLabel);

        layout.add(null);
        
        MenuButton noButton = new MenuButton("NoButton", "No", 1f, 1f, textSize);
        addWidget(noButton, new Vector2f(), true, true);

        noButton.addListener(new IButtonClickedListener() {

            @Override
            public void onClick(MenuButton clickedButton, Vector3f position) {
                no();
            }
        });

        rowLayout.add(noButton);

        MenuButton yesButton = new MenuButton("NoButton", "Yes", 1f, 1f, textSize);
        addWidget(yesButton, new Vector2f(), true, true);

        yesButton.addListener(new IButtonClickedListener() {

            @Override
            public void onClick(MenuButton clickedButton, Vector3f position) {
                yes();
            }
        });

        rowLayout.add(yesButton);
        
        layout.add(rowLayout);

        layout.doLayout();
    }

    private boolean counting = false;

    public void start(int seconds) {
        this.counting = true;
        this.seconds = seconds;
        this.elapsedTime = 0f;
        previousSecond = -1;
    }

    @Override
    public void updateGeometricState(float timePerFrame, boolean initiator) {
        if (counting) {
            // Frame time is capped at 0.04 seconds, so a slow frame advances the countdown by at
            // most that. A 25-second countdown therefore lasts at least 625 frames.
            if(timePerFrame > 0.04f) {
                timePerFrame = 0.04f;
            }
            elapsedTime += timePerFrame;
            
            if (elapsedTime > seconds) {
                // The full count is written back, so the label starts from it the next time it is
                // shown.
                countdownLabel.setText(seconds + countDownText);
                no();
            } else {
                // For example, with seconds 25 and elapsed 3.2, the whole second 3 is greater than
                // previousSecond 2, so the label shows "22 seconds until 'No'". Later frames in
                // the same second skip the update. Because previousSecond starts at -1, the first
                // frame always writes the text.
                int elapsedSeconds = (int)elapsedTime;
                if (elapsedSeconds > previousSecond) {
                    previousSecond = elapsedSeconds;
                    countdownLabel.setText((seconds - elapsedSeconds) + countDownText);
                }
            }
        }

        super.updateGeometricState(timePerFrame, initiator);
    }

    private int previousSecond = -1;

    private void no() {
        elapsedTime = 0f;
        previousSecond = -1;
        counting = false;
        getEventManager().fireEvent("RevertDisplayChange");
    }

    private void yes() {
        elapsedTime = 0f;
        previousSecond = -1;
        counting = false;
        getEventManager().fireEvent("PreviousMenu");
        // The second event carries a noTransition parameter set to true.
        getEventManager().fireEvent("PreviousMenu", new String[][]{{"noTransition"}, {"true"}});
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);

        layout.setSize(width, height);
        layout.doLayout();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            // Each enable restarts the countdown from zero.
            start(seconds);
        }
    }
}
