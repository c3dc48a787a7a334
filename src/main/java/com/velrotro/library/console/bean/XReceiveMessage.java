/*
 * Adds to the shared message fields the raw bytes of one frame and two flags, whether it passed
 * the checksum and whether it is encrypted, for the converter to set and readers to query.
 */
package com.velrotro.library.console.bean;

/**
 * One received frame, as the protocol converter found it.
 */
public class XReceiveMessage extends XDataMessage {

	private boolean isPassCheckSum;

	private boolean isEncrypted;

	private byte[] sourceData;

	public boolean isPassCheckSum() {
		return isPassCheckSum;
	}

	public void setPassCheckSum(boolean isPassCheckSum) {
		this.isPassCheckSum = isPassCheckSum;
	}

	public boolean isEncrypted() {
		return isEncrypted;
	}

	public void setEncrypted(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	public byte[] getSourceData() {
		return sourceData;
	}

	public void setSourceData(byte[] sourceData) {
		this.sourceData = sourceData;
	}
}
