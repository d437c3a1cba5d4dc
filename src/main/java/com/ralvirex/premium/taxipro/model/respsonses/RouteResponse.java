/*
 * Reads a Route reply into one BookingRoute that is created with the response, so initialise and
 * addListItem have nothing to do.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.BookingRoute;
import com.ralvirex.premium.taxipro.model.entities.JSON;
import com.ralvirex.premium.taxipro.model.entities.MapPoint;

import java.util.List;

/**
 * A route record: distance in metres, duration text, and its "Points" array, where each index is
 * one point.
 */
public class RouteResponse extends BaseResponse {

	private final BookingRoute route = new BookingRoute();

	@Override
	protected void initialise() {
	}

	@Override
	public void addListItem() {
	}

	@Override
	public void parse(JSON.JSONParseEvent jsonParseEvent) {
		String name = jsonParseEvent.getName();
		String val = jsonParseEvent.getValue();

		// Latitude and Longitude count only inside Points, and Distance and DurationText only
		// outside it. Distance must be integer text.
		if ("Points".equals(jsonParseEvent.getArrayName())) {
			List<MapPoint> points = route.getPoints();
			// Pads the list with MapPoint(0, 0) up to the event's index before writing. A first
			// event at index 2 adds three points, and indexes 0 and 1 keep 0, 0 until their own
			// keys arrive.
			while (points.size() <= jsonParseEvent.getArrayIndex())
				points.add(new MapPoint(0, 0));
			if (name.equals("Latitude"))
				points.get(jsonParseEvent.getArrayIndex()).setLatitude(Double.parseDouble(val));
			else if (name.equals("Longitude"))
				points.get(jsonParseEvent.getArrayIndex()).setLongitude(Double.parseDouble(val));
		} else if (name.equals("Distance"))
			route.setDistance(Integer.parseInt(val));
		else if (name.equals("DurationText"))
			route.setDurationText(val);
	}

	public BookingRoute getRoute() {
		return route;
	}
}
