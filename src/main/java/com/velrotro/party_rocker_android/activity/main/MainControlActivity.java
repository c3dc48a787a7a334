/*
 * Runs the light-control screen for a connected box. Toggle buttons and a speed slider update
 * CommandLightSpeed, CommandMode and CommandXYZ objects, which the application's MessageBuilder
 * sends. dataReceive decodes 0x9a light reports and 0x9b mode reports back into those same objects
 * and the button images. isStart blocks light clicks until the first light report, or a restore
 * from MyConstant, clears it. MyConstant carries lights, mode and speed across a left swipe to the
 * player screen and back, and onResume restores them. A background poll resets the controls
 * whenever A2DP audio is off, and a tilt report starts a thread that streams accelerometer
 * positions while tilt stays on.
 */
package com.velrotro.party_rocker_android.activity.main;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorlalix.partyrockerapp.R;
import com.velrotro.dz.bt.manager.ConnectionManager;
import com.velrotro.dz.bt.vo.BlueBox;
import com.velrotro.library.console.al.MessageBuilder;
import com.velrotro.library.console.bean.XConnectionMessage;
import com.velrotro.library.console.bean.XSendMessage;
import com.velrotro.library.console.impl.ConsoleCenter;
import com.velrotro.library.console.listener.DataReceiverListener;
import com.velrotro.library.console.util.CLog;
import com.velrotro.party_rocker_android.activity.BaseActivity;
import com.velrotro.party_rocker_android.activity.mp3.MainActivity;
import com.velrotro.party_rocker_android.application.MyApplication;
import com.velrotro.party_rocker_android.bean.CommandLightSpeed;
import com.velrotro.party_rocker_android.bean.CommandMode;
import com.velrotro.party_rocker_android.bean.CommandXYZ;
import com.velrotro.party_rocker_android.constant.MyConstant;
import com.velrotro.party_rocker_android.listener.MoveListener;
import com.velrotro.party_rocker_android.service.LocalService;
import com.velrotro.party_rocker_android.ui.view.Cover;
import com.velrotro.party_rocker_android.ui.view.SpeedControlView;

public class MainControlActivity extends BaseActivity implements DataReceiverListener, View.OnClickListener {

	/**
	 * Fetched from the application in onResume and initRestart. This activity registers itself as
	 * its data listener, so reports arrive in dataReceive.
	 */
	protected ConsoleCenter console;
	/**
	 * Mode codes held in currentType, olderType and MyConstant.currentType. OFF means none of
	 * auto, beat or party is set.
	 */
	static final int BEAT = 0;
	static final int PARTY = 1;
	static final int OFF = 2;
	static final int AUTO = 3;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * Created in onResume's delayed task, so it stays null until 200 ms after the first resume.
	 */
	SpeedControlView speedControlView;
	// Speed 滑动速度调节
	RelativeLayout rlt_speed;
	// RadioGroup, RadioButton 以及熟速
	RadioGroup radioGroup;
	RadioButton rb_beat, rb_party, rb_off;
	ToggleButton tb_beat, tb_party, tb_off, tb_auto;
	// 灯的图片以及灯控制按钮
	ToggleButton tb_red, tb_green, tb_blue, tb_orange, tb_storbe, tb_titl;
	Button btn_all_on, btn_all_off;
	// 图片遮盖层
	Cover cover0, cover1, cover2;
	/**
	 * Last speed sent from the slider. It starts at 0 unless onResume restores it, and a slider
	 * value equal to it sends nothing.
	 */
	int oldSpeed;
	int currentSpeed;
	private LinearLayout ll_all;
	// app 程序控制
	private MyApplication application;
	// 控制指令构建器
	private MessageBuilder builder;
	/**
	 * Command objects are changed in place by clicks, reports and restores. Each send passes the
	 * whole object, so flags one action does not touch go out with their last values.
	 */
	CommandLightSpeed commandLightSpeed;
	CommandMode commandMode;
	CommandXYZ commandXYZ;
	/**
	 * True from onCreate until the first light report (changeLed) or a restore in onResume. While
	 * it is true, colour, strobe, tilt and all-on/off clicks send nothing.
	 */
	boolean isStart;
	/**
	 * Cleared around programmatic setChecked calls. The colour, strobe and tilt branch of onClick
	 * runs only while it is true.
	 */
	boolean isFromUser = true;
	boolean isFront, isRight, isRunning;
	private long connectedTime;
	/**
	 * Latest accelerometer axes, truncated to whole numbers by the listener and read by
	 * sensorThread from its own thread.
	 */
	private float currentX;
	private float currentY;
	private float currentZ;
	/**
	 * Last tilt values sent. sensorThread sends only when x, y or z differs from these.
	 */
	private int oldX;
	private int oldY;
	private int oldZ;
	/**
	 * Copy of the last sent tilt values, used by the on-screen readout in handler case 111.
	 */
	int tempX, tempY, tempZ;
	private SensorManager sensorMgr;
	Sensor sensor;
	/**
	 * Makes onResume build the speed slider only once per activity instance.
	 */
	private boolean isFirstCreate = true;
	/**
	 * Loop condition of sensorThread. A tilt-on report sets it; a tilt-off report or onDestroy
	 * clears it.
	 */
	boolean isSensor;
	private SensorEventListener listener;
	private TextView tv_num;

