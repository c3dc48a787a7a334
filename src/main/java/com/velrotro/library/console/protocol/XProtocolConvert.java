/*
 * Turns outgoing messages into the bytes to write, and incoming bytes into XReceiveMessage
 * objects. Sending either fills a copy of a protocol command from the message's data map and lays
 * its units into a fixed-length array, or takes the message's hex string as is. Both paths then
 * become bytes and may get a checksum and encryption from the shared protocol adapter, which
 * receiving also relies on for checks, deciphering and parsing.
 */
package com.velrotro.library.console.protocol;

import android.util.Log;

import com.velrotro.library.console.CSettingConstant;
import com.velrotro.library.console.ProtocolAdapter;
import com.velrotro.library.console.bean.Command;
import com.velrotro.library.console.bean.Unit;
import com.velrotro.library.console.bean.XDataMessage;
import com.velrotro.library.console.bean.XReceiveMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.exception.ConsoleException;
import com.velrotro.library.console.util.CLog;

import java.util.List;

/**
 * 协议转换的具体实现，此类没有定义衔接接口，若要使用此类的功能，可以把此类的操作，封装到Console进行使用.
 * 
 */
public class XProtocolConvert extends XProtocolHelper {

	/**
	 * Used for pass-through mode, where no protocol file is read and commandList stays null.
	 */
	public XProtocolConvert() {
	}

	public XProtocolConvert(List<Command> commandList) {
		this.commandList = commandList;
	}

	/**
	 * 根据协议进行转换，生产最基本的数据，以便进行发送，此方法不做实际发送.
	 * 
	 * @param xdm
	 */
	public byte[] convertForSend(XSendMessage xdm) throws ConsoleException {
		String sendStr;
		try {
			if (!xdm.isSendPassAnalysis()) {// 需要按协议配置进行转换指令
				String type = xdm.getType();
				Command tCommand = this.findTargetCommandByName(Protocol_Type_Send, type);
				if (tCommand == null) {
					throw new ConsoleException(COMMAND_NOT_FOUND_PLEASE_CHECK_THE_PROTOCOL);
				}
				// Each message fills its own copy, so no value stays behind for the next one.
				tCommand = tCommand.copy();
				fillCommandUnit(xdm, tCommand);

				long[] sendArray = initSendArray(xdm);// 使用协议长度，生成数据容器，并使用默认值填充

				List<Unit> unitList = tCommand.getUnitList();
				for (Unit unit : unitList) {
					changeUnit(unit, sendArray);
				}

				sendStr = Long2HexString(sendArray);// 从中取出需要进行发送的数据串
			} else {
				sendStr = xdm.getSendData();
			}

			// Both paths meet here as a hex string, and the checksum is added before encryption,
			// so the encrypted bytes include it. For example pass-through "80112233" becomes
			// {0x80, 0x11, 0x22, 0x33}.
			byte[] result = hexString2Bytes(sendStr);
			if (xdm.isCheckSum()) {
				if (XDataMessage.getProtocolAdapter() != null) {
					result = XSendMessage.getProtocolAdapter().checkSum(result);
				}
			}
			if (xdm.isEncrypt()) {// 如果需要加密,则把此部分内容需要放入在后边进行处理
				result = XDataMessage.getProtocolAdapter().doEncrypt(result);
			}
			
			CLog.sendLog(CLog.showReceiveData(result)+"fjz");
	
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("528", "sendData err");
			// Any failure, such as a missing command, bad hex or an adapter error, comes out as a
			// ConsoleException carrying the cause's message.
			throw new ConsoleException(e.getMessage());
		}
	
	}

	/**
	 * 根据协议进行转换.
	 * 
	 * @param receiveDatas
	 */
	public XReceiveMessage convertForReceive(byte[] receiveDatas) {
		XReceiveMessage rm = null;
		ProtocolAdapter protocolAdapter = XDataMessage.getProtocolAdapter();
		boolean isPassCheckSum = false;
		boolean isEncrypted = false;

		// Without a registered adapter, or if any step throws, null is returned.
		if (protocolAdapter != null) {
			try {
				isPassCheckSum = protocolAdapter.checkPassedCheckSum(receiveDatas);
				// Bytes that fail the check are deciphered and checked again. isEncrypted is true
				// only if the deciphered bytes pass, and the deciphered bytes are what is stored
				// either way.
				if (!isPassCheckSum) {// 二次解析
					receiveDatas = protocolAdapter.doDecipher(receiveDatas);
					isPassCheckSum = protocolAdapter.checkPassedCheckSum(receiveDatas);
					if (isPassCheckSum) {
						isEncrypted = true;
					} else {
						isEncrypted = false;
					}
				}

				rm = new XReceiveMessage();
				rm.setPassCheckSum(isPassCheckSum);
				rm.setEncrypted(isEncrypted);
				rm.setSourceData(receiveDatas);
				if (CSettingConstant.Debug_ShowLog) {
					CLog.receiveLog(CLog.showReceiveData(receiveDatas));
				}
				if (isPassCheckSum && CSettingConstant.Debug_Analysis_Receive) {
					rm = XDataMessage.getProtocolAdapter().doAnalyseReceiveData(rm);
				}

			} catch (Exception e) {
				e.printStackTrace();
				rm = null;
			}
		}

		return rm;
	}

}
