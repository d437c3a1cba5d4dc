/*
 * Request for the Route method, built as an ordered list of MapPoint; RouteResponse reads back the
 * route's distance, duration text and points.
 */
package com.ralvirex.premium.taxipro.model.requests;

import com.ralvirex.premium.taxipro.model.entities.MapPoint;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.RouteResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a driving route through the points in order. setStart puts a point first, setEnd and
 * addPoint append one.
 */
public class RouteRequest extends BaseRequest {

	protected List<MapPoint> points = new ArrayList<MapPoint>();

	@Override
	protected void addToJSON(StringBuilder builder) {
	}

	@Override
	public BaseResponse createResponse() {
		return new RouteResponse();
	}

	@Override
	public String getRequestMethod() {
		return "Route";
	}

	/**
	 * Inserts at index 0 on every call, so a second setStart puts its point ahead of the first.
	 * For example setStart(A), addPoint(V), setEnd(B) gives [A, V, B].
	 */
	public void setStart(MapPoint value) {
		points.add(0, value);
	}

	public void setEnd(MapPoint value) {
		// Appends exactly like addPoint, so a point added after setEnd lands after the end.
		points.add(value);
	}

	public void addPoint(MapPoint value) {
		points.add(value);
	}
}
