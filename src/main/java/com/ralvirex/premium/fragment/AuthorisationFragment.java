/*
 * Checks the typed password through TaxiProApp.checkPassword and passes "success" or "fail" to the
 * onComplete action. The completed flag lets complete() fire at most once, whichever of OK, Cancel
 * or the back key comes first.
 */
package com.ralvirex.premium.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Action;

/**
 * Asks for the account password before a card payment. Reports "success" or "fail" once, on the
 * main thread; cancelling counts as "fail".
 */
public class AuthorisationFragment extends DialogFragment implements View.OnClickListener {

	private View rootView;
	private Action<String> onComplete;
	/**
	 * Stops a second report, for instance when onCancel runs after a button has already reported.
	 */
	private boolean completed = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.authorise_payment);
		getDialog().setCanceledOnTouchOutside(false);
		rootView = inflater.inflate(R.layout.fragment_authorisation, null);
		rootView.findViewById(R.id.btnOK).setOnClickListener(this);
		rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		boolean success = false;

		if (v.getId() == R.id.btnOK) {
			String password = ((TextView) rootView.findViewById(R.id.txtPassword)).getText().toString();
			// A wrong password shows a toast and is still reported as "fail". The dialog then
			// closes, so the user is not asked again here.
			success = TaxiProApp.checkPassword(password);

			if (!success)
				Toast.makeText(getActivity(), R.string.error_wrong_password, Toast.LENGTH_LONG).show();
		}

		// Cancel also reaches this line, with success still false.
		complete(success ? "success" : "fail");
		dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		complete("fail");
	}

	/**
	 * With no action set, the result is dropped and completed stays false, so an action set later
	 * can still receive one report.
	 */
	private void complete(String result) {
		if (!completed && onComplete != null) {
			completed = true;
			onComplete.run(result);
		}
	}

	/**
	 * Must be set before the user can answer, because a result that arrives earlier is lost.
	 */
	public void setOnComplete(Action<String> onComplete) {
		this.onComplete = onComplete;
	}
}
