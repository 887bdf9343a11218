package com.ralriren.statemachine;

/**
 * Base class of the states handled by a {@link StateMachine}: keeps the
 * state's name and its machine. When the state is added to a machine, the
 * state registers the events it wants through {@link #registerEvents}.
 */
public abstract class AbstractState implements IState {

	/** The unique name of the state */
	private String name;

	/** The machine this state belongs to */
	private StateMachine stateMachine;

	/**
	 * Called once the state has been added to a machine; registers the
	 * events the state handles (stateMachine.registerForEvent(...)).
	 */
	protected abstract void registerEvents(StateMachine stateMachine);

	public void setStateMachine(StateMachine stateMachine) {

		this.stateMachine = stateMachine;

		if (stateMachine != null) {
			registerEvents(stateMachine);
		}
	}

	public StateMachine getStateMachine() {

		return stateMachine;
	}

	public String getName() {

		return name;
	}

	public void setName(String name) {

		this.name = name;
	}

	public boolean isRemoveMeFromEventmanager() {

		return false;
	}

	@Override
	public String toString() {

		return name;
	}
}
