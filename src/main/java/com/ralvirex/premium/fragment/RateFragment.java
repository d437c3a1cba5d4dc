/*
 * Dialog that collects a star rating and a comment for one booking and sends them to the server.
 * The caller must call setBookingId before showing it, since bookingId otherwise stays 0. The Rate
 * button rejects zero stars, then posts a RateBookingRequest through the app communicator. A
 * non-cancelable progress dialog stays up until the reply arrives, and only a successful reply
 * also closes the rating dialog.
 */
package com.ralvirex.premium.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.requests.RateBookingRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;

/**
 * Rates a finished booking with one to five stars and an optional comment.
 */
public class RateFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Kept so sendRating can read the rating bar and comment field after the view is created.
	 */
	private View rootView;
	private int bookingId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.rate_your_journey);
		rootView = inflater.inflate(R.layout.fragment_rate, null);
		rootView.findViewById(R.id.btnRate).setOnClickListener(this);
		rootView.findViewById(R.id.btnClose).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRate:
			sendRating();
			break;
		case R.id.btnClose:
			dismiss();
			break;
		}
	}

	private void sendRating() {
		// Math.round turns fractional stars into whole ones: 2.5 gives 3, and 0.4 gives 0, which
		// the check below rejects.
		int rating = Math.round(((RatingBar) rootView.findViewById(R.id.rtbRating)).getRating());

		if (rating < 1) {
			Toast.makeText(getActivity(), R.string.error_no_rating, Toast.LENGTH_LONG).show();
			return;
		}

		RateBookingRequest request = new RateBookingRequest();
		request.setBookingId(bookingId);
		request.setRating(rating);
		request.setComment(((TextView) rootView.findViewById(R.id.txtComment)).getText().toString());

		// Back cannot close it, so it stays until the reply callback dismisses it.
		final ProgressDialog dlg = new ProgressDialog(getActivity());
		dlg.setCancelable(false);
		dlg.show();

		TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
			@Override
			public void run(BaseResponse value) {
				dlg.dismiss();

				// A null reply means the server was unreachable or did not answer 200. Both that
				// case and a failure without a message show the generic error. On any failure the
				// dialog stays open, so the user can send again.
				if (value != null && value.isSuccess()) {
					Toast.makeText(getActivity(), R.string.rating_sent, Toast.LENGTH_LONG).show();
					dismiss();
				} else if (value != null && value.getMessage() != null)
					Toast.makeText(getActivity(), value.getMessage().getDetails(), Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void setBookingId(int bookingId) {
		this.bookingId = bookingId;
	}
}
