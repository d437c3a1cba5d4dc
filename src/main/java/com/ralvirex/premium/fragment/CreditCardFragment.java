/*
 * Sends a DefaultCreditCardRequest as soon as the view is built and fills in the card line when
 * the reply arrives. Until then the progress view is shown and cardId stays 0. The add button
 * casts the host to AddCreditCardListener, so a tap before the reply reports 0 even if a card
 * exists.
 */
package com.ralvirex.premium.fragment;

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
import com.ralvirex.premium.taxipro.model.entities.CreditCard;
import com.ralvirex.premium.taxipro.model.requests.DefaultCreditCardRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.DefaultCreditCardResponse;

/**
 * Shows the default card from the server. The add button hands the current card's id, 0 for
 * none, to the host, which opens the new card form.
 */
public class CreditCardFragment extends DialogFragment implements View.OnClickListener {

	private View rootView;
	/**
	 * 0 means that there is no card or that none has loaded yet.
	 */
	private int cardId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.credit_card);
		rootView = inflater.inflate(R.layout.fragment_credit_card, null);
		rootView.findViewById(R.id.btnAddCard).setOnClickListener(this);

		TaxiProApp.getCommunicator().makeRequest(new DefaultCreditCardRequest(), new Action<BaseResponse>() {
			@Override
			public void run(BaseResponse value) {
				// A reply that arrives after the fragment has left its activity is dropped, since
				// there is no activity to show a toast in.
				if (getActivity() == null)
					return;

				rootView.findViewById(R.id.progress).setVisibility(View.GONE);

				// The server's message details are shown when present. A null reply, or a reply
				// without a message, gets the generic server error.
				if (value == null || !value.isSuccess()) {
					if (value != null && value.getMessage() != null)
						Toast.makeText(getActivity(), value.getMessage().getDetails(), Toast.LENGTH_LONG).show();
					else
						Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_LONG).show();
					return;
				}

				// The cast relies on the communicator answering this request with a
				// DefaultCreditCardResponse.
				showCard(((DefaultCreditCardResponse) value).getCreditCard());
			}
		});
		return rootView;
	}

	private void showCard(CreditCard card) {
		TextView lblCard = (TextView) rootView.findViewById(R.id.lblCreditCard);

		if (card == null)
			lblCard.setText(R.string.no_credit_card);
		else if (card.isValid())
			lblCard.setText(card.getCardNumber());
		else
			lblCard.setText(R.string.cc_invalid);

		// An invalid card still counts as existing: its id is kept and the button offers to
		// replace it.
		cardId = card == null ? 0 : card.getId();
		((TextView) rootView.findViewById(R.id.btnAddCard))
				.setText(card == null ? R.string.add_credit_card : R.string.replace_credit_card);
	}

	@Override
	public void onClick(View v) {
		((AddCreditCardListener) getActivity()).onClickAddCard(cardId);
	}

	public interface AddCreditCardListener {
		void onClickAddCard(int existingCardId);
	}
}
