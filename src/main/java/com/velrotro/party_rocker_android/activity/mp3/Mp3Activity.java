/*
 * Runs a full-screen music player screen on top of a playback service taken from the application
 * object. On creation it may start a named or random song from the launching intent, fills the
 * views from the service's state, and wires buttons for play/pause, next/previous, shuffle and
 * repeat mode. A background loop runs while isRunning is true: every 100 ms it pushes the playback
 * position into the progress bar and posts a message. The handler for that message refreshes the
 * elapsed time and, when the service reports a track change, calls updateMp3 to redraw title,
 * counter, length, artwork and list selection. A button flips the central area between album art
 * and the playlist with a two-stage 3D rotation, volume stays in step between the on-screen bar
 * and the hardware keys, and a fast rightward swipe closes the screen.
 */
package com.velrotro.party_rocker_android.activity.mp3;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorlalix.partyrockerapp.R;
import com.velrotro.party_rocker_android.activity.BaseActivity;
import com.velrotro.party_rocker_android.animation.Rotate3dAnimation;
import com.velrotro.party_rocker_android.application.MyApplication;
import com.velrotro.party_rocker_android.bean.Mp3;
import com.velrotro.party_rocker_android.constant.MyConstant;
import com.velrotro.party_rocker_android.listener.AllSongsFinishListener;
import com.velrotro.party_rocker_android.service.LocalService;
import com.velrotro.party_rocker_android.ui.adapter.Mp3CursorAdapter;

import java.math.BigDecimal;
import java.util.List;

public class Mp3Activity extends BaseActivity implements AllSongsFinishListener{
	
    /**
     * Set in initVolumSettting and shared by the volume bar listener and onKeyDown, which both act
     * on the music stream.
     */
    AudioManager am;
    /**
     * Playback service from MyApplication; every control reads and writes play, shuffle and repeat
     * state through it rather than keeping its own copy.
     */
    LocalService mService ;
    /**音效组总layout*/
    RelativeLayout rlt_group;
    /**歌曲ListView*/
    ListView lv_mp3List;
    /**更换歌曲List*/
    Button btn_change;
    /**更换歌曲LayoutPicture*/
    ImageView iv_mp3_change;
    /**底部歌曲列表*/
    RelativeLayout rlt_mp3List;
    RelativeLayout rlt_progess, mp3_picture;
	private int centerX;
	private int centerY;
	/**
	 * Message codes for mp3handler; TimeThread sends ACTION_MUSICNOTFINISH, and that is the only
	 * case whose branch does any work.
	 */
	static final int ACTION_MUSICFINISH = 0;
	static final int ACTION_MUSICSINGER = 1;
	static final int ACTION_MUSICNOTFINISH = 2;
	static final int ACTION_MUSICRANDOM = 3;
	/**
	 * Touch-down position and time, recorded by dispatchTouchEvent on ACTION_DOWN and reset to 0
	 * on ACTION_UP.
	 */
	float startX = 0;
	long startTime = 0;
	/**
	 * MP3列表点击实现图片消息切换
	 * */
	boolean isList = false; // 是否点击的是List按钮
	Bitmap bitmap_list;
	Bitmap bitmap_picture;
	/**
	 * Zero-based playlist index from the service; it is shown as currentItem+1, so index 0 reads
	 * "1 of N".
	 */
	int currentItem ;
	private int bWidth;
	private int bHeight;
	Runnable updateThread;
	private int deltaX;
	private int deltaY;
	int x;
	private Button pauseButton, frontButton, nextButton, backButton;
	private SeekBar seekbar;
	private ImageView randomButton, modelButton;
	private TextView tv_name, time1, time2, tv_music_number;
	private SeekBar vioceBar;
	private Camera mCamera;
	private Matrix mMatrix = new Matrix();
	boolean mBound = false;
	//线程控制标识
	volatile boolean isRunning ;
	/**
	 * Intent extra keys read in onCreate: a song display name to play, and whether to start in
	 * shuffle mode.
	 */
	public static final String Extra_Read_Play_SongName="name";
	public static final String Extra_Play_PlayRamdom="isRandom";
	private Mp3CursorAdapter mp3CursorAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		MyApplication mApplication = (MyApplication) this.getApplication();
		mService = mApplication.getmService();
		mService.setAllSongsFinishListener(this);
		
