/*
 * A relative layout that swallows every touch reaching its own onTouchEvent, so touches that land
 * on it are not passed to views behind it.
 */
package com.velrotro.party_rocker_android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class Cover extends RelativeLayout {
	public Cover(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Cover(Context context) {
		super(context);
	}

	/**
	 * 消费所有触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
