/*
 * Shows a header label and up to four challenge descriptions in a column near the top of the
 * screen, then hides them after a delay that grows with the number of rows. The labels are created
 * once and reused: show, hide and reset only change their text, color and whether they are
 * attached to the node. Timed actions go through the Scheduling object, which only advances when
 * update is called, so the delayed hide and detach need update every frame. A PassedStartline
 * event hides the display early, and the owner must attach getNode to the scene itself.
 */
package com.ralriren.msm.gameobjects;

import com.jme.math.Vector2f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Node;
import com.jme.system.DisplaySystem;
import com.ralriren.event.typesafe.EventManager;
import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.gameobject.GameObject;
import com.ralriren.gui.HorisontalAlignment;
import com.ralriren.gui.widget.utils.ColumnLayout;
import com.ralriren.msm.gui.turbogui.label.Label;
import com.ralriren.msm.track.challenges.IChallenge;
import com.ralriren.utils.Font;
import com.ralriren.utils.Scheduling;

import java.util.Iterator;

public class DisplayChallengesGameObject extends GameObject {

	private Font font;

	private Node node;
	/**
	 * Alpha is zero, so a label set to this color is fully transparent.
	 */
	private static ColorRGBA hideColor = new ColorRGBA(1.0f, 0.0f, 0.0f, 0.0f);
	private static ColorRGBA showColor = new ColorRGBA(1.0f, 1.0f, 1.0f, 1.0f);
	
	private Label[] label;
	private Scheduling taskManager;
	private ColumnLayout layout;
	private Vector2f position = new Vector2f();
	
	public DisplayChallengesGameObject(String name, Font font) {
		super(name);
		this.font = font;
		node = new Node(getName() + ":node");

		taskManager = new Scheduling();
		
		layout = new ColumnLayout();

		// Index 0 is the header row, so at most maxNumber - 1 challenges can be shown at once.
		label = new Label[maxNumber];
		for (int i = 0; i < maxNumber; ++i) {
			label[i] = new Label(getName() + ":label" + i, "", font, 1.0f, 1.0f);
			layout.add(label[i]);
			
			// Hide all labels
			label[i].getFader().setColor(hideColor);
			label[i].setHorisontalAlignment(HorisontalAlignment.LEFT);
		}
	}

	
	/**
	 * Challenges beyond the fourth are left in the iterator unread; a null iterator leaves
	 * everything hidden.
	 */
	public void show(Iterator<IChallenge> iterator) {
		// Clears any pending hide or detach task and puts every label back to hidden, so a second
		// call never mixes rows from the previous one.
		reset();

		if (iterator == null) {
			return;
		}

		DisplaySystem dSys = DisplaySystem.getDisplaySystem();
		float displayWidth = dSys.getWidth();
		float displayHeight = dSys.getHeight();
		// The column starts at 30% of the screen width and 76% of its height, and spans 40% of the
		// width and 20% of the height.
		final float startX = displayWidth * 0.30f;

		position.set(startX, displayHeight * 0.76f);
		layout.set(position, displayWidth * 0.4f, displayHeight * 0.2f, 0.0f);
		
		final float delay = 2.0f;
		final float delayPerRow = 10.0f;
		
		float rowDelay = delay;
		
		// The first label is the header
		if (iterator.hasNext()) {
			// The header only appears when there is at least one challenge.
			label[0].setText("Challenge:");
			node.attachChild(label[0]);
			
			label[0].getFader().fadeTo(showColor, 0.15f);
		}
		
		int i = 1;
		
		// Set labels
		for ( ; iterator.hasNext() && i < maxNumber; ++i) {
			IChallenge challenge = iterator.next();

			String description = challenge.getDescription();
			
			label[i].setText(description);
			node.attachChild(label[i]);
					
			// Challenge rows appear at once, while the header fades in over 0.15.
			label[i].getFader().setColor(showColor);
		}
		
		// i is now one past the last filled row; with two challenges i is 3, so rowDelay is 2 + 2
		// * 10 = 22, and with none it stays 2.
		rowDelay += (i-1) * delayPerRow;
		
		// Unset unused labels
		for ( ; i < maxNumber; ++i) {
			// Rows left over from the header are detached and made transparent again.
			node.detachChild(label[i]);
			label[i].getFader().setColor(hideColor);
		}

		// Runs after the texts are set so the layout works with the current labels.
		layout.doLayout();
		
		// Hide the labels after a delay depending on the number of rows
		taskManager.add(new Runnable(){

			@Override
			public void run() {
				DisplayChallengesGameObject.this.hide();
			}
			
		}, rowDelay);
	}
	

	/**
	 * Cancels any pending scheduled task first, so a PassedStartline during show's delay replaces
	 * the pending hide instead of adding a second one.
	 */
	public void hide() {
		taskManager.clearSchedule();
		// Fade out all labels
		for (int i = 0; i < maxNumber; ++i) {
			label[i].getFader().fadeTo(hideColor, 0.7f);			
		}
		// Detach nodes when done fading out
		taskManager.add(new Runnable(){

			@Override
			public void run() {
				// Runs 0.9 after the fades start, which is longer than the 0.7 fade, so labels
				// leave the node only once they are invisible.
				for (int i = 0; i < maxNumber; ++i) {
					node.detachChild(label[i]);			
				}
			}
			
		}, 0.9f);
	}

	public void reset() {
		taskManager.clearSchedule();
		// Reset color and detach all labels
		for (int i = 0; i < maxNumber; ++i) {
			// Dropping queued fades first keeps a fade started earlier from turning a label
			// visible again after it is set to hideColor.
			label[i].getFader().clearFadeQueue();
			label[i].getFader().setColor(hideColor);
			node.detachChild(label[i]);
		}
	}
	
	public Node getNode() {
		return node;
	}

	@Override
	public void onDetach() {
		// Only detaches when the node was put into a scene.
		if (node.getParent() != null)
			node.getParent().detachChild(getNode());
		
		super.onDetach();
	}

	@Override
	public void handleEvent(ReceivedEvent event) {
		if (event.is("PassedStartline")) {
			hide();
		}
	}

	@Override
	public void update(float updateTpf) {
		super.update(updateTpf);
		// Advances the scheduled hide and detach tasks.
		taskManager.update(updateTpf);
	}

	@Override
	public void registerForEvents(EventManager em) {
		em.registerListener("PassedStartline", this);
	}

	private static final int maxNumber = 5;
	
}
