/*
 * Tests the control screen against the speaker object held by Host. Each button sends a four-byte
 * command built as frame() describes. The speaker's reports set the buttons' drawables and the
 * covers over the colour and mode rows, and the screen's state survives a trip to the library. The
 * asserts show colour bits red 0x80, blue 0x40, green 0x20 and orange 0x04 under head 0x8a, and
 * mode bits beat 0x80, party 0x40, strobe 0x20, tilt 0x10 and auto 0x08 under head 0x8b. Most
 * tests start with linkedControl, which sets host and control for the helpers.
 */
package com.velrotro.party_rocker_android.activity.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorlalix.partyrockerapp.R;
import com.velrotro.party_rocker_android.Host;
import com.velrotro.party_rocker_android.activity.mp3.MainActivity;
import com.velrotro.party_rocker_android.bean.CommandXYZ;
import com.velrotro.party_rocker_android.constant.MyConstant;
import com.velrotro.party_rocker_android.ui.view.SpeedControlView;
import com.xtremeprog.provision.ProvisionClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainControlActivityTest {

	private Host host;
	private MainControlActivity control;

	/**
	 * Each int is narrowed to a byte, so values above 0x7f such as 0x8a become negative bytes.
	 * They then compare equal to what the speaker received.
	 */
	private static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = (byte) values[i];
		}
		return result;
	}

	/** A command as the speaker checks it: head, two bytes, (sum of the three) & 0x7f. */
	private static byte[] frame(int head, int first, int second) {
		// Example: frame(0x8a, 0xfc, 9) sums to 0x18f and masks to 0x0f. The init bytes 0x80 0x11
		// 0x22 0x33 follow the same rule: 0xb3 masks to 0x33.
		return bytes(head, first, second, (head + first + second) & 0x7f);
	}

	/**
	 * count is the total size of the received list, not a number of new commands, so callers add
	 * the size they read beforehand.
	 */
	private void waitForCommands(int count) {
		Host.waitFor(() -> host.speaker.getReceived().size() >= count);
	}

	/**
	 * Returns the newest received command. It throws if the speaker has received nothing yet.
	 */
	private byte[] lastCommand() {
		List<byte[]> received = host.speaker.getReceived();
		return received.get(received.size() - 1);
	}

	/**
	 * A toggle's on or off state is told apart by the drawable resource its background was created
	 * from, not by isChecked.
	 */
	private int background(int id) {
		return shadowOf(control.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void click(int id) {
		control.findViewById(id).performClick();
	}

	/** Clicks, waits for the command it sends and for the speaker's report to be shown. */
	private byte[] send(int id) {
		// The size is read before the click, so get(before) returns exactly the command this click
		// sent, even if more follow.
		int before = host.speaker.getReceived().size();
		click(id);
		waitForCommands(before + 1);
		// A 300 ms wall-clock pause lets the speaker's report reach the screen before the caller
		// looks at the buttons.
		long shown = System.currentTimeMillis() + 300;
		Host.waitFor(() -> System.currentTimeMillis() > shown);
		return host.speaker.getReceived().get(before);
	}

	/**
	 * The control screen linked to the speaker: init sent, the speaker's first LED report (none
	 * on) answered with the saved speed and every colour on, and the speaker's new report shown.
	 */
	private void linkedControl() throws Exception {
		host = new Host().withSpeaker();
		control = Host.start(new Intent(host.context, MainControlActivity.class));
		// The red LED drawn on marks the end of the handshake described above. Tests that assert
		// on buttons can rely on it.
		Host.waitFor(() -> background(R.id.main_red_tb) == R.drawable.partyrockerapp_button_redled_on);
	}

	/** Party mode, which uncovers the colour buttons. */
	private void party() {
		// Expected bytes 0x8b 0x40 0x00 plus check (0x8b + 0x40) & 0x7f = 0x4b.
		assertArrayEquals(frame(0x8b, 0x40, 0), send(R.id.tb_party));
		Host.waitFor(() -> control.findViewById(R.id.cover0).getVisibility() == View.GONE);
	}

	@Test
	public void launcherLinksConnectedSpeakerAndSendsInit() throws Exception {
		host = new Host().withSpeaker();
		Activity welcome = host.launch();
		// 1500 ms of looper time passes the welcome screen's hand-over, which LaunchTest places
		// between 1400 and 1500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Host.next(welcome);
		waitForCommands(1);
		assertArrayEquals(bytes(0x80, 0x11, 0x22, 0x33), host.speaker.getReceived().get(0));
		Host.waitFor(() -> (Host.SPEAKER_NAME + " is connected").equals(ShadowToast.getTextOfLatestToast()));
		List<String> macs = ProvisionClient.getInstance("").getProvisionedMacs();
		assertEquals(Host.SPEAKER_MAC, macs.get(macs.size() - 1));
	}

	@Test
	public void bluetoothOffAsksToOpenIt() throws Exception {
		host = new Host();
		// The adapter is disabled before the start, so the toast appears while the screen is being
		// created.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Host.start(new Intent(host.context, MainControlActivity.class));
		assertEquals("Please open bluetooth!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noConnectedSpeakerAsksToPair() throws Exception {
		host = new Host();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// The adapter is on and an A2DP proxy is present, but no speaker is added, so the screen
		// has nothing to link and asks for pairing.
		shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
		Host.start(new Intent(host.context, MainControlActivity.class));
		assertEquals("Please pair Bluetooth headset\nin system setting first.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void speakerReportsSetButtonsAndFirstOneSendsSavedSpeedWithAllColours() throws Exception {
		linkedControl();
		// The command after init answers the first LED report with every colour bit, 0xfc, and
		// speed byte 9.
		assertArrayEquals(frame(0x8a, 0xfc, 9), host.speaker.getReceived().get(1));
		assertTrue(((ToggleButton) control.findViewById(R.id.main_blue_tb)).isChecked() == false);
		// 0xa4 is red 0x80, green 0x20 and orange 0x04 with blue 0x40 clear, so only blue's
		// drawable turns off.
		host.speaker.report(0x9a, 0xa4);
		Host.waitFor(() -> background(R.id.main_blue_tb) == R.drawable.partyrockerapp_button_blueled_off);
		assertEquals(R.drawable.partyrockerapp_button_redled_on, background(R.id.main_red_tb));
		assertEquals(R.drawable.partyrockerapp_button_greenled_on, background(R.id.main_green_tb));
		assertEquals(R.drawable.partyrockerapp_button_orangeled_on, background(R.id.main_orange_tb));
		// party, strobe and tilt
		host.speaker.report(0x9b, 0x70);
		Host.waitFor(() -> background(R.id.tb_party) == R.drawable.partyrockerapp_button_mode_on);
		assertEquals(R.drawable.partyrockerapp_button_strobe_on, background(R.id.main_strobe_tb));
		assertEquals(R.drawable.partyrockerapp_button_tilt_on, background(R.id.main_titl_tb));
		assertEquals(View.VISIBLE, control.findViewById(R.id.cover0).getVisibility());
		assertEquals(View.GONE, control.findViewById(R.id.cover1).getVisibility());
		// auto, nothing else: every colour covered and off
		host.speaker.report(0x9b, 0x08);
		Host.waitFor(() -> background(R.id.tb_auto) == R.drawable.partyrockerapp_button_auto_on);
		assertEquals(R.drawable.partyrockerapp_button_mode_off, background(R.id.tb_party));
		assertEquals(R.drawable.partyrockerapp_button_strobe_off, background(R.id.main_strobe_tb));
		assertEquals(View.VISIBLE, control.findViewById(R.id.cover1).getVisibility());
		assertEquals(R.drawable.partyrockerapp_button_redled_off, background(R.id.main_red_tb));
	}

	@Test
	public void colourTogglesFlipTheirBitAndAllOnOffSetEvery() throws Exception {
		linkedControl();
		party();
		// Each colour click flips one bit: red 0xfc→0x7c, blue →0x3c, green →0x1c, orange →0x18.
		// Red on again gives 0x98; the 0x18 left after all four clicks stays in the command.
		assertArrayEquals(frame(0x8a, 0x7c, 9), send(R.id.main_red_tb));
		assertArrayEquals(frame(0x8a, 0x3c, 9), send(R.id.main_blue_tb));
		assertArrayEquals(frame(0x8a, 0x1c, 9), send(R.id.main_green_tb));
		assertArrayEquals(frame(0x8a, 0x18, 9), send(R.id.main_orange_tb));
		assertArrayEquals(frame(0x8a, 0x98, 9), send(R.id.main_red_tb));
		// All off and all on send 0x00 and 0xfc whatever the toggles held before, and all on
		// redraws blue as on.
		assertArrayEquals(frame(0x8a, 0x00, 9), send(R.id.main_all_off_btn));
		assertArrayEquals(frame(0x8a, 0xfc, 9), send(R.id.main_all_on_btn));
		Host.waitFor(() -> background(R.id.main_blue_tb) == R.drawable.partyrockerapp_button_blueled_on);
		// red and orange reported on: blue and green leave the command too
		host.speaker.report(0x9a, 0x84);
		Host.waitFor(() -> background(R.id.main_blue_tb) == R.drawable.partyrockerapp_button_blueled_off);
		// From the reported 0x84, an orange click clears 0x04, and the command keeps red and the
		// 0x18 part: 0x98.
		assertArrayEquals(frame(0x8a, 0x98, 9), send(R.id.main_orange_tb));
	}

	@Test
	public void modesSendOnlyOnChangeAndStrobeTiltToggle() throws Exception {
		linkedControl();
		assertArrayEquals(frame(0x8b, 0x08, 0), send(R.id.tb_auto));
		// Clicking the mode already chosen sends nothing. The count taken here grows only by the
		// beat command sent next.
		int count = host.speaker.getReceived().size();
		click(R.id.tb_auto);
		assertArrayEquals(frame(0x8b, 0x80, 0), send(R.id.tb_beat));
		assertEquals(count + 1, host.speaker.getReceived().size());
		assertArrayEquals(frame(0x8b, 0x40, 0), send(R.id.tb_party));
		// the speaker reports auto: party differs from it again
		host.speaker.report(0x9b, 0x08);
		Host.waitFor(() -> background(R.id.tb_auto) == R.drawable.partyrockerapp_button_auto_on);
		assertArrayEquals(frame(0x8b, 0x40, 0), send(R.id.tb_party));
		assertArrayEquals(frame(0x8b, 0x00, 0), send(R.id.tb_off));
		// Strobe toggles its bit on its own, 0x20 then 0x00. Tilt sends 0x10 and the speaker's
		// stored mode follows.
		assertArrayEquals(frame(0x8b, 0x20, 0), send(R.id.main_strobe_tb));
		assertArrayEquals(frame(0x8b, 0x00, 0), send(R.id.main_strobe_tb));
		assertArrayEquals(frame(0x8b, 0x10, 0), send(R.id.main_titl_tb));
		Host.waitFor(() -> host.speaker.getMode() == 0x10);
		// auto, then beat reported: strobe goes out with beat alone
		host.speaker.report(0x9b, 0x08);
		Host.waitFor(() -> background(R.id.tb_auto) == R.drawable.partyrockerapp_button_auto_on);
		host.speaker.report(0x9b, 0x80);
		Host.waitFor(() -> background(R.id.tb_beat) == R.drawable.partyrockerapp_button_beatsync_on);
		// With beat reported, a strobe click sends both bits: beat 0x80 with strobe 0x20 gives
		// 0xa0.
		click(R.id.main_strobe_tb);
		Host.waitFor(() -> host.speaker.getMode() == 0xa0);
	}

	private SpeedControlView fader() {
		// The fader is the second child of the speed container and is added after start, so the
		// child count is awaited first.
		Host.waitFor(() -> ((ViewGroup) control.findViewById(R.id.main_speed_rlt)).getChildCount() == 2);
		return (SpeedControlView) ((ViewGroup) control.findViewById(R.id.main_speed_rlt)).getChildAt(1);
	}

	private static void touch(View view, int action, float y) {
		// onTouchEvent is called directly, skipping dispatch, and the event is recycled right
		// after delivery.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	@Test
	public void faderSendsSpeedAndTheNextStartRestoresIt() throws Exception {
		linkedControl();
		party();
		SpeedControlView fader = fader();
		int travel = control.findViewById(R.id.main_speed_rlt).getHeight();
		assertTrue("the fader needs room", travel > 100);
		// Touch down near the bottom, let time pass, then move to the middle. The sent speed must
		// fall between 1 and 8 and be stored under "speed".
		touch(fader, MotionEvent.ACTION_DOWN, travel - 20);
		Thread.sleep(150);
		int before = host.speaker.getReceived().size();
		touch(fader, MotionEvent.ACTION_MOVE, travel / 2);
		waitForCommands(before + 1);
		byte[] command = lastCommand();
		int speed = command[2];
		assertTrue(speed > 0 && speed < 9);
		assertArrayEquals(frame(0x8a, 0xfc, speed), command);
		assertEquals(speed, host.context.getSharedPreferences("speed", Context.MODE_PRIVATE).getInt("speed", -1));

		// A restarted screen answers the speaker's all-colours report 0xfc with the speed saved by
		// the fader, not with 9.
		control.finish();
		control = Host.start(new Intent(host.context, MainControlActivity.class));
		before = host.speaker.getReceived().size();
		host.speaker.report(0x9a, 0xfc);
		waitForCommands(before + 1);
		assertArrayEquals(frame(0x8a, 0xfc, speed), lastCommand());
	}

	@Test
	public void reportedTiltSendsAccelerometerAsXyz() throws Exception {
		linkedControl();
		SensorManager sensors = (SensorManager) host.context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The reading is delivered before tilt is reported. Once tilt turns on, the screen has to
		// work from the reading it already holds.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 9f, -9f, -3f }).build());
		int before = host.speaker.getReceived().size();
		host.speaker.report(0x9b, 0x10);
		Host.waitFor(() -> "x:9\ny:0\nz:1".equals(((TextView) control.findViewById(R.id.tv_num)).getText().toString()));
		assertEquals(R.drawable.partyrockerapp_button_tilt_on, background(R.id.main_titl_tb));
		// one reading, one command: x 9 -> 9, y -9 -> 0, z negative -> 1: y and z packed "0" "1" "000" = 0x08, then x
		long settled = System.currentTimeMillis() + 1500;
		Host.waitFor(() -> System.currentTimeMillis() > settled);
		List<byte[]> xyz = host.speaker.getReceived().subList(before, host.speaker.getReceived().size()).stream()
				.filter(command -> command[0] == (byte) 0x8c).collect(java.util.stream.Collectors.toList());
		assertEquals(1, xyz.size());
		assertArrayEquals(frame(0x8c, 0x08, 9), xyz.get(0));
		// CommandXYZ returns hex strings. x 9 with z -1 gives the same bytes as above: 0x8c + 0x08
		// + 0x09 = 0x9d, and 0x9d & 0x7f is 0x1d.
		CommandXYZ negativeZ = new CommandXYZ();
		negativeZ.setX(9);
		negativeZ.setZ(-1);
		assertArrayEquals(new String[] { "8c", "08", "09", "1d" }, negativeZ.getCommand());
	}

	@Test
	public void destroyedScreenLetsTheAccelerometerGoAndStopsPollingA2dp() throws Exception {
		host = new Host().withSpeaker();
		// The screen is built through an ActivityController, so pause, stop and destroy can be
		// driven one after another.
		ActivityController<MainControlActivity> screen = Robolectric.buildActivity(MainControlActivity.class,
				new Intent(host.context, MainControlActivity.class)).setup();
		control = screen.get();
		Host.waitFor(() -> background(R.id.main_red_tb) == R.drawable.partyrockerapp_button_redled_on);
		party();
		screen.pause().stop().destroy();
		// After destroy, no sensor listener remains registered with the SensorManager.
		assertTrue(shadowOf((SensorManager) host.context.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
		// the poll in its 50 ms sleep ends, then A2DP goes off
		Thread.sleep(200);
		((AudioManager) host.context.getSystemService(Context.AUDIO_SERVICE)).setBluetoothA2dpOn(false);
		long later = System.currentTimeMillis() + 300;
		Host.waitFor(() -> System.currentTimeMillis() > later);
		// cover1 stays removed: the destroyed screen no longer reacts to A2DP going off, in
		// contrast to a2dpOffResetsButtonsAndCovers.
		assertEquals(View.GONE, control.findViewById(R.id.cover1).getVisibility());
	}

	private void swipe(float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// Down and up are 100 ms apart on the same row, so only the horizontal distance differs
		// between the two swipes.
		control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		control.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void quickLeftSwipeOpensLibraryAndComingBackRestoresState() throws Exception {
		linkedControl();
		party();
		send(R.id.main_red_tb);
		Host.waitFor(() -> background(R.id.main_red_tb) == R.drawable.partyrockerapp_button_redled_off);
		// A 50 px move starts nothing, while a 250 px move to the left opens the library, finishes
		// this screen and sets isBackFromMainActivity.
		swipe(200, 150);
		assertNull(shadowOf(control).getNextStartedActivity());
		swipe(300, 50);
		Intent library = shadowOf(control).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), library.getComponent().getClassName());
		assertTrue(control.isFinishing());
		assertTrue(MyConstant.isBackFromMainActivity);

		// The new screen shows party mode, blue on and red off as soon as it starts, before any
		// report from the speaker, because it restores the state it had before the swipe.
		control = Host.start(new Intent(host.context, MainControlActivity.class));
		assertEquals(R.drawable.partyrockerapp_button_mode_on, background(R.id.tb_party));
		assertEquals(View.GONE, control.findViewById(R.id.cover1).getVisibility());
		assertEquals(R.drawable.partyrockerapp_button_blueled_on, background(R.id.main_blue_tb));
		assertEquals(R.drawable.partyrockerapp_button_redled_off, background(R.id.main_red_tb));
	}

	@Test
	public void exitSendsQuitCommandAndShowsExiting() throws Exception {
		linkedControl();
		control.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("EXIT", shadowOf(dialog).getTitle());
		int before = host.speaker.getReceived().size();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Without moving the clock: two seconds on, the screen ends the process.
		shadowOf(Looper.getMainLooper()).idle();
		// The quit command arrives asynchronously, so the received list is polled in real time and
		// the test fails after five seconds.
		for (long end = System.currentTimeMillis() + 5000; host.speaker.getReceived().size() == before;) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		// The quit frame follows the same check rule: 0x90 + 0x77 + 0x55 = 0x15c, and 0x15c & 0x7f
		// is 0x5c.
		assertArrayEquals(bytes(0x90, 0x77, 0x55, 0x5c), lastCommand());
		ProgressDialog exiting = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Exiting...", shadowOf(exiting).getMessage().toString());
	}

	@Test
	public void a2dpOffResetsButtonsAndCovers() throws Exception {
		linkedControl();
		party();
		((AudioManager) host.context.getSystemService(Context.AUDIO_SERVICE)).setBluetoothA2dpOn(false);
		Host.waitFor(() -> control.findViewById(R.id.cover1).getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.partyrockerapp_button_mode_off, background(R.id.tb_party));
		assertEquals(R.drawable.partyrockerapp_button_redled_off, background(R.id.main_red_tb));
		assertFalse(control.isFinishing());
	}
}
