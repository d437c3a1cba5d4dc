/*
 * Verifies a phone number with a four-digit code. Send checks the number's format, creates or
 * reuses a code, and sends number and code to the server behind a blocking progress dialog. A
 * successful reply that accepts the number swaps to the code entry section. Confirm compares the
 * typed code with the stored one and opens the registration info dialog. The code and its creation
 * time are static, so every instance in the process shares them.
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
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.requests.ValidatePhoneNumberRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ValidatePhoneNumberResponse;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Locale;

public class RegisterFragment extends DialogFragment implements View.OnClickListener {

	
	/**
	 * Null until the first Send with a valid number; Confirm can never match before then, since
	 * equals(null) is false.
	 */
	private static String code = null;
	/**
	 * Milliseconds, compared against Calendar time differences in generateCode.
	 */
	private static final int ten_minutes = 10 * 60 * 1000;
	private static Calendar codeBase = null;
	private static final SecureRandom codeRandom = new SecureRandom();
	private String telNo = "";
	private View rootView;
	private ProgressDialog progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_register, null);
		rootView.findViewById(R.id.btnSend).setOnClickListener(this);
		rootView.findViewById(R.id.btnConfirm).setOnClickListener(this);
		rootView.findViewById(R.id.btnResend).setOnClickListener(this);
		rootView.findViewById(R.id.lnkPrivacy).setOnClickListener(this);
		rootView.findViewById(R.id.lnkTerms).setOnClickListener(this);
		
		return rootView;
	}

	public void onClick(View v) {
		TaxiPro.hideKeyboard();
		// Read on every click, so Resend sends whatever the field holds now.
		telNo = ((TextView) rootView.findViewById(R.id.txtTelephone)).getText().toString();

		switch (v.getId()) {
		case R.id.btnConfirm:
			String enteredCode = ((TextView) rootView.findViewById(R.id.txtCode)).getText().toString();

			// A wrong code does nothing: no message, no retry count.
			if (enteredCode.equals(code))
				((TaxiPro)getActivity()).showRegisterInfoDialog(telNo);

			break;

		case R.id.btnSend:
			if (isValidPhoneNumber(telNo)) {
				generateCode();
				sendValidationRequest();
			}
			else
				Toast.makeText(getActivity(), R.string.error_invalid_phone_number, Toast.LENGTH_LONG).show();
			break;
		
		case R.id.lnkPrivacy:
			showPrivacyPolicy();
			break;
			
		case R.id.lnkTerms:
			showTerms();
			break;

		case R.id.btnResend:
			// Resends the existing code without calling generateCode, so the ten-minute reuse rule
			// is bypassed.
			sendValidationRequest();
			break;
		}
	}
		
	private void sendValidationRequest() {
		ValidatePhoneNumberRequest register = new ValidatePhoneNumberRequest();
		register.setPhoneNumber(telNo);
		register.setValidationCode(code);
		
		progress = new ProgressDialog(getActivity());
		// Not cancelable; only onValidationCodeSent dismisses it.
		progress.setCancelable(false);
		progress.show();
		
		TaxiProApp.getCommunicator().makeRequest(register, onValidationCodeSent);		
	}
	


	/**
	 * Creates a new four digit code, reusing the current one for ten minutes.
	 */
	private void generateCode() {
		Calendar now = Calendar.getInstance();

		// A code made at 12:00:00 is reused until more than 600000 ms have passed.
		if (codeBase == null || (now.getTimeInMillis() - codeBase.getTimeInMillis() > ten_minutes)) {
			codeBase = now;
			// nextInt(10000) yields 0 to 9999, and %04d pads it, e.g. 42 becomes "0042".
			code = String.format(Locale.US, "%04d", codeRandom.nextInt(10000));
		}
	}

	private boolean isValidPhoneNumber(String input) {
		// Strips spaces, brackets, dashes, plus and hash before requiring at least seven digits:
		// "(01) 234-5678" becomes "012345678" and passes; any letter fails.
		input = input.replaceAll("[\\s()\\-+#]", "");
		return input.matches("\\d{7,}");
	}

	private void showEnterCodeSection() {
		rootView.findViewById(R.id.llSendCode).setVisibility(View.GONE);
		rootView.findViewById(R.id.llEnterCode).setVisibility(View.VISIBLE);
	}

	private void showTerms() {
		TermsFragment dlg = new TermsFragment();  
		dlg.show(getChildFragmentManager(), "Dialog2");
	}
	
	private void showPrivacyPolicy() {
		PrivacyPolicyFragment dlg = new PrivacyPolicyFragment();  
		dlg.show(getChildFragmentManager(), "Dialog2");
	}
	
	
	private Action<BaseResponse> onValidationCodeSent = new Action<BaseResponse>() {

		public void run(BaseResponse response) {
			// Dismissed on every reply; a failure leaves the send section visible.
			progress.dismiss();
			if (response != null && response.isSuccess()) {
				if (((ValidatePhoneNumberResponse)response).isValidPhoneNumber())
					showEnterCodeSection();
			}
		}
	};
}
