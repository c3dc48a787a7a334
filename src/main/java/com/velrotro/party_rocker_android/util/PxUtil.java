package com.velrotro.party_rocker_android.util;

public class PxUtil {

	/**
	 * The int value as a float, as MediaPlayer.setVolume takes it.
	 */
	public static float changeIntToFlaot(int value) {
		return (float) value;
	}
}
