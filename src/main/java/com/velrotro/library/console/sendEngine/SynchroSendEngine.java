/*
 * Runs a stop-and-wait link. A sender thread writes one queued message, then blocks until the
 * receiver has assembled a complete block or a 1000 ms timer fires, and only then takes the next
 * message. The receiver gathers reads until their total length is a multiple of receiveBufferSize.
 * It then cancels the timer, releases the sender, and reports and converts the block. The single
 * timerTask is armed by the sender and cancelled by the receiver or by a failure. An IOException
 * on either side reports code 667, broadcasts the closed action and stops both loops.
 */
package com.velrotro.library.console.sendEngine;

import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.exception.ConsoleException;
import com.velrotro.library.console.protocol.XProtocolConvert;
import com.velrotro.library.console.util.ProtocolUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class SynchroSendEngine extends SendEngine
{
	private static final String	SYNC_SEND		= "SYNC_SEND";
	private static final String	SYNC_RECEIVER	= "SYNC_RECEIVER";

	private SendThread			sendThread;
	private ReceiveThread		receiveThread;
	/**
	 * Milliseconds the sender waits before the timer reports lastSendMessage as over time and
	 * releases the sender.
	 */
	private int					Over_Time		= 1000;
	private Timer timer;
	private TimerTask			timerTask;
	private byte[]				tempData;
	private XSendMessage		lastSendMessage;

	public SynchroSendEngine(XProtocolConvert xProtocolConvert)
	{
		super(xProtocolConvert);
	}

	private void builtThread()
	{
		sendThread = new SendThread(SYNC_SEND);
		receiveThread = new ReceiveThread(SYNC_RECEIVER);
	}

	/**
	 * sendThread exists only after startEngine, so this must not be called before it.
	 */
	@Override
	public void send(XSendMessage message)
	{
		sendThread.send(message);
	}

	@Override
	public void startEngine(InputStream inputStream, OutputStream outputStream)
	{
		builtThread();
		timer = new Timer();
		setStream(inputStream, outputStream);
		isEngineRunning = true;
		sendThread.start();
		receiveThread.start();
	}

	/**
	 * Synchronized with stopOverTimer, so arming and cancelling the one timerTask field never
	 * interleave. On timeout, the listener, if set, gets the last message with the over-time
	 * status, and the sender is released either way.
	 */
	public synchronized void startOverTime()
	{
		timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				if (dataReceiverListener != null)
				{
					lastSendMessage.setSendStatus(XSendMessage.SEND_STATUS_SEND_OVER_TIME);
					dataReceiverListener.dataSendReport(lastSendMessage);
				}
				sendThread.countineSend();
			}
		};
		timer.schedule(timerTask, Over_Time);
	}

	public synchronized void stopOverTimer()
	{
		// A reply with no write waiting for it finds no timer task.
		if (timerTask != null)
		{
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Besides stopping the loops, this cancels the pending timeout and the timer's thread. The
	 * receiver still leaves only after its current read returns.
	 */
	@Override
	public void stopEngine()
	{
		isEngineRunning = false;
		sendThread.stopSend();
		receiveThread.stopReceive();
		if (timerTask != null)
		{
			timerTask.cancel();
			timerTask = null;
		}
		timer.cancel();
		timer = null;
		sendThread = null;
		receiveThread = null;
		inputStream = null;
		outputStream = null;
	}

	private class SendThread extends Thread
	{
		private boolean	isThreadRunning	= true;
		private volatile boolean	isSendingData;
		/**
		 * Set by countineSend, so a reply that comes before pauseSending waits still releases it.
		 */
		private boolean	released;

		public SendThread(String name)
		{
			super(name);
		}

		public void send(XSendMessage message)
		{
			if (messageQueue.size() < 30)
			{
				messageQueue.offer(message);
				if (!isSendingData)
				{
					synchronized (this)
					{
						// Kept when the sender is not waiting yet.
						released = true;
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

		/**
		 * Returns without waiting when countineSend or send has already set released. Either way
		 * it clears released, so each release frees a single pause.
		 */
		public void pauseSending()
		{
			synchronized (this)
			{
				try
				{
					if (!released)
					{
						this.wait();
					}
					released = false;
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}

		public void countineSend()
		{
			synchronized (this)
			{
				released = true;
				this.notify();
			}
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
				if (messageQueue.size() > 0)
				{
					isSendingData = true;
					XSendMessage tempSM = null;
					try
					{
						// 取出要发送的数据
						tempSM = messageQueue.poll();
					} catch (Exception pollException)
					{
						pollException.printStackTrace();
					}
					if (tempSM != null)
					{
						// 更改数据发送状态
						tempSM.changeSendStatus();
						if (dataReceiverListener != null)
						{
							// 上报已经取出要发送数据的状态
							dataReceiverListener.dataSendReport(tempSM);
						}
						lastSendMessage = tempSM;
						// 转换要发送的数据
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
							// The timer is armed before the write, so a reply, however soon, finds
							// it to cancel, and a missing reply still wakes the sender after 1000 ms.
							released = false;
							startOverTime();
							outputStream.write(convertForSend);
							// 更改数据发送状态
							tempSM.changeSendStatus();
							if (dataReceiverListener != null)
							{
								// 上报数据已发送的状态
								dataReceiverListener.dataSendReport(tempSM);
							}
							pauseSending();
						} catch (IOException e)
						{
							// The timer is cancelled first, so it cannot later report this failed
							// message as over time or release the sender. Then code 667 is
							// reported, position 88 is broadcast and both loops stop.
							stopOverTimer();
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
							// The message could not be sent (it converted to no bytes, say): it failed.
							ee.printStackTrace();
							// Here isSendingData stays true, and the loop moves straight on to the
							// next message without pausing.
							stopOverTimer();
							tempSM.changeSendStatusFail();
							if (dataReceiverListener != null)
							{
								dataReceiverListener.dataSendReport(tempSM);
							}
						}
					}
				}
				else
				{
					// With the queue empty, the loop parks until send or stopSend notifies it.
					isSendingData = false;
					pauseSending();
				}
			}
		}
	}

	private class ReceiveThread extends Thread
	{
		private boolean	isThreadRunning	= true;

		public ReceiveThread(String name)
		{
			super(name);
		}

		public void stopReceive()
		{
			this.isThreadRunning = false;
		}

		@Override
		public void run()
		{
			// One buffer for the whole session, so bytes it has read ahead are not lost.
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			while (isThreadRunning)
			{
				try
				{
					// 读取通道的数据
					byte[] data = new byte[RECEIVE_TEMP_SIZE];
					int len = bis.read(data);
					if (len < 0)
					{
						// The peer closed the stream: a lost link, as a failed read.
						throw new IOException("Stream closed by the peer");
					}

					byte[] result = null;
					boolean isAnalysis = false;

					data = ProtocolUtils.copyBytes(data, len);

					/****************************** 分包处理 ***********************************/
					boolean isBufferFull;
					// With receiveBufferSize 20, a read of 20 or 40 counts as full and, with
					// nothing held, is handled alone. A read of 12 is kept in tempData.
					if (len % receiveBufferSize == 0)
					{
						isBufferFull = true;
					}
					else
					{
						isBufferFull = false;
					}
					if (tempData == null || tempData.length == 0)
					{
						if (isBufferFull)
						{
							isAnalysis = true;
							result = data;
						}
						else
						{
							tempData = data;
						}
					}
					else
					{
						// Once bytes are held, the check uses the merged length. 12 then 8 gives
						// 20, which is handled and clears tempData. 12 then 12 gives 24, which
						// stays held.
						tempData = ProtocolUtils.mergerByteArrays(
								tempData, data);

						if (tempData.length % receiveBufferSize == 0)
						{
							isAnalysis = true;
							result = tempData;
							tempData = null;
						}
					}

					if (isAnalysis)
					{

						// The timer is cancelled before the sender is released, so the released
						// sender's newly armed timer for its next message is not the one
						// cancelled.
						stopOverTimer();

						sendThread.countineSend();
						if (dataReceiverListener != null)
						{
							// The listener gets only assembled blocks, never the separate reads.
							dataReceiverListener.dataReceive(result);
						}
						// 转换读出来的数据
						try
						{
							xProtocolConvert.convertForReceive(result);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					result = null;
					data = null;
				} catch (IOException e)
				{
					// A failed read reports code 667, broadcasts position 89 and stops both loops.
					e.printStackTrace();
					// 上报断开连接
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
				} catch (Exception ee)
				{
					// Other exceptions, such as the ArithmeticException from a receiveBufferSize
					// of 0, are printed and reading goes on.
					ee.printStackTrace();
				}
			}
		}
	}
}
