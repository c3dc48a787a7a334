package com.velrotro.party_rocker_android.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.velrotro.party_rocker_android.service.LocalService;

import org.robolectric.Robolectric;

/**
 * The host's part for Robolectric, which takes this class in place of MyApplication: Android
 * would create LocalService when MyApplication binds it; here it is made and registered first.
 */
public class TestMyApplication extends MyApplication {

	@Override
	public void onCreate() {
		LocalService service = Robolectric.setupService(LocalService.class);
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, LocalService.class),
				service.onBind(null));
		super.onCreate();
	}
}
