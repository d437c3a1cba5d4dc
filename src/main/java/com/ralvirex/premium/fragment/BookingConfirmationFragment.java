/*
 * Formats the confirmed offer's price with its currency and a fixed or estimated tag, and closes
 * when OK is tapped.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.taxipro.model.entities.BookingOffer;

/**
 * Tells the user the booking was placed, with the price of the confirmed offer.
 */
public class BookingConfirmationFragment extends DialogFragment {

	/**
	 * Must be set before the dialog is shown, because onCreateView reads it without a null check.
	 */
	private BookingOffer offer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.booking_confirmed);
		View rootView = inflater.inflate(R.layout.fragment_booking_confirmation, null);

		// For example, a currency text of "GBP", a price of 12.5 and the method "fixed" give "GBP
		// 12.50" plus the fixed label. Any other method reads as estimated, and the decimal
		// separator follows the default locale.
		TextView lblPrice = (TextView) rootView.findViewById(R.id.txtPrice);
		// Priced as in the booking dialog: 0 or less is paid at the end of the journey.
		if (offer.getPrice() > 0)
			lblPrice.setText(String.format("%s %.2f %s", offer.getCurrency(), offer.getPrice(),
					getString(offer.getPricingMethod().equals("fixed") ? R.string.fixed_brackets : R.string.estimated_brackets)));
		else
			lblPrice.setText(R.string.pay_at_end_of_journey);

		// OK only closes the dialog and sends nothing to the host.
		rootView.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return rootView;
	}

	public void setBookingOffer(BookingOffer offer) {
		this.offer = offer;
	}
}
