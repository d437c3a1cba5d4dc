/*
 * Request for the CancelBooking method, naming the booking by an int id; the reply is read into a
 * DeleteBookingAccountResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DeleteBookingAccountResponse;

/**
 * Cancels one of the user's bookings.
 */
public class CancelBookingRequest extends BaseRequest {

	/**
	 * Stays 0 until setBookingId is called.
	 */
	protected int bookingId;

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new DeleteBookingAccountResponse();
	}

	@Override
	public String getRequestMethod() {
		return "CancelBooking";
	}

	public void setBookingId(int value) {
		this.bookingId = value;
	}
}
