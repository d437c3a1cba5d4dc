/*
 * Shows a list of points of interest of one server-side type near a given coordinate, fetched from
 * the server and ordered by distance. onCreateView builds the list view and, when the arguments
 * carry coordinates, sends one MapMarkersRequest. Its listener refills the list field that the
 * QuickBookAdapter reads. Row clicks and the show-on-map button are forwarded to the host activity
 * when it implements QuickPickFragment.QuickPickActionHandler. onResume puts the level title into
 * the popup.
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
import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.DistanceComparator;
import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;
import com.ralvirex.premium.taxipro.model.requests.MapMarkersRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.MapMarkersResponse;
import com.ralvirex.premium.view.QuickBookAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Level3POIFragment extends Fragment
    implements AdapterView.OnItemClickListener, View.OnClickListener {

    private double latitude;
    private double longitude;
    private String name;
    private View rootView;
    /**
     * The adapter reads this list by reference, so it is cleared and refilled in place, and the
     * adapter must be invalidated after each change.
     */
    private List<Object> list = new ArrayList<Object>();
    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = View.inflate(getActivity(),
                R.layout.fragment_quick_pick, null);

        rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);

        // Stays hidden until a response yields at least one marker; handleResponse shows it again.
        rootView.findViewById(R.id.btnShowOnMap).setVisibility(View.GONE);
        rootView.findViewById(R.id.btnShowOnMap).setOnClickListener(this);

        ListView lv = (ListView) rootView.findViewById(R.id.lstPickList);

        QuickBookAdapter adapter = new QuickBookAdapter(getActivity(),
                R.layout.list_item_address,
                R.layout.list_item_navigation,
                list);

        adapter.setShowIcons(true);

        lv.setEmptyView(rootView.findViewById(R.id.lblNoResults));

        lv.setOnItemClickListener(this);
        lv.setAdapter(adapter);

        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments Bundle. Without the latitude key no request is sent, the spinner stays visible
        // and title stays null.
        if (getArguments().containsKey(QuickPickFragment.LATITUDE)) {
            latitude = getArguments().getDouble(QuickPickFragment.LATITUDE);
            longitude = getArguments().getDouble(QuickPickFragment.LONGITUDE);
            name = getArguments().getString("POI_NAME");

            // Computed once here and applied later in onResume.
            title = DAL.getPOILevel3TitleByServerName(name);

            MapMarkersRequest markersReq = new MapMarkersRequest();

            adapter.setLatitude(latitude);
            adapter.setLongitude(longitude);

            markersReq.setLatitude(latitude);
            markersReq.setLongitude(longitude);
            markersReq.setVersion(TaxiProApp.getAppVersionName());
            // The request asks for exactly one type, the POI_NAME argument.
            ArrayList<String> types = new ArrayList<String>();
            types.add(name);
            markersReq.setTypes(types);

            TaxiProApp.getCommunicator().makeRequest(markersReq, listener);
        }

        return rootView;
    }

    Action<BaseResponse> listener = new Action<BaseResponse>() {

        @Override
        public void run(BaseResponse value) {

            TaxiPro.safeAction(hideProgress);

            // On a null or failed response the list keeps its previous contents, which are empty
            // on first load, so the lblNoResults empty view is what appears.
            if (value != null && value.isSuccess()) {

                handleResponse((MapMarkersResponse) value);
            }

            ListView lv = (ListView) rootView.findViewById(R.id.lstPickList);

            ((QuickBookAdapter) lv.getAdapter()).notifyDataSetInvalidated();
        }

    };

    private void handleResponse(MapMarkersResponse response) {

        list.clear();

        DistanceComparator comp = new DistanceComparator(latitude, longitude);

        // Sorts the response's own marker list in place with a comparator built from this
        // fragment's coordinates, then copies those references across.
        Collections.sort(response.getMarkers(), comp);

        list.addAll(response.getMarkers());

        ListView lv = (ListView) rootView.findViewById(R.id.lstPickList);

        ((QuickBookAdapter) lv.getAdapter()).notifyDataSetInvalidated();

        // The map button is visible only when there is something to plot; an empty result hides it
        // again.
        rootView.findViewById(R.id.btnShowOnMap).setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private Runnable hideProgress = new Runnable() {

        @Override
        public void run() {

            rootView.findViewById(R.id.progress).setVisibility(View.GONE);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> listView, View view,
            int position, long id) {

        if (getActivity() instanceof QuickPickFragment.QuickPickActionHandler) {

            ((QuickPickFragment.QuickPickActionHandler) getActivity())
                .onAddressSelected((Address) listView.getAdapter()
                        .getItem(position), true);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnShowOnMap) {

            ArrayList<PointOfInterest> poi = new ArrayList<PointOfInterest>();

            for (Object obj : list) {
                // The cast assumes every entry came from the markers added in handleResponse.
                poi.add((PointOfInterest) obj);
            }

            if (getActivity() instanceof QuickPickFragment.QuickPickActionHandler) {

                ((QuickPickFragment.QuickPickActionHandler) getActivity())
                            .onShowOnMapClick(poi);
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        ((TaxiPro) getActivity()).setPopupTitle(title);
    }
}
