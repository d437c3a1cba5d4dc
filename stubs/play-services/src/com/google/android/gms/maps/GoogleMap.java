// Stands in for Google Play services (not rebuilt: the map is a renderer): keeps the camera and the
// markers, circles and lines, and calls the app's listeners as a map would. Camera moves finish at once.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {
	static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

	public interface CancelableCallback {
		void onFinish();
		void onCancel();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final SupportMapFragment fragment;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Circle> circles = new ArrayList<Circle>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
	private int nextMarkerId = 0;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMarkerClickListener onMarkerClick;
	private OnInfoWindowClickListener onInfoWindowClick;
	private OnCameraChangeListener onCameraChange;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClick = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClick = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChange = listener;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextMarkerId++, options, markers);
		markers.add(marker);
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options);
		circles.add(circle);
		return circle;
	}

	public Polyline addPolyline(PolylineOptions options) {
		// The options are not kept, so the line has no points, colour or width here.
		Polyline line = new Polyline(polylines);
		polylines.add(line);
		return line;
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		animateCamera(update, 0, callback);
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		View view = fragment.getView();
		// Before layout a 256 by 256 view is assumed, whereas Play services throw
		// IllegalStateException for a bounds move on a map that is not yet laid out.
		boolean laidOut = view != null && view.getWidth() > 0 && view.getHeight() > 0;
		camera = update.apply(camera, laidOut ? view.getWidth() : 256, laidOut ? view.getHeight() : 256);
		if (callback != null)
			callback.onFinish();
		if (onCameraChange != null)
			onCameraChange.onCameraChange(camera);
	}

	// Below: for tests acting as the user or looking at the map; the app does not call these.

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Circle> getCircles() {
		return circles;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	/** A tap on a marker: the app's listener first, else the info window that the adapter gives (or null). */
	public View tapMarker(Marker marker) {
		if (onMarkerClick != null && onMarkerClick.onMarkerClick(marker))
			return null;
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		return window != null || infoWindowAdapter == null ? window : infoWindowAdapter.getInfoContents(marker);
	}

	public void tapInfoWindow(Marker marker) {
		if (onInfoWindowClick != null)
			onInfoWindowClick.onInfoWindowClick(marker);
	}

}