	/**
	 * Rebinds console and builder from the application and resets the builder's commands. The
	 * handler calls it on RESTART.
	 */
	public void initRestart() {
		application = (MyApplication) getApplication();
		console = application.getConsole();
		console.setDataReceiverListener(this);
		builder = application.getBuilder();
		builder.initCommand();
	}

	String TAG = "BluetoothActivity";
	/**
	 * Set back to true on every onResume, so the next light report first resends the stored speed
	 * with all colours on.
	 */
	private boolean isFirstInitSpeedControlView = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Polls every 50 ms until this screen is destroyed. Each poll that finds A2DP off posts
		// STOPBLU, so the reset repeats every 50 ms until A2DP returns.
		new Thread(new Runnable() {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			@Override
			public void run() {
				while (!isDestroyed()) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!audioManager.isBluetoothA2dpOn()) {
						Message m = new Message();
						m.what = STOPBLU;
						handler.sendMessage(m);
					}

				}

			}
		}).start();

		Log.i(TAG, "MainControlActivity onCreate");
		setContentView(R.layout.main_contrl_layout);
		commandLightSpeed = new CommandLightSpeed();
		commandMode = new CommandMode();
		commandXYZ = new CommandXYZ();
		rlt_speed = (RelativeLayout) findViewById(R.id.main_speed_rlt);
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		btn_all_off = (Button) findViewById(R.id.main_all_off_btn);
		btn_all_on = (Button) findViewById(R.id.main_all_on_btn);
		tb_blue = (ToggleButton) findViewById(R.id.main_blue_tb);
		tb_green = (ToggleButton) findViewById(R.id.main_green_tb);
		tb_orange = (ToggleButton) findViewById(R.id.main_orange_tb);
		tb_red = (ToggleButton) findViewById(R.id.main_red_tb);
		tb_storbe = (ToggleButton) findViewById(R.id.main_strobe_tb);
		tb_titl = (ToggleButton) findViewById(R.id.main_titl_tb);
		tb_auto = (ToggleButton) findViewById(R.id.tb_auto);
		tb_beat = (ToggleButton) findViewById(R.id.tb_beat);
		tb_party = (ToggleButton) findViewById(R.id.tb_party);
		tb_off = (ToggleButton) findViewById(R.id.tb_off);
		cover0 = (Cover) findViewById(R.id.cover0);
		cover1 = (Cover) findViewById(R.id.cover1);
		cover2 = (Cover) findViewById(R.id.cover2);
		tv_num = (TextView) findViewById(R.id.tv_num);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int w = wm.getDefaultDisplay().getWidth();
		int h = wm.getDefaultDisplay().getHeight();
		// Padding comes from the screen size: left w/20, top h/10, right h/26, bottom w/20. For a
		// 1080x1920 display that gives 54, 192, 73 and 54 pixels.
		ll_all.setPadding(w / 20, h / 10, h / 26, w / 20);
		// The speed is stored under key "speed" in the "speed" preferences. The slider and
		// changeLed both read it with a default of 9.
		sharedPreferences = getSharedPreferences("speed", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();

		initListener();
		// Set before any report arrives, so clicks wait for the box's first light state.
		isStart = true;
		// The accelerometer listener registered here stays active until onDestroy unregisters it.
		initSensor();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("528", "MainControlActivity onrrrrrrrrrr");
		isFirstInitSpeedControlView = true;
		application = (MyApplication) getApplication();
		// The console is rebuilt on the first start or after a reconnect. In both cases the
		// builder's commands are reset and the four mode buttons are drawn off.
		if (MyConstant.appFirstStart) {
			application.initConsole();
		} else if (MyConstant.connectAgain) {
			application.initConsole();

		}
		console = application.getConsole();
		console.setDataReceiverListener(this);
		builder = application.getBuilder();

		if (MyConstant.appFirstStart) {

			MyConstant.appFirstStart = false;

			builder.initCommand();
			tb_auto.setBackgroundResource(R.drawable.partyrockerapp_button_auto_off);
			tb_beat.setBackgroundResource(R.drawable.partyrockerapp_button_beatsync_off);
			tb_party.setBackgroundResource(R.drawable.partyrockerapp_button_mode_off);
			tb_off.setBackgroundResource(R.drawable.partyrockerapp_button_lights_off);
		} else if (MyConstant.connectAgain) {
			builder.initCommand();
			tb_auto.setBackgroundResource(R.drawable.partyrockerapp_button_auto_off);
			tb_beat.setBackgroundResource(R.drawable.partyrockerapp_button_beatsync_off);
			tb_party.setBackgroundResource(R.drawable.partyrockerapp_button_mode_off);
			tb_off.setBackgroundResource(R.drawable.partyrockerapp_button_lights_off);
		}

		// The slider is created once, 200 ms after the first resume, inside rlt_speed, and starts
		// at the stored speed.
		if (isFirstCreate) {
			isFirstCreate = false;
			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					speedControlView = new SpeedControlView(MainControlActivity.this, rlt_speed);
					rlt_speed.addView(speedControlView);
					speedControlView.setHight(sharedPreferences.getInt("speed", 9));
					speedControlView.setMoveListener(new MoveListener() {

						@Override
						public void moveListener(int speed) {

							// Clamps to 0..9 and sends only a changed value. For example, a drag
							// reporting 12 becomes 9, and if oldSpeed is already 9, nothing is
							// sent or stored.
							if (speed < 0) {
								speed = 0;
							}
							if (speed > 9) {
								speed = 9;
							}
							if (oldSpeed != speed) {
								commandLightSpeed.setSpeed(speed);
								builder.sendLightSpeed(commandLightSpeed);
								oldSpeed = speed;
								// Saved in MyConstant for the swipe round trip and in preferences
								// for later launches.
								MyConstant.oldSpeed = oldSpeed;
								editor.putInt("speed", speed);
								editor.commit();
							}

						}
					});

				}
			}, 200);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Get the Bluetooth profile
		getBluetootProfile();

		// connectAgain must still be set here, which is why it is cleared only below. After a
		// reconnect with isConnect false, the colour buttons are drawn off behind the covers.
		if (!isConnect && MyConstant.connectAgain) {
			cover0.setVisibility(View.VISIBLE);
			cover1.setVisibility(View.VISIBLE);
			cover2.setVisibility(View.VISIBLE);
			tb_red.setBackgroundResource(R.drawable.partyrockerapp_button_redled_off);
			tb_blue.setBackgroundResource(R.drawable.partyrockerapp_button_blueled_off);
			tb_green.setBackgroundResource(R.drawable.partyrockerapp_button_greenled_off);
			tb_orange.setBackgroundResource(R.drawable.partyrockerapp_button_orangeled_off);
		}
		if (MyConstant.connectAgain) {
			MyConstant.connectAgain = false;
		}

		Log.v("528", "isback:" + MyConstant.isBackFromMainActivity);
		Log.v("528", "currentType:" + MyConstant.currentType);
		Log.v("528", "isStrobe:" + MyConstant.isStrobe);
		Log.v("528", "isTilt:" + MyConstant.isTilt);
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Restores the state saved by the left swipe, but only while A2DP is on. isStart goes
		// false, so clicks are accepted without waiting for a light report.
		if (MyConstant.isBackFromMainActivity && am.isBluetoothA2dpOn()) {
			isStart = false;
			isRed = MyConstant.isRed;
			isBlue = MyConstant.isBlue;
			isGreen = MyConstant.isGreen;
			isOrange = MyConstant.isOrange;
			isStrobe = MyConstant.isStrobe;
			isTilt = MyConstant.isTilt;
			oldSpeed = MyConstant.oldSpeed;
			commandLightSpeed.setSpeed(oldSpeed);
			currentType = MyConstant.currentType;
			MyConstant.isBackFromMainActivity = false;
			// Outside party mode the covers stay up and only the strobe and tilt images are
			// restored. The colour flags are still copied into the fields but not drawn.
			if (MyConstant.currentType != PARTY) {
				switch (MyConstant.currentType) {
				case BEAT:
					tb_beat.setBackgroundResource(R.drawable.partyrockerapp_button_beatsync_on);
					commandMode.setBeat(true);
					break;
				case OFF:
					tb_off.setBackgroundResource(R.drawable.partyrockerapp_button_lights_on);
					break;
				case AUTO:
					tb_auto.setBackgroundResource(R.drawable.partyrockerapp_button_auto_on);
					commandMode.setAuto(true);
					break;
				default:
					break;
				}

				cover0.setVisibility(View.VISIBLE);
				cover1.setVisibility(View.VISIBLE);
				cover2.setVisibility(View.VISIBLE);
				if (MyConstant.isStrobe) {
					tb_storbe.setBackgroundResource(R.drawable.partyrockerapp_button_strobe_on);
				}
				if (MyConstant.isTilt) {
					tb_titl.setBackgroundResource(R.drawable.partyrockerapp_button_tilt_on);

				}

			} else {
				// In party mode the covers drop and each saved colour is redrawn and set in
				// commandLightSpeed. Tilt on brings cover0 back up.
				tb_party.setBackgroundResource(R.drawable.partyrockerapp_button_mode_on);
				commandMode.setParty(true);

				cover0.setVisibility(View.GONE);
				cover1.setVisibility(View.GONE);
				cover2.setVisibility(View.GONE);
				if (MyConstant.isRed) {
					tb_red.setBackgroundResource(R.drawable.partyrockerapp_button_redled_on);

					commandLightSpeed.setRed(true);
				}
				if (MyConstant.isBlue) {
					tb_blue.setBackgroundResource(R.drawable.partyrockerapp_button_blueled_on);
					commandLightSpeed.setBlue(true);
				}
				if (MyConstant.isGreen) {
					tb_green.setBackgroundResource(R.drawable.partyrockerapp_button_greenled_on);
					commandLightSpeed.setGreen(true);
				}
				if (MyConstant.isOrange) {
					tb_orange.setBackgroundResource(R.drawable.partyrockerapp_button_orangeled_on);
					commandLightSpeed.setOrange(true);
				}
				if (MyConstant.isStrobe) {
					tb_storbe.setBackgroundResource(R.drawable.partyrockerapp_button_strobe_on);
					commandMode.setStrobe(true);
				}
				if (MyConstant.isTilt) {
					tb_titl.setBackgroundResource(R.drawable.partyrockerapp_button_tilt_on);
					commandMode.setTilt(true);
					cover0.setVisibility(View.VISIBLE);
				}

			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Remember to unregister the profile
		closeBluetoothProfile();
	}

	/**
	 * Listens at SENSOR_DELAY_GAME for the activity's lifetime. Values are cast to int before
	 * landing in float fields, so 9.7 is stored as 9.0.
	 */
	public void initSensor() {
		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				currentX = (int) event.values[0];
				currentY = (int) event.values[1];
				currentZ = (int) event.values[2];

			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		sensorMgr.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void log(String s) {
		Log.i("BluetoothStatus", s);
	}

	long currentTime;
	long startTime;
	long oldTime;
	float startX;
	/**
	 * Handler message codes; 111 is the tilt readout. STOPBLU is posted by the A2DP poll in
	 * onCreate.
	 */
	public final int QUIT = 222, RESTART = 333,STOPBLU = 444;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTime = System.currentTimeMillis();
			startX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			long endTime = System.currentTimeMillis();
			float endX = ev.getX();
			if (endTime - startTime < 2000) {
				if ((startX - endX) > MyConstant.screenW / 3) {
					// State is copied to MyConstant so that onResume can restore it on return.
					MyConstant.isRed = isRed;
					MyConstant.isBlue = isBlue;
					MyConstant.isGreen = isGreen;
					MyConstant.isOrange = isOrange;
					MyConstant.isStrobe = isStrobe;
					MyConstant.isTilt = isTilt;
					MyConstant.currentType = currentType;
					MyConstant.isBackFromMainActivity = true;
					// With no MyConstant.activity, MainActivity is started; otherwise finishing
					// this screen alone returns to it.
					if (MyConstant.activity == null) {
						Intent intent2 = new Intent();
						intent2.setClass(this, MainActivity.class);
						startActivity(intent2);
						finish();
						overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
					} else {
						finish();
						overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
					}

				}
			}
			// Cleared on every release, so the next gesture needs a fresh press.
			startTime = 0;
			startX = 0;
			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The colour, strobe, tilt and mode toggles share onClick; all-on and all-off have their own
	 * listeners.
	 */
	public void initListener() {
		tb_blue.setOnClickListener(this);
		tb_green.setOnClickListener(this);
		tb_orange.setOnClickListener(this);
		tb_red.setOnClickListener(this);

		tb_storbe.setOnClickListener(this);
		tb_titl.setOnClickListener(this);

		// mode
		tb_auto.setOnClickListener(this);
		tb_beat.setOnClickListener(this);
		tb_party.setOnClickListener(this);
		tb_off.setOnClickListener(this);
		btn_all_off.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("1", "111off");
				// Ignored until isStart clears. Sets the four toggles with isFromUser false, then
				// sends every colour off in one command.
				if (!isStart) {
					isFromUser = false;
					tb_blue.setChecked(false);
					tb_green.setChecked(false);
					tb_orange.setChecked(false);
					tb_red.setChecked(false);
					commandLightSpeed.setAllFalse();
					builder.sendLightSpeed(commandLightSpeed);
					isFromUser = true;
				}
			}
		});
		btn_all_on.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("1", "111on");
				// Same as all-off, but checks every toggle and sends every colour on.
				if (!isStart) {
					isFromUser = false;
					tb_blue.setChecked(true);
					tb_green.setChecked(true);
					tb_orange.setChecked(true);
					tb_red.setChecked(true);
					commandLightSpeed.setAllTrue();
					builder.sendLightSpeed(commandLightSpeed);
					isFromUser = true;
				}
			}
		});

	}

	/**
	 * Created with the activity, so its messages run on the activity's thread. The A2DP poll and
	 * sensorThread post here instead of touching views.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 111:
				// Shows the last tilt values sent, one axis per line.
				tv_num.setText("x:" + tempX + "\n" + "y:" + tempY + "\n" + "z:" + tempZ);

				break;
			// Arrives 2000 ms after onBackPressed's quit command. Disconnects all boxes, releases
			// the service, finishes this activity and MyConstant.activity, then ends the process.
			case QUIT:
				ConnectionManager.getIntanse().disConnectionAll();
				LocalService mService = application.getmService();
				mService.release();
				MainControlActivity.this.finish();
				if (MyConstant.activity != null) {
					MyConstant.activity.finish();
				}
				System.exit(0);
				break;
			case RESTART:
				// With no break, RESTART continues into the STOPBLU reset after rebinding.
				initRestart();
			case STOPBLU:
				// Draws every mode off and covers the colour buttons; the command objects are left
				// unchanged.
				tb_auto.setBackgroundResource(R.drawable.partyrockerapp_button_auto_off);
				tb_beat.setBackgroundResource(R.drawable.partyrockerapp_button_beatsync_off);
				tb_party.setBackgroundResource(R.drawable.partyrockerapp_button_mode_off);
				tb_off.setBackgroundResource(R.drawable.partyrockerapp_button_lights_off);
				cover0.setVisibility(View.VISIBLE);
				cover1.setVisibility(View.VISIBLE);
				cover2.setVisibility(View.VISIBLE);
				tb_red.setBackgroundResource(R.drawable.partyrockerapp_button_redled_off);
				tb_blue.setBackgroundResource(R.drawable.partyrockerapp_button_blueled_off);
				tb_green.setBackgroundResource(R.drawable.partyrockerapp_button_greenled_off);
				tb_orange.setBackgroundResource(R.drawable.partyrockerapp_button_orangeled_off);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// The accelerometer listener (from onCreate) and the tilt thread (from a report) end here.
		sensorMgr.unregisterListener(listener);
		isSensor = false;
		super.onDestroy();
	}

	boolean isRed, isBlue, isGreen, isOrange, isStrobe, isTilt;

	@Override
	public void onClick(View v) {
		if (isFromUser && !isStart) {

			switch (v.getId()) {
			case R.id.main_red_tb:
				// The flag is flipped from commandLightSpeed's own value, not read from the
				// toggle, so the sent state follows the last report, restore or click.
				if (commandLightSpeed.isRed()) {
					commandLightSpeed.setRed(false);
				} else {
					commandLightSpeed.setRed(true);
				}
				builder.sendLightSpeed(commandLightSpeed);

				break;
			case R.id.main_blue_tb:
				if (commandLightSpeed.isBlue()) {
					commandLightSpeed.setBlue(false);
				} else {
					commandLightSpeed.setBlue(true);
				}
				builder.sendLightSpeed(commandLightSpeed);

				break;
			case R.id.main_green_tb:
				if (commandLightSpeed.isGreen()) {
					commandLightSpeed.setGreen(false);
				} else {
					commandLightSpeed.setGreen(true);
				}
				builder.sendLightSpeed(commandLightSpeed);
				break;
			case R.id.main_orange_tb:
				if (commandLightSpeed.isOrange()) {
					commandLightSpeed.setOrange(false);
				} else {
					commandLightSpeed.setOrange(true);
				}
				builder.sendLightSpeed(commandLightSpeed);
				break;
			case R.id.main_strobe_tb:
				if (commandMode.isStrobe()) {
					commandMode.setStrobe(false);
				} else {
					commandMode.setStrobe(true);
				}
				builder.sendMode(commandMode);
				break;
			case R.id.main_titl_tb:
				if (commandMode.isTilt()) {
					commandMode.setTilt(false);
				} else {
					commandMode.setTilt(true);
				}
				builder.sendMode(commandMode);
				break;
			default:
				break;
			}
		}
		switch (v.getId()) {
		case R.id.tb_auto:
			commandMode.setAuto(true);
			commandMode.setBeat(false);
			commandMode.setParty(false);
			currentType = AUTO;
			// A mode is sent only when it differs from the last clicked or reported one. olderType
			// starts at -1, so the first click always sends.
			if (olderType != currentType) {
				builder.sendMode(commandMode);

			}
			olderType = currentType;
			break;
		case R.id.tb_beat:
			commandMode.setAuto(false);
			commandMode.setBeat(true);
			commandMode.setParty(false);
			currentType = BEAT;
			if (olderType != currentType) {
				Log.v("528", "1");
				builder.sendMode(commandMode);
			}
			olderType = currentType;
			break;
		case R.id.tb_party:
			commandMode.setAuto(false);
			commandMode.setBeat(false);
			commandMode.setParty(true);
			currentType = PARTY;
			if (olderType != currentType) {
				builder.sendMode(commandMode);
			}
			olderType = currentType;

			break;
		case R.id.tb_off:
			// OFF clears all three mode flags; strobe and tilt keep their values.
			commandMode.setAuto(false);
			commandMode.setBeat(false);
			commandMode.setParty(false);
			currentType = OFF;
			if (olderType != currentType) {
				builder.sendMode(commandMode);
			}
			olderType = currentType;
			break;
		default:
			break;
		}
	}

	/**
	 * Last mode clicked or reported, starting at -1. changeType also sets it, so clicking the mode
	 * the box just reported does not resend it.
	 */
	int olderType = -1;

	@Override
	public void connectionReport(XConnectionMessage connectionReport) {
	}

	@Override
	public void dataSendReport(XSendMessage sendMessage) {
	}

	@Override
	public void dataReceive(final byte[] recevieData) {
		CLog.showReceiveData(recevieData);

		for (int i = 0; i < recevieData.length; i++) {
			int value = recevieData[i];
			// Bytes are signed, so adding 256 maps -1 to 255 and the -102 of 0x9a to 154.
			if (value < 0) {
				value += 256;
			}
			String s = Integer.toHexString(value);
			Log.e("ReceiveData", "data: " + s);
		}
		int value = recevieData[0];
		if (value < 0) {
			value += 256;
		}
		String s = Integer.toHexString(value);
		if (s.equals("9a")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					int value = recevieData[1];
					if (value < 0) {
						value += 256;
					}
					// toBinaryString drops leading zeros, so makeFullStr pads the result to eight
					// before bit positions are read. For example, 0x05 gives "101", which is
					// padded to "00000101".
					String bits = Integer.toBinaryString(value);
					try {
						changeLed(makeFullStr(bits));
					} catch (Exception e) {
						e.printStackTrace();
						changeLed("00000000");
					}
				}
			});
		}

		// Mode reports use the same unsigned conversion and padding as light reports.
		if (s.equals("9b")) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					int value = recevieData[1];
					if (value < 0) {
						value += 256;
					}
					String bits = Integer.toBinaryString(value);
					try {
						changeType(makeFullStr(bits));
					} catch (Exception e) {
						e.printStackTrace();
						changeLed("00000000");
					}
				}
			});
		}
	}

	/**
	 * Not assigned in this class, so they stay false. changeLed's OFF branch copies them into the
	 * purple and yellow flags.
	 */
	boolean isPurple, isCyan;
	int currentType;

	/**
	 * Index 0 is red, 1 is blue, 2 is green and 5 is orange; the other positions are ignored. For
	 * example, 0xA4 pads to "10100100", which turns red, green and orange on and blue off. Each bit
	 * sets the image, the flag and the colour in commandLightSpeed.
	 */
	public void changeLed(String s) {
		// On the first light report after each resume, resends the stored speed (default 9) with
		// all colours on, before the report's own bits overwrite the colours.
		if (isFirstInitSpeedControlView) {
			commandLightSpeed.setSpeed(sharedPreferences.getInt("speed", 9));
			commandLightSpeed.setAllTrue();
			builder.sendLightSpeed(commandLightSpeed);
			isFirstInitSpeedControlView = false;
		}
		Log.e("led", s);
		if (s.substring(0, 1).equals("1")) {
			commandLightSpeed.setRed(true);
			tb_red.setBackgroundResource(R.drawable.partyrockerapp_button_redled_on);
			isRed = true;
		} else {
			commandLightSpeed.setRed(false);
			tb_red.setBackgroundResource(R.drawable.partyrockerapp_button_redled_off);
			isRed = false;
		}
		if (s.substring(1, 2).equals("1")) {
			commandLightSpeed.setBlue(true);
			tb_blue.setBackgroundResource(R.drawable.partyrockerapp_button_blueled_on);
			isBlue = true;
		} else {
			commandLightSpeed.setBlue(false);
			tb_blue.setBackgroundResource(R.drawable.partyrockerapp_button_blueled_off);
			isBlue = false;
		}
		if (s.substring(2, 3).equals("1")) {
			commandLightSpeed.setGreen(true);
			tb_green.setBackgroundResource(R.drawable.partyrockerapp_button_greenled_on);
			isGreen = true;
		} else {
			commandLightSpeed.setGreen(false);
			tb_green.setBackgroundResource(R.drawable.partyrockerapp_button_greenled_off);
			isGreen = false;

		}
		if (s.substring(5, 6).equals("1")) {
			commandLightSpeed.setOrange(true);
			tb_orange.setBackgroundResource(R.drawable.partyrockerapp_button_orangeled_on);
			isOrange = true;
		} else {
			commandLightSpeed.setOrange(false);
			tb_orange.setBackgroundResource(R.drawable.partyrockerapp_button_orangeled_off);
			isOrange = false;
		}
		// The first report syncs the toggles and clears isStart, which opens onClick's colour
		// branch and the all-on/off buttons.
		if (isStart) {
			tb_blue.setChecked(isBlue);
			tb_green.setChecked(isGreen);
			tb_orange.setChecked(isOrange);
			tb_red.setChecked(isRed);
			isStart = false;
		}
		// In party mode the toggles follow the report, with isFromUser false around the changes.
		if (currentType == PARTY) {
			isFromUser = false;

			tb_blue.setChecked(isBlue);
			tb_green.setChecked(isGreen);
			tb_orange.setChecked(isOrange);
			tb_red.setChecked(isRed);
			isFromUser = true;
		}
		// In OFF mode the toggles are unchecked, while commandLightSpeed keeps the reported
		// colours.
		if (currentType == OFF) {
			isFromUser = false;

			tb_blue.setChecked(false);
			tb_green.setChecked(false);
			tb_orange.setChecked(false);
			tb_red.setChecked(false);
			commandLightSpeed.setBlue(isBlue);
			commandLightSpeed.setGreen(isGreen);
			commandLightSpeed.setOrange(isOrange);
			commandLightSpeed.setPurple(isPurple);
			commandLightSpeed.setRed(isRed);
			commandLightSpeed.setYellow(isCyan);
			isFromUser = true;
		}
	}

	/**
	 * Reads a padded eight-character mode report from the left: index 0 is beat, 1 party, 2
	 * strobe, 3 tilt and 4 auto; indexes 5 to 7 are not read.
	 */
	public void changeType(String s) {
		// The report sets every mode flag: those of modes it does not name are cleared.
		commandMode.setAuto(false);
		commandMode.setBeat(false);
		commandMode.setParty(false);
		// Auto, beat and party are tested in that order, so when several bits are set the later
		// one wins currentType and the images. For example, "11000000" sets both beat and party
		// flags but ends in PARTY with the covers down.
		if (s.substring(4, 5).equals("1")) {

			commandMode.setAuto(true);
			tb_auto.setBackgroundResource(R.drawable.partyrockerapp_button_auto_on);
			tb_beat.setBackgroundResource(R.drawable.partyrockerapp_button_beatsync_off);
			tb_party.setBackgroundResource(R.drawable.partyrockerapp_button_mode_off);
			tb_off.setBackgroundResource(R.drawable.partyrockerapp_button_lights_off);

			currentType = AUTO;
			cover0.setVisibility(View.VISIBLE);
			cover1.setVisibility(View.VISIBLE);
			cover2.setVisibility(View.VISIBLE);
			tb_red.setBackgroundResource(R.drawable.partyrockerapp_button_redled_off);
			tb_blue.setBackgroundResource(R.drawable.partyrockerapp_button_blueled_off);
			tb_green.setBackgroundResource(R.drawable.partyrockerapp_button_greenled_off);
			tb_orange.setBackgroundResource(R.drawable.partyrockerapp_button_orangeled_off);
		}
		if (s.substring(0, 1).equals("1")) {
			commandMode.setBeat(true);
			tb_auto.setBackgroundResource(R.drawable.partyrockerapp_button_auto_off);
			tb_beat.setBackgroundResource(R.drawable.partyrockerapp_button_beatsync_on);
			tb_party.setBackgroundResource(R.drawable.partyrockerapp_button_mode_off);
			tb_off.setBackgroundResource(R.drawable.partyrockerapp_button_lights_off);
			currentType = BEAT;

			cover0.setVisibility(View.VISIBLE);
			cover1.setVisibility(View.VISIBLE);
			cover2.setVisibility(View.VISIBLE);
			tb_red.setBackgroundResource(R.drawable.partyrockerapp_button_redled_off);
			tb_blue.setBackgroundResource(R.drawable.partyrockerapp_button_blueled_off);
			tb_green.setBackgroundResource(R.drawable.partyrockerapp_button_greenled_off);
			tb_orange.setBackgroundResource(R.drawable.partyrockerapp_button_orangeled_off);
		}
		if (s.substring(1, 2).equals("1")) {

			commandMode.setParty(true);
			tb_auto.setBackgroundResource(R.drawable.partyrockerapp_button_auto_off);
			tb_beat.setBackgroundResource(R.drawable.partyrockerapp_button_beatsync_off);
			tb_party.setBackgroundResource(R.drawable.partyrockerapp_button_mode_on);
			tb_off.setBackgroundResource(R.drawable.partyrockerapp_button_lights_off);
			currentType = PARTY;
			cover0.setVisibility(View.GONE);
			cover1.setVisibility(View.GONE);
			cover2.setVisibility(View.GONE);
			// The colour images come from the last light report's flags, not from this report.
			if (isRed) {
				tb_red.setBackgroundResource(R.drawable.partyrockerapp_button_redled_on);
			}
			if (isBlue) {
				tb_blue.setBackgroundResource(R.drawable.partyrockerapp_button_blueled_on);
			}
			if (isGreen) {
				tb_green.setBackgroundResource(R.drawable.partyrockerapp_button_greenled_on);
			}
			if (isOrange) {
				tb_orange.setBackgroundResource(R.drawable.partyrockerapp_button_orangeled_on);
			}
		}
		// OFF is chosen only when the beat, party and auto bits are all zero.
		if (s.substring(0, 1).equals("0") && s.substring(1, 2).equals("0") && s.substring(4, 5).equals("0")) {
			commandMode.setBeat(false);
			commandMode.setParty(false);
			tb_auto.setBackgroundResource(R.drawable.partyrockerapp_button_auto_off);
			tb_beat.setBackgroundResource(R.drawable.partyrockerapp_button_beatsync_off);
			tb_party.setBackgroundResource(R.drawable.partyrockerapp_button_mode_off);
			tb_off.setBackgroundResource(R.drawable.partyrockerapp_button_lights_on);
			currentType = OFF;
			cover0.setVisibility(View.VISIBLE);
			cover1.setVisibility(View.VISIBLE);
			cover2.setVisibility(View.VISIBLE);
			tb_red.setBackgroundResource(R.drawable.partyrockerapp_button_redled_off);
			tb_blue.setBackgroundResource(R.drawable.partyrockerapp_button_blueled_off);
			tb_green.setBackgroundResource(R.drawable.partyrockerapp_button_greenled_off);
			tb_orange.setBackgroundResource(R.drawable.partyrockerapp_button_orangeled_off);
		}
		// s 从左往右数
		if (s.substring(2, 3).equals("1")) {
			commandMode.setStrobe(true);
			tb_storbe.setBackgroundResource(R.drawable.partyrockerapp_button_strobe_on);
			isStrobe = true;
		} else {
			commandMode.setStrobe(false);
			tb_storbe.setBackgroundResource(R.drawable.partyrockerapp_button_strobe_off);
			isStrobe = false;
		}
		// A set tilt bit starts one sensorThread; isSensor stops repeated reports from starting
		// more. A clear bit sets isSensor false, and the thread's loop ends at its next check. For
		// example, 0x50 pads to "01010000": party plus tilt, so the covers drop and then cover0
		// comes back for tilt.
		if (s.substring(3, 4).equals("1")) {
			if (!isSensor) {
				isSensor = true;
				new Thread(new sensorThread()).start();
			}
			commandMode.setTilt(true);

			tb_titl.setBackgroundResource(R.drawable.partyrockerapp_button_tilt_on);
			cover0.setVisibility(View.VISIBLE);
			isTilt = true;
		} else {
			commandMode.setTilt(false);
			isSensor = false;
			tb_titl.setBackgroundResource(R.drawable.partyrockerapp_button_tilt_off);
			isTilt = false;

		}
		// Tilt and strobe toggles follow the report only while isStart is still set.
		if (isStart) {
			tb_titl.setChecked(isTilt);
			tb_storbe.setChecked(isStrobe);
		}
		// Keeps a following click on the reported mode from resending it.
		olderType = currentType;

	}

	/**
	 * Every 100 ms, turns the latest accelerometer readings into an x and y in 0..9 and a z of 0
	 * or 1 (1 when Z is negative). Sends them with builder.sendXYZ only when they change, then
	 * posts 111 for the readout.
	 */
	class sensorThread implements Runnable {
		int x, y, z;

		@Override
		public void run() {
			while (isSensor) {
				try {
					Thread.sleep(100);
					if (currentZ < 0) {
						z = 1;
					} else {
						z = 0;
					}
					// Maps to (v / 2) + 5: 9 gives 9.5, 0 gives 5 and -9 gives 0.5. changeValueOld
					// then clamps and truncates these to 9, 5 and 0. The readings stay as they
					// are, so a pass without a fresh sensor event sends nothing.
					x = changeValueOld((currentX / 2) + 5);
					y = changeValueOld((currentY / 2) + 5);
					if (oldX != x || oldY != y || oldZ != z) {
						Log.v("1535", "sensor: x " + currentX + " y: " + currentY + " z: " + currentZ);
						commandXYZ.setX(x);
						commandXYZ.setY(y);
						commandXYZ.setZ(z);
						tempX = x;
						tempY = y;
						tempZ = z;
						builder.sendXYZ(commandXYZ);

						Message m = new Message();
						m.what = 111;
						handler.sendMessage(m);

						oldX = x;
						oldY = y;
						oldZ = z;
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		private int changeValue(float f) {
			if (f < 0) {
				f = (int) (f * 12.7f);
				if (f < -127) {
					f = -127;
				}
				return (int) f;
			} else {
				f = (int) (f * 12.8f);
				if (f > 128) {
					f = 128;
				}
				return (int) f;
			}
		}

		/**
		 * Clamps to 0..9, then truncates toward zero: -1 gives 0, 12 gives 9 and 4.5 gives 4.
		 */
		private int changeValueOld(float f) {
			if (f < 0) {
				f = 0;
			} else if (f > 9) {
				f = 9;
			}
			return (int) f;
		}
	}

	/**
	 * Left-pads with zeros to eight characters; input of eight or more characters comes back
	 * unchanged. The bound 8 - data.length() is recomputed each pass, but data does not change, so
	 * "101" gets exactly five zeros.
	 */
	public String makeFullStr(String data) {
		String z = "";
		for (int i = 1; i <= 8 - data.length(); i++) {
			z += "0";
		}
		Log.v("528", "s:" + data);
		Log.v("528", "z:" + z + data);
		return z + data;
	}

	@Override
	public void connectionResult(boolean isSuccess, BlueBox blueBox) {
		super.connectionResult(isSuccess, blueBox);
		connectedTime = System.currentTimeMillis();
		log("2.connect success : " + (connectedTime - startConnectTime));
		builder.initCommand();

	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {

		super.onServiceConnected(profile, proxy);

	}

	@Override
	public void onBackPressed() {
		showDialog("Are you sure you want to exit?", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				builder.quitCommand();
				Message m = new Message();
				m.what = QUIT;
				handler.sendMessageDelayed(m, 2000);
				ProgressDialog.show(MainControlActivity.this, "", "Exiting...");
			}
		});
	};

}
