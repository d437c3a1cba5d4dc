/*
 * Request for the BusinessList server method: callers set a point and a street through the
 * setters, and createResponse supplies the BusinessListResponse that collects the reply's
 * addresses.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BusinessListResponse;

/**
 * Lists the addresses and businesses on the street of an address.
 */
public class BusinessListRequest extends BaseRequest {

	/**
	 * Coordinates that are never set stay 0.0, Java's default for a double field, and the two
	 * street strings stay null.
	 */
	protected double latitude;
	protected double longitude;
	protected String streetId;
	protected String streetName;

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new BusinessListResponse();
	}

	@Override
	public String getRequestMethod() {
		return "BusinessList";
	}

	public void setLatitude(double value) {
		this.latitude = value;
	}

	public void setLongitude(double value) {
		this.longitude = value;
	}

	public void setStreetId(String value) {
		this.streetId = value;
	}

	public void setStreetName(String value) {
		this.streetName = value;
	}
}
