/*
 * Dialog that shows the privacy policy string in the document layout it shares with TermsFragment,
 * and closes on its Close button.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvirex.premium.R;

/**
 * The privacy policy, opened from the registration dialog.
 */
public class PrivacyPolicyFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getDialog() is used directly, so this fragment must be shown as a dialog rather than
		// embedded.
		getDialog().setTitle(R.string.privacy_policy);
		View rootView = inflater.inflate(R.layout.fragment_document, null);
		((TextView) rootView.findViewById(R.id.lblDocument)).setText(R.string.privacy_policy_text);
		rootView.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The only in-dialog way out; back and outside taps follow the dialog defaults.
				dismiss();
			}
		});
		return rootView;
	}
}
