/*
 * Editor state that passes start-line and finish-line crossings on to the EditorState and gives
 * Escape two steps. Leaving the state fires an event that deactivates EditorState.
 */
package com.ralriren.msm.statemachine;

import com.ralriren.event.typesafe.ReceivedEvent;
import com.ralriren.msm.states.editor.EditorState;
import com.ralriren.statemachine.StateMachine;

public class Editor extends AbstractState {
	EditorState editorState;

	public Editor(EditorState editorState) {
		setName("Editor");
		this.editorState = editorState;
	}

	@Override
	protected void registerEvents(StateMachine machine) {
		machine.registerForEvent("EscapePressed", this);
		machine.registerForEvent("PassedStartline", this);
		machine.registerForEvent("PassedFinishline", this);
	}

	public void onEnter(String previousState) {

	}

	public void onLeave() {
		getStateMachine().getEventManager().fireEvent("DeactivateState", new String[][] {{"stateName"}, {"EditorState"}});
	}

	public void handleEvent(ReceivedEvent event) {
		if(event.is("EscapePressed")) {
			// Escape outside edit mode only switches the editor into edit mode; a second Escape
			// while in edit mode returns to the Menu state.
			if (editorState.isInEdit()) {
				getStateMachine().transitionToState("Menu");
			}
			else {
				editorState.setInEdit(true);
			}
		}
		else if(event.is("PassedStartline")) {
			editorState.passedStartline();
		}
		else if(event.is("PassedFinishline")) {
			editorState.passedFinishline();
		}
	}
}
