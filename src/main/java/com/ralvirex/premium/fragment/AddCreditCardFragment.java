/*
 * Reads the form and rejects it with a toast when a required field is blank or the expiry does not
 * parse into range. Otherwise it passes every field to the host through OnSaveCreditCardListener.
 * The host must implement both that interface and Events.DialogListener, because each one is
 * reached by casting getActivity(). Saving never dismisses the dialog. A cancel, whether from the
 * button or from the back key, is reported to the host.
 */
package com.ralvirex.premium.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.premium.Events;
import com.ralvirex.premium.R;

/**
 * The new card form. The host sends the card and then returns to where this dialog was opened,
 * given by the "SOURCE" argument (1 card list, 2 booking); the dialog stays open until then so a
 * refused card can be corrected. Cancelling also returns there.
 */
public class AddCreditCardFragment extends DialogFragment implements View.OnClickListener {

	private View rootView;
	/**
	 * Stays 0 unless setExistingCreditCardId runs before the view is built, and any nonzero value
	 * titles the dialog as a replacement.
	 */
	private int existingCreditCardId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title is chosen only here, so setting the card id after the view exists leaves the
		// title unchanged.
		getDialog().setTitle(existingCreditCardId != 0 ? R.string.replace_credit_card : R.string.add_credit_card);
		// A tap outside leaves the form open, but the back key still cancels and reaches onCancel.
		getDialog().setCanceledOnTouchOutside(false);
		rootView = inflater.inflate(R.layout.fragment_add_credit_card, null);
		rootView.findViewById(R.id.btnSave).setOnClickListener(this);
		rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			save();
			break;
		case R.id.btnCancel:
			((Events.DialogListener) getActivity()).onDialogCancel(this);
			dismiss();
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		((Events.DialogListener) getActivity()).onDialogCancel(this);
	}

	private void save() {
		// String.valueOf turns a null selection into the text "null" instead of throwing.
		String type = String.valueOf(((Spinner) rootView.findViewById(R.id.ddlCardType)).getSelectedItem());
		// Spaces typed between digit groups are dropped, e.g. "1234 5678" is sent as "12345678".
		String number = getField(R.id.txtCardNumber).replace(" ", "");
		String firstName = getField(R.id.txtFirstName);
		String lastName = getField(R.id.txtLastName);
		String month = getField(R.id.txtExpiryMonth);
		String year = getField(R.id.txtExpiryYear);
		String cvc = getField(R.id.txtCvc);
		String address1 = getField(R.id.txtAddress1);
		String city = getField(R.id.txtCity);
		String country = getField(R.id.txtCountry);

		// The postcode may be left empty.
		if (number.equals("") || firstName.equals("") || lastName.equals("") || month.equals("")
				|| year.equals("") || cvc.equals("") || address1.equals("") || city.equals("") || country.equals("")) {
			Toast.makeText(getActivity(), R.string.all_fields_are_mandatory, Toast.LENGTH_LONG).show();
			return;
		}

		// Text that Integer.parseInt rejects, such as "ab", becomes 0 through toInt, and the range
		// check below then refuses it.
		int expiryMonth = toInt(month);
		int expiryYear = toInt(year);

		// The month must be 1 to 12, while any positive year passes unchanged, whether it has two
		// digits or four. Only input that passes both checks reaches the host, with the postcode
		// possibly empty.
		if (expiryMonth < 1 || expiryMonth > 12 || expiryYear < 1) {
			Toast.makeText(getActivity(), R.string.error_invalid_expiry_date, Toast.LENGTH_LONG).show();
			return;
		}

		((OnSaveCreditCardListener) getActivity()).onSaveCreditCard(type, number, firstName, lastName,
				expiryMonth, expiryYear, cvc, address1, city, getField(R.id.txtPostcode), country, getSource());
	}

	/**
	 * Trimming makes a field that holds only spaces count as empty in the mandatory check.
	 */
	private String getField(int id) {
		return ((TextView) rootView.findViewById(id)).getText().toString().trim();
	}

	/**
	 * Returns 0 for anything that is not a valid int, and 0 fails both the month and the year
	 * check.
	 */
	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Needs the arguments bundle to be set before this is called, and a missing SOURCE key reads
	 * as 0.
	 */
	public int getSource() {
		return getArguments().getInt("SOURCE");
	}

	/**
	 * Only affects the title if it is called before the view is created.
	 */
	public void setExistingCreditCardId(int existingCreditCardId) {
		this.existingCreditCardId = existingCreditCardId;
	}

	/**
	 * The host receives the source so it knows which screen to return to, as getSource() reports
	 * it.
	 */
	public interface OnSaveCreditCardListener {
		void onSaveCreditCard(String creditCardType, String creditCardNumber, String firstName, String lastName,
				int expiryMonth, int expiryYear, String cvc, String address1, String city, String postcode,
				String country, int source);
	}
}
