// Stands in for Google Play services (not rebuilt: the map is a renderer): a circle on the map.
package com.google.android.gms.maps.model;

public final class Circle {
	private boolean visible;

	public Circle(CircleOptions options) {
		this.visible = options.visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
