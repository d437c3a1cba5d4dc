/*
 * Immutable snapshot of a booking's id, status, reference, label and confirmed price, taken from a
 * BookingDescription when the event is built.
 */
package com.ralvirex.premium.taxipro.model.entities;

/**
 * A booking that reached a status not announced before.
 */
public class BookingEvent {
	private final int bookingId;
	private final BookingDescription.BookingStatus status;
	private final String bookingReference;
	private final String statusLabel;
	private final Float confirmedPrice;

	public BookingEvent(BookingDescription booking) {
		// Unboxes the Integer id, so a description whose id is still null makes this constructor
		// throw NullPointerException.
		bookingId = booking.getBookingId();
		status = booking.getStatus();
		bookingReference = booking.getBookingReference();
		statusLabel = booking.getStatusLabel();
		confirmedPrice = booking.getConfirmedPrice();
	}

	public int getBookingId() {
		return bookingId;
	}

	public BookingDescription.BookingStatus getStatus() {
		return status;
	}

	public String getBookingReference() {
		return bookingReference;
	}

	public String getStatusLabel() {
		return statusLabel;
	}

	public Float getConfirmedPrice() {
		return confirmedPrice;
	}
}
