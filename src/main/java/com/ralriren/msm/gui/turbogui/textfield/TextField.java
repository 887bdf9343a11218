package com.ralriren.msm.gui.turbogui.textfield;

import com.jme.math.Vector3f;
import com.jme.scene.Controller;
import com.jme.system.DisplaySystem;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.widget.BaseWidget;
import com.ralriren.gui.widget.IWidget;
import com.ralriren.gui.widget.utils.IResizableWidget;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.gui.turbogui.listeners.ITextChangedListener;
import com.ralriren.msm.gui.turbogui.menubutton.MenuButton;

import org.lwjgl.input.Keyboard;

/**
 * A TextField widget is an editable label with one or two background quads.
 * You can specify a default color texture and an optional focus texture. It doesn't support highlights like other  
 * common text fields. A caret and a optional pre text can be used though.
 * When the text field gets focus the background texture will change to the focus texture,
 * if one exists. When the user types a character on the keyboard it will be inserted at the caret position
 * of the text field.
 */
public class TextField extends BaseWidget implements IResizableWidget {

    private Label defaultLabel;
    private String text = "";
    private String preText = null;
    private int maxLength;
    private Label focusedLabel;
    private float width;
    private float height;
    private int positionInText = 0;
    private Caret caret;
    private static float caretFadeTime = 0.2f;
    private static float caretVisibleTime = 1f;
    private static float caretInvisibleTime = 0.3f;
    private boolean displayingPreText = false;
    private IWidget enterPassedOnToWidget = null;
    private ITextChangedListener textChangedListener;
    private String validChars = null;
    private Label preLabel = null;

    /**
     * Creates a new text field with an optional pre text, size and background texture. If a focused texture is
     * specified it will be used while the text field has focus.
     * @param name The name of the text field.
     * @param preText The optional text displayed while the text field is empty.
     * @param width The width of the text field
     * @param height The height of the text field
     * @param maxLength You can use this text field with an unlimited number of characters if this parameter is set to 0 or less.
     * @param defaultTexture The main background texture of the text field
     * @param focusedTexture The optional focus texture used when this widget is the currently focused widget
     */
    public TextField(String name, String preText, float width, float height, int maxLength, String defaultTexture,
            String focusedTexture) {
        this(name, preText, width, height, maxLength, defaultTexture, focusedTexture, DisplaySystem
                .getDisplaySystem().getHeight() / 1024f);
    }

    /**
     * Creates a new text field with an optional pre text, size and background texture. If a focused texture is
     * specified it will be used while the text field has focus.
     * @param name The name of the text field.
     * @param preText The optional text displayed while the text field is empty.
     * @param width The width of the text field
     * @param height The height of the text field
     * @param maxLength You can use this text field with an unlimited number of characters if this parameter is set to 0 or less.
     * @param defaultTexture The main background texture of the text field
     * @param focusedTexture The optional focus texture used when this widget is the currently focused widget
     * @param aspect Use this parameter to scale fonts and textures with correct aspect.
     */
    public TextField(String name, String preText, float width, float height, int maxLength, String defaultTexture,
            String focusedTexture, float aspect) {
        super(name);
        this.width = width;
        this.height = height;
        setFocusable(true);
        setActivatable(true);
        this.maxLength = maxLength;

        defaultLabel =
                new Label(name + ":Label", "", width, height, defaultTexture, "corner", "edge", "combobox", 0.2f
                        * aspect);
        addLayer(defaultLabel);
        defaultLabel.setHorisontalAlignment(HorisontalAlignment.LEFT);
        defaultLabel.setFocusable(false);

        if (focusedTexture != null) {
            focusedLabel =
                    new Label(name + ":Label", "", width, height, focusedTexture, "corner", "edge", "combobox", 0.3f
                            * aspect);
            addLayer(focusedLabel);
            focusedLabel.setHorisontalAlignment(HorisontalAlignment.LEFT);
            focusedLabel.setFocusable(false);
            focusedLabel.getFader().setColor(MenuButton.noAlpha);
        }

        if (preText != null) {
            this.preText = preText;
            preLabel =
                    new Label(name + ":preTextLabel", this.preText, width, height, defaultTexture, "corner", "edge",
                            "combobox", 0.2f * aspect);
            displayingPreText = true;
            addLayer(preLabel);
            preLabel.setHorisontalAlignment(HorisontalAlignment.LEFT);
        }

        caret = new Caret(name + ":caret", "caret", height * 0.8f);
        addLayer(caret);
        caret.getFader().setColor(MenuButton.noAlpha);

        caret.getScaler().setDamping(0.4f);

        updateCaret(true);

    }

