/*
 * Holds one ProgressDialog with an empty title: show creates and displays it, dismiss closes it
 * and drops the reference.
 */
package com.velrotro.party_rocker_android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A progress dialog shown while something loads.
 */
public class LoadingDialog {

	private ProgressDialog dialog;

	public void show(Context context, String message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		dialog = ProgressDialog.show(context, "", message, indeterminate, cancelable, cancelListener);
	}

	public void dismiss() {
		// Clearing the field means dismiss before show, or a second dismiss, does nothing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
