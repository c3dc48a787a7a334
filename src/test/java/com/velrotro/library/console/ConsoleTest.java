/*
 * Runs the console library under Robolectric with its session on two pipes whose far ends the
 * tests write and read. A listener records received frames, send statuses and connection statuses,
 * and Host.waitFor polls those lists while the engine's threads work. The tests cover pass-through
 * sending through the application, a lost link and its broadcast, frame splitting and checksums in
 * the protocol adapter, protocol-mode command filling, and the stop-and-wait engine's timeout and
 * reply handling. Each test builds a Host first, which resets the app's statics.
 */
package com.velrotro.library.console;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.velrotro.library.console.al.AlApplication;
import com.velrotro.library.console.al.IA_ProtocolAdapter;
import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.impl.ConsoleCenter;
import com.velrotro.library.console.listener.DataReceiverListener;
import com.velrotro.library.console.sendEngine.SendEngine;
import com.velrotro.party_rocker_android.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Speaker;

@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {

	/**
	 * Copy-on-write lists, because the listener is called from the engine's threads while the test
	 * thread reads them.
	 */
	private final List<byte[]> receivedData = new CopyOnWriteArrayList<byte[]>();
	private final List<Integer> sendStatus = new CopyOnWriteArrayList<Integer>();
	private final List<Integer> connectionStatus = new CopyOnWriteArrayList<Integer>();

	private final DataReceiverListener listener = new DataReceiverListener() {
		@Override
		public void dataReceive(byte[] data) {
			receivedData.add(data);
		}

		@Override
		public void dataSendReport(XSendMessage msg) {
			sendStatus.add(msg.getSendStatus());
		}

		@Override
		public void connectionReport(XConnectionMessage cm) {
			connectionStatus.add(cm.getStatus());
		}
	};

	/**
	 * Lets tests write unsigned hex: 0x9a is narrowed to the byte -102, the same bits the console
	 * sends.
	 */
	private static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = (byte) values[i];
		}
		return result;
	}

	/** Two pipes: the console's streams and the other ends. */
	private PipedInputStream fromConsole;
	private PipedOutputStream toConsole;
	private PipedOutputStream consoleOut;
	private PipedInputStream consoleIn;

	/**
	 * Bytes the console writes on consoleOut arrive on fromConsole; bytes the test writes on
	 * toConsole arrive on consoleIn; each call makes fresh pipes.
	 */
	private void pipes() throws IOException {
		fromConsole = new PipedInputStream();
		consoleOut = new PipedOutputStream(fromConsole);
		toConsole = new PipedOutputStream();
		consoleIn = new PipedInputStream(toConsole);
	}

	@Test
	public void passThroughSendsCommandBytesAndHandsBackSpeakerReport() throws Exception {
		new Host();
		pipes();
		// Speaker gets the far ends of both pipes; its getReceived list holds what the console
		// sent.
		Speaker speaker = new Speaker(fromConsole, toConsole).start();
		AlApplication application = (AlApplication) RuntimeEnvironment.getApplication();
		application.initConsole();
		ConsoleCenter console = application.getConsole();
		console.setDataReceiverListener(listener);
		console.startSession(consoleIn, consoleOut);
		application.getBuilder().initCommand();
		// Sending and receiving happen on other threads, so the test waits for the reply to reach
		// the listener before asserting.
		Host.waitFor(() -> receivedData.size() == 1);
		assertArrayEquals(bytes(0x80, 0x11, 0x22, 0x33), speaker.getReceived().get(0));
		assertArrayEquals(bytes(0x9a, 0x00, 0x00, 0x1a), receivedData.get(0));
		assertEquals(List.of(1, 2), sendStatus);
		console.stopSession();
	}

	@Test
	public void lostLinkIsReportedAndBroadcast() throws Exception {
		new Host();
		pipes();
		AlApplication application = (AlApplication) RuntimeEnvironment.getApplication();
		application.initConsole();
		application.getConsole().setDataReceiverListener(listener);
		application.getConsole().startSession(consoleIn, consoleOut);
		// The write comes from a thread that then ends; a PipedInputStream whose writer thread has
		// died throws IOException once its buffered bytes are read, which breaks the link here.
		Thread writer = new Thread(() -> {
			try {
				toConsole.write(bytes(0x9a, 0, 0, 0x1a));
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		});
		writer.start();
		writer.join();
		// reported, then broadcast, by the engine's thread
		Host.waitFor(() -> connectionStatus.contains(667) && shadowOf((Application) application)
				.getBroadcastIntents().stream().anyMatch(i -> "com.velrotro.iAlcohol.connection_closed".equals(i.getAction())));
		List<Intent> broadcasts = shadowOf((Application) application).getBroadcastIntents();
		// The closed-connection broadcast is the last one sent, and it must carry
		// Receive_Thread_Broadcase as its position extra.
		Intent closed = broadcasts.get(broadcasts.size() - 1);
		assertEquals(SendEngine.Receive_Thread_Broadcase, closed.getIntExtra(SendEngine.SEND_LIB_CONNECTION_CLOSED_POSITION, 0));
	}

	@Test
	public void framesSplitAcrossReadsAndPartialFrameWaitsOrIsCleared() {
		IA_ProtocolAdapter adapter = new IA_ProtocolAdapter(null);
		// Six bytes: the first four form a frame, and the last two are held as a partial frame.
		List<byte[]> frames = adapter.doReceiveDataSplit(bytes(0x9a, 0xfc, 0, 0x16, 0x9b, 0x40));
		assertEquals(1, frames.size());
		assertArrayEquals(bytes(0x9a, 0xfc, 0, 0x16), frames.get(0));
		// These two bytes complete the held 0x9b 0x40 into one frame.
		frames = adapter.doReceiveDataSplit(bytes(0, 0x5b));
		assertArrayEquals(bytes(0x9b, 0x40, 0, 0x5b), frames.get(0));
		// The last byte is the sum of the others masked to 7 bits: 0x9b + 0x40 + 0 = 0xdb, and
		// 0xdb & 0x7f = 0x5b, so 0x5c fails.
		assertTrue(adapter.checkPassedCheckSum(frames.get(0)));
		assertTrue(!adapter.checkPassedCheckSum(bytes(0x9b, 0x40, 0, 0x5c)));

		adapter.doReceiveDataSplit(bytes(0x9a, 0xfc));
		// Drops the held 0x9a 0xfc, so the next four bytes form a frame alone instead of being
		// appended to them.
		adapter.clearTempData();
		assertArrayEquals(bytes(0x9b, 0x40, 0, 0x5b), adapter.doReceiveDataSplit(bytes(0x9b, 0x40, 0, 0x5b)).get(0));
	}

	/** The console in protocol mode, from the protocol description the app ships. */
	private ConsoleCenter protocolConsole(int engineType) {
		Application application = RuntimeEnvironment.getApplication();
		CenterAttribute attribute = new CenterAttribute(application);
		// Pass analysis off puts the console in protocol mode; engineType 1 is the one the
		// stop-and-wait tests use.
		attribute.setSendPassAnalysis(false);
		attribute.setSendEngineType(engineType);
		ConsoleCenter console = new ConsoleCenter();
		console.initConsole(attribute);
		return console;
	}

	private static XSendMessage lightMessage(String light, String speed) {
		XSendMessage message = new XSendMessage();
		message.setType("light");
		// Length 4 with checksum on matches the four-byte frames asserted below, whose last byte
		// is the check.
		message.setProtocolLength(4);
		message.setCheckSum(true);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("light", light);
		data.put("speed", speed);
		message.setDataPicket(data);
		return message;
	}

	@Test
	public void protocolModeFillsNamedCommandFromDataAndAddsChecksum() throws Exception {
		new Host();
		ConsoleCenter console = protocolConsole(0);
		assertEquals("mode", console.findCommand("send", "MODE").name);
		byte[] light = console.getxProtocolConvert().convertForSend(lightMessage("fc", "5"));
		// 0x8a + 0xfc + 0x05 = 0x18b, and 0x18b & 0x7f = 0x0b; the light value goes in the second
		// byte and the speed in the third.
		assertArrayEquals(bytes(0x8a, 0xfc, 0x05, (0x8a + 0xfc + 0x05) & 0x7f), light);
		// a key left out takes the description's default, not the last message's value
		XSendMessage speedOnly = lightMessage("fc", "3");
		speedOnly.getDataPicket().remove("light");
		// With light left out its byte is 0, so the check is (0x8a + 3) & 0x7f = 0x0d.
		assertArrayEquals(bytes(0x8a, 0, 3, (0x8a + 3) & 0x7f), console.getxProtocolConvert().convertForSend(speedOnly));
	}

	@Test
	public void streamClosedByThePeerIsALostLinkForBothEngines() throws Exception {
		new Host();
		for (int engineType = 0; engineType < 2; engineType++) {
			pipes();
			// Cleared on each pass, so the second engine can't pass on the first engine's report.
			connectionStatus.clear();
			ConsoleCenter console = protocolConsole(engineType);
			console.setDataReceiverListener(listener);
			console.startSession(consoleIn, consoleOut);
			// Closing the writing end gives the console's input end-of-stream, which both engine
			// types must report as status 667.
			toConsole.close();
			Host.waitFor(() -> connectionStatus.contains(667));
		}
	}

	@Test
	public void stopAndWaitEngineWaitsForReplyOrItsTimeout() throws Exception {
		new Host();
		pipes();
		ConsoleCenter console = protocolConsole(1);
		console.setDataReceiverListener(listener);
		console.startSession(consoleIn, consoleOut);
		long start = System.currentTimeMillis();
		console.post(lightMessage("fc", "9"));
		console.post(lightMessage("00", "9"));
		// No reply comes, so the first message waits out a timeout of at least 900 ms and reports
		// SEND_OVER_TIME before the second is sent.
		Host.waitFor(() -> sendStatus.size() == 5);
		assertTrue(System.currentTimeMillis() - start >= 900);
		assertEquals(List.of(1, 2, XSendMessage.SEND_STATUS_SEND_OVER_TIME, 1, 2), sendStatus);

		Thread.sleep(100);
		// A reply frame lets the engine go on; the sleeps give it time to take the reply before
		// the next post.
		toConsole.write(bytes(0x9a, 0, 0, 0x1a));
		toConsole.flush();
		Thread.sleep(100);
		start = System.currentTimeMillis();
		console.post(lightMessage("fc", "1"));
		Host.waitFor(() -> sendStatus.size() == 7);
		assertTrue(System.currentTimeMillis() - start < 900);
		byte[] frame = new byte[4];
		// Three four-byte frames were sent; the buffer keeps the last one read, the fc/1 message,
		// whose check is (0x8a + 0xfc + 1) & 0x7f = 0x07.
		for (int i = 0; i < 3; i++) {
			new DataInputStream(fromConsole).readFully(frame);
		}
		assertArrayEquals(bytes(0x8a, 0xfc, 1, (0x8a + 0xfc + 1) & 0x7f), frame);
	}

	@Test
	public void stopAndWaitEngineHandsOnRepliesThatComeAtOnceAndIsReleasedByThem() throws Exception {
		new Host();
		pipes();
		// a speaker that answers before the write returns
		OutputStream answering = new OutputStream() {
			@Override
			public void write(int b) {
			}

			@Override
			public void write(byte[] command, int offset, int length) throws IOException {
				toConsole.write(bytes(0x9a, 0, 0, 0x1a));
				toConsole.flush();
			}
		};
		ConsoleCenter console = protocolConsole(1);
		console.setDataReceiverListener(listener);
		console.startSession(consoleIn, answering);
		long start = System.currentTimeMillis();
		console.post(lightMessage("fc", "9"));
		console.post(lightMessage("00", "9"));
		Host.waitFor(() -> receivedData.size() == 2 && sendStatus.size() == 4);
		assertTrue(System.currentTimeMillis() - start < 900);
		assertEquals(List.of(1, 2, 1, 2), sendStatus);
		assertArrayEquals(bytes(0x9a, 0, 0, 0x1a), receivedData.get(1));
	}
}
