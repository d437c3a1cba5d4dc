/*
 * Builds a form-encoded body from the POST_REQUEST argument and the term URL, posts it into a
 * WebView, and checks every navigation for the term URL. Both shouldOverrideUrlLoading and
 * onPageStarted call checkResult, so the same result can be seen twice. The finished flag limits
 * the host to a single callback. The host must implement CardVerificationListener.
 */
package com.ralvirex.premium.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvirex.premium.R;
import com.ralvirex.premium.taxipro.model.entities.BookingOffer;

/**
 * The card issuer's 3-D Secure page. The PaReq form is posted to the ACS URL (stored under
 * "SUCCESS_URL"); the issuer's page then returns to the term URL (stored under "CVV_URL") with a
 * Status query parameter, which ends the step. Closing the dialog first counts as a failure.
 */
public class CardVerificationFragment extends DialogFragment {

	/**
	 * Handed back unchanged to the listener, so it must be set before the dialog is shown.
	 */
	private BookingOffer offer;
	private boolean finished = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.card_verification);
		getDialog().setCanceledOnTouchOutside(false);
		View rootView = inflater.inflate(R.layout.fragment_card_verification, null);

		// Declared final so the WebViewClient below can capture it.
		final String termUrl = getArguments().getString("CVV_URL");
		WebView webView = (WebView) rootView.findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the term URL once that URL carries
				// a status.
				return checkResult(termUrl, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Checked here as well, because a navigation may start without passing through
				// shouldOverrideUrlLoading.
				checkResult(termUrl, url);
			}
		});

		// Both values are URL-encoded, so characters such as + or = in either one survive the form
		// encoding.
		String body = "PaReq=" + Uri.encode(getArguments().getString("POST_REQUEST")) + "&TermUrl=" + Uri.encode(termUrl);
		webView.postUrl(getArguments().getString("SUCCESS_URL"), body.getBytes());
		return rootView;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		finish(false);
	}

	/**
	 * True once the url is the term URL carrying the outcome; the listener is then told.
	 */
	private boolean checkResult(String termUrl, String url) {
		// This is a prefix match, so termUrl + "?Status=SUCCESS" passes, while a URL on another
		// path returns false and loads normally.
		if (url == null || !url.startsWith(termUrl))
			return false;

		String status = Uri.parse(url).getQueryParameter("Status");
		if (status == null)
			return false;

		// Any status other than exactly "SUCCESS", such as "FAILED" or "success", counts as a
		// failure.
		finish(status.equals("SUCCESS"));
		return true;
	}

	private void finish(boolean success) {
		// Set before the callback, so any later page event or cancel is ignored.
		if (finished)
			return;
		finished = true;

		// A host that does not implement CardVerificationListener makes this cast throw.
		CardVerificationListener listener = (CardVerificationListener) getActivity();
		if (success)
			listener.onTransactionSuccess(offer);
		else
			listener.onTransactionFailed(offer);
	}

	public void setOffer(BookingOffer offer) {
		this.offer = offer;
	}

	public interface CardVerificationListener {
		void onTransactionFailed(BookingOffer offer);
		void onTransactionSuccess(BookingOffer offer);
	}
}
