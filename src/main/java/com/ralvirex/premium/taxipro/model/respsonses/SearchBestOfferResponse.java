/*
 * Reads SearchBestOffer replies, and through its subclass ConfirmOffer replies, into a
 * BookingOffer. getOffer returns it, or null for an empty Content array.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.BookingOffer;
import com.ralvirex.premium.taxipro.model.entities.JSON;
import com.ralvirex.premium.taxipro.model.entities.ThreeDSecureAuth;

/**
 * An offer, as a one-record Content array. Offer id 0 means no offer. The 3-D Secure keys appear
 * only when the card must be verified first.
 */
public class SearchBestOfferResponse extends BaseListResponse<BookingOffer> {

	@Override
	protected BookingOffer getNewItem() {
		return new BookingOffer();
	}

	@Override
	public void parse(JSON.JSONParseEvent jsonParseEvent) {
		String name = jsonParseEvent.getName();
		String val = jsonParseEvent.getValue();

		if ("Content".equals(jsonParseEvent.getArrayName())) {
			// OfferId must be integer text and Price float text, or parsing throws
			// NumberFormatException; PreAuthPrice stays as text.
			if (name.equals("OfferId"))
				current.setOfferId(Integer.parseInt(val));
			else if (name.equals("Price"))
				current.setPrice(Float.parseFloat(val));
			else if (name.equals("Currency"))
				current.setCurrency(val);
			else if (name.equals("PricingMethod"))
				current.setPricingMethod(val);
			else if (name.equals("PreAuthPrice"))
				current.setPreAuthPrice(val);
			else if (name.equals("AcsUrl"))
				getThreeDSecure().setAcsUrl(val);
			else if (name.equals("PaReq"))
				getThreeDSecure().setPaReq(val);
			else if (name.equals("ThreeDSecurePostPage"))
				getThreeDSecure().setThreeDSecurePostPage(val);
		}
	}

	/**
	 * Creates the ThreeDSecureAuth on the first 3-D Secure key of a record and returns that same
	 * object for the keys after it. An offer whose record has none of those keys is never given
	 * one.
	 */
	private ThreeDSecureAuth getThreeDSecure() {
		if (!current.hasSagePay3DAuth())
			current.setSagePay3DAuth(new ThreeDSecureAuth());
		return current.getSagePay3DAuth();
	}

	public BookingOffer getOffer() {
		return getFirst();
	}
}
