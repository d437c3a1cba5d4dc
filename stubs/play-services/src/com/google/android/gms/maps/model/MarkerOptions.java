// Stands in for Google Play services (not rebuilt: the map is a renderer): what a new marker looks like.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	boolean flat;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions flat(boolean flat) {
		this.flat = flat;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