    @Override
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;

        defaultLabel.setSize(width, height);
        if (focusedLabel != null) {
            focusedLabel.setSize(width, height);
        }
        if (preLabel != null) {
            preLabel.setSize(width, height);
        }

        caret.setSize(width, height * 0.8f);
        updateCaret(true);

        updateModelBound();
    }

    /**
     * @param positionInText the positionInText to set
     */
    public void setCaretPosition(int positionInText) {
        this.positionInText = positionInText;
        updateCaret(true);
    }

    /**
     * Inserts a typed character at the caret position. The text is cut to fit the text field width and the
     * maximum length.
     */
    @Override
    public boolean onKeyTyped(int keyCode, char c) {
        boolean consumed = false;
        if (c != '\u0000' && defaultLabel.getFont().isValidChar(c) && isValidChar(c)) {
            String newText;
            if (positionInText < getText().length()) {
                // we are editing and inserting text in the middle of the original text
                newText = getText().substring(0, positionInText) + c + getText().substring(positionInText, getText().length());
            } else {
                // just add the character at the end
                newText = getText() + c;
            }
            positionInText++;

            if (defaultLabel.getWidth(newText) * defaultLabel.getLocalScale().x > width * .97f) {
                // take away the last character (ugly way of avoiding a too long text)
                newText = newText.substring(0, newText.length() - 1);
            }
            if (maxLength > 0 && newText.length() > maxLength) {
                newText = newText.substring(0, maxLength);
            }
            setText(newText);
            consumed = true;
        }
        updateLook();
        return consumed;
    }

    private boolean isValidChar(char c) {
        if (validChars != null && validChars.indexOf(c) < 0) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, char c) {
        boolean consumed = false;
        switch (keyCode) {
        case Keyboard.KEY_RETURN:
        case Keyboard.KEY_NUMPADENTER:
            if (enterPassedOnToWidget != null) {
                enterPassedOnToWidget.onLeftMouseClicked(new Vector3f());
            }
            consumed = true;
            break;

        case Keyboard.KEY_SPACE: // consume space bar, we don't want to test this button against this particular text field
            consumed = true;

        default:
            break;
        }
        return consumed;
    }

    /**
     * Set the caret on the clicked position instead of at the end of the text. The finding of the correct position
     * is not exact and when the mouse is not in the middle of a character the caret can be at the wrong side
     * of that character.
     */
    @Override
    public void onLeftMouseClicked(Vector3f position) {
        float textX = 2 - width * 0.5f + getLocalTranslation().x;

        String text = getText();
        // Search through the string from the left and find the breaking point
        positionInText = text.length();
        for (int i = 0; i < text.length(); i++) {
            if (textX + defaultLabel.getWidth(getText().substring(0, i + 1)) * defaultLabel.getLocalScale().x > position.x) {
                positionInText = i;
                break;
            }

        }
        updateCaret();
    }

    @Override
    public boolean onKeyDown(int keyCode, char c) {
        boolean consumed = false;
        switch (keyCode) {
        case Keyboard.KEY_BACK:
            if (positionInText > 0) {
                // we have to test if we are editing inside the text or in the end
                if (positionInText < getText().length()) {
                    setText(getText().substring(0, positionInText - 1)
                            + getText().substring(positionInText, getText().length()));
                } else {
                    setText(getText().substring(0, positionInText - 1));
                }
                positionInText--;
            }
            consumed = true;
            break;
        case Keyboard.KEY_DELETE:
            if (positionInText < getText().length()) {
                if (positionInText > 0) {
                    setText(getText().substring(0, positionInText)
                            + getText().substring(positionInText + 1, getText().length()));
                } else { // remove first character
                    setText(getText().substring(1, getText().length()));
                }
            }
            consumed = true;
            break;
        case Keyboard.KEY_LEFT:
            positionInText--;
            consumed = true;
            break;
        case Keyboard.KEY_RIGHT:
            positionInText++;
            consumed = true;
            break;
        case Keyboard.KEY_HOME:
            positionInText = 0;
            consumed = true;
            break;
        case Keyboard.KEY_END:
            positionInText = getText().length();
            consumed = true;
            break;

        default:
        }

        updateLook();

        return consumed;
    }

    private void updateLook() {
        updateCaret();
    }

    @Override
    public void onBlur() {
        if (preLabel != null && ("".equals(getText()) || getText() == null)) {
            preLabel.getFader().fadeTo(MenuButton.fullAlpha, MenuButton.fadeTime);
            displayingPreText = true;
        }
        caret.getFader().setRepeatType(Controller.RT_CLAMP);
        caret.getFader().fadeTo(MenuButton.noAlpha, caretFadeTime);

        if (focusedLabel != null) {
            focusedLabel.getFader().fadeTo(MenuButton.noAlpha, MenuButton.fadeTime);
        }
    }

    @Override
    public void onFocus() {
        if (preLabel != null && displayingPreText) {
            preLabel.getFader().fadeTo(MenuButton.noAlpha, MenuButton.fadeTime);
            displayingPreText = false;
        }
        // repeat the blinking of the caret while focused
        caret.getFader().setRepeatType(Controller.RT_WRAP);
        caret.getFader().fade(MenuButton.noAlpha, MenuButton.fullAlpha, caretFadeTime);
        caret.getFader().addFadeToQueue(MenuButton.fullAlpha, MenuButton.fullAlpha, caretVisibleTime);
        caret.getFader().addFadeToQueue(MenuButton.fullAlpha, MenuButton.noAlpha, caretFadeTime);
        caret.getFader().addFadeToQueue(MenuButton.noAlpha, MenuButton.noAlpha, caretInvisibleTime);

        if (focusedLabel != null) {
            focusedLabel.getFader().fadeTo(MenuButton.fullAlpha, MenuButton.fadeTime);
        }
    }

    /**
     * Returns the current string displayed by this label.
     * @return the current string displayed by this label.
     */
    public String getText() {
        return text;
    }

    /**
     * Set the text of this text field.
     * @param text A string containing the text for this text field.
     */
    public void setText(String text) {
        this.text = text;
        defaultLabel.setText(text);
        if (focusedLabel != null) {
            focusedLabel.setText(text);
        }

        if (preLabel != null && displayingPreText) {
            preLabel.getFader().fadeTo(MenuButton.noAlpha, MenuButton.fadeTime);
            displayingPreText = false;
        }

        if (textChangedListener != null) {
            textChangedListener.onTextChanged(this, text);
        }
    }

    private void updateCaret() {
        updateCaret(false);
    }

    private void updateCaret(boolean instant) {
        tempVec.set(caret.getLocalTranslation());

        if (positionInText < 0) {
            positionInText = 0;
        }

        if (positionInText > getText().length()) {
            positionInText = getText().length();
        }

        if (positionInText <= 0) {
            tempVec.x = 5 - width * 0.5f;
        } else {
            tempVec.x =
                    5 - width * 0.5f + defaultLabel.getWidth(getText().substring(0, positionInText))
                            * defaultLabel.getLocalScale().x;
        }
        if (!instant) {
            caret.getMover().translateTo(tempVec, 1.2f, 1.2f);
        } else {
            caret.getMover().setPosition(tempVec);
        }
    }

    private static Vector3f tempVec = new Vector3f();

    /**
     * @param textChangedListener the textChangedListener to set
     */
    public void setTextChangedListener(ITextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

    /**
     * @return the enterPassedOnToWidget
     */
    public IWidget getEnterPassedOnToWidget() {
        return enterPassedOnToWidget;
    }

    /**
     * set the option to pass "Enter is pressed" to another widget. Especially useful for pressing return when 
     * entering login and password to a menu screen.
     * @param enterPassedOnToWidget the enterPassedOnToWidget to set
     */
    public void setEnterPassedOnToWidget(IWidget enterPassedOnToWidget) {
        this.enterPassedOnToWidget = enterPassedOnToWidget;
    }

    /**
     * @return the validChars
     */
    public String getValidChars() {
        return validChars;
    }

    /**
     * Set the valid chars for this text field. Only the characters in this string can be entered into the textfield.
     * @param validChars
     */
    public void setValidChars(String validChars) {
        this.validChars = validChars;
    }

}
