/*
 * Labels itself pickup or drop-off from the flag set before display. The stored old-style address
 * is converted to the new format and shown in its two-line bold rendering.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;

/**
 * Shows the pickup or the drop-off of the viewed booking. A missing drop-off reads "as directed".
 */
public class AddressFragment extends Fragment {

    private Address address;
    /**
     * Defaults to false, so a fragment shown without setPickup is labelled drop-off.
     */
    private boolean pickup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_address, null);

        ((TextView) rootView.findViewById(R.id.lblAddressType))
                .setText(pickup ? R.string.pickup : R.string.dropoff);

        TextView lblAddress = (TextView) rootView.findViewById(R.id.lblAddress);

        // A null address, null text and empty text all fall through to the as-directed label. Only
        // non-empty text is converted.
        if (address != null && address.getAddressText() != null && !address.getAddressText().equals(""))
            lblAddress.setText(NewFormatAddress.parseFromOldAddress(address).getTwoLinesWithBold());
        else
            lblAddress.setText(R.string.as_directed);

        return rootView;
    }

    /**
     * Read only in onCreateView, so it must be set before the fragment's view is built.
     */
    public void setAddress(Address address) {

        this.address = address;
    }

    public void setPickup(boolean pickup) {

        this.pickup = pickup;
    }
}
