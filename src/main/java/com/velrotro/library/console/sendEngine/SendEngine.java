/*
 * Holds the state the send engines share: the listener, the outgoing message queue, both streams,
 * the protocol converter, and the settings for the receive buffer and for the connection-closed
 * broadcast. Subclasses own the threads. They store the streams through setStream in startEngine
 * and call sendConnectionClosedMessage when a stream fails.
 */
package com.velrotro.library.console.sendEngine;

import android.content.Context;
import android.content.Intent;

import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.listener.DataReceiverListener;
import com.velrotro.library.console.protocol.XProtocolConvert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class SendEngine
{
	protected DataReceiverListener	dataReceiverListener;
	protected Queue<XSendMessage> messageQueue;
	/**
	 * Only stored and returned here. The send threads check a literal 30 instead.
	 */
	private int						queueSize	= 30;

	protected InputStream			inputStream;
	protected OutputStream			outputStream;

	protected XProtocolConvert		xProtocolConvert;
	protected boolean					isEngineRunning;
	/**
	 * Block size that the synchronous receiver waits for. At the default of -1, len % -1 is always
	 * 0 in Java, so every read counts as complete. A value of 0 would make that % throw an
	 * ArithmeticException.
	 */
	protected int		receiveBufferSize	= -1;

	/**
	 * Number of bytes that the receive threads request per read.
	 */
	protected static final int		RECEIVE_TEMP_SIZE	= 4000;

	/**
	 * Position extras for the closed broadcast: 88 when the send thread met the failure, 89 when
	 * the receive thread did.
	 */
	public static final int		Send_Thread_Broadcast	= 88;
	public static final int		Receive_Thread_Broadcase	= 89;
	private String                 Connection_Closed_Action = "com.dz.lib.ConnectionClosed";
	private Context     context;
	
	public static final String		SEND_LIB_CONNECTION_CLOSED_POSITION = "SendLibConnectionClosedPosition";

	public SendEngine(XProtocolConvert xProtocolConvert)
	{
		this.xProtocolConvert = xProtocolConvert;
		// Unbounded here. The cap is enforced in the send threads. Callers offer and the send
		// thread polls at once, so the queue is a concurrent one.
		messageQueue = new ConcurrentLinkedQueue<XSendMessage>();
	}

	public void clearQueue()
	{
		if (messageQueue != null)
		{
			messageQueue.clear();
		}
	}

	public abstract void stopEngine();

	public abstract void startEngine(InputStream inputStream, OutputStream outputStream);

	protected void setStream(InputStream inputStream, OutputStream outputStream)
	{
		this.inputStream = inputStream;
		this.outputStream = outputStream;
	}

	protected void closeStream()
	{
		try
		{
			if (inputStream != null)
			{
				inputStream.close();
			}
			if (outputStream != null)
			{
				outputStream.close();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public abstract void send(XSendMessage message);

	public void setDataReceiverListener(DataReceiverListener dataReceiverListener)
	{
		this.dataReceiverListener = dataReceiverListener;
	}

	public void RestartSendReceive()
	{
	}

	public int getQueueSize()
	{
		return queueSize;
	}

	public void setQueueSize(int queueSize)
	{
		this.queueSize = queueSize;
	}

	public Context getContext()
	{
		return context;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public String getConnection_Closed_Action()
	{
		return Connection_Closed_Action;
	}

	public void setConnection_Closed_Action(String connection_Closed_Action)
	{
		Connection_Closed_Action = connection_Closed_Action;
	}

	/**
	 * Nothing is broadcast until setContext has been called. The position travels under
	 * SEND_LIB_CONNECTION_CLOSED_POSITION.
	 */
	protected void sendConnectionClosedMessage(int position)
	{
		Intent intent = new Intent();
		intent.setAction(Connection_Closed_Action);
		intent.putExtra(SendEngine.SEND_LIB_CONNECTION_CLOSED_POSITION, position);
		if (context != null)
		{
			context.sendBroadcast(intent);
		}
	}

}
