/*
 * Mutable record of one booking as the server reports it: id, status and its label, addresses,
 * dates, prices, vendor, reference, card, ETA, passengers and vehicle. Fields start null except
 * status, which starts UNKNOWN, pricingMethod, which starts empty, and etaSeconds, which starts at
 * 0. BookingEvent copies the id, status, reference, label and confirmed price out of it, and
 * BookingComparator orders lists of it by pickup time.
 */
package com.ralvirex.premium.taxipro.model.entities;

import java.util.Calendar;

/**
 * A booking as the server lists it.
 */
public class BookingDescription {

	/**
	 * The ordinal is stored in the BookingEvents table, so new constants go at the end.
	 */
	public enum BookingStatus {
		UNKNOWN, NOFARE, BOOKEDACTIVE, CONFIRMED, DISPATCHED, VEHICLEARRIVED, PASSENGERONBOARD, COMPLETED, CANCELLED
	}

	/**
	 * Boxed, so it stays null until set; BookingEvent unboxes it, so an event can only be built
	 * once an id is present.
	 */
	private Integer bookingId;
	/**
	 * Starts UNKNOWN so a description with no status set still has a non-null status.
	 */
	private BookingStatus status = BookingStatus.UNKNOWN;
	private String statusLabel;
	private Address pickup;
	private Address dropoff;
	private Calendar bookingDate;
	private Calendar pickupTime;
	/**
	 * Both prices are boxed and stay null until set, so callers must check for null before
	 * unboxing.
	 */
	private Float price;
	private Float confirmedPrice;
	private String currency;
	private String pricingMethod = "";
	private String jobNumber;
	private String vendorPhone;
	private String vendorName;
	private String bookingReference;
	private String cabExchangeVendorId;
	private String confirmedCurrency;
	private String creditCardNo;
	private int etaSeconds;
	/**
	 * Boxed and null until set, unlike the int passenger count of Booking, which starts at 1.
	 */
	private Integer passengers;
	/**
	 * Null until set; there is no saloon fallback here, unlike Booking.getVehicle.
	 */
	private Booking.VehicleType vehicle;

	public Integer getBookingId() {
		return bookingId;
	}

	public void setBookingId(Integer bookingId) {
		this.bookingId = bookingId;
	}

	public BookingStatus getStatus() {
		return status;
	}

	public void setStatus(BookingStatus status) {
		this.status = status;
	}

	public String getStatusLabel() {
		return statusLabel;
	}

	public void setStatusLabel(String statusLabel) {
		this.statusLabel = statusLabel;
	}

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

	/**
	 * Creates an empty Address on the first call and keeps it, so callers can set pickup fields
	 * one by one without a null check; later calls return the same object.
	 */
	public Address getOrCreatePickup() {
		if (pickup == null) {
			pickup = new Address();
		}
		return pickup;
	}

	/**
	 * Same lazy creation as getOrCreatePickup, for the dropoff.
	 */
	public Address getOrCreateDropoff() {
		if (dropoff == null) {
			dropoff = new Address();
		}
		return dropoff;
	}

	public Calendar getBookingDate() {
		return bookingDate;
	}

	public void setBookingDate(Calendar bookingDate) {
		this.bookingDate = bookingDate;
	}

	public Calendar getPickupTime() {
		return pickupTime;
	}

	public void setPickupTime(Calendar pickupTime) {
		this.pickupTime = pickupTime;
	}

	public Float getPrice() {
		return price;
	}

	public void setPrice(Float price) {
		this.price = price;
	}

	public Float getConfirmedPrice() {
		return confirmedPrice;
	}

	public void setConfirmedPrice(Float confirmedPrice) {
		this.confirmedPrice = confirmedPrice;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getPricingMethod() {
		return pricingMethod;
	}

	public void setPricingMethod(String pricingMethod) {
		this.pricingMethod = pricingMethod;
	}

	public String getJobNumber() {
		return jobNumber;
	}

	public void setJobNumber(String jobNumber) {
		this.jobNumber = jobNumber;
	}

	public String getVendorPhone() {
		return vendorPhone;
	}

	public void setVendorPhone(String vendorPhone) {
		this.vendorPhone = vendorPhone;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public String getBookingReference() {
		return bookingReference;
	}

	public void setBookingReference(String bookingReference) {
		this.bookingReference = bookingReference;
	}

	public void setCabExchangeVendorId(String cabExchangeVendorId) {
		this.cabExchangeVendorId = cabExchangeVendorId;
	}

	public void setConfirmedCurrency(String confirmedCurrency) {
		this.confirmedCurrency = confirmedCurrency;
	}

	public void setCreditCardNo(String creditCardNo) {
		this.creditCardNo = creditCardNo;
	}

	public void setEtaSeconds(int etaSeconds) {
		this.etaSeconds = etaSeconds;
	}

	public Integer getPassengers() {
		return passengers;
	}

	public void setPassengers(Integer passengers) {
		this.passengers = passengers;
	}

	public Booking.VehicleType getVehicle() {
		return vehicle;
	}

	public void setVehicle(Booking.VehicleType vehicle) {
		this.vehicle = vehicle;
	}
}
