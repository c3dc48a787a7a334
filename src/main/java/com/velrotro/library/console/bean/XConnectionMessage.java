package com.velrotro.library.console.bean;

/**
 * A change of the connection, reported to the listener; the engines use 667 for a lost link.
 */
public class XConnectionMessage {

	private int status;

	public XConnectionMessage(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
