/*
 * Holds the application-wide ConsoleCenter and MessageBuilder, which only initConsole creates;
 * onCreate does not build them, so both getters return null until initConsole has run.
 */
package com.velrotro.library.console.al;

import android.app.Application;

import com.velrotro.library.console.CSettingConstant;
import com.velrotro.library.console.CenterAttribute;
import com.velrotro.library.console.impl.ConsoleCenter;

public class AlApplication extends Application {
	
	private ConsoleCenter console;
	
	private MessageBuilder builder;


	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public void initConsole(){
		
		// The console must be assigned before the MessageBuilder is built, because the builder's
		// constructor reads getConsole(). The broadcast action is set after console.initConsole
		// because the send engine that stores it is created there.
		this.console = new ConsoleCenter();
		CenterAttribute centerAttribute = new CenterAttribute(this.getApplicationContext());
		// 是否跳过协议解析（透传）
		centerAttribute.setSendPassAnalysis(true);
		// 0：异步模式；非0：同步模式；
		centerAttribute.setSendEngineType(0);
		console.initConsole(centerAttribute);
		
		builder = new MessageBuilder(this);
		
		//  断开连接广播Action
		console.setConnectionClosedBradcastAction("com.velrotro.iAlcohol.connection_closed");
		
		// 设置显示LOG
		CSettingConstant.showLogInfo(true);

	}

	public ConsoleCenter getConsole() {
		return console;
	}

	public void setConsole(ConsoleCenter console) {
		this.console = console;
	}

	/**
	 * @return the builder
	 */
	public MessageBuilder getBuilder() {
		return builder;
	}

	/**
	 * @param builder the builder to set
	 */
	public void setBuilder(MessageBuilder builder) {
		this.builder = builder;
	}
	
	
	
}
