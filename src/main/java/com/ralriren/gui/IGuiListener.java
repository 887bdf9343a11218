package com.ralriren.gui;

import com.jme.math.Vector3f;
import com.ralriren.gui.widget.IWidget;

/**
 * Global observer of the input a {@link GuiHandler} receives. It is notified
 * after the widgets; the boolean tells whether a widget was hit or handled
 * the event. The key methods return whether the listener handled the key.
 */
public interface IGuiListener {

	public void onLeftMouseUp(Vector3f position, boolean handled);

	public void onMiddleMouseUp(Vector3f position, boolean handled);

	public void onRightMouseUp(Vector3f position, boolean handled);

	public void onLeftMouseDown(Vector3f position, boolean handled);

	public void onRightMouseDown(Vector3f position, boolean handled);

	public void onMiddleMouseDown(Vector3f position, boolean handled);

	public void onLeftMouseClicked(Vector3f position, boolean handled);

	public void onRightMouseClicked(Vector3f position, boolean handled);

	public void onMiddleMouseClicked(Vector3f position, boolean handled);

	public void onLeftMouseDoubleClicked(Vector3f position, boolean handled);

	public void onRightMouseDoubleClicked(Vector3f position, boolean handled);

	public void onMiddleMouseDoubleClicked(Vector3f position, boolean handled);

	public void onMouseMove(Vector3f position, boolean activeWidget);

	public boolean onKeyDown(int keyCode, char character, boolean handled);

	public boolean onKeyUp(int keyCode, char character, boolean handled);

	public boolean onKeyTyped(int keyCode, char character, boolean handled);

	public void onFocus(IWidget widget);

	public void onBlur(IWidget widget);

	public void onActivate(IWidget widget);

	public void onDeactivate(IWidget widget);
}
