package com.velrotro.library.console.util;

import java.util.Arrays;

public class ProtocolUtils {

	/**
	 * The first len bytes of data.
	 */
	public static byte[] copyBytes(byte[] data, int len) {
		return Arrays.copyOf(data, len);
	}

	/**
	 * first followed by second, in a new array.
	 */
	public static byte[] mergerByteArrays(byte[] first, byte[] second) {
		byte[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}
