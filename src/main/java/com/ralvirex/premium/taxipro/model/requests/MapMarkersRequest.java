/*
 * Request for the MapMarkers method around a point, naming the marker types wanted and a version
 * string; MapMarkersResponse turns each Content entry of the reply into a PointOfInterest.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.MapMarkersResponse;

import java.util.ArrayList;

/**
 * Asks for the markers of the given types (POI_TAXIS, POI_FAVOURITES...) around a point.
 */
public class MapMarkersRequest extends BaseRequest {

	protected double latitude;
	protected double longitude;
	protected String version;
	/**
	 * setTypes keeps the caller's list object rather than a copy, so later changes to that list
	 * show here; it is null until set.
	 */
	protected ArrayList<String> types;

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new MapMarkersResponse();
	}

	@Override
	public String getRequestMethod() {
		return "MapMarkers";
	}

	public void setLatitude(double value) {
		this.latitude = value;
	}

	public void setLongitude(double value) {
		this.longitude = value;
	}

	public void setVersion(String value) {
		this.version = value;
	}

	public void setTypes(ArrayList<String> value) {
		this.types = value;
	}
}
