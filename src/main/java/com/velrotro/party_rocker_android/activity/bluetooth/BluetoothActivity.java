/*
 * Bluetooth device picker: lists bonded and discovered devices, lets the user connect, disconnect
 * or unbond one, and opens MainControlActivity once a connection succeeds. onCreate registers this
 * activity as ConnectionManager's connection and status listener, then builds the list and adds
 * the Open and Refresh buttons. onResume posts message 0x313 after one second; the handler for it
 * either switches Bluetooth on or refreshes the list, and a scan-mode change repeats this after
 * three seconds. Manager callbacks update the shared deviceList and redraw the adapter. Confirming
 * exit through the inherited Back dialog also stops DZBluetoothService.
 */
package com.velrotro.party_rocker_android.activity.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlalix.partyrockerapp.R;
import com.velrotro.dz.bt.manager.ConnectionManager;
import com.velrotro.dz.bt.manager.DZBluetoothService;
import com.velrotro.dz.bt.vo.BlueBox;
import com.velrotro.party_rocker_android.activity.BaseActivity;
import com.velrotro.party_rocker_android.activity.main.MainControlActivity;
import com.velrotro.party_rocker_android.application.MyApplication;
import com.xtremeprog.provision.ProvisionClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class BluetoothActivity extends BaseActivity {

	/**
	 * These fields hide the fields of the same names in BaseActivity; this class's own
	 * selectedToConnect and connectionResult use these copies, while inherited methods use the
	 * base ones.
	 */
	BluetoothA2dp a2dpProfile;
	ProvisionClient client;
	boolean isConnecting;
	private LinearLayout layout;
	private ListView listView;
	protected ConnectionAdapter connectionAdapter;
	/**
	 * The same list object is held by connectionAdapter, so every change must be followed by
	 * notifyDataSetChanged to redraw the ListView.
	 */
	private ArrayList<BlueBox> deviceList;
	private Button btOpenBtn;
	protected ConnectionManager driver;
	private boolean isTest = true;
	/**
	 * Status TextView of the row last tapped or long-pressed; connectionProcess writes progress
	 * text into it.
	 */
	private TextView selectControlDeviceTV;
	public Button back_btn;
	private Button refreashBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_layout);
		initBluetooth();
		initUI();
		setLisener();
		client = ProvisionClient.getInstance("YOUR_PROVISION_ACCESS_KEY");
	}

	@SuppressLint("ResourceAsColor")
	private void initUI() {
		layout = (LinearLayout) findViewById(R.id.option_btn);

		listView = (ListView) findViewById(R.id.bluetooth_listview);
		back_btn = (Button) findViewById(R.id.back_btn);
		
		
		btOpenBtn = createOpenBTBtn(ConnectionManager.getIntanse().isBluetoothOpen() ? "Open bluetooth"
				: "Close bluetooth");

		refreashBtn = new Button(this);
		refreashBtn.setText("Refresh");
		refreashBtn.setTextSize(20);

		btOpenBtn.setTextSize(20);
		
		refreashBtn.setTextColor(Color.parseColor("#FFFFFF"));
		btOpenBtn.setTextColor(Color.parseColor("#FFFFFF"));
		
		refreashBtn.setBackgroundResource(R.drawable.button_bg2);
		btOpenBtn.setBackgroundResource(R.drawable.button_bg2);
		
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		refreashBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label set here is replaced by discoveryStateChnage when discovery starts and
				// again when it finishes.
				refreshDeviceList();
				refreashBtn.setText("Searching...");
			}
		});
		// The adapter keeps this list object itself, so refreshDeviceList and deviceDiscovery
		// change it in place rather than replacing it.
		deviceList = new ArrayList<BlueBox>();
		connectionAdapter = new ConnectionAdapter(deviceList);
		listView.setAdapter(connectionAdapter);

		layout.addView(btOpenBtn);
		layout.addView(refreashBtn);

	}

	private void initBluetooth() {
		driver = ConnectionManager.getIntanse();
		// Registered as both listeners on the singleton manager, so the callback overrides below
		// receive its events.
		driver.setBtConnectionListener(this);
		driver.setBtStatusListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Message message = new Message();
		// The handler acts only on what == 0x313, after a 1000 ms delay.
		message.what = 0x313;
		handler.sendMessageDelayed(message, 1000);
	}

	/**
	 * Created during field initialization on the main thread, so its messages run on the UI
	 * thread; super.dispatchMessage is still called before the code checks the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0x313) {
				initDevcieList();
			}
		};
	};

	public void initDevcieList() {
		// When Bluetooth is off, it is only switched on here; the list is filled later if a
		// scan-mode change reaches discoveryStateChnage, which posts 0x313 again.
		if (!driver.isBluetoothOpen()) {
			ConnectionManager.getIntanse().openOrCloseBlueTooth(true);
		} else {
			refreshDeviceList();
		}
	}

	public void refreshDeviceList() {
		Log.e("refresh", "+++++++++++++++++");
		// Clears the manager's list, starts discovery, adds bonded devices, then copies the
		// manager's list into deviceList. Devices found afterwards arrive one at a time through
		// deviceDiscovery.
		ConnectionManager.getIntanse().clearDeviceList();
		ConnectionManager.getIntanse().discoveryDevice(true);
		ConnectionManager.getIntanse().showBondedDevice();
		deviceList.clear();
		deviceList.addAll(ConnectionManager.getIntanse().getDeviceList());
		connectionAdapter.notifyDataSetChanged();
	}

	/**
	 * Same as the base version, but it sets this class's own isConnecting field.
	 */
	private void selectedToConnect(BluetoothDevice device) {
		ConnectionManager.getIntanse().discoveryDevice(false);
		try {
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				ConnectionManager.getIntanse().startConnectionTask(
						BluetoothActivity.this, new BlueBox(device));
				isConnecting = true;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshDriviceList() {
		ConnectionManager.getIntanse().clearDeviceList();
		ConnectionManager.getIntanse().showBondedDevice();
	}

	private void setLisener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getView stores each row's BTListHolder as the view tag, so the tapped BlueBox is
				// read from the holder and not looked up by position.
				ConnectionAdapter.BTListHolder holder = (ConnectionAdapter.BTListHolder) view
						.getTag();
				BlueBox blueBox = holder.getBlueBox();
				selectControlDeviceTV = holder.getDeviceState();
				// Tapping a device that is already connected only shows a toast; any other device
				// goes to selectedToConnect.
				if (blueBox.isConnection()) {
					Toast.makeText(BluetoothActivity.this, ",Please don't repeat connect",Toast.LENGTH_SHORT).show();
					
				} else {
					selectedToConnect(blueBox.getDevice());
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
						ConnectionAdapter.BTListHolder holder = (ConnectionAdapter.BTListHolder) view
								.getTag();
						BlueBox blueBox = holder.getBlueBox();
						selectControlDeviceTV = holder.getDeviceState();
						// A long press offers disconnect for a connected device and unbond for a
						// bonded one; other devices get no dialog, but the press is still consumed
						// by returning true.
						if (blueBox.isConnection()) {
							showDisconnectDialog(
									blueBox.getName()+"Cancel the connection",
									"disconnect", "cancel", blueBox).show();

						} else if (blueBox.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
							showRemoveBondDialog(blueBox.getName()
									+ "cancel bound", "cancel bound",
									"cancel", blueBox).show();
						}
						return true;
					}
				});
	}

	/**
	 * Adapter over the list reference passed in; it keeps no copy, so outside changes show after
	 * notifyDataSetChanged.
	 */
	public class ConnectionAdapter extends BaseAdapter {
		List<BlueBox> devices;

		public ConnectionAdapter(List<BlueBox> devices) {
			this.devices = devices;
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; hasStableIds is not overridden and stays false, so the ListView does
			// not depend on these ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BTListHolder btListHolder;
			TextView deviceName;
			TextView deviceAddress;
			TextView deviceState;
			// A new row is inflated once and its three TextViews are cached in the tag holder;
			// recycled rows reuse them instead of calling findViewById again.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.device_list, null);
				deviceName = (TextView) convertView
						.findViewById(R.id.device_name);
				deviceAddress = (TextView) convertView
						.findViewById(R.id.mac_address);
				deviceState = (TextView) convertView
						.findViewById(R.id.connect_status);
				btListHolder = new BTListHolder();
				btListHolder.setDeviceAddress(deviceAddress);
				btListHolder.setDeviceName(deviceName);
				btListHolder.setDeviceState(deviceState);
				convertView.setTag(btListHolder);

			} else {
				btListHolder = (BTListHolder) convertView.getTag();
				deviceAddress = btListHolder.getDeviceAddress();
				deviceName = btListHolder.getDeviceName();
				deviceState = btListHolder.getDeviceState();
			}
			BlueBox blueBox = devices.get(position);
			// Reassigned on every bind because a recycled row may now show a different device, and
			// the click listeners read it from here.
			btListHolder.setBlueBox(blueBox);
			String name = blueBox.getName();
			// A null name and an empty name both display as "Unknown Device".
			if (name == null) {
				name = "Unknown Device";
			} else if (name.equals("")) {
				name = "Unknown Device";
			}
			deviceName.setText(name + "\n");
			deviceAddress.setText(blueBox.getMacAddress());
			
			// device status: 1 connected, 4 bonded, 2 unbonded, 3 bonding
			if (blueBox.getDeviceStatus() == BlueBox.STATUS_CONNECTED) {
				deviceState.setText(getResources().getString(R.string.connectedString));
			} else if (blueBox.getDeviceStatus() == BlueBox.STATUS_BONDED) {
				deviceState.setText(getResources().getString(R.string.bondedString));
			} else if (blueBox.getDeviceStatus() == BlueBox.STATUS_UNBONDED) {
				deviceState.setText(getResources().getString(R.string.unbondedString));
			} else if (blueBox.getDeviceStatus() == BlueBox.STATUS_BONDING) {
				deviceState.setText(getResources().getString(R.string.bondingString));
			}
			return convertView;
		}

		/**
		 * Per-row cache of the three TextViews and of the BlueBox the row currently shows.
		 */
		public class BTListHolder {
			TextView deviceName;
			TextView deviceAddress;

			public TextView getDeviceName() {
				return deviceName;
			}

			public void setDeviceName(TextView deviceName) {
				this.deviceName = deviceName;
			}

			public TextView getDeviceAddress() {
				return deviceAddress;
			}

			public void setDeviceAddress(TextView deviceAddress) {
				this.deviceAddress = deviceAddress;
			}

			public TextView getDeviceState() {
				return deviceState;
			}

			public void setDeviceState(TextView deviceState) {
				this.deviceState = deviceState;
			}

			TextView deviceState;

			BlueBox blueBox;

			public BlueBox getBlueBox() {
				return blueBox;
			}

			public void setBlueBox(BlueBox blueBox) {
				this.blueBox = blueBox;
			}
		}

	}

	@Override
	public void discoveryStateChnage(String action) {
		// Discovery start and finish switch the Refresh label; a scan-mode change while Bluetooth
		// is on posts 0x313 after 3000 ms, which re-enters initDevcieList.
		if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
			refreashBtn.setText(R.string.blue_scaning);
		}
		if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
			refreashBtn.setText(R.string.refresh_btn);
		}
		if (action.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)) {
			if (ConnectionManager.getIntanse().isBluetoothOpen()) {
				Message message = new Message();
				message.what = 0x313;
				handler.sendMessageDelayed(message, 3000);
			}
		}
	}

	@Override
	public void stateChanged(BlueBox box) {
		connectionAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean deviceAddFilter(BlueBox blueBox) {
		// Returns true for every device, unlike BaseActivity, which returns false.
		return true;
	}

	@Override
	public void connectionResult(boolean connected, BlueBox blueBox) {
		isConnecting = false;
		
		if (connected) {
			MyApplication myapp = (MyApplication)this.getApplication();
			InputStream is = blueBox.getInputStream();
			OutputStream os = blueBox.getOutputStream();
			// On success, the streams go to the console session, the MAC address is provisioned,
			// and the screen switches to MainControlActivity and finishes.
			myapp.getConsole().startSession(is, os);
			Toast.makeText(BluetoothActivity.this,blueBox.getName() + " is connected",Toast.LENGTH_SHORT).show();
			client.provision(this, blueBox.getMacAddress());
			Intent intent = new Intent(BluetoothActivity.this,MainControlActivity.class);
			BluetoothActivity.this.startActivity(intent);
			
			BluetoothActivity.this.finish();
		}

		// Runs on failure as well, so the row statuses are redrawn either way.
		connectionAdapter.notifyDataSetChanged();

	}

	@Override
	public void connectionProcess(int command, BlueBox blueBox) {
		String text = null;
		// Codes 0 to 3 map to progress labels; any other code leaves text null.
		if (command == 0) {
			text = "readly to connect";
		} else if (command == 1) {
			text = "start connection";
		} else if (command == 2) {
			text = "connecting";
		} else if (command == 3) {
			text = "connect over";
		}
		// Only the row last tapped or long-pressed shows progress; before any tap nothing is
		// updated.
		if (selectControlDeviceTV != null) {
			selectControlDeviceTV.setText(text);
		}
	}

	@Override
	public void connectionClosed(BlueBox blueBox) {
		connectionAdapter.notifyDataSetChanged();
	}

	@Override
	public void deviceDiscovery(BlueBox blueBox) {
		// Each discovered device is appended to the shared list; refreshDeviceList empties it at
		// the start of each scan.
		deviceList.add(blueBox);
		connectionAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// super only shows the exit confirmation, through showDialog below, which sends the
		// stop-service intent when the user answers YES.
		super.onBackPressed();
	}

	@Override
	public void showDialog(String str, final DialogInterface.OnClickListener clickListener) {
		// Wraps the caller's listener so that YES first sends a STOP_SERVICE intent to
		// DZBluetoothService and then runs the original listener, which in BaseActivity finishes
		// the activities and exits the process.
		super.showDialog(str, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(BluetoothActivity.this,  DZBluetoothService.class);
				intent.setAction(DZBluetoothService.STOP_SERVICE);
				startService(intent);
				clickListener.onClick(dialog, which);
			}
		});
	}

}
