/*
 * Reads MapMarkers replies into PointOfInterest records; the subclasses for nearest markers and
 * address searches reuse this parse unchanged.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.JSON;
import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;

import java.util.List;

/**
 * Each entry of the Content array becomes a PointOfInterest: the address keys plus its ids, icon
 * and, for taxis, the average ETA in seconds.
 */
public class MapMarkersResponse extends BaseListResponse<PointOfInterest> {

	@Override
	protected PointOfInterest getNewItem() {
		return new PointOfInterest();
	}

	@Override
	public void parse(JSON.JSONParseEvent jsonParseEvent) {
		String name = jsonParseEvent.getName();
		String val = jsonParseEvent.getValue();

		if ("Content".equals(jsonParseEvent.getArrayName())) {
			// The four marker keys are checked first, and every other key goes to
			// BusinessListResponse.parseAddress, which accepts the PointOfInterest as an Address.
			// Keys that neither knows are dropped, and AverageEta text that is not an integer
			// throws NumberFormatException.
			if (name.equals("PointOfInterestId"))
				current.setPointOfInterestId(val);
			else if (name.equals("FavouriteId"))
				current.setFavouriteId(val);
			else if (name.equals("DetailsIcon"))
				current.setDetailsIcon(val);
			else if (name.equals("AverageEta"))
				current.setAverageEta(Integer.parseInt(val));
			else
				BusinessListResponse.parseAddress(current, name, val);
		}
	}

	public List<PointOfInterest> getMarkers() {
		return list;
	}
}
