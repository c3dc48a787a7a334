/*
 * Turns four-part hex command strings into pass-through XSendMessage objects and posts them on the
 * application's ConsoleCenter. The fixed init and quit commands and the caller's command beans all
 * go through buildCMD, which joins the parts and hands the message to postRequest. The constructor
 * also registers an IA_ProtocolAdapter as the shared adapter on XDataMessage, which
 * XProtocolConvert uses for checksums, encryption and reply parsing.
 */
package com.velrotro.library.console.al;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velrotro.library.console.bean.XDataMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.impl.ConsoleCenter;
import com.velrotro.party_rocker_android.bean.CommandLightSpeed;
import com.velrotro.party_rocker_android.bean.CommandMode;
import com.velrotro.party_rocker_android.bean.CommandXYZ;

import java.util.Timer;

public class MessageBuilder {
	
	
	private ConsoleCenter console;
	
	private IA_ProtocolAdapter protocolAdapter;
	
	private long lastTime;
	
	private Timer timer;
	
	private Handler handler;

	public MessageBuilder(AlApplication application) {
		handler = new Handler(){

			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
			}
			
		};
		
		// The console is read once here, so the application must have created it first; setConsole
		// can replace it later.
		this.console = application.getConsole();
		this.protocolAdapter  = new IA_ProtocolAdapter(application);
		XDataMessage.setProtocolAdapter(protocolAdapter);
		
		timer = new Timer();
	}
	
	public void initCommand(){
		String[] command = new String[]{"80","11","22","33"};
		buildCMD(command);
	}
	// 发送退出指令
	public void quitCommand(){
		String[] command = new String[]{"90","77","55","5c"};
		buildCMD(command);
		Log.v("SendData", "here");
	}
	
	// 发送灯光速度数据
	public void sendLightSpeed(CommandLightSpeed cls){
		buildCMD(cls.getCommand());
	}
	// 发送模式数据
	public void sendMode(CommandMode cm){
		buildCMD(cm.getCommand());
	}
	// 发送XYZ坐标
	public void sendXYZ(CommandXYZ cx){
		buildCMD(cx.getCommand());
	}
	
	public void clearTempData(){
		protocolAdapter.clearTempData();
	}
	
	
	/*
	 * 根据指令构建数据
	 */
	public void buildCMD(String[] cmdString){
		// Only the first four elements are joined, each taken as written, so fewer than four
		// throws ArrayIndexOutOfBoundsException. For example {"80","11","22","33"} becomes
		// "80112233", which the converter turns into four bytes unchanged because pass-through is
		// set and the checksum is off.
		StringBuffer sb = new StringBuffer();
		sb.append(cmdString[0]);
		sb.append(cmdString[1]);
		sb.append(cmdString[2]);
		sb.append(cmdString[3]);
		Log.e("command", sb.toString());
		XSendMessage sm = new XSendMessage();
		sm.setCheckSum(false);
		sm.setSendPassAnalysis(true);
		sm.setSendData(sb.toString());
		postRequest(sm);
	}
	
	/**
	 * 
	 * @Title postRequest
	 * @Description 发送消息
	 * @param sendMessage
	 * @return void
	 */
	private void postRequest(XSendMessage sendMessage){
		long curTime = System.currentTimeMillis();
		lastTime = curTime;
		// With no console the message is dropped without any error.
		if (this.console != null) {
			this.console.post(sendMessage);
		}
		
	}

	public ConsoleCenter getConsole() {
		return console;
	}

	public void setConsole(ConsoleCenter console) {
		this.console = console;
	}

}
