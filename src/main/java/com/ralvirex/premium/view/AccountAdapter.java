/*
 * Lists Account entries by name in two modes chosen by the drop-down flag, which starts true. In
 * drop-down mode the last underlying item is left out of the count and rendered as a hint at the
 * position just past the end, and only one view type is reported. Otherwise the row whose index is
 * stored as the deleted row shows a delete/undo layout. Its buttons either report that row to the
 * listener or cancel, and both clear the marker and refresh the list.
 */
package com.ralvirex.premium.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.taxipro.model.entities.Account;

import java.util.List;

public class AccountAdapter extends ArrayAdapter<Account> implements View.OnClickListener {

	private QuickBookAdapter.OnRowDeletedListener onRowDeletedListener;
	
	/**
	 * -1 means no row is in delete/undo state; any other value is compared with positions in
	 * getItemViewType.
	 */
	private int deletedRow = -1;
	
	private boolean dropDownView = true;
	
	public AccountAdapter(Context context, int resource,
			int textViewResourceId, List<Account> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public AccountAdapter(Context context, int resource,
			int textViewResourceId, Account[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public AccountAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	public AccountAdapter(Context context, int resource, List<Account> objects) {
		super(context, resource, objects);
	}

	public AccountAdapter(Context context, int resource, Account[] objects) {
		super(context, resource, objects);
	}

	public AccountAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		int type = getItemViewType(position);
		
		// The delete/undo layout is always inflated fresh, so a recycled name row is never reused
		// for it.
		if(type == 2) // delete/undo view
			v = View.inflate(getContext(), R.layout.list_item_delete_account, null);
		if (v == null) {
			if(dropDownView)
				v = View.inflate(getContext(), R.layout.list_item_account, null);
			else
				v = View.inflate(getContext(), R.layout.list_item_account, null);
		}
		
		if(type == 2) {
			v.findViewById(R.id.btnDelete).setOnClickListener(this);
			v.findViewById(R.id.btnUndo).setOnClickListener(this);
		} else {
			// With 4 accounts in drop-down mode the count is 3, so position 3 shows the fourth
			// item's String.valueOf text as a hint.
			if(position == getCount() && dropDownView) {
				((TextView) v).setText("");
				((TextView) v).setHint(String.valueOf(getItem(getCount())));
			} else 
				((TextView) v).setText(super.getItem(position).getAccountName());
		}
			
		
		return v;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position == deletedRow ? 2 : 1;
	}

	@Override
	public int getViewTypeCount() {
		// The accounts list gets types 1 and 2, so it keeps three recycling pools (0 stays unused);
		// the booking dialog's spinner (drop-down mode) allows only one type.
		return dropDownView ? 1 : 3;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = View.inflate(getContext(), R.layout.list_item_account_button, null);
		
		((TextView) v).setText(super.getItem(position).getAccountName());
		
		return v;
	}
	
	@Override
	public int getCount() {
		// Drop-down mode hides the last item, which getView shows as the hint.
		return dropDownView ? super.getCount()-1 : super.getCount();
	}
	
	public int getDeletedRow() {
		return deletedRow;
	}

	public void setDeletedRow(int value) {
		deletedRow = value;
		
	}

	public void setOnRowDeletedListener(QuickBookAdapter.OnRowDeletedListener onRowDeletedListener) {
		this.onRowDeletedListener = onRowDeletedListener;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnDelete:
				// No break: deleting falls through to the undo case, so the marker is cleared and
				// the list redrawn either way.
				if(onRowDeletedListener != null)
					onRowDeletedListener.onRowDeleted(deletedRow);
			case R.id.btnUndo:
				deletedRow = -1;
				notifyDataSetChanged();
				break;
		}
	}
	
	public boolean isDropDownView() {
		return dropDownView;
	}
	
	public void setIsDropDownView(boolean value) {
		dropDownView = value;
	}
}
