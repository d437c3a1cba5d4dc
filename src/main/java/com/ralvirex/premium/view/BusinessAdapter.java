/*
 * Shows addresses as two-line rows with an icon, converting each Address to the new format to
 * split its text; points of interest get their own icon only when the POI-icon flag is set.
 */
package com.ralvirex.premium.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;

import java.util.List;

public class BusinessAdapter extends ArrayAdapter<Address> {

	public BusinessAdapter(Context context, int resource,
			int textViewResourceId, List<Address> objects) {
		super(context, resource, textViewResourceId, objects);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View v = View.inflate(getContext(), R.layout.list_item_address, null);
		
		Address addr = getItem(position);
		
		NewFormatAddress newAddr = NewFormatAddress.parseFromOldAddress(addr);
		
		ImageView image = (ImageView)v.findViewById(R.id.icon);
		
		String line1 = newAddr.getFirstLine(true);
		
		if(getItem(position) instanceof PointOfInterest && _usePOIIcons) {
			PointOfInterest poi = (PointOfInterest)addr;
			int resId = poi.getDetailsIconResource();
			// A zero resource id means the point of interest has no icon, so the unknown drawable
			// is used.
			if (resId == 0)
				resId = R.drawable.unknown;
			image.setImageResource(resId);
		} else 
			image.setImageResource(R.drawable.unknown);
		
		((TextView)v.findViewById(R.id.txtAddressLine1)).setText(line1);
		((TextView)v.findViewById(R.id.txtAddressLine2)).setText(newAddr.getSecondLine());
				
		return v;
	}

	/**
	 * Off by default, so every row shows the unknown drawable until it is enabled.
	 */
	private boolean _usePOIIcons = false;
	
	public boolean usePOIIcons() {
		return _usePOIIcons;
	}
	
	public void setUsePOIIcons(boolean value) {
		_usePOIIcons = value;
	}
}
