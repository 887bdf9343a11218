/*
 * Unchecked exception for this package's state logic; ManageReplay uses the cause constructor to
 * rethrow an IOException from race preparation.
 */
package com.ralriren.msm.statemachine;

public class MsmStateMachineException extends RuntimeException {

	public MsmStateMachineException() {
		super();
	}

	public MsmStateMachineException(String message) {
		super(message);
	}

	public MsmStateMachineException(Throwable cause) {
		super(cause);
	}

	public MsmStateMachineException(String message, Throwable cause) {
		super(message, cause);
	}

	
}
