/*
 * Registration form for the phone number given through setTelephone, which onCreateView copies
 * into the telephone field once, so it must be set before the view is built. Register checks that
 * all fields are filled and the email is well formed, then sends a RegisterRequest with the
 * password as an MD5 hex digest. The plain password is kept for handleLogin, which signs the new
 * account in after a successful reply. A non-cancelable progress dialog covers everything from the
 * request until the login finishes or the request fails.
 */
package com.ralvirex.premium.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.Extensions;
import com.ralvirex.premium.taxipro.model.Validation;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.requests.RegisterRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;

/**
 * Second registration step, for the phone number that RegisterFragment validated. Creates the
 * account and then signs in with it.
 */
public class RegisterInfoFragment extends DialogFragment implements View.OnClickListener {

	private View rootView;
	/**
	 * Starts as "" so the field and the request have text even if setTelephone is never called.
	 */
	private String telephone = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.register);
		// A tap outside the dialog leaves the form and its entries in place.
		getDialog().setCanceledOnTouchOutside(false);
		rootView = inflater.inflate(R.layout.fragment_register_info, null);
		((TextView) rootView.findViewById(R.id.txtTelephone)).setText(telephone);
		rootView.findViewById(R.id.btnRegister).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// getField trims names and email; the password is read untrimmed, so leading or trailing
		// spaces in it count.
		final String firstName = getField(R.id.txtFirstName);
		final String lastName = getField(R.id.txtLastName);
		final String email = getField(R.id.txtEmail);
		final String password = ((TextView) rootView.findViewById(R.id.txtPassword)).getText().toString();

		// Because of the trim, a field holding only spaces counts as empty.
		if (firstName.equals("") || lastName.equals("") || email.equals("") || password.equals("")) {
			Toast.makeText(getActivity(), R.string.all_fields_are_mandatory, Toast.LENGTH_LONG).show();
			return;
		}
		if (!Validation.isValidEmailAddress(email)) {
			Toast.makeText(getActivity(), R.string.error_invalid_email, Toast.LENGTH_LONG).show();
			return;
		}

		RegisterRequest request = new RegisterRequest();
		request.setPhoneNumber(telephone);
		request.setFirstName(firstName);
		request.setLastName(lastName);
		request.setEmail(email);
		// Only the digest goes into the request; the plain text in password is reused for the
		// login below.
		request.setPassword(Extensions.getMD5String(password));

		final ProgressDialog dlg = new ProgressDialog(getActivity());
		dlg.setCancelable(false);
		dlg.show();

		TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
			@Override
			public void run(BaseResponse value) {
				// On success the progress dialog stays up and is closed only when the login's
				// completion runnable runs.
				if (value != null && value.isSuccess()) {
					Toast.makeText(getActivity(), R.string.registration_complete, Toast.LENGTH_LONG).show();
					// The new account signs in at once; the login toasts its own errors.
					TaxiProApp.handleLogin(email, password, false, new Runnable() {
						@Override
						public void run() {
							dlg.dismiss();
							dismiss();
						}
					});
					// Returning here keeps the failure path below from closing the progress dialog
					// while the login is still running.
					return;
				}

				// On failure the progress closes but the form stays open, so the entries can be
				// corrected and sent again.
				dlg.dismiss();
				if (value != null && value.getMessage() != null)
					Toast.makeText(getActivity(), value.getMessage().getDetails(), Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Text of the given field with surrounding whitespace removed.
	 */
	private String getField(int id) {
		return ((TextView) rootView.findViewById(id)).getText().toString().trim();
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
