package com.velrotro.party_rocker_android.application;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.DisplayMetrics;

import com.velrotro.dz.bt.manager.ConnectionManager;
import com.velrotro.library.console.al.AlApplication;
import com.velrotro.party_rocker_android.constant.MyConstant;
import com.velrotro.party_rocker_android.service.LocalService;

import java.util.ArrayList;
import java.util.List;

/**
 * The app: binds the music service at start, keeps the open screens and the screen size the swipe
 * checks read.
 */
public class MyApplication extends AlApplication {

	private LocalService mService;

	private final List<Activity> activityList = new ArrayList<Activity>();

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mService = ((LocalService.LocalBinder) binder).getService();
			mService.setNote(MyApplication.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		MyConstant.screenW = metrics.widthPixels;
		MyConstant.screenH = metrics.heightPixels;
		// The Bluetooth screen, a launcher of its own, starts a session before the control
		// screen has set the console up.
		initConsole();
		bindService(new Intent(this, LocalService.class), serviceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * A console whose speaker is still linked keeps its session: the Bluetooth screen links it
	 * before the control screen's first start sets the console up.
	 */
	@Override
	public void initConsole() {
		if (getConsole() == null || !ConnectionManager.getIntanse().isConnectioned()) {
			super.initConsole();
		}
	}

	public LocalService getmService() {
		return mService;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Finishes every open screen.
	 */
	public void exit() {
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
