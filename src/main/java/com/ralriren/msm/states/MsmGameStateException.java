/*
 * Unchecked exception for game state failures; each constructor only passes its message and cause
 * on.
 */
package com.ralriren.msm.states;

public class MsmGameStateException extends RuntimeException {

	public MsmGameStateException() {
		super();
	}

	public MsmGameStateException(String message, Throwable cause) {
		super(message, cause);
	}

	public MsmGameStateException(String message) {
		super(message);
	}

	public MsmGameStateException(Throwable cause) {
		super(cause);
	}

}
