package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Bluetooth party speaker, which can't be had here. It sits on the two ends of
 * the RFCOMM socket's streams, reads the app's 4-byte commands (head, two data bytes, checksum =
 * sum of the first three & 0x7f) and answers from its own state: after the init command 80 and
 * after each light command 8a it reports its LEDs (9a), after each mode command 8b its mode (9b).
 */
public class Speaker implements Runnable {

	public static final int INIT = 0x80;
	public static final int LIGHT = 0x8a;
	public static final int MODE = 0x8b;
	public static final int LED_REPORT = 0x9a;
	public static final int MODE_REPORT = 0x9b;

	private final InputStream fromApp;
	private final OutputStream toApp;
	private final List<byte[]> received = new ArrayList<byte[]>();
	private int leds;
	private int mode;

	public Speaker(InputStream fromApp, OutputStream toApp) {
		this.fromApp = fromApp;
		this.toApp = toApp;
	}

	public Speaker start() {
		Thread thread = new Thread(this, "Speaker");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	@Override
	public void run() {
		byte[] frame = new byte[4];
		try {
			while (true) {
				for (int read = 0; read < 4;) {
					int n = fromApp.read(frame, read, 4 - read);
					if (n < 0) {
						return;
					}
					read += n;
				}
				handle(frame.clone());
			}
		} catch (IOException e) {
			// The app's end is gone.
		}
	}

	private static int checkSum(int a, int b, int c) {
		return (a + b + c) & 0x7f;
	}

	private void handle(byte[] frame) throws IOException {
		int head = frame[0] & 0xff;
		int first = frame[1] & 0xff;
		int second = frame[2] & 0xff;
		synchronized (this) {
			received.add(frame);
		}
		if ((frame[3] & 0xff) != checkSum(head, first, second)) {
			return;
		}
		if (head == LIGHT) {
			leds = first;
		} else if (head == MODE) {
			mode = first;
		}
		if (head == INIT || head == LIGHT) {
			report(LED_REPORT, leds);
		} else if (head == MODE) {
			report(MODE_REPORT, mode);
		}
	}

	/**
	 * Sends a report as the speaker does: its type, the bits, 0 and the checksum.
	 */
	public synchronized void report(int type, int bits) throws IOException {
		toApp.write(new byte[] { (byte) type, (byte) bits, 0, (byte) checkSum(type, bits, 0) });
		toApp.flush();
	}

	/**
	 * Every command read so far, in order.
	 */
	public synchronized List<byte[]> getReceived() {
		return new ArrayList<byte[]>(received);
	}

	public synchronized int getLeds() {
		return leds;
	}

	public synchronized int getMode() {
		return mode;
	}
}
