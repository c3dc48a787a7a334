/*
 * A vertical fader that draws a cap bitmap at (CurrentX, CurrentY), lets the user drag it, and
 * reports a level from 0 at the top to 10 at the bottom through a MoveListener. The cap is centred
 * using the width and height of the view given to the constructor, read at that moment. Every
 * position change sends message 0 to the handler, which calls postInvalidate so onDraw repaints
 * the cap at the new CurrentY. setHight places the cap from code, and touch events move it from
 * the user.
 */
package com.velrotro.party_rocker_android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lorlalix.partyrockerapp.R;
import com.velrotro.party_rocker_android.listener.MoveListener;


@SuppressLint("HandlerLeak")
public class SpeedControlView extends View {

	int bitH;
	int bitW;
	int viewHeight;
	Bitmap controlBit;
	float CurrentX;
	float CurrentY;
	boolean isOnButton;
	MoveListener moveListener;
	private int downTime;
	private int curTime;
	private int tempTime;

	public void setMoveListener(MoveListener moveListener) {
		this.moveListener = moveListener;
	}

	/**
	 * Maps a step from 0 to 9 onto the track. With viewHeight 900 and bitH 90, step 5 gives 410,
	 * which is in range, so the else branch sets (810 / 9) * 5 = 450. Step 0 gives 0 and step 9
	 * gives 810. A step of 10 or more is clamped to 810.
	 */
	public void setHight(int hight){
		CurrentY = (viewHeight / 9) * hight - this.bitH;
		if (CurrentY < 0) {
			CurrentY = 0;
		} else if (CurrentY > viewHeight - bitH) {
			CurrentY = viewHeight - bitH;
		}else{
			CurrentY=((viewHeight - bitH)/9)*hight;
		}
		handler.sendEmptyMessage(0);
	}
	public SpeedControlView(Context context, View view) {
		super(context);
		this.controlBit = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.partyrockerapp_fadercap);
		this.bitH = controlBit.getHeight();
		this.bitW = controlBit.getWidth();
		this.CurrentX = (view.getWidth() - bitW) / 2;
		
		Log.i("SpeedControlView", "view.getWidth()=" + view.getWidth() + "\n"+
		"bitW="+bitW+"\n"+
		"CurrentX="+CurrentX);
		this.viewHeight = view.getHeight();
		this.CurrentY = viewHeight - bitH;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			float touchY = event.getY();
			// A drag starts only if the press lands strictly inside the cap's current vertical
			// span.
			this.isOnButton = isOnButton(touchY);
			
			// Milliseconds, kept as an int: a difference of two stays right when the int wraps.
			downTime = (int) System.currentTimeMillis();
			tempTime = 100;
			break;

		case MotionEvent.ACTION_MOVE:
			float moveY = event.getY();
			if (isOnButton) {
				// Keeps the cap's centre between bitH/2 and viewHeight - bitH/2. A move outside
				// that band leaves the cap where it was.
				if (moveY > bitH / 2 && moveY < viewHeight - bitH / 2) {
					CurrentY = moveY - bitH / 2;
					handler.sendEmptyMessage(0);
					
					curTime = (int) System.currentTimeMillis();
					// The level is sent only once the time since the press passes tempTime, which
					// then grows by 100. For moves at 50, 120 and 180 ms, only the move at 120 ms
					// reports, and the next report needs more than 200 ms.
					if(curTime-downTime>tempTime){
						Log.v("528", "move:"+tempTime+"-"+curTime+"-"+downTime);
						tempTime = tempTime+100;
						// The level is CurrentY divided by one tenth of the track. With a track of
						// 810 the divisor is 81, so CurrentY 450 gives level 5 and 810 gives 10.
						moveListener.moveListener((int) CurrentY / ((viewHeight - bitH) / 10));
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			float upY = event.getY();
			if (isOnButton) {
				// Unlike ACTION_UP, this follows the final Y without the band check and always
				// reports.
				CurrentY = upY - bitH / 2;
				handler.sendEmptyMessage(0);
				moveListener.moveListener((int) CurrentY / ((viewHeight - bitH) / 10));
			}
			break;
		case MotionEvent.ACTION_UP:
			float Y = event.getY();
			if (isOnButton) {
				if (Y > bitH / 2 && Y < viewHeight - bitH / 2) {
					CurrentY = Y - bitH / 2;
					handler.sendEmptyMessage(0);
				} 
				// The level is reported on release even when the last Y is outside the band. In
				// that case the cap keeps its last in-band position.
				moveListener.moveListener((int) CurrentY / ((viewHeight - bitH) / 10));
			}
			break;
		}
		// Returning true for every action keeps MOVE and UP events coming after DOWN.
		return true;
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SpeedControlView.this.postInvalidate();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(controlBit, CurrentX, CurrentY, null);
	}

	/**
	 * Both edges are excluded, so a touch exactly at CurrentY or CurrentY + bitH misses.
	 */
	public boolean isOnButton(float touchY) {
		if (touchY > CurrentY && touchY < CurrentY + bitH) {
			return true;
		} else {
			return false;
		}

	}

}
