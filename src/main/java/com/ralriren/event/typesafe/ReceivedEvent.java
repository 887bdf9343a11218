package com.ralriren.event.typesafe;

/**
 * The event that is sent to listening objects
 * 
 * 
 */
public class ReceivedEvent {

	/**
	 * Name of the received event, which can be set by the class publishing
	 * events
	 */
	String name;

	/**
	 * 2-dimensional array where all arguments for an event are stored. The
	 * first 1-dimensional array is where the names are stored and the second
	 * 1-dimensional array is where the values are stored
	 */
	String[][] arguments;

	private EventManager eventManager;

	/**
	 * Protected so that only classes in this package or subclasses can create events.
	 */
	protected ReceivedEvent() { // Only the event manager (or a test class)
								// should be able to instanciate this class
	}

	/**
	 * Returns the value of the given argument, or null if it is not present.
	 * In most cases, use
	 * {@link #getArgumentValue(String argumentName, String defaultValue)},
	 * which also validates the argument name.
	 */
	public String getArgumentValue(String argumentName) {
		if (arguments != null && arguments.length > 0) {
			int argumentPos = 0;
			// The first matching name wins if a name occurs twice. A null entry in the name row
			// throws a NullPointerException.
			for (String name : arguments[0]) {
				if (name.equals(argumentName)) {
					// The name and value rows are read as parallel arrays. The value row must be
					// at least as long as the name row.
					return arguments[1][argumentPos];
				}
				argumentPos++;
			}
		} else {
			return null;
		}
		return null;
	}

	public String getArgumentValue(String argumentName, String defaultValue) {
		// Requires setEventManager to have been called first; otherwise this throws a
		// NullPointerException.
		EventManager.ValidEvent event = this.eventManager.getValidEvent(this.getName());
		// Validate that the event handling object doesn't search for an
		// argument name that doesn't exist (e.g. a typo)
		boolean found = false;
		for (int i = 0; i < event.arguments.length; i++) {
			String validArgName = event.arguments[i].name;
			if (argumentName.equals(validArgName)) {
				found = true;
			}
		}
		if (!found) {
			throw new EventErrorException("\"" + argumentName
					+ "\" is not a valid argument name for event \""
					+ event.name + "\"");
		}

		// Validation checks only the argument name. A valid argument that was not sent still falls
		// back to defaultValue.
		String review = getArgumentValue(argumentName);
		return review != null ? review : defaultValue;
	}

	/**
	 * @return The name of the event
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return String representaion of this {@link ReceivedEvent}
	 */
	@Override
	public String toString() {
		String toString = "Event name: " + name + "\nArguments:\n";
		if (arguments != null && arguments.length > 0) {
			for (int i = 0; i < arguments[0].length; i++) {
				toString += arguments[0][i] + "=" + arguments[1][i] + "\n";
			}
		}
		return toString + "\n";
	}

	public boolean is(String eventName) {
		if (eventName == null) {
			return false;
		}
		return eventName.equals(getName());
	}

	public boolean argumentIs(String argumentName, String argumentValue) {
		if (argumentName == null) {
			return false;
		}
		// A null expected value matches an argument that is absent.
		if (argumentValue == null && getArgumentValue(argumentName) == null) {
			return true;
		}
		return argumentValue != null && argumentValue.equals(getArgumentValue(argumentName));
	}

	protected void setEventManager(EventManager em) {
		this.eventManager = em;
	}

}
