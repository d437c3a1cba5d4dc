/*
 * Lists up to ten map markers nearest a coordinate taken from the fragment arguments, sorted by
 * distance. onCreateView wires a QuickBookAdapter over the list field and sends a
 * GetNearestMapMarkersRequest. The listener hides the progress indicator and, on success, refills
 * that list and invalidates the adapter. Clicking a row passes it as an Address to a host that
 * implements QuickPickFragment.QuickPickActionHandler.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.DistanceComparator;
import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;
import com.ralvirex.premium.taxipro.model.requests.GetNearestMapMarkersRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.GetNearestMapMarktersResponse;
import com.ralvirex.premium.view.QuickBookAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class NearbyPlacesFragment extends Fragment
        implements AdapterView.OnItemClickListener {

    private double latitude;
    private double longitude;
    private View rootView;
    /**
     * The adapter shares this list by reference, so it is modified in place rather than replaced.
     */
    private ArrayList<Object> list = new ArrayList<Object>();

    Action<BaseResponse> listener = new Action<BaseResponse>() {

        @Override
        public void run(BaseResponse value) {

            TaxiPro.safeAction(hideProgress);

            // A null or failed response only hides the spinner and leaves the list empty. This
            // fragment sets no empty view, so the user sees a blank list.
            if (value != null && value.isSuccess()) {

                handleResponse((GetNearestMapMarktersResponse) value);
            }
        }
    };

    private Runnable hideProgress = new Runnable() {

        @Override
        public void run() {

            rootView.findViewById(R.id.progress).setVisibility(View.GONE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = View.inflate(getActivity(),
                R.layout.fragment_quick_pick, null);

        rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);

        ListView lv = (ListView) rootView.findViewById(R.id.lstPickList);

        QuickBookAdapter adapter = new QuickBookAdapter(getActivity(),
                R.layout.list_item_address,
                R.layout.list_item_navigation,
                list);

        adapter.setShowIcons(true);

        lv.setOnItemClickListener(this);
        lv.setAdapter(adapter);

        // Needs an arguments Bundle. Without the latitude key no request is sent, and the progress
        // indicator is never hidden.
        if (getArguments().containsKey(QuickPickFragment.LATITUDE)) {

            latitude = getArguments().getDouble(QuickPickFragment.LATITUDE);
            longitude = getArguments().getDouble(QuickPickFragment.LONGITUDE);

            GetNearestMapMarkersRequest markersReq = new GetNearestMapMarkersRequest();

            adapter.setLatitude(latitude);
            adapter.setLongitude(longitude);

            markersReq.setLatitude(latitude);
            markersReq.setLongitude(longitude);
            // Caps the server result at ten markers.
            markersReq.setMaximum(10);

            TaxiProApp.getCommunicator().makeRequest(markersReq, listener);
        }

        return rootView;
    }

    private void handleResponse(GetNearestMapMarktersResponse response) {

        list.clear();

        DistanceComparator comp = new DistanceComparator(latitude, longitude);

        // Sorted in place on the response's own list, then copied element by element into list,
        // which was cleared just above.
        Collections.sort(response.getMarkers(), comp);

        for (PointOfInterest poi : response.getMarkers())
            list.add(poi);

        ListView lv = (ListView) rootView.findViewById(R.id.lstPickList);

        ((QuickBookAdapter) lv.getAdapter()).notifyDataSetInvalidated();
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view,
            int position, long id) {

        // The clicked row is cast to Address before it is passed on; nothing happens when the host
        // does not implement the handler.
        if (getActivity() instanceof QuickPickFragment.QuickPickActionHandler) {

            ((QuickPickFragment.QuickPickActionHandler) getActivity())
                .onAddressSelected((Address) listView.getAdapter()
                        .getItem(position), true);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        ((TaxiPro) getActivity()).setPopupTitle(
                getString(R.string.nearby_places));
    }
}
