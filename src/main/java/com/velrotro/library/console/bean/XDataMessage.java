package com.velrotro.library.console.bean;

import com.velrotro.library.console.ProtocolAdapter;

/**
 * What every message to or from the console carries. In protocol mode, type names the command,
 * and the frame is protocolLength bytes filled with protocolDefaultValue before the units are set.
 */
public class XDataMessage {

	private static ProtocolAdapter protocolAdapter;

	private String type;

	private boolean checkSum;

	private boolean encrypt;

	private int protocolLength;

	private long protocolDefaultValue;

	public static ProtocolAdapter getProtocolAdapter() {
		return protocolAdapter;
	}

	public static void setProtocolAdapter(ProtocolAdapter adapter) {
		protocolAdapter = adapter;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isCheckSum() {
		return checkSum;
	}

	public void setCheckSum(boolean checkSum) {
		this.checkSum = checkSum;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public int getProtocolLength() {
		return protocolLength;
	}

	public void setProtocolLength(int protocolLength) {
		this.protocolLength = protocolLength;
	}

	public long getProtocolDefaultValue() {
		return protocolDefaultValue;
	}

	public void setProtocolDefaultValue(long protocolDefaultValue) {
		this.protocolDefaultValue = protocolDefaultValue;
	}
}
