// Stands in for Google Play services (not rebuilt: the map is a renderer): a marker on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final String id;
	private final List<Marker> map;
	private LatLng position;

	public Marker(String id, MarkerOptions options, List<Marker> map) {
		this.id = id;
		this.map = map;
		this.position = options.position;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void remove() {
		map.remove(this);
	}
}
