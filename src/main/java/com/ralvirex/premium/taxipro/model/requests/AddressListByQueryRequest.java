/*
 * Request for the AddressListByQuery server method: a search text plus a centre point and radius,
 * sent as protected fields that BaseRequest serialises by name.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.AddressListByQueryResponse;

/**
 * Searches addresses and places by text, near a point (radius in metres).
 */
public class AddressListByQueryRequest extends BaseRequest {

	protected String query;
	/**
	 * Sent as plain numbers, e.g. "latitude":51.5; an unset centre goes out as 0.0, 0.0 and an
	 * unset radius as 0.
	 */
	protected double latitude;
	protected double longitude;
	protected int radius;

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new AddressListByQueryResponse();
	}

	@Override
	public String getRequestMethod() {
		return "AddressListByQuery";
	}

	public void setQuery(String value) {
		this.query = value;
	}

	public void setLatitude(double value) {
		this.latitude = value;
	}

	public void setLongitude(double value) {
		this.longitude = value;
	}

	public void setRadius(int value) {
		this.radius = value;
	}
}
