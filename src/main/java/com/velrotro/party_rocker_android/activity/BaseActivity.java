/*
 * Base activity that adds an exit confirmation, analytics lifecycle calls and registration with
 * MyApplication, and connects automatically to a speaker that is already connected over A2DP.
 * getBluetootProfile requests the A2DP profile proxy, and the system later hands it to
 * onServiceConnected. That method takes the first connected device and, if no connection is open
 * or pending, closes the proxy and passes the device to selectedToConnect. ConnectionManager
 * reports the outcome through connectionResult, which starts the application's console session on
 * the device streams and provisions its MAC address. isConnecting prevents a second connection
 * from starting while one is pending.
 */
package com.velrotro.party_rocker_android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.velrotro.dz.bt.BlueDeviceSelectActivity;
import com.velrotro.dz.bt.manager.ConnectionManager;
import com.velrotro.dz.bt.vo.BlueBox;
import com.velrotro.party_rocker_android.application.MyApplication;
import com.velrotro.party_rocker_android.constant.MyConstant;
import com.xtremeprog.provision.ProvisionClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class BaseActivity extends BlueDeviceSelectActivity implements
		BluetoothProfile.ServiceListener {
	/**
	 * True after getBluetootProfile finds Bluetooth enabled and requests the proxy; false when it
	 * asks the user to turn Bluetooth on instead.
	 */
	protected boolean isConnect;
	ProvisionClient client;

	// blue variable
	BluetoothA2dp a2dpProfile;
	/**
	 * Static, so it is shared by every instance of this class and its subclasses, while
	 * a2dpProfile belongs to each instance; closeBluetoothProfile acts only when both are set.
	 */
	private static BluetoothAdapter adapter;
	/**
	 * Time in milliseconds at which onServiceConnected last started a connection task.
	 */
	protected long startConnectTime;
	public AlertDialog.Builder builder;
	
	@Override
	public void onBackPressed() {
		// Back never finishes directly; only YES ends this activity, the activities held in
		// MyConstant if they are set, and then the whole process through System.exit(0).
		showDialog("Are you sure you want to exit?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				if (MyConstant.activity != null) {
					MyConstant.activity.finish();
					Log.v("onb", "activity");
				}
				if (MyConstant.activity2 != null) {
					MyConstant.activity2.finish();
					Log.v("onb", "activity");
				}
				System.exit(0);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		client = ProvisionClient.getInstance("YOUR_PROVISION_ACCESS_KEY");
		myApplication = (MyApplication) getApplication();
		// Added here and removed in onDestroy, so the application's list holds this activity only
		// while it exists.
		myApplication.addActivity(this);
	}

	private MyApplication myApplication;

	@Override
	protected void onDestroy() {
		myApplication.removeActivity(this);
		super.onDestroy();
	}

	public void exitPartyRocker() {
		myApplication.exit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics library sees each foreground
		// period; subclasses inherit both calls.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Set to true in selectedToConnect when a connection task starts and cleared in
	 * connectionResult; while it is true, onServiceConnected skips starting another connection.
	 */
	boolean isConnecting;
	@SuppressLint("NewApi")
	public void closeBluetoothProfile() {
		
			if(adapter != null && a2dpProfile != null) {
				adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
				// Nulling both turns later calls into no-ops until getBluetootProfile requests a
				// new proxy.
				adapter = null;
				a2dpProfile = null;
			}
	}
	
	public void showDialog(String str,DialogInterface.OnClickListener clickListener){
		builder = new AlertDialog.Builder(BaseActivity.this);
		builder.setTitle("EXIT");
		builder.setMessage(str);
		builder.setPositiveButton("YES", clickListener);
		// The NO button has no listener, so it only dismisses the dialog.
		builder.setNegativeButton("NO", null);
		builder.show();
	}

	@Override
	public boolean deviceAddFilter(BlueBox device) {
		// Returns false for every device; BluetoothActivity overrides this to return true.
		return false;
	}

	@Override
	public void deviceDiscovery(BlueBox device) {
	}

	@Override
	public void discoveryStateChnage(String action) {
	}

	@Override
	public void stateChanged(BlueBox device) {
	}

	@Override
	public void connectionClosed(BlueBox device) {
	}

	@Override
	public void connectionProcess(int status, BlueBox device) {
	}

	@Override
	public void connectionResult(boolean isConnected, BlueBox box) {
		// Cleared first, so a failed attempt lets onServiceConnected start a new one.
		isConnecting = false;
		
		if(isConnected){
			MyApplication myapp = (MyApplication)this.getApplication();
			InputStream is = box.getInputStream();
			OutputStream os = box.getOutputStream();
			// Hands the device's socket streams to the application's console session before the
			// user is told about the connection.
			myapp.getConsole().startSession(is, os);
			Toast.makeText(BaseActivity.this,box.getName()+" is connected", Toast.LENGTH_LONG).show();
			client.provision(this, box.getMacAddress());
			
		}else {
			Toast.makeText(BaseActivity.this,"Connection Failed",Toast.LENGTH_LONG).show();
		}
	}
	@SuppressLint("NewApi")
	public void getBluetootProfile(){
			adapter = BluetoothAdapter.getDefaultAdapter();
			if(adapter.isEnabled())
			{
				// getProfileProxy is asynchronous: the boolean only says the request was accepted,
				// and the proxy arrives later in onServiceConnected.
				boolean isOver = adapter.getProfileProxy(this, this, BluetoothProfile.A2DP);
				Log.i("BluetoothProfile","BluetoothActivity get: "+isOver);
				isConnect = true;
			}
			else{
				Toast.makeText(this, "Please open bluetooth!",Toast.LENGTH_SHORT).show();
				isConnect = false;
			}
	}
	/**
	 * Logs a Bluetooth connection status message.
	 * 
	 * @param str
	 */
	protected void logStatus(String str) {
		Log.i("BluetoothStatus", str);
	}

	@SuppressLint("NewApi")
	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		boolean connectedSpeaker = false;
		Log.i("528","profile : "+profile+" class: "+proxy.getClass().getName());
		// Only an A2DP proxy is handled; any other profile goes straight to the pairing toast.
		if (proxy instanceof BluetoothA2dp) {
			a2dpProfile = (BluetoothA2dp) proxy;
			List<BluetoothDevice> listA2DP = a2dpProfile.getConnectedDevices();
			// connect to the first connected headset unless a connection is already in progress
			for(BluetoothDevice a2DP : listA2DP){
				Log.i("BluetoothProfile","mac: "+a2DP.getAddress() + " name: "+a2DP.getName());
				connectedSpeaker = true;
				logStatus("1.Find headset name: " + a2DP.getName());
				// A device that is skipped because a connection exists or is pending still counts
				// as found, so no toast appears.
				if (ConnectionManager.getIntanse().isConnectioned() || isConnecting == true) {
					continue;
				}
				// The proxy is closed before connecting, and the return means only the first
				// usable device is tried and the toast is skipped.
				closeBluetoothProfile();
				
				selectedToConnect(a2DP);
				startConnectTime = System.currentTimeMillis();
				logStatus("2.start connected: " + a2DP.getName());
				return;
			}
			
		}
		// Reached when the proxy lists no connected devices or when it is not A2DP.
		if(connectedSpeaker == false){
			Toast.makeText(this, "Please pair Bluetooth headset\nin system setting first.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onServiceDisconnected(int profile) {

	}
	
	

	/**
	 * Turns discovery off first, as Android advises before connecting. Only bonded devices are
	 * connected; for others isConnecting stays false. Exceptions are printed and not rethrown.
	 */
	private void selectedToConnect(BluetoothDevice device) {
		ConnectionManager.getIntanse().discoveryDevice(false);
		try {
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				ConnectionManager.getIntanse().startConnectionTask(this,
						new BlueBox(device));
				isConnecting = true;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
