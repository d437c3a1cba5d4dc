/*
 * Dialog for a tapped point of interest: shows its details, the distance when another location is
 * known, and a confirm button. The caller sets the marker, the mode and, optionally, the other
 * location before showing it. onCreateView reads them once, so a null marker fails there. Confirm
 * passes the POI to the TaxiPro activity's onSetPOI, and either button closes the dialog.
 */
package com.ralvirex.premium.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.entities.POIMarker;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;

/**
 * Offers a tapped map POI as the pickup or the destination. The distance is measured from the
 * other location (the last device fix for a pickup, the pickup for a destination) when it is
 * known.
 */
public class SelectPOIFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Changes only the confirm button's label; onSetPOI receives the POI without the mode.
     */
    private boolean pickupMode;
    private POIMarker poiMarker;
    /**
     * When null, the distance line is hidden.
     */
    private LatLng otherLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        getDialog().setTitle(R.string.points_of_interest);

        View rootView = inflater.inflate(R.layout.fragment_select_poi, null);
        PointOfInterest poi = poiMarker.getPOI();

        ((TextView) rootView.findViewById(R.id.lblInfo))
                .setText(poi.getUIDisplay(), TextView.BufferType.SPANNABLE);

        TextView lblDistance = (TextView) rootView.findViewById(R.id.lblDistance);

        if (otherLocation != null) {
            // distanceBetween writes the distance in metres into the first element.
            float[] distance = new float[1];
            Location.distanceBetween(otherLocation.latitude, otherLocation.longitude,
                    poi.getLatitude(), poi.getLongitude(), distance);
            // Metres are divided by 1000 for toDistance: 850 m becomes 0.85 and shows "850 m",
            // while 2300 m becomes 2.3 and shows "2.3 km".
            lblDistance.setText(getString(R.string.poi_distance,
                    Extensions.toDistance(distance[0] / 1000)));
        } else
            lblDistance.setVisibility(View.GONE);

        ((TextView) rootView.findViewById(R.id.btnConfirm))
                .setText(pickupMode ? R.string.set_as_pickup : R.string.set_as_destination);
        rootView.findViewById(R.id.btnConfirm).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {

        // Cancel does nothing beyond the dismiss below.
        if (v.getId() == R.id.btnConfirm)
            ((TaxiPro) getActivity()).onSetPOI(poiMarker.getPOI());

        dismiss();
    }

    public void setPickupMode(boolean pickupMode) {

        this.pickupMode = pickupMode;
    }

    public void setPoiMarker(POIMarker poiMarker) {

        this.poiMarker = poiMarker;
    }

    public void setOtherLocation(LatLng otherLocation) {

        this.otherLocation = otherLocation;
    }
}
