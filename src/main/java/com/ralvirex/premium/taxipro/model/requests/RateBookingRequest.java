/*
 * Request for the RateBooking method, holding a booking id, an int rating and a comment; the reply
 * is read into a DeleteBookingAccountResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DeleteBookingAccountResponse;

/**
 * Rates a completed booking from 1 to 5, with an optional comment.
 */
public class RateBookingRequest extends BaseRequest {

	protected int bookingId;
	/**
	 * setRating stores any int unchecked, so keeping the value in range is up to the caller.
	 */
	protected int rating;
	protected String comment;

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new DeleteBookingAccountResponse();
	}

	@Override
	public String getRequestMethod() {
		return "RateBooking";
	}

	public void setBookingId(int value) {
		this.bookingId = value;
	}

	public void setRating(int value) {
		this.rating = value;
	}

	public void setComment(String value) {
		this.comment = value;
	}
}
