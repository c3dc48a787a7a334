/*
 * Wraps one device and keeps the socket that setSocket hands it; the status and stream getters
 * read that socket, and disconnect closes it and sets it to null so the box reads as unlinked
 * again.
 */
package com.velrotro.dz.bt.vo;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A Bluetooth device and, once linked, its RFCOMM socket.
 */
public class BlueBox {

	public static final int STATUS_CONNECTED = 1;
	public static final int STATUS_UNBONDED = 2;
	public static final int STATUS_BONDING = 3;
	public static final int STATUS_BONDED = 4;

	private BluetoothDevice device;

	private BluetoothSocket socket;

	public BlueBox(BluetoothDevice device) {
		this.device = device;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public String getName() {
		return device.getName();
	}

	public String getMacAddress() {
		return device.getAddress();
	}

	/**
	 * 1 linked, else from the bond state: 2 unbonded, 3 bonding, 4 bonded.
	 */
	public int getDeviceStatus() {
		// A live socket wins over the bond state, so a bonded device that is linked reports 1, not
		// 4.
		if (isConnection()) {
			return STATUS_CONNECTED;
		}
		switch (device.getBondState()) {
		case BluetoothDevice.BOND_BONDED:
			return STATUS_BONDED;
		case BluetoothDevice.BOND_BONDING:
			return STATUS_BONDING;
		// Any other bond state, BOND_NONE included, counts as unbonded.
		default:
			return STATUS_UNBONDED;
		}
	}

	public boolean isConnection() {
		// A socket that is set but not connected, or that has been closed, reads as unlinked.
		return socket != null && socket.isConnected();
	}

	public void setSocket(BluetoothSocket socket) {
		this.socket = socket;
	}

	public InputStream getInputStream() {
		try {
			// Needs a socket: before setSocket, or after disconnect, the field is null.
			return socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			// Callers get null when the stream cannot be opened.
			return null;
		}
	}

	public OutputStream getOutputStream() {
		try {
			return socket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Closes the link, if any.
	 */
	public void disconnect() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Cleared even when close failed, so isConnection turns false and a second disconnect
			// does nothing.
			socket = null;
		}
	}
}
