/*
 * Shows the session's latest bookings as a list in the footer popup and passes a tapped booking to
 * the hosting activity. Each time the view is built, onCreateView copies LATEST_BOOKINGS into the
 * fragment's own list. The adapter and onItemClick both read that one list, so a ListView position
 * maps straight to a booking. onResume sets the popup title, which requires the host to be a
 * TaxiPro.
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
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.view.PreviousBookingsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the session's latest bookings. A pick books the same trip again, with pickup and
 * drop-off as the row shows them after any swap.
 */
public class PreviousBookingsFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Backing list shared by the adapter and onItemClick, so a row's position always indexes the
     * booking it shows.
     */
    private final List<BookingDescription> list = new ArrayList<BookingDescription>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_quick_pick, null);

        // Null until the latest bookings of a logged-in session have arrived.
        list.clear();
        // The list is cleared above because the view can be built again for the same fragment, and
        // the bookings would otherwise be added twice.
        if (TaxiProApp.getSession().LATEST_BOOKINGS != null)
            list.addAll(TaxiProApp.getSession().LATEST_BOOKINGS);

        ListView lv = (ListView) rootView.findViewById(R.id.lstPickList);

        // lblNoResults takes the list's place when there are no bookings, including when
        // LATEST_BOOKINGS was null.
        lv.setEmptyView(rootView.findViewById(R.id.lblNoResults));
        lv.setAdapter(new PreviousBookingsAdapter(getActivity(),
                R.layout.list_item_previous_booking, list));
        lv.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view,
            int position, long id) {

        // A host that does not implement the handler gets no callback, and the tap is ignored.
        if (getActivity() instanceof QuickPickFragment.QuickPickActionHandler)
            ((QuickPickFragment.QuickPickActionHandler) getActivity())
                .onBookingSelected(list.get(position));
    }

    @Override
    public void onResume() {

        // The cast throws ClassCastException if the host activity is not a TaxiPro.
        super.onResume();

        ((TaxiPro) getActivity()).setPopupTitle(getString(R.string.previous_bookings));
    }
}
