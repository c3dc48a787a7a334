package com.velrotro.library.console.listener;

import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XSendMessage;

/**
 * 数据接收监听器. 请在不需要获取数据始删除监听器
 * 
 */
public interface DataReceiverListener {

	/**
	 * 从已打开的二进制流通道中，读取数据.
	 * 
	 * @param receiverBuf
	 */
	public void dataReceive(byte[] receiverBuf);

	/**
	 * 数据发送报告.
	 * 
	 * @param msg
	 *            发送消息
	 */
	public void dataSendReport(XSendMessage msg);

	/**
	 * 连接状态报告.
	 * 
	 * @param cm
	 */
	public void connectionReport(XConnectionMessage cm);

}
