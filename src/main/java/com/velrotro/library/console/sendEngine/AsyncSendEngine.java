/*
 * Runs a connection as two independent threads over one input and one output stream. A sender
 * thread drains the queue shared from SendEngine, converts each message with the protocol
 * converter and writes it. A receiver thread reads chunks, reports them raw, splits them and hands
 * each piece to the converter. Sending never waits for replies. An IOException on either side
 * reports connection code 667, broadcasts the closed action and stops both threads, and a failed
 * read also disconnects through the ConnectionManager.
 */
package com.velrotro.library.console.sendEngine;

import android.util.Log;

import com.velrotro.dz.bt.manager.ConnectionManager;
import com.velrotro.library.console.CSettingConstant;
import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XDataMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.exception.ConsoleException;
import com.velrotro.library.console.protocol.XProtocolConvert;
import com.velrotro.library.console.util.CLog;
import com.velrotro.library.console.util.ProtocolUtils;
import com.velrotro.party_rocker_android.constant.MyConstant;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AsyncSendEngine extends SendEngine
{
	private static final String	ASYNC_SEND		= "ASYNC_SEND";
	private static final String	ASYNC_RECEIVE	= "ASYNC_RECEIVER";

	private SendThread			sendThread;
	private ReceiveThread		receiveThread;
	private byte[]				tempData;

	protected ConnectionManager driver = ConnectionManager.getIntanse();

	public AsyncSendEngine(XProtocolConvert xProtocolConvert)
	{
		super(xProtocolConvert);
	}

	/**
	 * Builds fresh, unstarted threads on every startEngine, since a Java Thread can be started
	 * only once.
	 */
	private void buildThread()
	{
		sendThread = new SendThread(ASYNC_SEND);
		receiveThread = new ReceiveThread(ASYNC_RECEIVE);
	}
	
	/**
	 * Clears the run flags and wakes a waiting sender, then drops the thread and stream references
	 * without closing the streams. The receiver checks its flag only between reads, so it leaves
	 * after its current blocking read returns.
	 */
	@Override
	public void stopEngine()
	{
		isEngineRunning = false;

		if (sendThread != null)
		{
			sendThread.stopSend();
		}
		if (receiveThread != null)
		{
			receiveThread.stopReceive();
		}
		sendThread = null;
		receiveThread = null;
		inputStream = null;
		outputStream = null;
	}

	/**
	 * Only sets the run flags of the threads from the last startEngine back to true. It starts no
	 * new thread.
	 */
	@Override
	public void RestartSendReceive()
	{
		sendThread.startSend();
		receiveThread.startReceive();
	}

	/**
	 * Until startEngine runs, and after stopEngine, the message is dropped with no report.
	 */
	@Override
	public void send(XSendMessage message)
	{
		if (sendThread != null)
		{
			sendThread.send(message);
		}
	}

	@Override
	public void startEngine(InputStream inputStream, OutputStream outputStream)
	{
		buildThread();

		setStream(inputStream, outputStream);
		isEngineRunning = true;
		sendThread.start();
		receiveThread.start();
	}


	private class SendThread extends Thread
	{
		/**
		 * True while the loop is handling a message. send skips the notify then, because the loop
		 * polls the queue again before it can wait.
		 */
		private volatile boolean	isSendingData;
		private static final int	SendingSleepTime	= 10;
		private boolean				isThreadRunning		= true;
		private long	lastTime;

		public SendThread(String name)
		{
			super(name);
		}

		/**
		 * The cap is the literal 30, so setQueueSize does not change it. A message that finds 30
		 * pending is reported back at once with the overflow status instead of being queued.
		 */
		public void send(XSendMessage message)
		{
			if (messageQueue.size() < 30)
			{
				messageQueue.offer(message);
				if (!isSendingData)
				{
					synchronized (this)
					{
						this.notify();
					}
				}
			}
			else
			{
				message.setSendStatus(XSendMessage.SEND_STATUS_STACK_OVER_FLOW);
				if (dataReceiverListener != null)
				{
					dataReceiverListener.dataSendReport(message);
				}
			}
		}

		public void startSend()
		{
			this.isThreadRunning = true;
		}

		public void stopSend()
		{
			this.isThreadRunning = false;
			synchronized (this)
			{
				this.notify();
			}
		}

		@Override
		public void run()
		{
			while (isThreadRunning)
			{
			    Log.v("caca", "send");
				if (messageQueue.size() > 0)
				{
					isSendingData = true;
					XSendMessage tempSM = null;
					try
					{
						tempSM = messageQueue.poll();
					} catch (Exception pollException)
					{
						pollException.printStackTrace();
					}

					if (tempSM != null)
					{
						// A written message changes status and is reported twice: once here as it
						// leaves the queue, and again after the write.
						tempSM.changeSendStatus();
						if (dataReceiverListener != null)
						{
							dataReceiverListener.dataSendReport(tempSM);
						}

						byte[] convertForSend = null;
						try
						{
							convertForSend = xProtocolConvert
									.convertForSend(tempSM);
						} catch (ConsoleException convertException)
						{
							convertException.printStackTrace();
						}
						try
						{
							// With Debug_Send_Message off, nothing is written, yet the message
							// still gets its second status change and report.
							if (CSettingConstant.Debug_Send_Message)
							{
								outputStream.write(convertForSend);
								if (CSettingConstant.Debug_ShowTimeRepeat)
								{
									long current = System.currentTimeMillis();
									long temp = current - lastTime;
									lastTime = current;
									CLog.otherLog("SendTime", "Send time: " + temp);
								}
								try
								{
									Thread.sleep(SendingSleepTime);
								} catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}

							tempSM.changeSendStatus();
							if (dataReceiverListener != null)
							{
								dataReceiverListener.dataSendReport(tempSM);
							}
						} catch (IOException e)
						{
							// A failed write ends the session: the message is marked failed, the
							// listener gets code 667, the broadcast carries position 88, and both
							// loops are told to stop.
							e.printStackTrace();
							tempSM.changeSendStatusFail();
							if (dataReceiverListener != null)
							{
								dataReceiverListener.dataSendReport(tempSM);
							}
							if (dataReceiverListener != null)
							{
								dataReceiverListener.connectionReport(new XConnectionMessage(667));
							}
							isSendingData = false;

							sendConnectionClosedMessage(Send_Thread_Broadcast);

							stopSend();

							if (receiveThread != null)
							{
								receiveThread.stopReceive();
							}
						} catch (Exception ee)
						{
							// Any other failure, such as write getting a null array from a failed
							// conversion, fails only this message, and the loop goes on.
							ee.printStackTrace();
							tempSM.changeSendStatusFail();
							if (dataReceiverListener != null)
							{
								dataReceiverListener.dataSendReport(tempSM);
							}
						}
					}
				} else
				{
					try
					{
						// Cleared before the locked emptiness check, so a send that offers after
						// this line sees false and notifies, and one that offered before is caught
						// by the check.
						isSendingData = false;
						synchronized (this)
						{
							// Blocks until send() or stopSend() notifies, unless a message came
							// in since the queue was checked.
							if (messageQueue.isEmpty())
							{
								this.wait();
							}
						}
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	private class ReceiveThread extends Thread
	{
		private boolean	isThreadRunning	= true;
		private long lastTime;

		public ReceiveThread(String name)
		{
			super(name);
		}

		public void startReceive()
		{
			this.isThreadRunning = true;
		}

		public void stopReceive()
		{
			this.isThreadRunning = false;
		}

		@Override
		public void run()
		{
			while (isThreadRunning)
			{
			    Log.v("528", "isThreadRunning");
				try
				{
					// Each read gets a new 4000-byte buffer, which copyBytes then trims to the len
					// bytes read, for example 4000 down to 37.
					byte[] data = new byte[RECEIVE_TEMP_SIZE];
					CLog.otherLog("ReceTime", "read before");
					int len = inputStream.read(data);
					if (len < 0)
					{
						// The peer closed the stream: a lost link, as a failed read.
						throw new IOException("Stream closed by the peer");
					}
					if (CSettingConstant.Debug_ShowTimeRepeat)
					{
						long current = System.currentTimeMillis();
						long temp = current - lastTime;
						lastTime = current;
						CLog.otherLog("ReceTime", "Rece time: " + temp);
					}
					data = ProtocolUtils.copyBytes(data, len);
					if (dataReceiverListener != null)
					{
						dataReceiverListener.dataReceive(data);
					}
					
					//数据拆包
					ArrayList<byte[]> splitData = XDataMessage.getProtocolAdapter().doReceiveDataSplit(data);
					CLog.otherLog("ReceTime", "split time: " + splitData);
					if (splitData != null && splitData.size() > 0)
					{
						for (byte[] result : splitData)
						{
							xProtocolConvert.convertForReceive(result);
						}
					}
					
					data = null;
				} catch (IOException e)
				{
					// A lost read sets MyConstant.connectAgain, reports code 667, broadcasts
					// position 89, stops both loops and disconnects every connection through the
					// manager.
					Log.v("528", "IOException e fjz");
					MyConstant.connectAgain = true;
					e.printStackTrace();
					if (dataReceiverListener != null)
					{
						dataReceiverListener.connectionReport(new XConnectionMessage(667));
					}
						
					sendConnectionClosedMessage(Receive_Thread_Broadcase);

					stopReceive();

					if (sendThread != null)
					{
						sendThread.stopSend();
					}
					
					driver.disConnectionAll();
				} catch (Exception ee)
				{
					// Other exceptions, including any from splitting or conversion, are printed
					// and the loop reads again.
					ee.printStackTrace();
				}
			}
		}
	}
}
