/*
 * Process-wide state shared through public static fields: colour and mode flags, screen size,
 * volume, the three command builders, activity references and navigation flags. Nothing here is
 * synchronized. The command builder and activity fields start null, and the flags start at the
 * values shown, so any reader must allow for a field not yet having been assigned.
 */
package com.velrotro.party_rocker_android.constant;

import android.app.Activity;

import com.velrotro.party_rocker_android.bean.CommandLightSpeed;
import com.velrotro.party_rocker_android.bean.CommandMode;
import com.velrotro.party_rocker_android.bean.CommandXYZ;

public class MyConstant {
	
	public static boolean isFirst = true;
	
	public static boolean isGreen = false;
	
	public static boolean isRed = false;
	
	public static boolean isOrange = false;
	
	public static boolean isPurple = false;
	
	public static boolean isCyan = false;
	
	public static boolean isBlue = false;
	
	public static boolean isTilt = false;
	
	public static int screenW = 0;
	
	public static int screenH = 0;
	
	public static int volume = 1;
	
	public static boolean isStrobe = false;
	
	/**
	 * This is null until something assigns it; getCommand cannot be called through it before then.
	 */
	public static CommandXYZ commandXYZ;
	
	public static CommandMode commandMode;
	
	public static CommandLightSpeed commandLightSpeed;
	
	public static int oldSpeed;
	
	public static final boolean isDebug = false;
	
	public static int currentType;
	
	public static Activity activity = null;
	
	public static Activity activity2 = null;
	
	public static final int TYPE_BLACK = 1;

	public static final int TYPE_WHITE = 2;
	
	public static boolean connectAgain = false;
	
	public static boolean appFirstStart = true;
	
	public static boolean backPlaylist = false;

	public static boolean isBackFromMainActivity = false;
	
	
	

}
