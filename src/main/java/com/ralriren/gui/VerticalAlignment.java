package com.ralriren.gui;

/**
 * Vertical placement of a widget's content.
 */
public enum VerticalAlignment {
	TOP, MIDDLE, BOTTOM
}
