/*
 * A started service that binds to nothing; every start request except the stop action returns
 * START_STICKY, so the system may recreate it after killing it.
 */
package com.velrotro.dz.bt.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The Bluetooth library's service; the action STOP_SERVICE stops it.
 */
public class DZBluetoothService extends Service {

	public static final String STOP_SERVICE = "COM.XPG.DZ.BT.STOP_SERVICE";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which a sticky restart may deliver, counts as an ordinary start.
		if (intent != null && STOP_SERVICE.equals(intent.getAction())) {
			stopSelf();
			return START_NOT_STICKY;
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
