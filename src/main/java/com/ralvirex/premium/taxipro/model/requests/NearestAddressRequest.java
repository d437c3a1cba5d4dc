/*
 * Request for the NearestAddress method at one latitude and longitude; NearestAddressResponse
 * parses the reply as a list of addresses and returns the first, or null when the list is empty.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.NearestAddressResponse;

/**
 * Asks for the address nearest to a point.
 */
public class NearestAddressRequest extends BaseRequest {

	/**
	 * Both coordinates stay 0.0 unless their setters run.
	 */
	protected double latitude;
	protected double longitude;

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new NearestAddressResponse();
	}

	@Override
	public String getRequestMethod() {
		return "NearestAddress";
	}

	public void setLatitude(double value) {
		this.latitude = value;
	}

	public void setLongitude(double value) {
		this.longitude = value;
	}
}
