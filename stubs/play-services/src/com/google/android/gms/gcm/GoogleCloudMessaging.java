// Stands in for Google Play services (not rebuilt): push registration hands out a registration id
// and keeps it until the process ends. Without a network connection it fails, as Play services do.
package com.google.android.gms.gcm;

import java.io.IOException;
import java.util.UUID;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;
	private String registrationId;
	private Context context;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging();
		instance.context = context;
		return instance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds.length == 0)
			throw new IllegalArgumentException("No sender id");
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected())
			throw new IOException("SERVICE_NOT_AVAILABLE");
		if (registrationId == null)
			registrationId = "gcm-" + UUID.randomUUID();
		return registrationId;
	}
}
