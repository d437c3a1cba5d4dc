// Stands in for Google Play services (not rebuilt): a location client that takes its fixes from the
// device's own LocationManager (GPS, then network).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager manager;
	private final ConnectionCallbacks callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> updates = new HashMap<LocationListener, android.location.LocationListener>();
	private boolean connected = false;

	private final Runnable onConnect = new Runnable() {
		public void run() {
			connected = true;
			callbacks.onConnected(null);
		}
	};

	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failed) {
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	public void connect() {
		if (!connected) {
			handler.removeCallbacks(onConnect);
			handler.post(onConnect);
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		handler.removeCallbacks(onConnect);
		for (LocationListener listener : new ArrayList<LocationListener>(updates.keySet()))
			removeLocationUpdates(listener);
		connected = false;
	}

	public Location getLastLocation() {
		Location location = null;
		for (String provider : PROVIDERS)
			if (location == null)
				location = manager.getLastKnownLocation(provider);
		return location;
	}

	/** Hands on the providers' fixes, starting with the last known one, until numUpdates have been given. */
	public void requestLocationUpdates(final LocationRequest request, final LocationListener listener) {
		// Priority and fastestInterval are ignored here, and the last known fix is handed on at
		// once, which Play services do not promise.
		removeLocationUpdates(listener);
		final android.location.LocationListener relay = new android.location.LocationListener() {
			private int left = request.numUpdates;

			public void onLocationChanged(Location location) {
				if (updates.get(listener) != this)
					return;
				if (--left <= 0)
					removeLocationUpdates(listener);
				listener.onLocationChanged(location);
			}
		};
		updates.put(listener, relay);
		for (String provider : PROVIDERS)
			if (manager.isProviderEnabled(provider))
				manager.requestLocationUpdates(provider, request.interval, 0, relay, Looper.getMainLooper());
		final Location last = getLastLocation();
		if (last != null)
			handler.post(new Runnable() {
				public void run() {
					relay.onLocationChanged(last);
				}
			});
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener relay = updates.remove(listener);
		if (relay != null)
			manager.removeUpdates(relay);
	}
}
