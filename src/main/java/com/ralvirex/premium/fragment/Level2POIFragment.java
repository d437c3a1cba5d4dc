/*
 * Loads the group name and its types from DAL for the POI_ID argument and lists them with the
 * shared icon lookup. The Level2POI list is kept so that a tap can look up its server name by
 * position. The coordinate is forwarded unchanged.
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
import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.entities.Level2POI;
import com.ralvirex.premium.view.QuickBookAdapter;
import com.ralvirex.premium.view.QuickPickItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the point-of-interest types of the group in the POI_ID argument. A pick passes the
 * type's server name on, which the next list asks the server for.
 */
public class Level2POIFragment extends Fragment implements AdapterView.OnItemClickListener {

    private double latitude;
    private double longitude;
    private String title;
    /**
     * Has the same order as list, so a row's position indexes it directly.
     */
    private List<Level2POI> pois;
    private final List<Object> list = new ArrayList<Object>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_quick_pick, null);

        // A missing POI_ID reads as 0.
        int poiId = getArguments().getInt("POI_ID");
        latitude = getArguments().getDouble(QuickPickFragment.LATITUDE);
        longitude = getArguments().getDouble(QuickPickFragment.LONGITUDE);

        // onResume shows it, and runs after onCreateView.
        title = DAL.getLevel1POIName(poiId);
        pois = DAL.getLevel2POIs(poiId);

        // Cleared because the field outlives the view, and a rebuilt view would otherwise repeat
        // the rows.
        list.clear();
        // Each item's id is list.size() before the add, i.e. 0, 1, 2 and so on, which matches its
        // row position. Descriptions are empty.
        for (Level2POI poi : pois)
            list.add(new QuickPickItem(Level1POIFragment.iconOf(poi.getImage()), poi.getName(),
                    "", list.size()));

        ListView lv = (ListView) rootView.findViewById(R.id.lstPickList);

        lv.setAdapter(new QuickBookAdapter(getActivity(),
                R.layout.list_item_quick_pick_navigation,
                R.layout.list_item_quick_pick_navigation,
                list));
        lv.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view,
            int position, long id) {

        // The entry is picked by position rather than id, and the two agree because ids were
        // assigned as positions.
        if (getActivity() instanceof QuickPickFragment.QuickPickActionHandler)
            ((QuickPickFragment.QuickPickActionHandler) getActivity())
                .onPOILevel2Selected(latitude, longitude, pois.get(position).getServerPoiName());
    }

    /**
     * Shows the group name each time this list returns to the front. The host must be a TaxiPro or
     * the cast throws.
     */
    @Override
    public void onResume() {

        super.onResume();

        ((TaxiPro) getActivity()).setPopupTitle(title);
    }
}
