// Stands in for Google Play services (not rebuilt): the result of connecting to them.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
