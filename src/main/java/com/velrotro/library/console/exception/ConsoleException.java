/*
 * A checked exception that carries only a message text.
 */
package com.velrotro.library.console.exception;

public class ConsoleException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConsoleException(String message) {
		super(message);
	}
}
