/*
 * Sets up and fronts the send engine that moves messages over a pair of streams. initConsole must
 * run first: it picks a protocol converter, either loaded from a raw protocol resource or empty
 * for pass-through, and creates an asynchronous or synchronous engine around it. startSession and
 * stopSession open and close the engine on the streams, guarded by the shared isSessionStarted
 * flag, and post hands each XSendMessage to the engine. The remaining methods forward listeners,
 * the connection-closed broadcast action and command lookups to the engine or the converter.
 */
package com.velrotro.library.console.impl;

import android.app.Application;
import android.content.res.Resources;
import android.util.Log;

import com.velrotro.library.console.CenterAttribute;
import com.velrotro.library.console.bean.Command;
import com.velrotro.library.console.bean.Unit;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.listener.DataReceiverListener;
import com.velrotro.library.console.protocol.XProtocolConvert;
import com.velrotro.library.console.protocol.XProtocolReader;
import com.velrotro.library.console.sendEngine.AsyncSendEngine;
import com.velrotro.library.console.sendEngine.SendEngine;
import com.velrotro.library.console.sendEngine.SynchroSendEngine;
import com.velrotro.library.console.util.CLog;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 使用协议格式化,发送数据,及接收数据后转换为协议对象的类型
 * 
 */
public class ConsoleCenter {

	/**
	 * 初始化的标记
	 */
	private boolean isSessionStarted;

	/** 默认标记 */
	private static final String DZ_SEND_LIB = "DZ-SEND-LIB";

	/**
	 * 引擎执行会话的标记
	 */
	private String sessionFlag;

	/**
	 * 发送接收引擎，Console中不做具体的发送和发送参与，做转发用
	 */
	private SendEngine sendEngine;

	/**
	 * 协议转换类
	 */
	private XProtocolConvert xProtocolConvert;

	/**
	 * Application 引用
	 */
	private Application application;

	public void initConsole(CenterAttribute centerAttribute) {
		// The context is cast to Application, so it must be the application context or the cast
		// throws ClassCastException.
		application = (Application) centerAttribute.getContext();
		// A resource is read only in protocol mode; the raw resource id from the attribute names
		// the protocol file, which is parsed into Command and Unit lists.
		if (!centerAttribute.isSendPassAnalysis()) {// 不是透传,则从文件中加载协议配置文件
			Resources resources = application.getResources();
			InputStream is = resources.openRawResource(centerAttribute.getProtocolRes());
			XProtocolReader protocolReader = new XProtocolReader(is, Command.class, Unit.class);
			this.xProtocolConvert = new XProtocolConvert(protocolReader.getCommandList());
		} else {
			this.xProtocolConvert = new XProtocolConvert();
		}

		// 初始化数据发送引擎
		int sendEngineType = centerAttribute.getSendEngineType();
		// Type 0 selects the asynchronous engine; every other value, including negatives, selects
		// the synchronous one.
		if (sendEngineType == 0) {
			sendEngine = new AsyncSendEngine(xProtocolConvert);
		} else {
			sendEngine = new SynchroSendEngine(xProtocolConvert);
		}
		sendEngine.setContext(centerAttribute.getContext());
	}

	/**
	 * Console启动发送及接收引擎.
	 * 
	 * @param inputStream
	 * @param outputStream
	 */
	public void startSession(InputStream inputStream, OutputStream outputStream) {
		startSession(DZ_SEND_LIB, inputStream, outputStream);
	}

	/**
	 * Console启动发送及接收引擎.
	 * 
	 * @param sessionFlag
	 * @param inputStream
	 * @param outputStream
	 */
	public void startSession(String sessionFlag, InputStream inputStream, OutputStream outputStream) {
		// A second start while running leaves the first session's flag and streams in place and
		// only logs an error.
		if (!isSessionStarted) {
			this.sessionFlag = sessionFlag;
			isSessionStarted = true;
			sendEngine.startEngine(inputStream, outputStream);
			CLog.otherLog("SendEngine", " console is start ");
		} else {
			CLog.errorLog(sessionFlag + " Console is already start !!!");
		}
	}

	/**
	 * 停止Console发送及接收引擎.
	 */
	public void stopSession() {
		// Stopping is guarded the same way, so the engine is stopped at most once per start.
		if (isSessionStarted) {
			isSessionStarted = false;
			sendEngine.stopEngine();
			CLog.otherLog("SendEngine", " console is stop ");
		} else {
			CLog.errorLog("Console is already stop !!!");
		}
	}

	/**
	 * 把消息交给发送引擎发送.
	 * 
	 * @param msg
	 *            消息的载体
	 */
	public void post(XSendMessage msg) {
		// Needs initConsole to have run, since sendEngine is only created there.
		sendEngine.send(msg);
	}

	/**
	 * 设置数据后，接收监听器
	 * 
	 * @param dataReceiverListener
	 */
	public void setDataReceiverListener(DataReceiverListener dataReceiverListener) {
		if (sendEngine != null) {
			sendEngine.setDataReceiverListener(dataReceiverListener);
		} else {
			Log.w("ConsoleCenter_Error_Log", "do not new sendEngine");
		}
	}

	public XProtocolConvert getxProtocolConvert() {
		return xProtocolConvert;
	}

	public void setxProtocolConvert(XProtocolConvert xProtocolConvert) {
		this.xProtocolConvert = xProtocolConvert;
	}

	public SendEngine getSendEngine() {
		return sendEngine;
	}

	public void setSendEngine(SendEngine sendEngine) {
		this.sendEngine = sendEngine;
	}

	public boolean isSessionStarted() {
		return isSessionStarted;
	}

	public void setSessionStarted(boolean isSessionStarted) {
		this.isSessionStarted = isSessionStarted;
	}

	public Command findCommand(String type, String commandName) {
		// Looks a command up by case-insensitive type and name, returning null if none matches.
		return xProtocolConvert.findTargetCommandByName(type, commandName);
	}

	public String getConnectionClosedBroadcastAction() {
		String result = null;
		if (sendEngine != null) {
			result = sendEngine.getConnection_Closed_Action();
		}
		return result;
	}

	/**
	 * 设置数据连接断开后广播的Action
	 * 
	 * @param connectionClosedBradcast
	 */
	public void setConnectionClosedBradcastAction(String connectionClosedBradcast) {
		// Unlike the getter above, this does not check for a missing engine, so it must be called
		// after initConsole.
		this.sendEngine.setConnection_Closed_Action(connectionClosedBradcast);
	}

	public String getSessionFlag() {
		return sessionFlag;
	}

	public void setSessionFlag(String sessionFlag) {
		this.sessionFlag = sessionFlag;
	}

	/**
	 * 重启发送及接收.
	 */
	public void RestartSendReceive() {
		// Delegates the restart entirely to the engine; isSessionStarted is left as it is.
		sendEngine.RestartSendReceive();
	}

}
