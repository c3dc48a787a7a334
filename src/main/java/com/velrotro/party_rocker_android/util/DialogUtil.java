/*
 * Shows the dialog2btn layout in a full-width PopupWindow centred over the activity's content
 * view. It returns the save button so the caller can attach its own behaviour. The context must be
 * an Activity because of the cast. The save button's tag holds the EditText, so a click listener
 * can read the entered text through getTag. The cancel button dismisses whichever popup
 * mPopupWindow holds at click time.
 */
package com.velrotro.party_rocker_android.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorlalix.partyrockerapp.R;

public class DialogUtil {
	/**
	 * Holds the popup from the latest showDialog2Btn call.
	 */
	private  PopupWindow mPopupWindow;
	public  Button showDialog2Btn(Context context){
		LinearLayout relativeLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog2btn, null);
		EditText content = (EditText) relativeLayout.findViewById(R.id.dialog_et_content);
		Button btn_save = (Button) relativeLayout.findViewById(R.id.dialog_btn_save);
		Button btn_cancel = (Button) relativeLayout.findViewById(R.id.dialog_btn_cancel);
		btn_save.setTag(content);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((EditText)v.getTag()).getText().toString();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow = new PopupWindow(relativeLayout,
				LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		View parentView = ((Activity)context).getWindow().findViewById(android.R.id.content);
		mPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		// A listener the caller sets with setOnClickListener replaces the one set above.
		return btn_save;
	}
}
