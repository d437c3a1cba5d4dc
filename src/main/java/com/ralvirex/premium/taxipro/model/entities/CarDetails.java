/*
 * Mutable record of the car sent to a booking: its last reported position and report time, ETA,
 * distance, a picture, make, model, registration and the driver's phone. CarLocation copies the
 * position, ETA and distance out of it, so a tracking update can be passed on without the picture
 * and driver fields.
 */
package com.ralvirex.premium.taxipro.model.entities;

import android.graphics.Bitmap;

import java.util.Calendar;

/**
 * The car sent to a booking: where it is, how far away (km) and how soon (seconds), and who drives.
 */
public class CarDetails {
	/**
	 * Coordinates default to 0 until set, so an unset car reads as being at latitude 0, longitude
	 * 0.
	 */
	private double locationLatitude;
	private double locationLongitude;
	private Calendar locationDateTime;
	/**
	 * ETA is in whole seconds, e.g. 300 for five minutes; distance is in kilometres as a double.
	 */
	private int etaSeconds;
	private double distance;
	/**
	 * Null until an image is set; callers must check before drawing it.
	 */
	private Bitmap image;
	private String vehicleMake;
	private String vehicleModel;
	private String vehicleRegistrationNumber;
	private String driverTelephoneNumber;

	public double getLocationLatitude() {
		return locationLatitude;
	}

	public void setLocationLatitude(double locationLatitude) {
		this.locationLatitude = locationLatitude;
	}

	public double getLocationLongitude() {
		return locationLongitude;
	}

	public void setLocationLongitude(double locationLongitude) {
		this.locationLongitude = locationLongitude;
	}

	public void setLocationDateTime(Calendar locationDateTime) {
		this.locationDateTime = locationDateTime;
	}

	public int getEtaSeconds() {
		return etaSeconds;
	}

	public void setEtaSeconds(int etaSeconds) {
		this.etaSeconds = etaSeconds;
	}

	/**
	 * In kilometres.
	 */
	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public String getVehicleMake() {
		return vehicleMake;
	}

	public void setVehicleMake(String vehicleMake) {
		this.vehicleMake = vehicleMake;
	}

	public String getVehicleModel() {
		return vehicleModel;
	}

	public void setVehicleModel(String vehicleModel) {
		this.vehicleModel = vehicleModel;
	}

	public String getVehicleRegistrationNumber() {
		return vehicleRegistrationNumber;
	}

	public void setVehicleRegistrationNumber(String vehicleRegistrationNumber) {
		this.vehicleRegistrationNumber = vehicleRegistrationNumber;
	}

	public String getDriverTelephoneNumber() {
		return driverTelephoneNumber;
	}

	public void setDriverTelephoneNumber(String driverTelephoneNumber) {
		this.driverTelephoneNumber = driverTelephoneNumber;
	}
}
