/*
 * A mutable pair of a point of interest and its map marker. Both fields start null, and each
 * getter returns whatever its setter last stored.
 */
package com.ralvirex.premium.entities;

import com.google.android.gms.maps.model.Marker;
import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;

/**
 * A point of interest together with the map marker that shows it.
 */
public class POIMarker {

    private PointOfInterest poi;
    private Marker marker;

    public PointOfInterest getPOI() {

        return poi;
    }

    public void setPOI(PointOfInterest poi) {

        this.poi = poi;
    }

    public Marker getMarker() {

        return marker;
    }

    public void setMarker(Marker marker) {

        this.marker = marker;
    }
}
