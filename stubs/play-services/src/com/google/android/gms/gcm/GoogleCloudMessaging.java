// Stands in for Google Play services (not rebuilt): push registration hands out a registration id
// and keeps it until the process ends.
package com.google.android.gms.gcm;

import java.io.IOException;
import java.util.UUID;

import android.content.Context;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;
	private String registrationId;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging();
		return instance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds.length == 0)
			throw new IllegalArgumentException("No sender id");
		if (registrationId == null)
			registrationId = "gcm-" + UUID.randomUUID();
		return registrationId;
	}
}
