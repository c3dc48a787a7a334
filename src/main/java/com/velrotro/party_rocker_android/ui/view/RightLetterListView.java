/*
 * Draws labels in equal vertical slots and maps a touch's height to a slot, telling the listener
 * whenever the touched slot changes; the touched slot is painted yellow until the finger lifts.
 */
package com.velrotro.party_rocker_android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter bar beside the song list: the letters stand one under another, and touching one
 * reports it.
 */
public class RightLetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	private List<String> letters = new ArrayList<String>();

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	/**
	 * Index of the touched label, or -1 when none is touched.
	 */
	private int choose = -1;

	private final Paint paint = new Paint();

	public RightLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RightLetterListView(Context context) {
		super(context);
	}

	public void setLetters(List<String> letters) {
		this.letters = letters;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.isEmpty()) {
			return;
		}
		// Integer division: with a height of 500 and 26 labels each slot is 19 px, and the last 6
		// px stay empty.
		int singleHeight = getHeight() / letters.size();
		float textSize = Math.min(singleHeight, getWidth()) * 0.7f;
		paint.setAntiAlias(true);
		for (int i = 0; i < letters.size(); i++) {
			paint.setColor(i == choose ? Color.YELLOW : Color.WHITE);
			// A group wider than the bar ("Num") is drawn smaller, so that it shows whole.
			paint.setTextSize(textSize);
			float width = paint.measureText(letters.get(i));
			if (width > getWidth() * 0.9f) {
				// Scales the size so the text fills 90% of the width: a 50 px label on a 40 px bar
				// is drawn at 36/50 of the size, and x comes out as 2.
				paint.setTextSize(textSize * getWidth() * 0.9f / width);
				width = getWidth() * 0.9f;
			}
			float x = (getWidth() - width) / 2;
			canvas.drawText(letters.get(i), x, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (letters.isEmpty() || getHeight() == 0) {
			return true;
		}
		// Slot by fraction of the height: y = 250 of 500 with 26 labels gives 13; the clamp keeps
		// a drag above or below the view on the first or last label.
		int index = (int) (event.getY() / getHeight() * letters.size());
		index = Math.max(0, Math.min(letters.size() - 1, index));
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
		} else if (index != choose) {
			choose = index;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(letters.get(index));
			}
		}
		invalidate();
		return true;
	}
}
