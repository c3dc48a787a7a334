package com.velrotro.library.console.al;

import com.velrotro.library.console.ProtocolAdapter;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.util.ProtocolUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The speaker's protocol: 4-byte frames whose last byte is the sum of the first three & 0x7f, no
 * encryption. A read may end inside a frame; the rest waits for the next read.
 */
public class IA_ProtocolAdapter implements ProtocolAdapter {

	public static final int FRAME_LENGTH = 4;

	private AlApplication application;

	private byte[] tempData;

	public IA_ProtocolAdapter(AlApplication application) {
		this.application = application;
	}

	private static byte sum(byte[] data) {
		int sum = 0;
		for (int i = 0; i < data.length - 1; i++) {
			sum += data[i] & 0xff;
		}
		return (byte) (sum & 0x7f);
	}

	/**
	 * Writes the checksum into the frame's last byte.
	 */
	@Override
	public byte[] checkSum(byte[] data) {
		byte[] result = data.clone();
		result[result.length - 1] = sum(result);
		return result;
	}

	@Override
	public byte[] doEncrypt(byte[] data) {
		return data;
	}

	@Override
	public boolean checkPassedCheckSum(byte[] data) {
		return data.length == FRAME_LENGTH && data[FRAME_LENGTH - 1] == sum(data);
	}

	@Override
	public byte[] doDecipher(byte[] data) {
		return data;
	}

	@Override
	public XReceiveMessage doAnalyseReceiveData(XReceiveMessage message) {
		return message;
	}

	@Override
	public synchronized ArrayList<byte[]> doReceiveDataSplit(byte[] data) {
		byte[] all = tempData == null ? data : ProtocolUtils.mergerByteArrays(tempData, data);
		ArrayList<byte[]> frames = new ArrayList<byte[]>();
		int start = 0;
		for (; start + FRAME_LENGTH <= all.length; start += FRAME_LENGTH) {
			frames.add(Arrays.copyOfRange(all, start, start + FRAME_LENGTH));
		}
		tempData = start < all.length ? Arrays.copyOfRange(all, start, all.length) : null;
		return frames;
	}

	public synchronized void clearTempData() {
		tempData = null;
	}
}
