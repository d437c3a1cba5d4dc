/*
 * Search replies parse exactly like MapMarkersResponse, and getAddresses returns the same
 * PointOfInterest list that getMarkers does.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;

import java.util.List;

/**
 * The addresses and places that match a search, read like markers.
 */
public class AddressListByQueryResponse extends MapMarkersResponse {

	public List<PointOfInterest> getAddresses() {
		return list;
	}
}
