package com.velrotro.dz.bt.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.velrotro.dz.bt.BlueDeviceSelectActivity;
import com.velrotro.dz.bt.vo.BlueBox;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Links Bluetooth devices over RFCOMM (serial-port profile) and keeps the list of bonded and
 * discovered devices.
 */
public class ConnectionManager {

	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static ConnectionManager instance;

	private final List<BlueBox> deviceList = new ArrayList<BlueBox>();

	private final List<BlueBox> connectedList = new ArrayList<BlueBox>();

	private BlueDeviceSelectActivity btConnectionListener;

	private BlueDeviceSelectActivity btStatusListener;

	public static synchronized ConnectionManager getIntanse() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	private BluetoothAdapter adapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	public synchronized boolean isConnectioned() {
		for (BlueBox box : connectedList) {
			if (box.isConnection()) {
				return true;
			}
		}
		return false;
	}

	public boolean isBluetoothOpen() {
		return adapter().isEnabled();
	}

	public void openOrCloseBlueTooth(boolean open) {
		if (open) {
			adapter().enable();
		} else {
			disConnectionAll();
			adapter().disable();
		}
	}

	public void discoveryDevice(boolean start) {
		if (start) {
			adapter().startDiscovery();
		} else {
			adapter().cancelDiscovery();
		}
	}

	/**
	 * Adds the bonded devices to the list; a linked one is listed as its linked box.
	 */
	public synchronized void showBondedDevice() {
		for (BluetoothDevice device : adapter().getBondedDevices()) {
			addDevice(new BlueBox(device));
		}
	}

	/**
	 * Adds the box unless its device is listed already; returns the box added, or null.
	 */
	public synchronized BlueBox addDevice(BlueBox box) {
		for (BlueBox listed : deviceList) {
			if (listed.getMacAddress().equals(box.getMacAddress())) {
				return null;
			}
		}
		for (BlueBox linked : connectedList) {
			if (linked.getMacAddress().equals(box.getMacAddress())) {
				box = linked;
			}
		}
		deviceList.add(box);
		return box;
	}

	public synchronized void clearDeviceList() {
		deviceList.clear();
	}

	public synchronized List<BlueBox> getDeviceList() {
		return new ArrayList<BlueBox>(deviceList);
	}

	/**
	 * Links the box in the background. Progress 0 (ready), 1 (socket made), 2 (connecting),
	 * 3 (linked) and the result reach the activity on its UI thread.
	 */
	public void startConnectionTask(final BlueDeviceSelectActivity activity, final BlueBox box) {
		new Thread("BT_CONNECT") {
			@Override
			public void run() {
				boolean connected = false;
				try {
					process(activity, 0, box);
					BluetoothSocket socket = box.getDevice().createRfcommSocketToServiceRecord(SPP_UUID);
					process(activity, 1, box);
					adapter().cancelDiscovery();
					process(activity, 2, box);
					socket.connect();
					box.setSocket(socket);
					synchronized (ConnectionManager.this) {
						connectedList.add(box);
					}
					process(activity, 3, box);
					connected = true;
				} catch (Exception e) {
					e.printStackTrace();
					box.disconnect();
				}
				final boolean result = connected;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.connectionResult(result, box);
					}
				});
			}
		}.start();
	}

	private void process(final BlueDeviceSelectActivity activity, final int status, final BlueBox box) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.connectionProcess(status, box);
			}
		});
	}

	/**
	 * Closes every link and tells the connection listener of each box closed.
	 */
	public void disConnectionAll() {
		List<BlueBox> closed;
		synchronized (this) {
			closed = new ArrayList<BlueBox>(connectedList);
			connectedList.clear();
		}
		for (final BlueBox box : closed) {
			box.disconnect();
			final BlueDeviceSelectActivity listener = btConnectionListener;
			if (listener != null) {
				listener.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.connectionClosed(box);
					}
				});
			}
		}
	}

	/**
	 * Closes the box's link, if it has one.
	 */
	public void disConnection(BlueBox box) {
		synchronized (this) {
			connectedList.remove(box);
		}
		box.disconnect();
		if (btConnectionListener != null) {
			btConnectionListener.connectionClosed(box);
		}
	}

	/**
	 * Removes the device's bond; the status listener is told of the new state.
	 */
	public void removeBond(BlueBox box) {
		disConnection(box);
		box.getDevice().removeBond();
		if (btStatusListener != null) {
			btStatusListener.stateChanged(box);
		}
	}

	public void setBtConnectionListener(BlueDeviceSelectActivity listener) {
		this.btConnectionListener = listener;
	}

	public void setBtStatusListener(BlueDeviceSelectActivity listener) {
		this.btStatusListener = listener;
	}
}
