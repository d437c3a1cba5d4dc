/*
 * Mutable vendor coverage area made of an id, a centre point and a radius value.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * The circle a vendor serves. The radius value is twice the circle's radius in metres.
 */
public class VendorCoverage {
	private int id;
	/**
	 * Final and created at (0, 0); the centre is set by changing the returned MapPoint, as there
	 * is no setter.
	 */
	private final MapPoint centre = new MapPoint(0, 0);
	private double radius;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public MapPoint getCentre() {
		return centre;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}
}
