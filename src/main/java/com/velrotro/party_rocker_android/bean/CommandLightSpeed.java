/*
 * Holds six colour flags and a speed and turns them into a four-byte command, returned as
 * two-digit hex strings: the fixed header 0x8a, a byte with one bit per colour, the speed, and a
 * check byte. Callers set flags with the setters or with setAllFalse/setAllTrue and then call
 * getCommand, which reads the current state each time.
 */
package com.velrotro.party_rocker_android.bean;

import android.util.Log;

public class CommandLightSpeed {
	
	boolean isRed;
	boolean isBlue;
	boolean isGreen;
	boolean isYellow;
	boolean isPurple;
	boolean isOrange;
	int speed = 9;
	static final int head = 0x8a;

	
	
	public boolean isRed() {
		return isRed;
	}

	public void setRed(boolean isRed) {
		this.isRed = isRed;
	}

	public boolean isBlue() {
		return isBlue;
	}

	public void setBlue(boolean isBlue) {
		this.isBlue = isBlue;
	}

	public boolean isGreen() {
		return isGreen;
	}

	public void setGreen(boolean isGreen) {
		this.isGreen = isGreen;
	}

	public boolean isYellow() {
		return isYellow;
	}

	public void setYellow(boolean isYellow) {
		this.isYellow = isYellow;
	}

	public boolean isPurple() {
		return isPurple;
	}

	public void setPurple(boolean isPurple) {
		this.isPurple = isPurple;
	}

	public boolean isOrange() {
		return isOrange;
	}

	public void setOrange(boolean isOrange) {
		this.isOrange = isOrange;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getHead() {
		return head;
	}


	public void setAllFalse() {
		isBlue = false;
		isGreen = false;
		isOrange = false;
		isPurple = false;
		isRed = false;
		isYellow = false;
	}

	public void setAllTrue() {
		isBlue = true;
		isGreen = true;
		isOrange = true;
		isPurple = true;
		isRed = true;
		isYellow = true;
	}

	public String[] getCommand() {
		
		// Bit order runs from the top bit down: red is 0x80, then blue, green, yellow, purple and
		// orange, and the two low bits are always 0. For example, red and green alone give
		// "10100000", which is 0xa0.
		String light = boolean2String(isRed) + boolean2String(isBlue) +
				boolean2String(isGreen) + boolean2String(isYellow) + 
				boolean2String(isPurple) + boolean2String(isOrange) + "0" + "0";
		
		int light4Int = Integer.valueOf(light, 2);
		Log.e("Light", Integer.toBinaryString(light4Int));
		
		// The check byte is header plus light byte plus speed, kept to its low seven bits. For
		// example, 0x8a + 0xa0 + 9 = 0x133, and 0x133 & 0x7f = 0x33.
		int checkNum = head + light4Int + speed;
		
		checkNum = checkNum&0x7f;
		
		
		String[] command = new String[] { to16String(Integer.toHexString(head)),
				to16String(Integer.toHexString(light4Int)),
				to16String(Integer.toHexString(speed)),
				to16String(Integer.toHexString(checkNum)) };

		return command;
	}

	public String boolean2String(boolean flag) {
		
		return flag?"1":"0";
		
	}

	/**
	 * Pads a one-digit hex string to two digits; a longer string, such as a speed above 0xff,
	 * passes through unchanged.
	 */
	public String to16String(String hex) {
		if (hex.length() == 1) {

			return "0" + hex;
		}
		return hex;
	}
}
