/*
 * Stacks labels as lines in one jME node, each wrapped in a LabelEntry that owns a fade controller
 * and a translation controller. Adding or removing a label reruns updatePositions, which gives
 * every entry a slot counted from min or max in steps of lineHeight and queues a move there. A
 * line pushed past the far bound fades out, and a LabelDetacher drops it once that fade ends.
 * fadeOutAndRemoveLabel marks an entry as removing, so layout stops changing its fades until it is
 * detached.
 */
package com.ralriren.gui;

import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.Node;
import com.jme.scene.state.LightState;
import com.ralriren.utils.controllers.AbstractSpatialController;
import com.ralriren.utils.controllers.IControllerListener;
import com.ralriren.utils.controllers.SpatialFadeController;
import com.ralriren.utils.controllers.SpatialTranslationController;

import java.util.LinkedList;
import java.util.List;

public class VerticalLabelList {
	
	/**
	 * Reads moveDamping when it is built, so setMoveDamping affects only entries created
	 * afterwards.
	 */
	public class LabelEntry {
		private Label label;
		private SpatialFadeController fader;
		private SpatialTranslationController mover;
		private boolean removing;
		/**
		 * Last goal given to the mover; updatePositions compares it with the bounds before
		 * overwriting it, to tell when a line crosses in or out.
		 */
		private Vector3f targetPosition;
		
		public LabelEntry(Label label) {
			this.label = label;
			label.setLightCombineMode(LightState.INHERIT);
			fader = new SpatialFadeController(label);
			mover = new SpatialTranslationController(label);
			mover.setDamping(moveDamping);
			// Copied so the setters below change only this target and not the label's own
			// translation vector.
			targetPosition = new Vector3f(label.getLocalTranslation());
			mover.setPosition(targetPosition);
			removing = false;
		}
		
		public void setTargetPosition(Vector3f targetPosition) {
			this.targetPosition.set(targetPosition);
			apply();
		}
		
		public void setTargetPositionX(float targetPositionX) {
			targetPosition.x = targetPositionX;
			apply();
		}
		
		public void setTargetPositionY(float targetPositionY) {
			targetPosition.y = targetPositionY;
			apply();
		}
		
		public void setTargetPositionZ(float targetPositionZ) {
			targetPosition.z = targetPositionZ;
			apply();
		}
		
		/**
		 * Clears queued moves first, so each setter replaces the goal instead of adding a later
		 * stop.
		 */
		private void apply() {
			mover.clearTranslationQueue();
			mover.addTranslationToQueue(targetPosition, moveTime, moveTime);
		}

		public Label getLabel() {
			return label;
		}

		public SpatialFadeController getFader() {
			return fader;
		}

		public SpatialTranslationController getMover() {
			return mover;
		}
		
	}
	
	private List<LabelEntry> labelQueue;
	private Node node;

	private float moveTime = 2.0f, moveDamping = 0.08f;
	private VerticalAlignment verticalAlignment;
	
	private Vector3f newLinesEnterPosition, min, max;
	private float lineHeight;
	
	private boolean updatePositionsNextFrame = false;
	
	private ColorRGBA noAlpha = new ColorRGBA(1, 1, 1, 0);
	private ColorRGBA fullAlpha = new ColorRGBA(1, 1, 1, 1);
	
	private LabelDetacher labelDetacher;
	
	/**
	 * Registered on a fader; when that fade task finishes, it removes the entry from the list and
	 * detaches its label from the node.
	 */
	private class LabelDetacher implements IControllerListener {
		
		VerticalLabelList list;
		LabelEntry labelEntry;
		
		public LabelDetacher(LabelEntry labelEntry, VerticalLabelList labelList) {
			this.list = labelList;
			this.labelEntry = labelEntry;
		}
		
		public void controllerTaskFinished(AbstractSpatialController controller) {
			list.removeLabelNoUpdate(labelEntry);
		}
	}
	
	public VerticalLabelList(Vector3f min, Vector3f max, float lineHeight) {
		this.lineHeight = lineHeight;
		labelQueue = new LinkedList<LabelEntry>();
		verticalAlignment = VerticalAlignment.BOTTOM;
		newLinesEnterPosition = new Vector3f(min).subtractLocal(0, lineHeight, 0);
		this.min = min;
		this.max = max;
		node = new Node("VerticalLabelListNode");
	}
	
