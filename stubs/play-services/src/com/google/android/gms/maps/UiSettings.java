// Stands in for Google Play services (not rebuilt: the map is a renderer): the map's own controls,
// which this stand-in does not draw.
package com.google.android.gms.maps;

public final class UiSettings {
	boolean zoomControls = true, myLocationButton = true, compass = true, rotateGestures = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}
}
