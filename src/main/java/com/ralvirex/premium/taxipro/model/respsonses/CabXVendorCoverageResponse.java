/*
 * Reads a CabXVendorCoverage reply into VendorCoverage records, which getCabXVendorCoverage
 * returns as the base list.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;
import com.ralvirex.premium.taxipro.model.entities.VendorCoverage;

import java.util.List;

/**
 * Each entry of the Content array is one vendor's coverage: its id, centre and radius value.
 */
public class CabXVendorCoverageResponse extends BaseListResponse<VendorCoverage> {

	@Override
	protected VendorCoverage getNewItem() {
		return new VendorCoverage();
	}

	@Override
	public void parse(JSON.JSONParseEvent jsonParseEvent) {
		String name = jsonParseEvent.getName();
		String val = jsonParseEvent.getValue();

		// Keys outside Content, and unknown keys inside it, are skipped. Id must be integer text
		// and the other three keys decimal text, or the parse calls throw NumberFormatException.
		if ("Content".equals(jsonParseEvent.getArrayName())) {
			// Latitude and Longitude go into the object returned by getCentre, not onto the
			// coverage itself.
			if (name.equals("Id"))
				current.setId(Integer.parseInt(val));
			else if (name.equals("Latitude"))
				current.getCentre().setLatitude(Double.parseDouble(val));
			else if (name.equals("Longitude"))
				current.getCentre().setLongitude(Double.parseDouble(val));
			else if (name.equals("Radius"))
				current.setRadius(Double.parseDouble(val));
		}
	}

	public List<VendorCoverage> getCabXVendorCoverage() {
		return list;
	}
}
