/*
 * Builds the first quick-pick menu for choosing a pickup point or a destination: favourites near
 * the current coordinate, followed by navigation entries that depend on the mode and on
 * configuration. Coordinates come from the setters or from saved state, and onSaveInstanceState
 * writes them back under the LATITUDE and LONGITUDE keys. Clicks on an Address go to
 * onAddressSelected, and any other row goes to onQuickNavigationSelected. Both callbacks belong to
 * the QuickPickActionHandler interface declared here, which the host activity must implement.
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
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;
import com.ralvirex.premium.view.QuickBookAdapter;
import com.ralvirex.premium.view.QuickPickItem;

import java.util.ArrayList;
import java.util.List;

public class QuickPickFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * These bundle keys are used both for saved state here and for the arguments read by the
     * nearby and level-3 lists.
     */
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";

    private double latitude;
    private double longitude;
    View rootView;
    /**
     * This is an instance field, so it outlives a destroyed view, and onCreateView fills it only
     * while it is empty.
     */
    private List<Object> list = new ArrayList<Object>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (savedInstanceState != null) {

            // latitude is read whether or not the key is present
            latitude = savedInstanceState.getDouble(LATITUDE);

            if (savedInstanceState.containsKey(LONGITUDE))
                longitude = savedInstanceState.getDouble(LONGITUDE);
        }

        // The menu is built once per fragment instance. A later onCreateView on the same instance
        // reuses the existing entries, so any mode or configuration change since then is not
        // shown.
        if (list.size() == 0) {

            // Favourites come first, ahead of every menu entry.
            list.addAll(TaxiProApp.getSession()
                    .getFavouritesByLocation(latitude, longitude));

            // The host activity must be a TaxiPro for these casts. Entry order is nearby places
            // (pickup), find address, recents, points of interest (destination), previous bookings
            // (config flag), current location (pickup). For example, pickup mode with
            // SHOW_PREVIOUS_BOOKINGS on gives five entries after the favourites; destination mode
            // with it off gives three.
            if (((TaxiPro) getActivity()).isPickupMode())
                list.add(new QuickPickItem(R.drawable.unknown,
                        getString(R.string.nearby_places),
                        getString(R.string.nearby_places_summary),
                        R.id.qpNearbyPlaces));

            list.add(new QuickPickItem(R.drawable.ic_action_search,
                    getString(R.string.find_address),
                    getString(R.string.find_address_summary),
                    R.id.qpFindAddress));

            list.add(new QuickPickItem(R.drawable.ic_action_not_important,
                    getString(R.string.recents_favourites),
                    getString(R.string.recents_favourites_summary),
                    R.id.qpRecents));

            if (!((TaxiPro) getActivity()).isPickupMode())
                list.add(new QuickPickItem(R.drawable.unknown,
                        getString(R.string.points_of_interest),
                        getString(R.string.points_of_interest_summary),
                        R.id.qpPoi));

            if (TaxiProApp.getConfig().SHOW_PREVIOUS_BOOKINGS)
                list.add(new QuickPickItem(R.drawable.previous_bookings,
                        getString(R.string.previous_bookings),
                        getString(R.string.previous_bookings_summary),
                        R.id.qpPrevious));

            if (((TaxiPro) getActivity()).isPickupMode())
                list.add(new QuickPickItem(R.drawable.ic_action_location_found,
                        getString(R.string.current_location),
                        getString(R.string.current_location_summary),
                        R.id.qpCurrent));
        }

        rootView = inflater.inflate(R.layout.fragment_quick_pick, null);

        QuickBookAdapter adapter = new QuickBookAdapter(getActivity(),
                R.layout.list_item_quick_pick_navigation,
                R.layout.list_item_quick_pick_navigation,
                list);

        // The adapter receives the coordinates only here. Later setter calls change the fields
        // that onItemClick reads, but not the adapter.
        adapter.setLatitude(latitude);
        adapter.setLongitude(longitude);

        ListView lv = (ListView) rootView.findViewById(R.id.lstPickList);

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putDouble(LATITUDE, latitude);
        // Both keys are always written, so the restore path in onCreateView finds them after
        // recreation.
        outState.putDouble(LONGITUDE, longitude);
    }

    public double getLatitude() {

        return latitude;
    }

    /**
     * Affects the menu only if called before the list is first built in onCreateView.
     */
    public void setLatitude(double latitude) {

        this.latitude = latitude;
    }

    public double getLongitude() {

        return longitude;
    }

    public void setLongitude(double longitude) {

        this.longitude = longitude;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view,
            int position, long id) {

        Object item = listView.getAdapter().getItem(position);

        if (getActivity() instanceof QuickPickActionHandler) {

            // Favourites are Address rows. Every other row counts as a menu entry and is
            // identified by the row id the adapter reports.
            if (item instanceof Address)
                ((QuickPickActionHandler) getActivity())
                    .onAddressSelected((Address) item, true);
            else
                ((QuickPickActionHandler) getActivity())
                    .onQuickNavigationSelected(latitude, longitude, id);
        }
    }

    /**
     * Callbacks the host activity implements. The call sites shown here check with instanceof
     * first and skip the call otherwise.
     */
    public interface QuickPickActionHandler {

        void onAddressSelected(Address address, boolean fromQuickNavigation);

        void onBookingSelected(BookingDescription booking);

        void onQuickNavigationSelected(double latitude, double longitude, long id);

        void onPOILevel1Selected(double latitude, double longitude, int id);

        void onPOILevel2Selected(double latitude, double longitude, String id);

        void onShowOnMapClick(List<PointOfInterest> list);
    }

    @Override
    public void onResume() {

        super.onResume();

        // The title follows the host's current mode each time the fragment resumes.
        String title = ((TaxiPro)getActivity()).isPickupMode()? getString(R.string.pick_me_up_from): getString(R.string.choose_destination);

        ((TaxiPro) getActivity()).setPopupTitle(title);
    }
}
