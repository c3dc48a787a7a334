/*
 * Builds the four-byte motion command with header 0x8c from the X, Y and Z fields. One of X or Y
 * is packed with the Z bit into the second byte, and the other is sent whole as the third byte,
 * followed by a seven-bit check byte. Which axis goes where depends on the device model, and
 * getCommand also overwrites Z with its one-bit form.
 */
package com.velrotro.party_rocker_android.bean;

import android.os.Build;
import android.util.Log;

import java.util.Arrays;

public class CommandXYZ {

	int X;

	public int getY() {
		return Y;
	}

	public void setY(int y) {
		Y = y;
	}

	public int getX() {
		return X;
	}

	public void setX(int x) {
		X = x;
	}

	public int getZ() {
		return Z;
	}

	public void setZ(int z) {
		Z = z;
	}

	int Y;
	int Z;

	static final int head = 0x8c;
	
	private static final String ZERO = "0";

	public static final boolean isOldProtocol = true;
	
	public static int getHead() {
		return head;
	}

	public String[] getCommand() {
		// Z is one bit: any Z other than 0 becomes 1.
		Z = Math.abs(Z) >= 1 ? 1 : Z;
		
		Log.i("commandXYZ", "sensor: x " +X +" y: "+ Y +" z: "+ Z);

		String[] commandByte = null;

		// These tablet models swap the X and Y axes in the command
		if ("SM-P600".equals(Build.MODEL) || "GT-P7510".equals(Build.MODEL)) {
			// The second byte is X's binary digits, then the Z bit, then "000", so X is shifted
			// left by four. For example, X=5 and Z=1 give "1011000", which is 0x58. X must be
			// non-negative: a negative X yields 32 digits, and parseInt then throws
			// NumberFormatException.
			String ZX = Integer.toBinaryString(X) + Integer.toBinaryString(Z)
					+ "000";
			int ZXInt = Integer.parseInt(ZX, 2);

			// The check byte is header plus the packed byte plus Y, masked to seven bits.
			byte checkNum = (byte) ((head + ZXInt + Y) & 0x7f);

			commandByte = new String[] { to16String(head), to16String(ZXInt),
					to16String(Y), to16String(checkNum) };
		} else {
			
			// This is the same packing with Y in the second byte and X sent whole; the same
			// non-negative requirement applies to Y.
			String ZY = Integer.toBinaryString(Y) + Integer.toBinaryString(Z)
					+ "000";
			int ZYInt = Integer.parseInt(ZY, 2);

			byte checkNum = (byte) ((head + ZYInt + X) & 0x7f);

			commandByte = new String[] { to16String(head), to16String(ZYInt),
					to16String(X), to16String(checkNum) };
		}

		Log.i("CommandXYZ", Arrays.toString(commandByte));
		return commandByte;

	}

	public String boolean2String(boolean flag) {

		return flag ? "1" : "0";
	}

	public String to16String(int i) {

		String hex = Integer.toHexString(i);

		if (hex.length() == 1) {
			hex = "0" + hex;
		}

		return hex;

	}

	/**
	 * Keeps only the last two hex digits and pads a single digit. For example, 0x123 gives "23"
	 * and 0xa gives "0a".
	 */
	public String int2HexString(int i) {

		String hex = Integer.toHexString(i);

		if (hex.length() > 2) {

			hex = hex.substring(hex.length() - 2);

		} else if (hex.length() == 1) {
			hex = "0" + hex;
		}

		return hex;

	}

}
