package com.velrotro.party_rocker_android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.velrotro.dz.bt.manager.ConnectionManager;
import com.velrotro.party_rocker_android.constant.MyConstant;
import com.velrotro.party_rocker_android.service.LocalService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.MediaStoreProvider;
import standin.Speaker;

/**
 * What the phone around the app holds, under Robolectric: the media store stand-in with songs on
 * real files, Bluetooth on with the speaker bonded and connected over A2DP, and the stand-in
 * speaker on the RFCOMM socket's streams. Also starts screens the way Android does.
 */
public class Host {

	public static final String SPEAKER_NAME = "Party Speaker";
	public static final String SPEAKER_MAC = "00:11:22:33:44:55";
	public static final int SONG_MS = 180000;

	public final Context context = RuntimeEnvironment.getApplication();
	public BluetoothDevice device;
	public Speaker speaker;

	/**
	 * The app's statics live as long as Robolectric's class loader: each run starts afresh.
	 */
	public Host() {
		MyConstant.appFirstStart = true;
		MyConstant.connectAgain = false;
		MyConstant.isBackFromMainActivity = false;
		MyConstant.isFirst = true;
		MyConstant.activity = null;
		MyConstant.activity2 = null;
		MyConstant.currentType = 0;
		LocalService.currentSongUrl = "";
		ConnectionManager manager = ConnectionManager.getIntanse();
		manager.setBtConnectionListener(null);
		manager.setBtStatusListener(null);
		manager.disConnectionAll();
		manager.clearDeviceList();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setBluetoothA2dpOn(true);
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// MyApplication's bind of LocalService completes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Bluetooth on, the speaker bonded and connected over A2DP, the stand-in on its socket. */
	public Host withSpeaker() throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(SPEAKER_MAC);
		shadowOf(device).setName(SPEAKER_NAME);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(device).setCreatedBond(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
		shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
		shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(ConnectionManager.SPP_UUID);
		speaker = new Speaker(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder()).start();
		return this;
	}

	/** A song on a real file; album art, when given, on a real picture. */
	public Host addSong(String title, String artist, String album, String displayName, boolean withArt)
			throws IOException {
		File dir = new File(context.getFilesDir(), "music");
		dir.mkdirs();
		File file = new File(dir, displayName);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { 'I', 'D', '3', 3, 0 });
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, displayName);
		values.put(MediaStore.Audio.Media.DATA, file.getPath());
		values.put(MediaStore.Audio.Media.DURATION, SONG_MS);
		context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		if (withArt) {
			File art = new File(dir, album + ".png");
			try (FileOutputStream out = new FileOutputStream(art)) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			ContentValues albumValues = new ContentValues();
			albumValues.put(MediaStore.Audio.Albums.ALBUM, album);
			albumValues.put(MediaStore.Audio.Albums.ALBUM_ART, art.getPath());
			context.getContentResolver().insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumValues);
		}
		return this;
	}

	/** Four songs: a Latin, a Chinese, a digit and a bracket title. */
	public Host withSongs() throws IOException {
		addSong("love", "Alpha", "First", "love.mp3", true);
		addSong("爱你", "Beta", "Second", "aini.mp3", false);
		addSong("7 Years", "Alpha", "First", "7years.mp3", true);
		return addSong("(intro)", "Beta", "Second", "intro.mp3", false);
	}

	/** Runs the main looper, with its clock, while background threads work, until cond holds. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A finger's tap at the middle of a view, dispatched through its screen. */
	public static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen an intent names, created, started, resumed and shown as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen that an activity started last. */
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started", intent != null);
		return start(intent);
	}

	/** The launcher screen, from the manifest's MAIN/LAUNCHER intent. */
	public <T extends Activity> T launch() {
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}
}