		if (mService != null) {
			mService.setNote(this);
		}
		//如果有随机播放的，暂时去掉单曲循环
		Intent i = getIntent();
		String songName =i.getStringExtra(Extra_Read_Play_SongName);
		boolean playRamdom=i.getBooleanExtra(Extra_Play_PlayRamdom, false);
		// Shuffle start applies the same state the shuffle button does (random on, single-track
		// off, finish on) and replaces any passed name with a random song from the service.
		if(playRamdom){
			mService.setRandom(true);
			mService.setSingle(false);
			mService.setFinish(true);
			songName=mService.getRamdomSongName();
		}
		
		// A named song always wins; otherwise playback auto-starts only on the first visit,
		// because MyConstant.isFirst is cleared here and later openings leave playback as it is.
		if(songName!=null){
			mService.playSongByName(songName);
		}else if(MyConstant.isFirst){
			MyConstant.isFirst=false;
			//进入音乐时候直接播放
			mService.startPlay();
		}
		
		Log.i("Mp3Activity", "songName: "+songName);
		// initView must come first, since every later step and listener touches the views it looks
		// up; the timer thread starts last, once the views hold the service's state.
		initView();
		initVolumSettting();
		initSongData();
		initMp3ListView();
		initListener();
		isRunning=true;
		new Thread(new TimeThread()).start();
	}

	private void initSongData() {
		//音乐图片初始化
        initMp3Pic();
		//音乐名字
		tv_name.setText(mService.getCurrentSongName());
		//设置进度条最大值
		seekbar.setMax(mService.getMusicLenght());
		time1.setText(Change2CurrentTime(mService.getCurrentPlayProgress()));
		time2.setText(Change2AllTime(mService.getMusicLenght()));
		currentItem = mService.getCurrentPlaylistIndex();
		// Counter text built from the zero-based index, e.g. index 2 in a list of 10 gives "3 of
		// 10".
		tv_music_number.setText(new StringBuilder(currentItem+1 +" of ")
		.append(mService.getPlayListSize()).toString());
	}
	
	private void initVolumSettting() {
		//初始化音量控制
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		am = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		vioceBar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		vioceBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
		//初始化音量大小
		tempVolum = am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	private void initView() {
		rlt_group = (RelativeLayout) findViewById(R.id.mp3_group_rlt);
		tv_music_number =(TextView)findViewById(R.id.music_number_tv);
		randomButton =(ImageView)findViewById(R.id.play_randmo_btn);
		iv_mp3_change = (ImageView) findViewById(R.id.mp3_change_iv);
		btn_change = (Button) findViewById(R.id.change_list_btn);
		lv_mp3List = (ListView) findViewById(R.id.mp3_lv);
		rlt_mp3List = (RelativeLayout) findViewById(R.id.mp3_list_rlt);
		nextButton = (Button) findViewById(R.id.next);
		frontButton = (Button) findViewById(R.id.front);
		pauseButton = (Button) findViewById(R.id.pause);
		seekbar = (SeekBar) findViewById(R.id.seekBar1);
		vioceBar = (SeekBar) findViewById(R.id.voice_seekbar);
		backButton = (Button)findViewById(R.id.play_back_btn);
		modelButton = (ImageView)findViewById(R.id.play_model_btn);
		rlt_progess =  (RelativeLayout) findViewById(R.id.progess_rlt);
		tv_name =(TextView)findViewById(R.id.music_play_tv);
		time1 =(TextView)findViewById(R.id.time1);
		time2 =(TextView)findViewById(R.id.time2);
		mp3_picture = (RelativeLayout) findViewById(R.id.mp3_picture);
	}

	private void initListener() {
		// 歌曲列表
		btn_change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isList is flipped before the rotation starts, so SwapViews, which runs after the
				// first half, reads the new value to pick the panel to show.
				isList=!isList;
				applyRotation(0, 90);
				if(isList){
					// In list mode initMp3Pic puts the album art on this button; leaving list mode
					// restores the list icon.
					initMp3Pic();
				}else{
					btn_change.setBackgroundResource(R.drawable.button_list);
				}
			}
		});
		randomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Turning shuffle on cancels single-track repeat and falls back to finish mode,
				// resetting the repeat icon; turning it off leaves the repeat mode alone.
				if (mService.isRandom()) {
					mService.setRandom(false);
					randomButton.setImageResource(R.drawable.audioplayershuffleoff);
				} else {
					mService.setRandom(true);
					if (mService.isSingle()) {
						mService.setSingle(false);
						mService.setFinish(true);
						modelButton.setImageResource(R.drawable.audioplayerrepeatoff);
					}
					randomButton.setImageResource(R.drawable.audioplayershuffleon);
				}

			}
		});
		modelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Repeat cycles finish, then repeat-all (single and finish both false), then
				// single-track, then finish again; entering single-track also turns shuffle off.
				if (mService.isFinish()) {
					mService.setSingle(false);
					mService.setFinish(false);
					modelButton.setImageResource(R.drawable.audioplayerrepeaton);
				} else if (mService.isSingle()) {
					mService.setSingle(false);
					mService.setFinish(true);
					modelButton.setImageResource(R.drawable.audioplayerrepeatoff);
				} else {
					mService.setRandom(false);
					mService.setFinish(false);
					mService.setSingle(true);
					randomButton.setImageResource(R.drawable.audioplayershuffleoff);
					modelButton.setImageResource(R.drawable.audioplayerrepeatoneon);
				}

			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//退出音乐页面
				Mp3Activity.this.finish();
			}
		});
		/**单击音乐图切换进度条的显示与隐藏*/
		mp3_picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isShow starts true, so the first tap on the artwork hides the progress panel.
				isShow = !isShow;
				if (isShow) {
					rlt_progess.setVisibility(View.VISIBLE);
				} else {
					rlt_progess.setVisibility(View.GONE);
				}

			}
		});
		/**下一曲*/
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mService.isSingle()) {
					mService.setCurrentPositonUp();
				}
				mService.nextMusic();
				updateMp3();
				// isPause is only set by the pause button; if playback was paused, a simulated
				// pause click toggles the service back into play and updates the icon.
				if (isPause) {
					pauseButton.performClick();
				}
			}
		});
		/**上一曲*/
		frontButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mService.isSingle()) {
					mService.setCurrentPositonDown();
				}
				mService.FrontMusic();
				updateMp3();
				// Same rule as for next: switching tracks while paused resumes playback through
				// the pause button's handler.
				if (isPause) {
					pauseButton.performClick();
				}
			}
		});
		//播放与暂停
		pauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// pausePlay toggles the service; the icon and isPause are then chosen from isPlay,
				// so they follow the service's actual state after the toggle.
				mService.pausePlay();
				if (mService.isPlay()) {
					pauseButton.setBackgroundResource(R.drawable.audioplayerpause);
					isPause =false;
				} else {
					pauseButton.setBackgroundResource(R.drawable.audioplayerplay);
					isPause = true;
				}
			}
		});
		//设置音量大小控制
		vioceBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Only user drags change the volume, so setProgress calls from onKeyDown
						// and initVolumSettting don't write the volume back.
						if (fromUser) {
							am.setStreamVolume(
									AudioManager.STREAM_MUSIC, progress,
									AudioManager.FLAG_SHOW_UI);

						}
					}
				});
		//设置音乐进度跳转
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The fromUser check is required because TimeThread calls setProgress every 100
				// ms; without it each tick would call movePlay and seek playback.
				if (fromUser) {
					mService.movePlay(progress);
				}
			}
		});

	}
	/**歌曲列表*/
	public void initMp3ListView() {
	    mp3_picture.setDrawingCacheEnabled(true);
		rlt_mp3List.setDrawingCacheEnabled(true);
		Cursor playListCursor = mService.getPlayListCursor();
		// Adapter over the service's playlist cursor; the list shows the service's playlist, not a
		// separate query.
		mp3CursorAdapter = new Mp3CursorAdapter(this, playListCursor, 2);
		// 设置数据
		lv_mp3List.setAdapter(mp3CursorAdapter);
		lv_mp3List.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tapped row is identified by its DISPLAY_NAME column, and playback is started
				// by that name, not by row position.
				Cursor cursor=mp3CursorAdapter.getCursor();
				cursor.moveToPosition(position);
				String name=cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
				tv_name.setText(name);
				mService.playSongByName(name);
				updateMp3();
			}

		});
		//列表中加入选中功能
		Mp3 currPlayingMp3 = mService.getCurrPlayingMp3();
		if(currPlayingMp3 != null) {
			// Selection is keyed by the Mp3's SQL id, not by list position, both here and in
			// updateMp3.
			mp3CursorAdapter.setSelectPosition(currPlayingMp3.getSqlId());
		}
		mp3CursorAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isCount = false;
	}
	/**音乐更新*/
	public void updateMp3() {
		// Reads the service's state 100 ms later on a main-thread Handler; callers invoke it right
		// after nextMusic, FrontMusic, playSongByName or a reported track change.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				currentItem = mService.getCurrentPlaylistIndex();
				//选中播放曲目
				Mp3 currPlayingMp3 = mService.getCurrPlayingMp3();
				if (currPlayingMp3 != null) {
					mp3CursorAdapter.setSelectPosition(currPlayingMp3.getSqlId());
				}
				tv_music_number.setText(new StringBuilder(currentItem+1 +" of ")
				.append(mService.getPlayListSize()).toString());
				seekbar.setMax(mService.getMusicLenght());
				time2.setText(Change2AllTime(mService.getMusicLenght()));
				seekbar.setProgress(mService.getCurrentPlayProgress());
				tv_name.setText(mService.getCurrentSongName());
				initMp3Pic();
				mp3CursorAdapter.notifyDataSetChanged();
			}
		}, 100);

	}
	/**音乐图*/
	private void initMp3Pic() {
	    // Two drawables wrap the same album bitmap, one for the artwork panel and one for the list
	    // button, so each view gets its own drawable object.
	    BitmapDrawable bitmapDrawable = null;
        BitmapDrawable drawable = null;
        if(mService.getCurrentSongAlbumsArtPicture() != null){
        	bitmapDrawable = new BitmapDrawable(mService.getCurrentSongAlbumsArtPicture());
        	drawable = new BitmapDrawable(mService.getCurrentSongAlbumsArtPicture());
        }
        // With no album art the panel gets the default music icon; the list button is only touched
        // while list mode is on.
        if(bitmapDrawable == null){
        	mp3_picture.setBackgroundResource(R.drawable.icon_music);
            //没有专辑图时的默认列表头
            if(isList){
            	btn_change.setBackgroundResource(R.drawable.audioplayernoartwork);
            }
        }else{
            mp3_picture.setBackgroundDrawable(bitmapDrawable);
            if(isList){
            	btn_change.setBackgroundDrawable(drawable);
            }
        }
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Icons are resynced from the service on each resume; repeat precedence is single-track,
		// then finish, then repeat-all, matching the button's cycle.
		if(mService.isPlay()){
			pauseButton.setBackgroundResource(R.drawable.audioplayerpause);
		}else{
			pauseButton.setBackgroundResource(R.drawable.audioplayerplay);
		}
		if (mService.isRandom()) {
			randomButton.setImageResource(R.drawable.audioplayershuffleon);
		} else {
			randomButton.setImageResource(R.drawable.audioplayershuffleoff);
		}
		if(mService.isSingle()) {
			modelButton.setImageResource(R.drawable.audioplayerrepeatoneon);
		} else if(mService.isFinish()) {
			modelButton.setImageResource(R.drawable.audioplayerrepeatoff);
		} else {
			modelButton.setImageResource(R.drawable.audioplayerrepeaton);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the TimeThread loop after its current 100 ms sleep, then has the service recycle
		// its bitmap.
		isRunning = false;
		mService.recycleBitmap();
	}
	

	
	/**
	 * Created on the main thread, so dispatchMessage runs there and can update views for messages
	 * sent from TimeThread.
	 */
	Handler mp3handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case ACTION_MUSICFINISH:
				break;
			case ACTION_MUSICSINGER:
				break;
			case ACTION_MUSICNOTFINISH:
				time1.setText(Change2CurrentTime(mService.getCurrentPlayProgress()));
				// isNext is cleared after the refresh so one track change triggers one updateMp3
				// call, not one per 100 ms tick.
				if(mService.isNext()){
					updateMp3();
			        mService.setNext(false);
				}
				break;
			case ACTION_MUSICRANDOM:
				break;
			}
		}

	};

	/**
	 * 播放进度时间显示变化
	 * */

	public String Change2CurrentTime(int time) {
		String currentTimeString = null;
		// Milliseconds become m:ss with seconds zero-padded and minutes not capped, e.g. 65000
		// gives "1:05" and 3700000 gives "61:40".
		int currentsecond = time / 1000;
		int currentmin = currentsecond / 60;

		if (currentsecond % 60 < 10) {
			currentTimeString = new StringBuilder(currentmin+":").append("0")
					.append(currentsecond % 60).toString();
		} else {
			currentTimeString = new StringBuilder(currentmin+":")
					.append(currentsecond % 60).toString();
		}
		return currentTimeString;
	}

	public String Change2AllTime(int alltime) {
		String allTimeString = null;
		// Same m:ss formatting as Change2CurrentTime, applied to the track length, e.g. 245000
		// gives "4:05".
		int allsecond = alltime / 1000;
		int allmin = allsecond / 60;
		if (allsecond % 60 < 10) {
			allTimeString = new StringBuilder(allmin+":").append("0")
					.append(allsecond % 60).toString();
		} else {
			allTimeString = new StringBuilder(allmin+":")
					.append(allsecond % 60).toString();
		}
		return allTimeString;
	}

	int tempVolum = 0;

	/**
	 * 手机音量键控制
	 * */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Volume keys adjust the music stream by one step, move the bar to the new level and are
		// consumed by returning true; all other keys take the default path.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			vioceBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			vioceBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	boolean isShow = true;
	int count = 0;
	boolean isCount = false;

	boolean isRotate;
	private boolean isPause;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTime = System.currentTimeMillis();
			startX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Swipe check: e.g. with screenW 1080, down at x=100 and up at x=700 within 1.5 s
			// gives 600 > 540 and closes the screen; the event is still passed to super so child
			// views get it.
			long endTime = System.currentTimeMillis();
			float endX = ev.getX();
			Log.e("down", "startX:" + startX + "endX:" + endX);
			// 快速向右滑动超过半屏时退出
			if ((endTime - startTime) < 1500 && (endX - startX) > MyConstant.screenW / 2) {
				finish();
			}
			startTime = 0;
			startX = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}
	@Override
	protected void onStop() {
		
		super.onStop();

	}
	
	/**  
    * 程序是否在前台运行  
    */    
	protected boolean isAppOnForeground() {    
		// Returns a list of application processes that are running on the    
	    // device    
	           
	    ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);    
	    // True when any running process whose name contains this package name has foreground
	    // importance; a null process list gives false.
	    String packageName = getApplicationContext().getPackageName();    
	           
	   List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();    
	  
	   if (appProcesses == null)    
	           
	       return false;    
	   for (RunningAppProcessInfo appProcess : appProcesses) {    
	       // The name of the process that this object is associated with.    
	       if (appProcess.processName.contains(packageName)    
	                
	               && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {    
	           return true;    
	
	       }             
	}    
	       
	return false;    
}

	public String changeNumber(int number){
		String localNumber =null;
		// Pads values below 10 with a leading zero, e.g. 7 gives "07" and 12 gives "12".
		if(number<10){
			localNumber = "0"+number;
		}else{
			localNumber = new StringBuilder(String.valueOf(number)).toString();
		}
		return localNumber;
		
	}
	private void applyRotation(float start, float end) {
		// First half of the flip: rotates the group about its centre from start to end over 500 ms
		// and holds the final angle, so the container stays edge-on until SwapViews runs.
		final float centerX = rlt_group.getWidth() / 2.0f;
		final float centerY = rlt_group.getHeight() / 2.0f;

		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView());

		rlt_group.startAnimation(rotation);
	}
	
	/**
	 * This class listens for the end of the first half of the animation. It
	 * then posts a new action that effectively swaps the views when the
	 * container is rotated 90 degrees and thus invisible.
	 */
	private class DisplayNextView implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The swap is posted rather than run inline, so it runs after this animation callback
			// has returned.
			rlt_group.post(new SwapViews());
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
	
	/**
	 * This class is responsible for swapping the views and start the second
	 * half of the animation.
	 */
	private final class SwapViews implements Runnable {
		public SwapViews() {
		}

		@Override
		public void run() {
			final float centerX = rlt_group.getWidth() / 2.0f;
			final float centerY = rlt_group.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			// Both branches build the same 90-to-0 rotation; only which panel is visible and
			// focused differs.
			if (isList) {
				mp3_picture.setVisibility(View.GONE);
				rlt_mp3List.setVisibility(View.VISIBLE);
				rlt_mp3List.requestFocus();
				 rotation = new Rotate3dAnimation(90, 0,
						centerX, centerY, 310.0f, false);

			} else {
				rlt_mp3List.setVisibility(View.GONE);
				mp3_picture.setVisibility(View.VISIBLE);
				mp3_picture.requestFocus();

				 rotation = new Rotate3dAnimation(90, 0, centerX,
						centerY, 310.0f, false);
			}
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			// Decelerating return mirrors the accelerating first half, so the whole flip takes 1
			// s.
			rotation.setInterpolator(new DecelerateInterpolator());

			rlt_group.startAnimation(rotation);
		}
	}

	public float changeFormat(float f){
		float float1=0;
		try {
			// Rounds to one decimal using the float's exact binary value, e.g. 2.26f gives 2.3 and
			// 2.25f gives 2.2 under HALF_DOWN; NaN or infinity make the constructor throw, and 0
			// is returned.
			BigDecimal b =new BigDecimal(f);
			float1 = b.setScale(1, BigDecimal.ROUND_HALF_DOWN).floatValue();
		} catch (Exception e) {
		}
		return float1;
	}

	class TimeThread implements Runnable{

		@Override
		public void run() {
			// Each 100 ms tick sets the progress bar from the service and sends
			// ACTION_MUSICNOTFINISH so the handler refreshes the time text and checks for a track
			// change.
			while (isRunning) {
				seekbar.setProgress(mService.getCurrentPlayProgress());
				Message message = new Message();
				message.what = ACTION_MUSICNOTFINISH;
				mp3handler.sendMessage(message);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
		
  }

	@Override
	public void allSongsFinishListener() {
		// When the service reports that every song has finished, a simulated pause click toggles
		// the service through pausePlay and sets the icon and isPause from the result.
		pauseButton.performClick();
	}
}
