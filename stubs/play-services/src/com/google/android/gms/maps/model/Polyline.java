// Stands in for Google Play services (not rebuilt: the map is a renderer): a line on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
	private final List<Polyline> map;

	public Polyline(List<Polyline> map) {
		this.map = map;
	}

	public void remove() {
		map.remove(this);
	}
}
