/*
 * Dialog for adding a booking account from an identifier and password. Save first validates the
 * pair with the server, then saves the account under the name returned by validation. Next it
 * waits for the session's accounts to be retrieved, then calls the listener set by setOnSaveClick
 * and closes. A single progress dialog stays up across both requests and is dismissed on every
 * ending path. Failures show the server's detail message when one is given, otherwise a generic
 * error.
 */
package com.ralvirex.premium.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.requests.SaveBookingAccountRequest;
import com.ralvirex.premium.taxipro.model.requests.ValidateBookingAccountRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.ValidateBookingAccountResponse;

public class AddAccountFragment extends DialogFragment implements View.OnClickListener{
	
	private View rootView;
	private View.OnClickListener onSaveClick;
	
	/**
	 * Tracks whether the hint is shown, so each tap on the info label flips between fading in and
	 * fading out.
	 */
	boolean hintVisible = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_add_account, null);
		rootView.findViewById(R.id.btnSave).setOnClickListener(this);
		rootView.findViewById(R.id.btnClose).setOnClickListener(this);
		rootView.findViewById(R.id.lblInfo).setOnClickListener(this);
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.lblInfo:
			onInfoClick();
			break;
		case R.id.btnSave:
			verifyAndSaveAccount();
			break;
		case R.id.btnClose:
			dismiss();
			break;
		}
	}

	private void verifyAndSaveAccount() {
		final String password = ((TextView)rootView.findViewById(R.id.txtPassword)).getText().toString();
		final String identifier = ((TextView)rootView.findViewById(R.id.txtAccountId)).getText().toString();
		
		// Both fields must be non-empty. Comparing against "" with equalsIgnoreCase is the same as
		// an emptiness check.
		if (!password.equalsIgnoreCase("") && !identifier.equalsIgnoreCase("")){
			ValidateBookingAccountRequest request = new ValidateBookingAccountRequest();
			request.setPassword(password);
			request.setIdentifier(identifier);
	
			// The dialog is not dismissed on validation success. It is handed to saveAccount,
			// which dismisses it once the whole chain ends.
			final ProgressDialog dlg = new ProgressDialog(getActivity());
			dlg.setCancelable(false);
			dlg.show();
			TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
				@Override
				public void run(BaseResponse response) {
					if (response != null && response.isSuccess()){
						// The display name comes from the validation response rather than from
						// user input.
						saveAccount(identifier, ((ValidateBookingAccountResponse)response).getName(), password, dlg);
					} else {
						dlg.dismiss();
						
						if (response != null && response.getMessage() != null)
							Toast.makeText(getActivity(), response.getMessage().getDetails(), Toast.LENGTH_LONG).show();
						else
							Toast.makeText(getActivity(), R.string.failed_to_add_account, Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			Toast.makeText(getActivity(), R.string.all_fields_are_mandatory, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Ids of 0 and a non-purse flag are sent for a new booking account.
	 */
	private void saveAccount(final String identifier, String name, final String password, final ProgressDialog dlg) {
		
		final SaveBookingAccountRequest request = new SaveBookingAccountRequest();
		request.setAccountName(name);
		request.setCabExchangeIdentifier(identifier);
		request.setPassword(password);
		request.setPurseAccount(false);
		request.setBookingAccountId(0);
		request.setAccountId(0);
		
		TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
			@Override
			public void run(BaseResponse response) {
				if (response != null && response.isSuccess()){
					// The listener fires and the dialog closes only inside the retrieveAccounts
					// callback, so an account refresh always precedes the notification.
					TaxiProApp.getSession().retrieveAccounts(new Runnable() {
						@Override
						public void run() {
							dlg.dismiss();
							
							if (onSaveClick != null)
								onSaveClick.onClick(rootView.findViewById(R.id.btnSave));
							dismiss();
						}
					});
				} else {
					dlg.dismiss();
					if (response != null && response.getMessage() != null)
						Toast.makeText(getActivity(), response.getMessage().getDetails(), Toast.LENGTH_LONG).show();
					else
						Toast.makeText(getActivity(), R.string.failed_to_add_account, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	public void setOnSaveClick(View.OnClickListener onSaveClick) {
		this.onSaveClick = onSaveClick;
	}
	
	/**
	 * The same animation object is applied to the hint label and the pointer image, so both fade
	 * together. setFillAfter keeps them in the final state after the fade ends.
	 */
	public void onInfoClick(){
		Animation animation;
		if (!hintVisible){
			hintVisible = true;
			
			animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
			animation.setFillAfter(true);
			rootView.findViewById(R.id.lblAccountIdHint).setAnimation(animation);
			rootView.findViewById(R.id.imgPointer).setAnimation(animation);
			animation.start();
		} else {
			hintVisible = false;
			
			animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
			animation.setFillAfter(true);
			rootView.findViewById(R.id.lblAccountIdHint).setAnimation(animation);
			rootView.findViewById(R.id.imgPointer).setAnimation(animation);
			animation.start();
		}
	}

}
