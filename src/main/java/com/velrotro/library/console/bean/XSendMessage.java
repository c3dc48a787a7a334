/*
 * Carries one outgoing message to the console: its send status, whether it skips protocol
 * conversion, the raw hex string used when it does, and the key/value map used to fill protocol
 * units when it does not.
 */
package com.velrotro.library.console.bean;

import java.util.Map;

/**
 * 此对象用于外界传向Console进行发送的数据结构，现有字段，发送状态，是否透传，发送的数据串,Map<String,Object>
 * 
 */
public class XSendMessage extends XDataMessage {

	/**
	 * Status codes in the order a send moves through them; a new message starts at READY because
	 * an int field defaults to 0.
	 */
	public static int SEND_STATUS_READY = 0;
	public static int SEND_STATUS_SENGING = 1;
	public static int SEND_STATUS_SENGED = 2;
	public static int SEND_STATUS_Failed = -1;
	public static int SEND_STATUS_STACK_OVER_FLOW = 999;
	public static int SEND_STATUS_SEND_OVER_TIME = 998;
	/**
	 * 发送状态
	 */
	private int sendStatus;

	/**
	 * 标记是否通过协议解析器进行转换. true: 不需要
	 */
	private  boolean isSendPassAnalysis;
	// 发送的数据
	private String sendData;
	
	/**
	 * 发送的数据信息
	 */
	private Map<String, Object> dataPicket;

	
	public void changeSendStatus() {
		// Steps one status forward, so READY (0) becomes SENGING (1) and then SENGED (2); there is
		// no bounds check, and from Failed (-1) it goes to READY.
		sendStatus++;
	}
	
	/**
	 * 修改发送失败.
	 */
	public void changeSendStatusFail() {
		sendStatus = SEND_STATUS_Failed;
	}
	

	/**
	 * 获取发送状态.
	 * 
	 * @return
	 */
	public int getSendStatus() {
		return sendStatus;
	}

	/**
	 * 设置发送状态.
	 * 
	 * @param sendStatus
	 */
	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	/**
	 * 获取发送data.
	 * 
	 * @return
	 */
	public Map<String, Object> getDataPicket() {
		return dataPicket;
	}

	/**
	 * 设置发送data.
	 * 
	 * @param dataPicket
	 */
	public void setDataPicket(Map<String, Object> dataPicket) {
		this.dataPicket = dataPicket;
	}

	@Override
	public String toString() {
		return "XSendMessage [sendStatus=" + sendStatus + "]";
	}

	public String getSendData() {
		return sendData;
	}

	public void setSendData(String sendData) {
		this.sendData = sendData;
	}

	/**
	 * @return the isSendPassAnalysis
	 */
	public boolean isSendPassAnalysis() {
		return isSendPassAnalysis;
	}

	/**
	 * @param isSendPassAnalysis the isSendPassAnalysis to set
	 */
	public void setSendPassAnalysis(boolean isSendPassAnalysis) {
		this.isSendPassAnalysis = isSendPassAnalysis;
	}
	
}
