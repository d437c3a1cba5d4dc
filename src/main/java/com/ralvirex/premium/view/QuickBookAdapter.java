/*
 * Backs a list that mixes saved places with navigation items and picks one of three row layouts
 * for each position. Rows whose item is an Address are drawn as points of interest, showing title,
 * summary, distance from the stored latitude and longitude, and an optional icon. All other items
 * are cast to QuickPickItem. One position can be marked with setDeletedRow and then shows delete
 * and undo buttons, whose clicks reach onClick, which reports the row to the listener on delete
 * and clears the mark.
 */
package com.ralvirex.premium.view;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;

import java.util.List;

public class QuickBookAdapter extends ArrayAdapter<Object> implements
		View.OnClickListener {
	/**
	 * Distances are measured from this point, so set it before rows are drawn, or they are
	 * measured from 0,0.
	 */
	private double latitude;
	private double longitude;
	private boolean showIcons = false;
	private boolean showFavourite = false;
	/**
	 * A value of -1 means no row is marked; getItemViewType compares each position with it.
	 */
	private int deletedRow = -1;
	private OnRowDeletedListener onRowDeletedListener;

	public QuickBookAdapter(Context context, int resource,
			int textViewResourceId, List<Object> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public int getViewTypeCount() {
		// This must match the three values getItemViewType returns (0, 1 and 2), so the list
		// recycles a view only between rows of the same layout.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The marked row is checked first, so it gets the delete layout whatever item it holds.
		if (position == deletedRow) {
			return 2;
		}
		return getItem(position) instanceof Address ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Figure out if us re-using an existing view, or create a new one

		View rootView = convertView;
		int type = getItemViewType(position);
		// A recycled convertView already has the right layout, because the list only passes back
		// views of the same type.
		if (rootView == null) {
			if (type == 0) {
				rootView = View.inflate(getContext(),
						R.layout.list_item_quick_pick_favourite, null);
			} else if (type == 2) {
				rootView = View.inflate(getContext(),
						R.layout.list_item_delete_favourite, null);
			} else {
				rootView = View.inflate(getContext(),
						R.layout.list_item_quick_pick_navigation, null);
			}
		}

		if (type == 0) {
			PointOfInterest poi = (PointOfInterest) getItem(position);
			NewFormatAddress newPOI = NewFormatAddress
					.parseFromOldAddress(poi);

			((TextView) rootView.findViewById(android.R.id.title))
					.setText(newPOI.getFirstLine(true));
			((TextView) rootView.findViewById(android.R.id.summary))
					.setText(newPOI.getSecondLine());
			float[] distance = new float[1];
			Location.distanceBetween(latitude, longitude, poi.getLatitude(),
					poi.getLongitude(), distance);
			((TextView) rootView.findViewById(R.id.lblDistance))
					.setText(Extensions.toDistance(distance[0] / 1000));

			// showIcons wins when both flags are set; if neither is set, the icon is left as it
			// was.
			if (showIcons) {
				int resId = poi.getDetailsIconResource();
				// A resource id of zero means there is no details icon, so the unknown image is
				// used instead.
				if(poi.getDetailsIconResource() == 0){
					resId = R.drawable.unknown;
				}
				((ImageView) rootView.findViewById(android.R.id.icon))
						.setImageResource(resId);
			} else if (showFavourite) {
				// A null or "0" favourite id counts as not a favourite.
				int resId = !(poi.getFavouriteId() == null || poi.getFavouriteId()
						.equals("0")) ? R.drawable.ic_action_not_important
						: R.drawable.ic_action_storage;
				((ImageView) rootView.findViewById(android.R.id.icon))
						.setImageResource(resId);
			}

		} else if (type == 2) {
			// Both buttons share this adapter as their listener; onClick tells them apart by view
			// id.
			rootView.findViewById(R.id.btnDelete).setOnClickListener(this);
			rootView.findViewById(R.id.btnUndo).setOnClickListener(this);
		} else {
			QuickPickItem qpItem = (QuickPickItem) getItem(position);
			((TextView) rootView.findViewById(android.R.id.title))
					.setText(qpItem.getTitle());
			((TextView) rootView.findViewById(android.R.id.summary))
					.setText(qpItem.getSummary());
			((ImageView) rootView.findViewById(android.R.id.icon))
					.setImageResource(qpItem.getIcon());
		}

		return rootView;
	}

	public double getLatitude() {
		return latitude;
	}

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
	public long getItemId(int position) {
		// Address rows return their position, the marked row returns deletedRow, and the rest
		// return their own item id.
		return getItemViewType(position) == 0 ? super.getItemId(position)
				: getItemViewType(position) == 2 ? deletedRow
						: ((QuickPickItem) getItem(position)).getId();
	}

	public boolean isShowIcons() {
		return showIcons;
	}

	public void setShowIcons(boolean showIcons) {
		this.showIcons = showIcons;
	}

	public boolean isShowFavourite() {
		return showFavourite;
	}

	public void setShowFavourite(boolean showFavourite) {
		this.showFavourite = showFavourite;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDelete: {
			if (null != onRowDeletedListener) {
				// The listener receives the position and must remove the item itself, because the
				// adapter does not.
				onRowDeletedListener.onRowDeleted(deletedRow);
			}
			// Clearing the mark and notifying the list redraws the row in its normal layout.
			deletedRow = -1;
			notifyDataSetChanged();
		}
			break;
		case R.id.btnUndo: {
			deletedRow = -1;
			notifyDataSetChanged();
		}
			break;
		}
	}

	public int getDeletedRow() {
		return deletedRow;
	}

	public void setDeletedRow(int deletedRow) {
		// This does not notify the list, so the caller must refresh it for the delete row to
		// appear.
		this.deletedRow = deletedRow;
	}

	public void setOnRowDeletedListener(
			OnRowDeletedListener onRowDeletedListener) {
		this.onRowDeletedListener = onRowDeletedListener;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	public interface OnRowDeletedListener {
		void onRowDeleted(int id);
	}
}
