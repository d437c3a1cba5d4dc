/*
 * Lets the user refine a chosen address: it shows the address lines with an editable house number
 * or business name field, lists nearby businesses fetched from the server, and hands back the
 * edited address. setSelectedAddress must run before onCreateView, because loadLocalBusinesses
 * reads the selection's coordinates and street without a null check. setSelectedAddress derives
 * newAddress, and showAddressInfo fills the fields and records their starting text.
 * getSelectedAddress later folds the typed text back into selectedAddress. Tapping a business
 * replaces the selection and notifies the listener.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;
import com.ralvirex.premium.taxipro.model.requests.BusinessListRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BusinessListResponse;
import com.ralvirex.premium.view.BusinessAdapter;

import java.util.ArrayList;
import java.util.List;

public class RefineAddressFragment extends Fragment implements AdapterView.OnItemClickListener, PopupProvider {
	
	/**
	 * Derived from selectedAddress in setSelectedAddress; showAddressInfo and the edit-street-name
	 * path of updateAddress rebuild selectedAddress from it.
	 */
	private NewFormatAddress newAddress;
	
	public static String ADDRESS_NUMBER = "HOUSE_NUMBER";
	public static String ADDRESS_KEY1 = "ADDRESS_LINE_1";
	public static String ADDRESS_KEY2 = "ADDRESS_LINE_2";
	public static String LONGITUDE_KEY = "LONGITUDE";
	public static String LATITUDE_KEY = "LATITUDE";
	public static String ADDRESS_ID_KEY = "ADDRESS_ID";
	public static String ADDRESS_STREET_NAME = "ADDRESS_STREET_NAME";
	
	private Address selectedAddress;
	private View rootView = null;
	private AddressSelectedListener addressSelectedListener = null;
	/**
	 * Backing list handed to BusinessAdapter; handleResponse clears and refills this same
	 * instance, so the adapter's reference never goes stale.
	 */
	private final ArrayList<Address> poi = new ArrayList<Address>();
	/**
	 * Field text as last filled by showAddressInfo; updateAddress escapes it and anchors it at the
	 * start to locate the old number inside the address text.
	 */
	private String originalEdit = "";
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_refine_address, null);
		// Fills the fields only if setSelectedAddress already ran; otherwise the later
		// setSelectedAddress call fills them.
		showAddressInfo();
		((TaxiPro)getActivity()).setPopupTitle(((TaxiPro)getActivity()).isPickupMode() ? getString(R.string.refine_pickup) : getString(R.string.refine_dropoff));
				
		BusinessAdapter adapter = new BusinessAdapter(getActivity(), R.layout.list_item_address, R.layout.list_item_address, poi);
        
		adapter.setNotifyOnChange(true);
		ListView lstBusinesses = (ListView)rootView.findViewById(R.id.lstBusinesses);
		lstBusinesses.setOnItemClickListener(this);
		lstBusinesses.setAdapter(adapter);
        
		loadLocalBusinesses();
        
		return rootView;
	}
	
	
	/**
	 * This method updates the Address based on the text held in (R.id.txtHouseNoOrBusinessName) and (R.id.txtStreetName)
	 */
	private void updateAddress() {
		String houseNo = ((TextView)rootView.findViewById(R.id.txtHouseNoOrBusinessName)).getText().toString();
		String street = ((TextView)rootView.findViewById(R.id.txtStreetName)).getText().toString();
				
		updateAddress(houseNo, street);
	}
	
	/**
	 * This method updates the Address based upon the given house number or business name
	 * @param houseNo the new house number or business name
	 * @param streetName the street name as entered
	 */
	private void updateAddress(String houseNo, String streetName) {
		String editMatch = "^" + getMatch(originalEdit);
		String currentNumber = selectedAddress.getHouseNumberOrBusinessName();
		String currentAddrText = selectedAddress.getAddressText();
		// Drops a leading number range and one whitespace, e.g. "10-12 High St" becomes "High St".
		String currentFull = selectedAddress.getFullStreetName().replaceAll("^\\d+-\\d+\\s","");
				
		// An empty field marks the address invalid and leaves its texts unchanged; whitespace
		// alone counts as non-empty here.
		if (!houseNo.equals("")) {
			// In these countries the whole field is treated as street plus house number, so the
			// address is rebuilt from newAddress instead of being patched.
			if (NewFormatAddress.requiresEditStreetName(NewFormatAddress.getLastKnownCountry())) {
				newAddress.setStreetAndHouseNumber(houseNo);
				selectedAddress = Address.parseFromNewFormatAddress(newAddress);
			} else {
				// With no current number the new one is prepended ("High St" with "14" gives "14
				// High St"); otherwise the old leading text is swapped, e.g. originalEdit "12"
				// turns "12 High St" into "14 High St".
				selectedAddress.setAddressText((currentNumber == null || currentNumber.equals("")) ? String.format("%s %s", houseNo, currentAddrText) : currentAddrText.replaceFirst(editMatch, houseNo));
				selectedAddress.setFullStreetName((currentNumber == null || currentNumber.equals("")) ? String.format("%s %s", houseNo, currentFull) : currentFull.replaceFirst(editMatch, houseNo)); 
				selectedAddress.setHouseNumberOrBusinessName(houseNo);
				selectedAddress.setValidAddress(true);
			}
		} else 
			selectedAddress.setValidAddress(false);
		
	}
	
	/**
	 * Escapes regex metacharacters so the text matches literally. Backslash goes first so the
	 * backslashes added later are not doubled; null yields "", making editMatch "^", which inserts
	 * at the start.
	 */
	private String getMatch(String input) {
		if (input == null ) return "";
		
		return input.replace("\\","\\\\")
				.replace("^","\\^")
				.replace("[","\\[")
				.replace("(", "\\(")
				.replace(")", "\\)")
				.replace("]", "\\]")
				.replace(".", "\\.")
				.replace("$", "\\$")
				.replace("?", "\\?")
				.replace("+", "\\+")
				.replace("*", "\\*")
				.replace("|", "\\|")
				.replace("{", "\\{")
				.replace("}", "\\}");
	}

	/**
	 * Causes the fragment to show address information
	 */
	private void showAddressInfo() {
		// Needs both the view and a selection; whichever of onCreateView and setSelectedAddress
		// runs second does the work.
		if (rootView != null && selectedAddress != null) {
			selectedAddress = Address.parseFromNewFormatAddress(newAddress);
			 
			String houseNo = newAddress.getBusinessNameAndHouseNumber();
			String address1 = newAddress.getStreet();
			String address2 = newAddress.getSecondLine();
			
			((TextView)rootView.findViewById(R.id.lblAddress1)).setText(address1);
			((TextView)rootView.findViewById(R.id.lblAddress2)).setText(address2);
			
			// Edit-street-name countries show the whole first line; others show only the house
			// number or business name, or an empty field.
			if (NewFormatAddress.requiresEditStreetName(NewFormatAddress.getLastKnownCountry()))
				((TextView)rootView.findViewById(R.id.txtHouseNoOrBusinessName)).setText(newAddress.getFirstLine(false));
			else {
				if (houseNo != null && !houseNo.equals(""))
					((TextView)rootView.findViewById(R.id.txtHouseNoOrBusinessName)).setText(houseNo);
				else
					((TextView)rootView.findViewById(R.id.txtHouseNoOrBusinessName)).setText("");
			}
			// Stored after the field is set so updateAddress can find exactly the text the user
			// started from.
			originalEdit = ((TextView)rootView.findViewById(R.id.txtHouseNoOrBusinessName)).getText().toString();
		}
	}

	/* (non-Javadoc)
	 * @see com.ralvirex.premium.fragment.PopupProvider#getResultType()
	 */
	public int getResultType() {
		return R.layout.fragment_refine_address;
	}
	
	/**
	 * Gets the house number or business name
	 * @return The house number or business name. If returns an empty string, it's an invalid address.
	 */
	public String getHouseOrBusinessName() {
		return ((TextView)rootView.findViewById(R.id.txtHouseNoOrBusinessName)).getText().toString();
	}

	/**
	 * Whitespace-only text counts as invalid here.
	 */
	public boolean isValidAddress() {
		String number = getHouseOrBusinessName();
		return number != null && !number.trim().equals("");
	}

	/**
	 * Sets the AddressSelectedListener
	 */
	public void setOnAddressSelected(AddressSelectedListener listener) {
		this.addressSelectedListener = listener;
	}

	/**
	 * This method loads local businesses near the selected address's location and street.
	 */
	public void loadLocalBusinesses() {
		// Built from the current selection; the reply arrives in handleResponse, which replaces
		// the list contents.
		BusinessListRequest request = new BusinessListRequest();
		request.setLatitude(selectedAddress.getLatitude());
		request.setLongitude(selectedAddress.getLongitude());
		request.setStreetId(selectedAddress.getAddressId());
		request.setStreetName(selectedAddress.getStreetName());
		
		TaxiProApp.getCommunicator().makeRequest(request, handleResponse);
	}

	/**
	 * Keeps only businesses that have a house number; any non-success or null reply leaves the
	 * list empty.
	 */
	private Action<BaseResponse> handleResponse = new Action<BaseResponse>() {

		public void run(BaseResponse value) {
			TaxiPro.safeAction(hideProgress);
			poi.clear();
			
			if (value != null && value.isSuccess()) {
				// The cast assumes a successful reply to BusinessListRequest is a
				// BusinessListResponse.
				BusinessListResponse res = (BusinessListResponse)value;
				List<Address> addresses = res.getBusinesses();
				
				for (Address a : addresses)
					if (a.hasHouseNumber()) poi.add(a);
			}
			// Also after a failure, which has emptied the list.
			((BusinessAdapter)((ListView)rootView.findViewById(R.id.lstBusinesses)).getAdapter()).notifyDataSetChanged();
		}
	};

	private Runnable hideProgress = new Runnable() {

		public void run() {
			rootView.findViewById(R.id.progress).setVisibility(View.GONE);
		}
	};
	
	/**
	 * Replaces the selection and the fields first, so the listener receives the tapped business
	 * with updateMap true.
	 */
	public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
		setSelectedAddress((Address)listView.getAdapter().getItem(position));
		if (addressSelectedListener != null) addressSelectedListener.onAddressSelected(selectedAddress, true);
	}
	
	public static interface AddressSelectedListener {
		public void onAddressSelected(Address address, boolean updateMap);
	}

	public Address getSelectedAddress() {
		// Re-reads the fields on every call so typed edits are included in the returned address.
		updateAddress();
		return selectedAddress;
	}
	
	public void setSelectedAddress(Address selectedAddress) {
		this.selectedAddress = selectedAddress;
		// Converting here keeps newAddress in step, which showAddressInfo relies on.
		this.newAddress = NewFormatAddress.parseFromOldAddress(selectedAddress);
		showAddressInfo();
	}
	
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		((TaxiPro)getActivity()).setPopupTitle(((TaxiPro)getActivity()).isPickupMode() ? getString(R.string.refine_pickup) : getString(R.string.refine_dropoff));
	}
		
}
