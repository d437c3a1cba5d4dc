/*
 * Request for the CarDetails method for one booking id; CarDetailsResponse turns the reply's
 * single Content record into a CarDetails.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.CarDetailsResponse;

/**
 * Asks for the car sent to a booking.
 */
public class CarDetailsRequest extends BaseRequest {

	/**
	 * Left at 0 when setBookingId is never called.
	 */
	protected int bookingId;

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new CarDetailsResponse();
	}

	@Override
	public String getRequestMethod() {
		return "CarDetails";
	}

	public void setBookingId(int value) {
		this.bookingId = value;
	}
}
