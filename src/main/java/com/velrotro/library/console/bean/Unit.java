package com.velrotro.library.console.bean;

/**
 * One field of a command: size bytes from index, under key, holding value.
 */
public class Unit {

	public Integer index;

	public Integer size;

	public String key;

	public Object value;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
