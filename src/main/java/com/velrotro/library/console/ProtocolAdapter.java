package com.velrotro.library.console;

import com.velrotro.library.console.bean.XReceiveMessage;

import java.util.ArrayList;

/**
 * The parts of a protocol that the console leaves to the device: checksum, encryption, framing
 * and the analysis of received frames.
 */
public interface ProtocolAdapter {

	public byte[] checkSum(byte[] data);

	public byte[] doEncrypt(byte[] data);

	public boolean checkPassedCheckSum(byte[] data);

	public byte[] doDecipher(byte[] data);

	public XReceiveMessage doAnalyseReceiveData(XReceiveMessage message);

	public ArrayList<byte[]> doReceiveDataSplit(byte[] data);
}
