/*
 * Shows the activity_main layout as a splash screen. After a 1500 ms delay it starts
 * MainControlActivity and finishes itself, so the splash screen is not left in the back stack.
 */
package com.velrotro.party_rocker_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lorlalix.partyrockerapp.R;
import com.velrotro.party_rocker_android.activity.main.MainControlActivity;
import com.velrotro.party_rocker_android.application.MyApplication;
import com.velrotro.party_rocker_android.service.LocalService;
import com.velrotro.party_rocker_android.util.LoadingDialog;

public class WelcomActivity extends Activity {

	LocalService service;
	
	LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		loadingDialog = new LoadingDialog();
		// new Handler() binds to the looper of the thread running onCreate, which is the main
		// thread, so run() executes on the UI thread 1500 ms later.
		new Handler().postDelayed(new Runnable() {

			private MyApplication application;

			@Override
			public void run() {
					Intent intent = new Intent(WelcomActivity.this,
							MainControlActivity.class);
					WelcomActivity.this.startActivity(intent);
					WelcomActivity.this.finish();
			}
		}, 1500);
	}
}