	public VerticalLabelList(Vector3f min, Vector3f max) {
		this(min, max, 35.0f);
	}

	
	public void updatePositions() {
		int n = labelQueue.size();
		int i = 0;
		if (verticalAlignment == VerticalAlignment.BOTTOM) {
			for (LabelEntry labelEntry: labelQueue) {
				// Example: min.y 0, lineHeight 35, three entries gives 105, 70 and 35, so the
				// newest entry sits lowest and older ones rise; with max.y 80 the first entry
				// crosses out.
				float targetPositionY = min.y + lineHeight * (n - i);
				if (!labelEntry.removing) {
					// Fades only on the crossing itself, where the new slot is above max and the
					// previous target was not. Listeners are cleared before the detacher is added
					// so only one detacher is attached.
					if (targetPositionY > max.y && labelEntry.targetPosition.y <= max.y) {
						labelEntry.fader.fadeTo(noAlpha, 1);
						labelEntry.fader.clearListeners();
						labelEntry.fader.add(new LabelDetacher(labelEntry, this));
					} else if (targetPositionY <= max.y && labelEntry.targetPosition.y > max.y) {
						labelEntry.fader.clearListeners();
						labelEntry.fader.fadeTo(fullAlpha, 0.2f);					
					}
				}
				// Entries marked removing still move, so they keep their slot until their fade-out
				// ends.
				labelEntry.setTargetPositionY(targetPositionY);
				labelEntry.setTargetPositionX(min.x);
				i++;
			}
		} else if (verticalAlignment == VerticalAlignment.TOP) {
			for (LabelEntry labelEntry: labelQueue) {
				// Mirror of BOTTOM: with max.y 100, lineHeight 35 and three entries, slots are -5,
				// 30 and 65, so the newest sits just below max and older lines sink past min.
				float targetPositionY = max.y - lineHeight * (n - i);
				if (!labelEntry.removing) {
					if (targetPositionY < min.y && labelEntry.targetPosition.y >= min.y) {
						labelEntry.fader.fadeTo(noAlpha, 1);
						labelEntry.fader.clearListeners();
						labelEntry.fader.add(new LabelDetacher(labelEntry, this));
					} else if (targetPositionY >= min.y && labelEntry.targetPosition.y < min.y) {
						labelEntry.fader.clearListeners();
						labelEntry.fader.fadeTo(fullAlpha, 0.2f);					
					}
				}
				labelEntry.setTargetPositionY(targetPositionY);
				labelEntry.setTargetPositionX(min.x);
				i++;
			}
		}
	}
	
	public void update(float tpf) {
	}
	
	/**
	 * Starts the label invisible at newLinesEnterPosition, one line below min by default, then
	 * fades it in; the relayout makes it slide up into its slot.
	 */
	public void addLabel(LabelEntry labelEntry) {
		labelQueue.add(labelEntry);
		labelEntry.mover.setPosition(newLinesEnterPosition);
		labelEntry.fader.setColor(noAlpha);
		labelEntry.fader.fadeTo(fullAlpha, 0.2f);
		node.attachChild(labelEntry.label);
		updatePositions();
	}
	
	public void removeLabel(LabelEntry labelEntry) {
		labelQueue.remove(labelEntry);
		node.detachChild(labelEntry.label);
		updatePositions();
	}
	
	public void fadeOutAndRemoveLabel(LabelEntry labelEntry) {
		fadeOutAndRemoveLabel(labelEntry, null, noAlpha);
	}
	
	public void fadeOutAndRemoveLabel(LabelEntry labelEntry, IControllerListener listener) {
		fadeOutAndRemoveLabel(labelEntry, listener, noAlpha);
	}
	
	public void fadeOutAndRemoveLabel(LabelEntry labelEntry, IControllerListener listener, ColorRGBA ... fadeParts) {
		fadeOutAndRemoveLabel(labelEntry, 1, listener, fadeParts);
	}
	
	/**
	 * The fadeParts play in sequence, each taking an equal share of time: time 1 with two colors
	 * gives 0.5 each. Clearing the listeners first drops any detacher set by layout, so the entry
	 * gets exactly one.
	 */
	public void fadeOutAndRemoveLabel(LabelEntry labelEntry, float time, IControllerListener listener, ColorRGBA ... fadeParts) {
		labelEntry.removing = true;
		labelEntry.fader.clearFadeQueue();
		labelEntry.fader.clearListeners();
		for (ColorRGBA colorRGBA : fadeParts) {
			labelEntry.fader.fadeTo(colorRGBA, time / fadeParts.length);
		}
		labelEntry.fader.add(new LabelDetacher(labelEntry, this));
		if (listener != null) {
			labelEntry.fader.add(listener);
		}
	}
	
	private void removeLabelNoUpdate(LabelEntry labelEntry) {
		labelQueue.remove(labelEntry);
		node.detachChild(labelEntry.label);
		updatePositions();
	}
	
	/**
	 * Detaches at once without fading.
	 */
	public void clear() {
		for (LabelEntry labelEntry : labelQueue) {
			node.detachChild(labelEntry.label);
		}
		labelQueue.clear();
		updatePositions();
	}
	
	/**
	 * Matches the label's spatial name; the first match in queue order wins, and it returns null
	 * when none matches.
	 */
	public LabelEntry findLabel(String label) {
		for (LabelEntry labelEntry : labelQueue) {
			if (label.equals(labelEntry.label.getName())) {
				return labelEntry;
			}
		}
		return null;
	}

	public List<LabelEntry> getLabelQueue() {
		return labelQueue;
	}

	public Node getNode() {
		return node;
	}


	/**
	 * Copies into the existing vector rather than keeping the caller's reference.
	 */
	public void setNewLinesEnterPosition(Vector3f newLinesEnterPosition) {
		this.newLinesEnterPosition.set(newLinesEnterPosition);
	}
	
	public float getMoveDamping() {
		return moveDamping;
	}

	public void setMoveDamping(float moveDamping) {
		this.moveDamping = moveDamping;
	}

	public float getMoveTime() {
		return moveTime;
	}

	public void setMoveTime(float moveTime) {
		this.moveTime = moveTime;
	}

	public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	public float getLineHeight() {
		return lineHeight;
	}

	public void setLineHeight(float lineHeight) {
		this.lineHeight = lineHeight;
	}

	public Vector3f getMin() {
		return min;
	}

	public void setMin(Vector3f min) {
		// Keeps the caller's vector itself, so later changes to it shift the next layout.
		this.min = min;
	}

	public Vector3f getMax() {
		return max;
	}

	public void setMax(Vector3f max) {
		this.max = max;
	}

	
	
}
