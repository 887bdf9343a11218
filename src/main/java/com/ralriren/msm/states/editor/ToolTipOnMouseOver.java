/*
 * Shows help text for a widget in a shared label by fading the label out, swapping its text and
 * fading it back in. onMouseOver picks the disabled text for a disabled BaseWidget and the normal
 * text otherwise. onMouseOut blanks the label only when it still shows one of this listener's
 * texts. FadeOutChangeTextAndFadeIn chains the fades through the label's fader and changes the
 * text only once the fade-out has finished.
 */
package com.ralriren.msm.states.editor;

import com.jme.renderer.ColorRGBA;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.IWidget;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.IMouseOverListener;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;

public class ToolTipOnMouseOver implements IMouseOverListener<IWidget>
{
    /**
     * Alpha 0 is the faded-out target and alpha 1 the fully shown one; every instance shares both.
     */
    private static ColorRGBA noAlphaColor = new ColorRGBA(1f, 0.5f, 0.5f, 0f);
    private static ColorRGBA fullAlphaColor = new ColorRGBA(1f, 1f, 1f, 1f);
    private static float toolTipFadeTime = 0.2f;
    private String text = "";
    private String disabledText = null;
    private Label tipLabel = null;

    public ToolTipOnMouseOver(final String text, final String disabledText, final Label tipLabel)
    {
        this(text, tipLabel);
        // A null disabledText becomes an empty string; the two-argument constructor leaves the
        // field null.
        this.disabledText = disabledText != null ? disabledText : "";
    }

    public ToolTipOnMouseOver(final String text, final Label tipLabel)
    {
        this.text = text != null ? text : "";
        this.tipLabel = tipLabel;
    }

    @Override
    public void onMouseOver(final IWidget widget)
    {
        if (widget instanceof BaseWidget && !((BaseWidget)widget).isEnabled())
        {
            new FadeOutChangeTextAndFadeIn(tipLabel, disabledText);
        }
        else
        {
            new FadeOutChangeTextAndFadeIn(tipLabel, text);
        }
    }

    @Override
    public void onMouseOut(final IWidget widget)
    {
        // The label is shared, so it is blanked only while it still shows this listener's text,
        // and a tip set by another widget stays.
        if (text.equals(tipLabel.getText())
                || disabledText != null && disabledText.equals(tipLabel.getText()))
        {
            new FadeOutChangeTextAndFadeIn(tipLabel, "");
        }
    }

    private class FadeOutChangeTextAndFadeIn implements IControllerListener
    {
        Label label;
        String text;

        FadeOutChangeTextAndFadeIn(final Label label, final String text)
        {
            this.label = label;
            this.text = text;
            if (label != null && label.getFader() != null)
            {
                // Clearing earlier listeners cancels any pending text swap, so during quick mouse
                // moves only the newest text is applied.
                label.getFader().clearListeners();
                label.getFader().fadeTo(noAlphaColor, toolTipFadeTime);
                label.getFader().add(this);
            }
        }

        @Override
        public void controllerTaskFinished(final AbstractSpatialController controller)
        {
            // Runs when the fade-out finishes: it sets the text while the label is invisible, then
            // fades it back in.
            if (label != null && label.getFader() != null)
            {
                label.setText(text);
                label.getFader().fadeTo(fullAlphaColor, toolTipFadeTime);
            }
        }

    }
}
