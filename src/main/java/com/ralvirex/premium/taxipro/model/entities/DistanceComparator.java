/*
 * Sorts addresses by straight-line distance from a fixed point given at construction.
 */
package com.ralvirex.premium.taxipro.model.entities;

import android.location.Location;

import java.util.Comparator;

/**
 * Nearest to the given point first.
 */
public class DistanceComparator implements Comparator<Address> {
	private final double latitude;
	private final double longitude;

	public DistanceComparator(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public int compare(Address a, Address b) {
		return Float.compare(distanceTo(a), distanceTo(b));
	}

	private float distanceTo(Address address) {
		// Location.distanceBetween writes the distance in metres into result[0]; the one-element
		// array exists to receive it.
		float[] result = new float[1];
		Location.distanceBetween(latitude, longitude, address.getLatitude(), address.getLongitude(), result);
		return result[0];
	}
}
