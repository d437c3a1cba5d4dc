// Stands in for Google Play services (not rebuilt: the map is a renderer): a camera move, worked out
// against the camera and the size of the map view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	private final LatLng target;
	private final float zoom, zoomBy;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLng target, float zoom, float zoomBy, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
		this.bounds = bounds;
		this.padding = padding;
	}

	CameraPosition apply(CameraPosition camera, int width, int height) {
		LatLng newTarget = target != null ? target : camera.target;
		float newZoom = Float.isNaN(zoom) ? camera.zoom + zoomBy : zoom;
		if (bounds != null) {
			// Web Mercator: the world is 256 * 2^zoom pixels wide; fit the box inside the padded view.
			double x = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
			double y = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
			double fit = Math.min(Math.max(1, width - 2 * padding) / (256 * x), Math.max(1, height - 2 * padding) / (256 * y));
			newTarget = bounds.getCenter();
			newZoom = (float) (Math.log(fit) / Math.log(2));
		}
		// Zoom is clamped to a fixed 2 to 21, whereas in Play services the range depends on the
		// map type and place.
		return new CameraPosition(newTarget, Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, newZoom)));
	}

	private static double mercator(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}
}
