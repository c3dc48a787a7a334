package com.xtremeprog.provision;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the provisioning service's client, which can't be had here: provision records the
 * MAC address it is asked for. No network, no key is checked or made.
 */
public class ProvisionClient {

	private static ProvisionClient instance;

	private final List<String> provisionedMacs = new ArrayList<String>();

	public static synchronized ProvisionClient getInstance(String accessKey) {
		if (instance == null) {
			instance = new ProvisionClient();
		}
		return instance;
	}

	public synchronized void provision(Context context, String macAddress) {
		provisionedMacs.add(macAddress);
	}

	public synchronized List<String> getProvisionedMacs() {
		return new ArrayList<String>(provisionedMacs);
	}
}
