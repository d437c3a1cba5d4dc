/*
 * Reads the profile from the session when the view is built and shows the name, username and
 * phone. The close button only dismisses.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Profile;

/**
 * Shows the signed-in user's details.
 */
public class MyProfileFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.my_profile);
		View rootView = inflater.inflate(R.layout.fragment_my_profile, null);

		// Read once, so later profile changes show only after the dialog is rebuilt. A null
		// PROFILE makes the lines below throw, so open this only when a profile is set.
		Profile profile = TaxiProApp.getSession().PROFILE;
		((TextView) rootView.findViewById(R.id.lblFullName)).setText(profile.getFullName());
		((TextView) rootView.findViewById(R.id.lblUsername)).setText(profile.getUsername());
		((TextView) rootView.findViewById(R.id.lblPhone)).setText(profile.getPhone());

		rootView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return rootView;
	}
}
