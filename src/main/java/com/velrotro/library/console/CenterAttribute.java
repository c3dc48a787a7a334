package com.velrotro.library.console;

import android.content.Context;

/**
 * How ConsoleCenter is set up: pass-through or protocol mode, and which send engine.
 */
public class CenterAttribute {

	/** The raw resource that holds the protocol description, read when pass-analysis is off. */
	public static final String PROTOCOL_RES_NAME = "protocol";

	private Context context;

	private boolean isSendPassAnalysis;

	private int sendEngineType;

	public CenterAttribute(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public boolean isSendPassAnalysis() {
		return isSendPassAnalysis;
	}

	public void setSendPassAnalysis(boolean isSendPassAnalysis) {
		this.isSendPassAnalysis = isSendPassAnalysis;
	}

	public int getSendEngineType() {
		return sendEngineType;
	}

	public void setSendEngineType(int sendEngineType) {
		this.sendEngineType = sendEngineType;
	}

	public int getProtocolRes() {
		return context.getResources().getIdentifier(PROTOCOL_RES_NAME, "raw", context.getPackageName());
	}
}
