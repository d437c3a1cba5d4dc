/*
 * Request for the GetNearestMapMarkers method around a latitude and longitude with a result cap;
 * GetNearestMapMarktersResponse parses its reply exactly like MapMarkersResponse.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetNearestMapMarktersResponse;

/**
 * Asks for at most maximum places nearest to a point.
 */
public class GetNearestMapMarkersRequest extends BaseRequest {

	protected double latitude;
	protected double longitude;
	/**
	 * An int that stays 0 if setMaximum is never called; the setter stores any value unchecked.
	 */
	protected int maximum;

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new GetNearestMapMarktersResponse();
	}

	@Override
	public String getRequestMethod() {
		return "GetNearestMapMarkers";
	}

	public void setLatitude(double value) {
		this.latitude = value;
	}

	public void setLongitude(double value) {
		this.longitude = value;
	}

	public void setMaximum(int value) {
		this.maximum = value;
	}
}
