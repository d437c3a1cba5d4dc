/*
 * A driving route held as a list of points, a duration text and a distance in metres. The list is
 * returned live for callers to fill, and the corners are computed afresh on each call.
 */
package com.ralvirex.premium.taxipro.model.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A driving route. The first point is where the route starts; the bounds are those of the points.
 */
public class BookingRoute {
	private List<MapPoint> points = new ArrayList<MapPoint>();
	private String durationText;
	private int distance;

	public List<MapPoint> getPoints() {
		return points;
	}

	public String getDurationText() {
		return durationText;
	}

	public void setDurationText(String durationText) {
		this.durationText = durationText;
	}

	/**
	 * In metres.
	 */
	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	/**
	 * Needs at least one point: points.get(0) seeds a new MapPoint, so an empty route throws
	 * IndexOutOfBoundsException, and the stored first point is never changed.
	 */
	public MapPoint getSouthwest() {
		MapPoint result = new MapPoint(points.get(0).getLatitude(), points.get(0).getLongitude());
		for (MapPoint p : points) {
			// Latitude and longitude are minimised separately: (51.5, -0.2) and (51.4, -0.1) give
			// (51.4, -0.2).
			result.setLatitude(Math.min(result.getLatitude(), p.getLatitude()));
			result.setLongitude(Math.min(result.getLongitude(), p.getLongitude()));
		}
		return result;
	}

	public MapPoint getNortheast() {
		// Mirror of getSouthwest, taking maxima instead: the same two points give (51.5, -0.1).
		MapPoint result = new MapPoint(points.get(0).getLatitude(), points.get(0).getLongitude());
		for (MapPoint p : points) {
			result.setLatitude(Math.max(result.getLatitude(), p.getLatitude()));
			result.setLongitude(Math.max(result.getLongitude(), p.getLongitude()));
		}
		return result;
	}
}
