/*
 * Wraps text into a fixed pool of Label objects, one label per line, created up front in the
 * constructor. doLayout clears every label, splits the text at line breaks, then greedily appends
 * words to a line while its scaled width stays under the padded width. When a word would overflow,
 * the finished line goes into the next free label and that word starts a new line. Lines stack
 * downward from the top of the padded area until labels or vertical space run out, and callers
 * read them through getLabelIterator.
 */
package com.ralriren.gui.widget.utils;

import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.utils.Font;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Simple layout which puts copy of {@link Label}s one after another.
 */
public class TextLayout extends BaseLayout {

	private float lineHeight = 20f;

	private float linePadding = 0.1f;
	
	private String text;
	
	private Font font;

	private ArrayList<Label> labels;
	
	/**
	 * @param lineHeight height of the line in pixels
	 * @param linePadding fraction of the line height used as padding between lines
	 * @param maxLines number of labels available for wrapped lines
	 */
	public TextLayout(Font font, String text, float lineHeight, float linePadding, int maxLines) {
		
		this.font = font;
		this.text = text;
		this.lineHeight = lineHeight;
		this.linePadding = linePadding;
		
		labels = new ArrayList<Label>(maxLines);
		
		for(int i = 0; i < maxLines; i++) {
			// Label height is the line height minus its padding fraction, e.g. 20 px with 0.1
			// padding gives 18 px.
			labels.add(new Label("MultiLabel" + i, "", font, 1f, lineHeight - lineHeight * linePadding));
		}
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public float getLineHeight() {
		return lineHeight;
	}

	public void setLineHeight(float lineHeight) {
		this.lineHeight = lineHeight;
	}

	public float getLinePadding() {
		return linePadding;
	}

	public void setLinePadding(float linePadding) {
		this.linePadding = linePadding;
	}


	@Override
	public void doLayout() {
		
		for(int i = 0; i < labels.size(); i++) {
			// Clearing first means labels left over from a longer earlier text show nothing.
			labels.get(i).setText("");
		}
		
		if(text == null) {
			return;
		}
		
		float width = getWidth() - getWidth() * xPadding;
		float height = getHeight() - getHeight() * yPadding;
		
		float x = position.x;
		float y = position.y + height/2;
		
		// Split using any whitespace characters
		String[] words = text.split("\\s");
		
		// Split by line breaks
		words = text.split("\\n");
		
		int index = 0;
		
		String line = "";
		// All labels are built with the same factor, so the first one stands for all of them,
		// which needs maxLines of at least one.
		float textSizeFactor = labels.get(0).getTextSizeFactor();
		
		// Stops when labels run out or the next line would cross the bottom edge: with height 100
		// and lineHeight 20, the relative y goes 50, 30, 10, -10, -30, so exactly five lines fit.
		for(int i = 0; i < words.length && index < labels.size() && y - position.y - lineHeight >= -height/2; i++) {
			
			String[] spaces = words[i].split("\\s");
			
			for(int j = 0; j < spaces.length && index < labels.size(); j++) {
				
				String word = spaces[j];
		
				// Line has more words
				if(getWidth(line  + " " + word, font, lineHeight - lineHeight * linePadding) * textSizeFactor < width) {
					line = line + " " + word;
				} else if(y - position.y - lineHeight >= -height/2) {
					// Room left for another line
					Label s = labels.get(index++);
					s.setSize(width, lineHeight - lineHeight * linePadding);
					s.setText(line);
					
					float min = y - lineHeight * 0.5f;
					s.setPosition(tempVec.set(x, min));
					// Each line moves the cursor down by one full lineHeight, in two half steps
					// around the label position.
					y = min - lineHeight * 0.5f; 
					line = word;
				}
			}
		
			// Places the partial line left at the end of each paragraph.
			if(index < labels.size() && y - position.y - lineHeight >= -height/2) {
				Label s = labels.get(index++);
				s.setSize(width, lineHeight - lineHeight * linePadding);
				s.setText(line);

				float min = y - lineHeight * 0.5f;
				s.setPosition(tempVec.set(x, min));
				y = min - lineHeight * 0.5f; 
			}
			
			line = "";
		}
	}
	
	private float getWidth(String text, Font font, float height) {
		
		// The font's measured width is scaled by target height over native line height, e.g.
		// native 32 and target 16 halves it.
		float heightFactor = height / font.getLineHeight();
		float widthFactor = heightFactor; 
		
		return font.getWidth(text) * widthFactor;
	}
	
	public Iterator<Label> getLabelIterator() {
		return labels.iterator();
	}
}
