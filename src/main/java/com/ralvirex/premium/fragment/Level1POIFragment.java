/*
 * Reads the first-level POIs from DAL into QuickPickItems, using each POI's id as the item's id,
 * and shows them with QuickBookAdapter. A tap passes the row id and the coordinate to the host's
 * QuickPickActionHandler. onResume sets the popup title, so the host must be a TaxiPro.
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
import com.ralvirex.premium.taxipro.model.entities.Level1POI;
import com.ralvirex.premium.view.QuickBookAdapter;
import com.ralvirex.premium.view.QuickPickItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the point-of-interest groups from the local POI database. A pick opens the group's
 * types for the coordinate passed in the arguments.
 */
public class Level1POIFragment extends Fragment implements AdapterView.OnItemClickListener {

    private double latitude;
    private double longitude;
    /**
     * The field outlives the view, so it is cleared before refilling. Without that, a rebuilt view
     * would list every group twice.
     */
    private final List<Object> list = new ArrayList<Object>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_quick_pick, null);

        // Missing keys read as 0.0.
        latitude = getArguments().getDouble(QuickPickFragment.LATITUDE);
        longitude = getArguments().getDouble(QuickPickFragment.LONGITUDE);

        list.clear();
        for (Level1POI poi : DAL.getLevel1POIs())
            list.add(new QuickPickItem(iconOf(poi.getImage()), poi.getName(),
                    poi.getDescription(), poi.getPoiId()));

        ListView lv = (ListView) rootView.findViewById(R.id.lstPickList);

        lv.setAdapter(new QuickBookAdapter(getActivity(),
                R.layout.list_item_quick_pick_navigation,
                R.layout.list_item_quick_pick_navigation,
                list));
        lv.setOnItemClickListener(this);

        return rootView;
    }

    /**
     * The image column names a drawable; a missing one shows the placeholder.
     */
    static int iconOf(String image) {

        // A null name skips the lookup, and a result of 0 is treated as not found and replaced by
        // the placeholder.
        int resId = image == null ? 0 : TaxiProApp.getResourceByName("drawable", image);

        return resId == 0 ? R.drawable.unknown : resId;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view,
            int position, long id) {

        // Hosts without the handler ignore taps.
        if (getActivity() instanceof QuickPickFragment.QuickPickActionHandler)
            ((QuickPickFragment.QuickPickActionHandler) getActivity())
                .onPOILevel1Selected(latitude, longitude, (int) id);
    }

    /**
     * Runs every time this list comes to the front, so the title comes back after a deeper list
     * has changed it.
     */
    @Override
    public void onResume() {

        super.onResume();

        ((TaxiPro) getActivity()).setPopupTitle(getString(R.string.points_of_interest));
    }
}
