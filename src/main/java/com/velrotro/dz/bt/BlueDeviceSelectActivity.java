package com.velrotro.dz.bt;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.velrotro.dz.bt.manager.ConnectionManager;
import com.velrotro.dz.bt.vo.BlueBox;

/**
 * Screen base of the Bluetooth library. While shown it receives Bluetooth's broadcasts and hands
 * them to the callbacks; ConnectionManager reports a link's progress and result to them.
 */
public abstract class BlueDeviceSelectActivity extends Activity {

	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BlueBox box = new BlueBox(device);
				// A device found again is listed once.
				BlueBox listed = deviceAddFilter(box) ? ConnectionManager.getIntanse().addDevice(box) : null;
				if (listed != null) {
					deviceDiscovery(listed);
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				stateChanged(new BlueBox(device));
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				connectionClosed(new BlueBox(device));
			} else {
				discoveryStateChnage(action);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(bluetoothReceiver, filter);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(bluetoothReceiver);
		super.onPause();
	}

	/** Whether a found device is listed and reported through deviceDiscovery. */
	public abstract boolean deviceAddFilter(BlueBox device);

	public abstract void deviceDiscovery(BlueBox device);

	/** Discovery started or finished, or the scan mode changed. */
	public abstract void discoveryStateChnage(String action);

	/** A device's bond state changed. */
	public abstract void stateChanged(BlueBox device);

	public abstract void connectionClosed(BlueBox device);

	/** 0 ready, 1 socket made, 2 connecting, 3 linked. */
	public abstract void connectionProcess(int status, BlueBox device);

	public abstract void connectionResult(boolean isConnected, BlueBox box);

	protected void log(String s) {
		Log.i("BlueDeviceSelect", s);
	}

	/**
	 * A button that turns Bluetooth on when it is off and off when it is on; its text follows
	 * the same rule as the given one.
	 */
	public Button createOpenBTBtn(String text) {
		final Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectionManager manager = ConnectionManager.getIntanse();
				manager.openOrCloseBlueTooth(!manager.isBluetoothOpen());
				button.setText(manager.isBluetoothOpen() ? "Open bluetooth" : "Close bluetooth");
			}
		});
		return button;
	}

	/** The first button closes the box's link. */
	public AlertDialog showDisconnectDialog(String msg, String ok, String cancel, final BlueBox box) {
		return createDialog(msg, ok, cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ConnectionManager.getIntanse().disConnection(box);
			}
		});
	}

	/** The first button removes the box's bond. */
	public AlertDialog showRemoveBondDialog(String msg, String ok, String cancel, final BlueBox box) {
		return createDialog(msg, ok, cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ConnectionManager.getIntanse().removeBond(box);
			}
		});
	}

	private AlertDialog createDialog(String msg, String ok, String cancel,
			DialogInterface.OnClickListener okListener) {
		return new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(ok, okListener)
				.setNegativeButton(cancel, null).create();
	}
}
