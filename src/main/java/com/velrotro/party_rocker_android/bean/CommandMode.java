/*
 * Packs five mode flags into a four-byte command as two-digit hex strings: header 0x8b, a mode
 * byte, a third byte that is always 00, and a check byte. getCommand reads the current flags each
 * time it is called.
 */
package com.velrotro.party_rocker_android.bean;

import android.util.Log;

public class CommandMode {
	
	boolean isBeat;
	boolean isParty;
	boolean isAuto;
	boolean isStrobe;
	boolean isTilt;
	
	static final int head = 0x8b;

	public boolean isAuto() {
		return isAuto;
	}

	public void setAuto(boolean isAuto) {
		this.isAuto = isAuto;
	}

	public boolean isBeat() {
		return isBeat;
	}

	public void setBeat(boolean isBeat) {
		this.isBeat = isBeat;
	}

	public boolean isParty() {
		return isParty;
	}

	public void setParty(boolean isParty) {
		this.isParty = isParty;
	}

	public boolean isStrobe() {
		return isStrobe;
	}

	public void setStrobe(boolean isStrobe) {
		this.isStrobe = isStrobe;
	}

	public boolean isTilt() {
		return isTilt;
	}

	public void setTilt(boolean isTilt) {
		this.isTilt = isTilt;
	}

	public static int getHead() {
		return head;
	}
	
	public String[] getCommand(){
		
		// Bit order: beat is 0x80, party 0x40, strobe 0x20, tilt 0x10 and auto 0x08, and the low
		// three bits are always 0.
		String mode = boolean2String(isBeat) + boolean2String(isParty) + boolean2String(isStrobe) + 
				boolean2String(isTilt) + boolean2String(isAuto) + "0" + "0" + "0";
		int modeInt = Integer.parseInt(mode, 2);
		Log.e("mode", Integer.toBinaryString(modeInt));
		
		// The check byte is (0x8b + mode) & 0x7f. For party alone, 0x8b + 0x40 = 0xcb, which gives
		// 0x4b. The mask keeps the byte non-negative, so toHexString never sign-extends it.
		byte checkNum = (byte) ((head + modeInt) & 0x7f);
		
		
		String[] commandByte = new String[]{to16String(head), to16String(modeInt), to16String(0), to16String(checkNum)};
				
		return commandByte;
 		
	}
	
	public String boolean2String(boolean flag){
		
		return flag?"1":"0";
	}
	
	public String to16String(int value){
		
		String hex = Integer.toHexString(value);
		
		if(hex.length() == 1){
			hex = "0" + hex;
		}
		
		return hex;

	}
}
