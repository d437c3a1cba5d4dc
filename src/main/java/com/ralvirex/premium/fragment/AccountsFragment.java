/*
 * Dialog listing the user's booking accounts loaded from DAL, with swipe-to-delete and a button
 * that opens AddAccountFragment. A swipe only marks a row in the adapter. The server delete
 * happens in onRowDeleted, which removes the account from the local list and writes that list back
 * to DAL when it succeeds. After an account is added, the add dialog calls onClick with its save
 * button, and this fragment reloads the list from DAL.
 */
package com.ralvirex.premium.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.DAL;
import com.ralvirex.premium.taxipro.model.entities.Account;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.requests.DeleteBookingAccountRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.view.AccountAdapter;
import com.ralvirex.premium.view.QuickBookAdapter;
import com.ralvirex.premium.view.SwipeDismissListViewTouchListener;

import java.util.List;

public class AccountsFragment extends DialogFragment implements QuickBookAdapter.OnRowDeletedListener, View.OnClickListener{
	
	private View rootView;
	private List<Account> accounts = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_accounts, null);
		
		// This same list instance is handed to the adapter, which is why later updates change it
		// in place rather than replacing it.
		accounts = DAL.getAccounts(false);
		final AccountAdapter adapter = new AccountAdapter(getActivity(), android.R.layout.simple_list_item_1, accounts);
		adapter.setOnRowDeletedListener(AccountsFragment.this);
		adapter.setIsDropDownView(false);
		
		ListView list = (ListView) rootView.findViewById(R.id.lstAccounts);
		list.setEmptyView(rootView.findViewById(R.id.lblNoAccounts));
		
		SwipeDismissListViewTouchListener swipe = new SwipeDismissListViewTouchListener(list, new SwipeDismissListViewTouchListener.DismissCallbacks() {
			@Override
			public void onDismiss(ListView listView, int[] reverseSortedPositions){
				//set fake deleted row
				adapter.setDeletedRow(reverseSortedPositions[0]);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public boolean canDismiss(int position) {
				// A row can be swiped only while no other row is marked, where -1 means none. This
				// allows one pending deletion at a time.
				return adapter.getDeletedRow() == -1;
			}
		});
		list.setOnTouchListener(swipe);
		list.setOnScrollListener(swipe.makeScrollListener());
		list.setAdapter(adapter);
		rootView.findViewById(R.id.btnAddAccount).setOnClickListener(this);
		return rootView;
	}
	
	@Override
	public void onRowDeleted(final int position) {
		DeleteBookingAccountRequest request = new DeleteBookingAccountRequest();
		
		request.setBookingAccountId(accounts.get(position).getBookingAccountId());
		final ProgressDialog dlg = new ProgressDialog(getActivity());
		dlg.setCancelable(false);
		dlg.show();
		
		TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
			@Override
			public void run(BaseResponse value) {
				if (value != null && value.isSuccess()){
					// The account leaves the list and storage only after the server confirms. On
					// failure the list stays as it was and only the dialog closes.
					accounts.remove(position);
					DAL.writeAccounts(accounts);
					((AccountAdapter)((ListView)rootView.findViewById(R.id.lstAccounts)).getAdapter()).notifyDataSetChanged();
				}
				dlg.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btnAddAccount:
			AddAccountFragment frag = new AddAccountFragment();
			frag.show(getActivity().getSupportFragmentManager(), "ADD ACCOUNT");
			// The listener is set after show. This works because it is only read once a save
			// finishes.
			frag.setOnSaveClick(this);
			break;
		// Reached when AddAccountFragment reports a save. The list is refilled in place from DAL,
		// so the adapter holding the same list shows the new data.
		case R.id.btnSave:
			List<Account> accountsLoaded = DAL.getAccounts(false);
			accounts.clear();
			
			for (Account account : accountsLoaded) {
				accounts.add(account);
			}
			
			((AccountAdapter)((ListView)rootView.findViewById(R.id.lstAccounts)).getAdapter()).notifyDataSetChanged();
			break;
		}
	}
	
}
