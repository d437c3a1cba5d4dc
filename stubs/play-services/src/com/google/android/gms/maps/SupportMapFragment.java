// Stands in for Google Play services (not rebuilt: the map is a renderer): a fragment whose view is a
// plain map-coloured area; its GoogleMap keeps the camera and what is on the map.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(Color.rgb(229, 227, 223));
		// Takes the touches, as the map does to pan.
		view.setClickable(true);
		return view;
	}

	public GoogleMap getMap() {
		// Never null here, even before the view exists, whereas Play services can return null.
		if (map == null)
			map = new GoogleMap(this);
		return map;
	}
}
