/*
 * Mutable holder for a booking being made: pickup and dropoff addresses, time, passenger count,
 * vehicle, wheelchair need, payment method, note, and card or account. The vehicle is kept as a
 * free string, and getVehicle maps it back to the enum, falling back to a saloon.
 */
package com.ralvirex.premium.taxipro.model.entities;

import java.util.Calendar;

/**
 * The booking being made. A new one is for now, one passenger, a saloon and cash.
 */
public class Booking {

	public enum PaymentType {
		Cash, Account, InvoicedAccount
	}

	/**
	 * Constant names are the server's vehicle type strings.
	 */
	public enum VehicleType {
		Saloon, Estate, MPV
	}

	private Address pickup;
	private Address dropoff;
	/**
	 * Set to the moment the object is built, so a booking that is never given a time is for the
	 * time it was created.
	 */
	private Calendar timeStamp = Calendar.getInstance();
	private int passengers = 1;
	/**
	 * Kept as a string rather than the enum so any server type text can be stored; getVehicle
	 * resolves it.
	 */
	private String vehicleType = VehicleType.Saloon.name();
	private boolean wheelchairAccess;
	private PaymentType payment = PaymentType.Cash;
	private String note;
	private int creditCardId;
	private String accountId;

	public Address getPickup() {
		return pickup;
	}

	public void setPickup(Address pickup) {
		this.pickup = pickup;
	}

	public Address getDropoff() {
		return dropoff;
	}

	public void setDropoff(Address dropoff) {
		this.dropoff = dropoff;
	}

	public Calendar getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Calendar timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getPassengers() {
		return passengers;
	}

	public void setPassengers(int passengers) {
		this.passengers = passengers;
	}

	/**
	 * The server type string as chosen, "" when none is.
	 */
	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	/**
	 * The chosen type, or a saloon when the chosen string names no type.
	 */
	public VehicleType getVehicle() {
		// Names are matched ignoring case, so "estate" gives Estate; "" or null matches nothing
		// and falls through to Saloon.
		for (VehicleType type : VehicleType.values()) {
			if (type.name().equalsIgnoreCase(vehicleType)) {
				return type;
			}
		}
		return VehicleType.Saloon;
	}

	public boolean hasWheelchairAccess() {
		return wheelchairAccess;
	}

	public void setWheelchairAccess(boolean wheelchairAccess) {
		this.wheelchairAccess = wheelchairAccess;
	}

	public PaymentType getPayment() {
		return payment;
	}

	public void setPayment(PaymentType payment) {
		this.payment = payment;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * 0 when no card is attached.
	 */
	public int getCreditCardId() {
		return creditCardId;
	}

	public void setCreditCardId(int creditCardId) {
		this.creditCardId = creditCardId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
}
