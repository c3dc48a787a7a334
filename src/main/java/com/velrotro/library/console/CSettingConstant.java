package com.velrotro.library.console;

/**
 * Switches of the console library, shared by the whole process.
 */
public class CSettingConstant {

	/** Logs what is sent and received. */
	public static boolean Debug_ShowLog = false;

	/** Hands frames that pass the checksum to the protocol adapter's analysis. */
	public static boolean Debug_Analysis_Receive = true;

	/** Writes the converted bytes to the output stream; false only goes through the motions. */
	public static boolean Debug_Send_Message = true;

	/** Logs the time between two sends or two reads. */
	public static boolean Debug_ShowTimeRepeat = false;

	public static void showLogInfo(boolean isShow) {
		Debug_ShowLog = isShow;
	}
}
