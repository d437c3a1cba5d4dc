// Stands in for Google Play services (not rebuilt): this stand-in is always there.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		// Always reports success here, unlike Play services, which check what is installed on the
		// device.
		return ConnectionResult.SUCCESS;
	}
}
