/*
 * Searches addresses by typed text near a location passed in the arguments. Pressing the
 * keyboard's search action sends a query with radius 1000. responseAction copies the results into
 * the list behind QuickBookAdapter. Tapping a result passes it to the activity when the activity
 * implements QuickPickFragment.QuickPickActionHandler.
 */
package com.ralvirex.premium.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;
import com.ralvirex.premium.taxipro.model.requests.AddressListByQueryRequest;
import com.ralvirex.premium.taxipro.model.respsonses.AddressListByQueryResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.view.QuickBookAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationFragment extends Fragment implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
	
	private View rootView;
	/**
	 * Shared with the adapter and refilled in place by responseAction.
	 */
	private List<Object> list = new ArrayList<Object>();
	private double latitude, longitude;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_quick_pick, null);
		
		// getArguments must be non-null. LONGITUDE is read only when LATITUDE is present;
		// otherwise both stay 0.0.
		if (getArguments().containsKey("LATITUDE")) {
			latitude = getArguments().getDouble("LATITUDE");
			longitude = getArguments().getDouble("LONGITUDE");
		}
		
		ListView listView = (ListView)rootView.findViewById(R.id.lstPickList);
		QuickBookAdapter adapter = new QuickBookAdapter(getActivity(), R.layout.list_item_quick_pick_poi, R.layout.list_item_quick_pick_poi, list);
		adapter.setLatitude(latitude);
		adapter.setLongitude(longitude);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);		
		listView.setEmptyView(View.inflate(getActivity(), R.layout.list_item_no_bookings, null));

		TextView txtSearch = (TextView)rootView.findViewById(R.id.txtSearch);
		txtSearch.setVisibility(View.VISIBLE);
		txtSearch.setOnEditorActionListener(this);
		
		return rootView;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		((TaxiPro)getActivity()).setPopupTitle(getString(R.string.find_address));
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView txtSearch = (TextView)rootView.findViewById(R.id.txtSearch);
		// Runs after the view exists, so focusing the field and showing the keyboard has a target.
		txtSearch.requestFocus();
		((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(txtSearch, InputMethodManager.SHOW_IMPLICIT);
	}

	public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
		// The item is cast to Address, so each result the response supplies must be one.
		if (getActivity() instanceof QuickPickFragment.QuickPickActionHandler)
			((QuickPickFragment.QuickPickActionHandler)getActivity()).onAddressSelected((Address)listView.getAdapter().getItem(position), true);
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		// The keyboard is hidden on any editor action, not only search.
		inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		// Only the search action with non-empty text queries; text made of spaces is still sent.
		if (actionId == EditorInfo.IME_ACTION_SEARCH && !v.getText().toString().equals("")) {
			
			AddressListByQueryRequest addrQuery = new AddressListByQueryRequest();
			addrQuery.setQuery(v.getText().toString());
			addrQuery.setLatitude(latitude);
			addrQuery.setLongitude(longitude);
			addrQuery.setRadius(1000);
			
			// Shown here and hidden again when the reply reaches responseAction.
			rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
			
			TaxiProApp.getCommunicator().makeRequest(addrQuery, responseAction);
		}
		// Returning false leaves the editor's default handling of the action in place.
		return false;
	}
	
	Action<BaseResponse> responseAction = new Action<BaseResponse> () {

		public void run(BaseResponse value) {
			// Hidden on every reply, including failures.
			rootView.findViewById(R.id.progress).setVisibility(View.GONE);
			// A failed or null reply keeps the previous results and label state.
			if (value != null && value.isSuccess()) {
				
				AddressListByQueryResponse response = (AddressListByQueryResponse)value;
				
				list.clear();
				
				for (PointOfInterest poi : response.getAddresses()) {
					list.add(poi);
				}
				
				QuickBookAdapter adapter = (QuickBookAdapter)((ListView)rootView.findViewById(R.id.lstPickList)).getAdapter();
				adapter.notifyDataSetInvalidated();
				
				// The no-results label appears only after a successful search returns nothing.
				rootView.findViewById(R.id.lblNoResults).setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
			}
		}
	};

}
