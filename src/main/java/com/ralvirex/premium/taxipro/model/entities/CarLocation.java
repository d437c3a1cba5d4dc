/*
 * Immutable ETA and distance, with a position, copied from a CarDetails at construction.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * A tracking update: the car's position, its ETA in seconds and its distance in km.
 */
public class CarLocation {
	/**
	 * The position fields are public and mutable, unlike ETA and distance; none of them follows
	 * later changes to the source CarDetails.
	 */
	public double locationLatitude;
	public double locationLongitude;
	private final int etaSeconds;
	private final double distance;

	public CarLocation(CarDetails car) {
		locationLatitude = car.getLocationLatitude();
		locationLongitude = car.getLocationLongitude();
		etaSeconds = car.getEtaSeconds();
		distance = car.getDistance();
	}

	public int getEtaSeconds() {
		return etaSeconds;
	}

	public double getDistance() {
		return distance;
	}
}
