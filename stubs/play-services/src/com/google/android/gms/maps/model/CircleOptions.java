// Stands in for Google Play services (not rebuilt: the map is a renderer): what a new circle looks like.
package com.google.android.gms.maps.model;

public final class CircleOptions {
	LatLng center;
	double radius;
	/**
	 * The stroke colour starts at 0, which is transparent, whereas Play services start it at
	 * black.
	 */
	int fillColor, strokeColor;
	float strokeWidth = 10;
	boolean visible = true;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public CircleOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}
}
