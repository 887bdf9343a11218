package com.ralriren.gui;

/**
 * Horizontal placement of a widget's content.
 */
public enum HorisontalAlignment {
	LEFT, CENTERED, RIGHT
}
