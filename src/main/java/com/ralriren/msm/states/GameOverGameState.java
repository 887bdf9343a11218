/*
 * Credits screen for finishing the game, built by placing one extra congratulation text ahead of
 * the inherited credit texts.
 */
package com.ralriren.msm.states;

import com.jme.system.GameSettings;
import com.ralriren.event.typesafe.EventManager;

public class GameOverGameState extends CreditsGameState {

	public GameOverGameState(String name, EventManager eventManager, GameSettings settings) {
		super(name, eventManager, settings);
		
		// The new array is one longer: index 0 gets the new text and each old text i moves to i+1,
		// so three texts become four.
		String[] newTexts = new String[texts.length+1];
		newTexts[0] = "Congratulations#You really have got Mad Skills" + 
		"#Now it is time to make your own tracks" +
		"#To share with the world" +
		"#And it is also time to break a couple of records" +
		"#To share and compare with the world" +
		"#Your journey towards mastery has only just begun" +
		"#There is so much left to do, and so little time" +
		"#Good Luck...";
		
		
		for (int i = 0; i < texts.length;i++) {
			newTexts[i+1] = texts[i];
		}
		texts = newTexts;
	}
	
	
	
}
