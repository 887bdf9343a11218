/*
 * Label that cycles through several strings, showing each for duration time units as scene updates
 * advance. The varargs setText starts cycling and the single-string setText stops it.
 */
package com.ralriren.msm.gui.turbogui.label;

import com.ralriren.utils.Font;

public class AlternatingLabel extends Label {
	
	private float duration = 1f;
	private String[] texts = null;
	private int currentIndex = 0;
	private float shownForTime = 0f;

	/**
	 * The shown text does not change at once; currentIndex and shownForTime carry over, so the
	 * first switch goes to the entry after the current index.
	 */
	public void setText( String... texts) {
		this.texts = texts;
	}

	@Override
	public void setText( String text ) {
		super.setText( text );
		// Label's setSize and setTextSizeFactor call this override too, so they also stop cycling.
		this.texts = null;
	}

	public void setDuration(float duration) {
		if(duration <= 0) return;
		this.duration = duration;
	}

	@Override
	public void updateGeometricState(float time, boolean initiator) {
		super.updateGeometricState( time, initiator );
		if(texts == null || texts.length <= 0 || texts[0] == null)
			return;
		shownForTime += time;
		// At most one switch per update, keeping the overshoot: with duration 1 and frame times of
		// 0.4, the third update reaches 1.2, switches and leaves 0.2.
		if(shownForTime > duration) {
			shownForTime -= duration;
			currentIndex++;
			if(currentIndex >= texts.length)
				currentIndex = 0;
			// Calls Label's setText directly, since this class's override would clear texts.
			super.setText(texts[currentIndex]);
		}
	}

	public AlternatingLabel(String name, float width, float height) {
		super( name, width, height);
	}
	
	public AlternatingLabel(String name, String text, float width, float height) {
		super( name, text, width, height);
	}
	
	public AlternatingLabel(String name, String text, Font font, float width, float height) {
		super( name, text, font, width, height );
	}
	
	public AlternatingLabel(String name, String text, float width, float height,
			String fontFile, String borderFile1, String borderFile2,
			String borderFile3, float borderSize) {
		super( name, text, width, height, fontFile, borderFile1, borderFile2,
			borderFile3, borderSize);
	}
	
	public AlternatingLabel(String name, String text, float width, float height,
			String fontFile, String backgroundFile) {
		super( name, text, width, height, fontFile, backgroundFile);
	}
	
	public AlternatingLabel(String name, String text, float width, float height,
			String fontFile, String backgroundFile, float extra) {
		super( name, text, width, height, fontFile, backgroundFile);
	}

}
