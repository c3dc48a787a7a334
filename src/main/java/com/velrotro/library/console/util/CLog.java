package com.velrotro.library.console.util;

import android.util.Log;

import com.velrotro.library.console.CSettingConstant;

/**
 * The console's log, written only while CSettingConstant.Debug_ShowLog is on.
 */
public class CLog {

	private static final String TAG_SEND = "Console_Send";
	private static final String TAG_RECEIVE = "Console_Receive";
	private static final String TAG_ERROR = "Console_Error";

	public static void sendLog(String msg) {
		otherLog(TAG_SEND, msg);
	}

	public static void receiveLog(String msg) {
		otherLog(TAG_RECEIVE, msg);
	}

	public static void otherLog(String tag, String msg) {
		if (CSettingConstant.Debug_ShowLog) {
			Log.i(tag, msg);
		}
	}

	public static void errorLog(String msg) {
		if (CSettingConstant.Debug_ShowLog) {
			Log.e(TAG_ERROR, msg);
		}
	}

	/**
	 * The bytes as two-digit hex separated by spaces, e.g. {0x80, 0x11} gives "80 11".
	 */
	public static String showReceiveData(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
